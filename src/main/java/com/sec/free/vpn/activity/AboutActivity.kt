/*
 * About screen: shows the version name, opens the app's store listing when the rate row is tapped,
 * and opens the privacy policy screen from its own row.
 */
package com.sec.free.vpn.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.sec.free.vpn.R
import com.sec.free.vpn.util2.StoreUtils

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The translucent status flag is set on the window before any content view is attached.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.about_version).apply {
            // Shows, for example, V 2.3 when StoreUtils.versionName is 2.3.
            text = "V ${StoreUtils.versionName}"
        }

        // Open the app page in Google Play when it is installed, otherwise in a browser
        findViewById<AppCompatTextView>(R.id.about_rate).setOnClickListener {
            val context: Context = this@AboutActivity
            val url = "https://play.google.com/store/apps/details?id=" + this@AboutActivity.packageName
            if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Restricting the intent to the Play Store package keeps it from resolving to a
                // browser; if that launch throws, the catch opens the same URL through StoreUtils.
                intent.setPackage("com.android.vending")
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    StoreUtils.openUrl(context, url)
                }
            } else {
                StoreUtils.openUrl(context, url)
            }
        }

        findViewById<AppCompatTextView>(R.id.about_privacy_policy).setOnClickListener {
            PrivacyPolicyActivity.start(this@AboutActivity, true)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * The !! throws on a null item; the home button routes to onBackPressed, and the superclass
     * result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
