/*
 * Runs the launch screen: it animates the logo, asks first-time users to accept the privacy policy
 * with a Start button, and then routes to either the home screen or the trial purchase screen.
 * Once agreement is stored in RemoteConfigPrefs, later launches skip the button. They then wait
 * either a fixed 2000 ms or, when a native splash ad load is started, poll every 200 ms until
 * splashWaitCount ticks have passed. decideNextScreen makes the routing choice from VIP status,
 * the remote value try_page_time and the time the trial page was last shown. Every delayed step
 * goes through one Handler, whose queue is cleared in onDestroy.
 */
package com.sec.free.vpn.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanvarix.AdManager
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.ads.RemoteConfigPrefs
import com.lanvarix.i.Result
import com.sec.free.vpn.AHS
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.HomeActivity.HomeActivity
import com.sec.free.vpn.k.ResultLayoutEight
import com.sec.free.vpn.k.ResultLayoutSeven
import com.sec.free.vpn.l.ConfigManager
import com.sec.free.vpn.user.VipStatus
import com.sec.free.vpn.util.StringConstants
import com.sec.free.vpn.util2.AppLog
import com.sec.free.vpn.util2.SpanLinkMovementMethod
import com.sec.free.vpn.util2.TimeConstants
import tormetec.AdCallbacks
import ad.load.AbstractStyle
import ad.load.NativeLoadInfo
import ad.load.UniqueAdId

import org.strongswan.android.logic.CharonVpnService

class SplashActivity : BaseActivity(), AdCallbacks.InterstitialCallback, AdCallbacks.AdverCallback {

    /**
     * Number of 200 ms countdown ticks already run; reset to 0 in onCreate and compared against
     * splashWaitCount.
     */
    var splashCounter = 0
    var adLoaded = false

