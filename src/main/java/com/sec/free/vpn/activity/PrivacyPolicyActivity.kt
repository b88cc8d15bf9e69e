/*
 * Shows a web page in a WebView under a toolbar whose title depends on a boolean extra that
 * start() puts on the intent. onCreate reads the flag, sets the title and configures the WebView
 * through configureWebView. It loads the policy page only when the flag is true.
 * PolicyWebViewClient keeps followed links inside the same view. onKeyDown walks back through the
 * WebView's history before the back key reaches the activity, and the toolbar's up arrow goes
 * through onBackPressed.
 */
package com.sec.free.vpn.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.sec.free.vpn.R

class PrivacyPolicyActivity : BaseActivity() {

    /**
     * Starts as true and is overwritten in onCreate from the intent extra, which also defaults to
     * true when missing, so an intent built without start() shows the privacy policy.
     */
    private var showPrivacyPolicy = true

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_policy)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        showPrivacyPolicy = intent.getBooleanExtra(WEBVIEW_IS_PRIVACY_POLICY, true)
        supportActionBar!!.title = if (showPrivacyPolicy) getString(R.string.activity_toolbar_title_policy) else getString(R.string.about_term_use)

        configureWebView()
        if (showPrivacyPolicy) {
            val privacyPolicyWebView = findViewById<WebView>(R.id.policy_webview)
            // Takes the first two characters of the locale's string form, e.g. "en" from "en_US";
            // the result replaces any *language* marker in the address.
            val language = resources.configuration.locale.toString().substring(0, 2)
            privacyPolicyWebView.loadUrl("http://app.example/terms/privacy-policy.html".replace("*language*", language))
        }
    }

    fun configureWebView() {
        val webSettings = findViewById<WebView>(R.id.policy_webview).settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        // This later assignment replaces the LOAD_CACHE_ELSE_NETWORK set above, so pages are
        // fetched without using the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        val policyWebView = findViewById<WebView>(R.id.policy_webview)
        policyWebView.webViewClient = PolicyWebViewClient()
    }

    class PolicyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Loads the link into this same view rather than handing it on, which keeps the
            // visitor inside the activity.
            view?.loadUrl(url)
            // Handled here, so the WebView doesn't load the same link again.
            return true
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key first steps back through pages visited inside the WebView; only when there
        // is no history does it fall through to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.policy_webview).canGoBack()) {
            findViewById<WebView>(R.id.policy_webview).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow is handled like the back button.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val WEBVIEW_IS_PRIVACY_POLICY = "webview_is_privacy_policy"

        /**
         * The extra key is private, so this is how callers choose the page; passing false switches
         * the title to terms of use and skips the policy load in onCreate.
         */
        fun start(caller: AppCompatActivity, isPrivacyPolicy: Boolean) {
            val intent = Intent(caller, PrivacyPolicyActivity::class.java)
            intent.putExtra(WEBVIEW_IS_PRIVACY_POLICY, isPrivacyPolicy)
            caller.startActivity(intent)
        }
    }
}