    /**
     * Tags the launch with this class's simple name under "source", then finishes so back from
     * home does not return to the splash.
     */
    private fun startHomeActivity() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("source", SplashActivity::class.java.simpleName)
        startActivity(intent)
        this.finish()
    }

    /**
     * VIP users always go home. For others, a stored last-shown time of 0 sends them to the trial
     * page, a try_page_time of 0 stops repeat showings, and otherwise the trial page returns once
     * the elapsed time reaches try_page_time hours. Example: with try_page_time 24 the page
     * reappears when current minus lastShowTime is at least 24 times
     * TimeConstants.getHourMillis(); one millisecond less goes home.
     */
    private fun decideNextScreen() {
        val tryHours = FirebaseRemoteConfig.getInstance().getLong("try_page_time")
        val lastShowTime = RemoteConfigPrefs.getInstance(applicationContext).showTryPage
        if (VipStatus.isVip) {
            startHomeActivity()
        } else {
            if (lastShowTime == 0L) {
                startTryPurchaseActivity()
            } else {
                if (tryHours != 0L) {
                    val current = System.currentTimeMillis()
                    if (current - lastShowTime >= tryHours * TimeConstants.getHourMillis()) {
                        startTryPurchaseActivity()
                    } else {
                        startHomeActivity()
                    }
                } else {
                    startHomeActivity()
                }
            }
        }
    }

    /**
     * Stamps the current time before leaving, so the next decideNextScreen measures the repeat
     * interval from this showing.
     */
    private fun startTryPurchaseActivity() {
        val remoteConfigPrefs = RemoteConfigPrefs.getInstance(applicationContext)
        val current = System.currentTimeMillis()
        remoteConfigPrefs.showTryPage = current
        startActivity(Intent(this@SplashActivity, TryPurchaseActivity::class.java))
        this@SplashActivity.finish()
    }

    /**
     * Turns the policy title inside the tip text into a green, underlined clickable span that
     * opens PrivacyPolicyActivity.
     */
    private fun setupPrivacyPolicy() {

        val policyText = resources.getString(R.string.activity_toolbar_title_policy)
        val tip = resources.getString(R.string.splash_policy_tips)

        // The tip's *%1$s* marker, asterisks included, is swapped for the title; if the marker is
        // absent the text is unchanged, and the title must already appear in it for a span to be
        // made.
        val agreeText = tip.replace("*%1\$s*", policyText, false)

        val spannableString = SpannableStringBuilder(agreeText)

        try {
            // indexOf finds the first occurrence, so a title repeated earlier in the tip would be
            // linked there. A missing title gives -1, and the early return leaves the layout's own
            // text in place.
            val spanStart = agreeText.indexOf(policyText)
            val spanEnd = spanStart + policyText.length

            if (spanStart < 0 || spanEnd > spannableString.length) {
                return
            }

            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View?) {
                    PrivacyPolicyActivity.start(this@SplashActivity, true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.colorGreen)
                    ds.isUnderlineText = true
                }
            }, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            findViewById<AppCompatTextView>(R.id.privacy_policy).text = spannableString
            // Without a movement method the span would be drawn, but taps would not reach onClick.
            findViewById<AppCompatTextView>(R.id.privacy_policy).movementMethod = SpanLinkMovementMethod.getInstance()
        } catch (e: Exception) {
            // Any failure while building the span falls back to the plain substituted text with no
            // link.
            findViewById<AppCompatTextView>(R.id.privacy_policy).text = agreeText
        }
    }

    /**
     * The stored isSplashAgreed flag chooses between the automatic returning-user path and the
     * first-launch Start button path.
     */
    private fun setupStartButton() {
        val remoteConfigPrefs = RemoteConfigPrefs.getInstance(applicationContext)
        if (remoteConfigPrefs.isSplashAgreed) {
            findViewById<AppCompatTextView>(R.id.privacy_policy).visibility = View.INVISIBLE
            findViewById<AppCompatButton>(R.id.start_button).visibility = View.INVISIBLE
            // When a native splash ad load was started, countdownRunnable polls every 200 ms;
            // otherwise the screen moves on after a fixed 2000 ms.
            if (shouldShowNativeSplash()) {
                handler.postDelayed(countdownRunnable, 200)
            } else {
                handler.postDelayed({ decideNextScreen() }, 2000)
            }
            showLogoAnimation()
        } else {
            showLogoAnimation()
            findViewById<AppCompatButton>(R.id.start_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // decideNextScreen starts the next activity and calls finish, but finish does
                    // not end this method, so the agreement flag is still saved and later launches
                    // take the automatic path.
                    decideNextScreen()

                    RemoteConfigPrefs.getInstance(applicationContext).isSplashAgreed = true
                }
            })
            setupPrivacyPolicy()
        }
    }

    /**
     * Starts the logo scale 200 ms after the call; both the start and the end check isFinishing
     * because the splash may already have moved on by then.
     */
    fun showLogoAnimation() {
        handler.postDelayed({
            if (this@SplashActivity.isFinishing) {
                return@postDelayed
            }
            val logoScaleAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.logo_scale)
            logoScaleAnim.duration = 1000
            logoScaleAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    if (!this@SplashActivity.isFinishing) {
                        findViewById<AppCompatImageView>(R.id.logo).visibility = View.VISIBLE
                    }
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })

            // A tension of 1.2 makes the scale run slightly past its end value before settling
            // back.
            logoScaleAnim.interpolator = OvershootInterpolator(1.2f)
            findViewById<AppCompatImageView>(R.id.logo).startAnimation(logoScaleAnim)
        }, 200)
    }

    /**
     * The ad callbacks are required by the two AdCallbacks interfaces; only onInterstitialClosed
     * acts.
     */
    override fun onSuccess(placement: String?) {

    }

    override fun onInterstitialLoaded(placement: String?) {

    }

    override fun onInterstitialShown(placement: String?) {

    }

    override fun onAdLoadedDetail(placement: String?, labelInfo: String?) {

    }

    override fun onAdClick(placement: String?) {

    }

    override fun onInterstitialClosed(placement: String?) {
        // Closing an interstitial goes straight home without consulting decideNextScreen.
        startHomeActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset before setupStartButton can post countdownRunnable.
        splashCounter = 0
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.content_splash)

        AHS.setActivity(this)

        AHS.load()
        supportActionBar?.let {
            it.title = ""
        }

        setupStartButton()

        // Both fetches are requested during the splash wait, before any routing happens.
        ConfigManager.getInstance().fetchCloudConfig()
        ConfigManager.getInstance().fetchDisallowedApps()

        // Each registration here is paired with a removal in onDestroy.
        AdCallbacks.addInterstitialCallback(this)
        AdCallbacks.addAdverCallback(this)

        // Starts CharonVpnService through the application context with a custom action string.
        val intent = Intent(applicationContext, CharonVpnService::class.java)
        intent.action = "org.strongswan.android.defalut.notification"
        applicationContext.startService(intent)

        findViewById<AppCompatTextView>(R.id.debug_tip).visibility = View.GONE

        AHS.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recreated screen starts its own wait, so this one's pending steps go with it.
        handler.removeCallbacksAndMessages(null)

        // Unregisters from AdCallbacks so ad events no longer reach this destroyed activity.
        AdCallbacks.removeAdverCallback(this)
        AdCallbacks.removeInterstitialCallback(this)
    }

    /**
     * Back is swallowed, so the user cannot leave while the wait or the Start prompt is pending.
     */
    override fun onBackPressed() {

    }

    /**
     * Handler() with no looper argument binds to the creating thread's looper; activities are
     * built on the main thread, so every posted step runs on the UI thread.
     */
    val handler: Handler = Handler()

    /**
     * Each run either hands off to decideNextScreen once splashCounter reaches splashWaitCount, or
     * reposts itself 200 ms later and increments the counter. Example: with splashWaitCount 10 the
     * first run is at 200 ms, the runs seeing 0 to 9 repost, and the run seeing 10 routes at about
     * 2200 ms. A count of 0 routes on the first run.
     */
    var countdownRunnable: Runnable = object : Runnable {
        override fun run() {
            if (splashCounter >= OrganicPrefs.getInstance(applicationContext).result.splashWaitCount) {
                decideNextScreen()
                return//停止计时器
            }
            AppLog.error("jdoe", "count : $splashCounter")

            handler.postDelayed(this, 200)
            splashCounter++
        }
    }

    fun shouldShowNativeSplash(): Boolean {
        // Returns false unless StringConstants.isDebugMode, so the fixed 2000 ms path is used in
        // that case.
        if (!StringConstants.isDebugMode) {
            return false
        }
        // Otherwise the answer is whether a native splash ad load was started.
        val config = OrganicPrefs.getInstance(applicationContext).result
        return loadNativeSplashAd(config)
    }

    /**
     * Returns true only when splash_native is on and no ad is yet held for StringConstants.label,
     * after starting a load with the chosen style. An ad already held, or the option off, returns
     * false, which sends the caller to the fixed delay.
     */
    fun loadNativeSplashAd(config: Result): Boolean {
        if (config.splash_native) {
            val adManager = AdManager.getInstance(applicationContext)
            if (!adManager.hasAd(UniqueAdId(StringConstants.label))) {
                // Style 2 picks ResultLayoutEight; 1 and any other value fall back to
                // ResultLayoutSeven.
                val style: AbstractStyle = when (config.adinfo.splashNativeStyle) {
                    1 -> ResultLayoutSeven()
                    2 -> ResultLayoutEight()
                    else -> ResultLayoutSeven()
                }
                val loadInfo = NativeLoadInfo(UniqueAdId(StringConstants.label), style)
                AdManager.getInstance(applicationContext).loadAd(loadInfo)
                AppLog.error("securevpn", "load splash ad " + style.javaClass.simpleName)
                return true
            }

        }
        return false
    }

    override fun onStart() {
        super.onStart()
        AHS.onStart()
    }

    override fun onStop() {
        AHS.onStop()
        super.onStop()
    }
}
