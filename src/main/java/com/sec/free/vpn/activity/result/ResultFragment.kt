package com.sec.free.vpn.activity.result

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.util2.FlagUtils
import com.sec.free.vpn.util2.StoreUtils
import kotlinx.android.synthetic.main.result_fragment.*
import tormetec.AdCallbacks

/**
 * Constructor arguments are not saved in a Bundle, so region, IP and country code are not restored
 * after the system recreates the fragment.
 */
class ResultFragment(private var regionName: String, private var serverIp: String, private var countryCode: String) : Fragment(), AdCallbacks.AdverCallback {
    /**
     * Created with the constructing thread's looper, normally main, so postDelayed runnables touch
     * views on the UI thread.
     */
    private var handler = Handler()
    private var animating: Boolean = false
    private var score: Int = 0

    fun getCountryCode(): String {
        return countryCode
    }

    fun getHandler(): Handler {
        return handler
    }

    fun getRegionName(): String {
        return regionName
    }

    fun getServerIp(): String {
        return serverIp
    }

    fun getScore(): Int {
        return score
    }

    fun isAnimating(): Boolean {
        return animating
    }

    fun showScoreToast() = Toast.makeText(activity, R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show()
    fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    fun setScore(score: Int) {
        this.score = score
    }

    fun setupStarListeners() {
        // Each star fills itself and all lower stars yellow and greys the higher ones, so the
        // display always shows exactly score stars.
        iv_score1?.setOnClickListener {
            iv_score1?.setImageResource(R.drawable.star_yellow)
            iv_score2?.setImageResource(R.drawable.star_grey)
            iv_score3?.setImageResource(R.drawable.star_grey)
            iv_score4?.setImageResource(R.drawable.star_grey)
            iv_score5?.setImageResource(R.drawable.star_grey)
            animateStar(iv_score1)
            // Score is set before sendRateEvent so the event carries the newly tapped value, e.g.
            // tapping the third star sends "3".
            setScore(1)
            sendRateEvent("" + getScore())
        }
        iv_score2?.setOnClickListener {
            iv_score1?.setImageResource(R.drawable.star_yellow)
            iv_score2?.setImageResource(R.drawable.star_yellow)
            iv_score3?.setImageResource(R.drawable.star_grey)
            iv_score4?.setImageResource(R.drawable.star_grey)
            iv_score5?.setImageResource(R.drawable.star_grey)
            animateStar(iv_score2)
            setScore(2)
            sendRateEvent("" + getScore())
        }
        iv_score3?.setOnClickListener {
            iv_score1?.setImageResource(R.drawable.star_yellow)
            iv_score2?.setImageResource(R.drawable.star_yellow)
            iv_score3?.setImageResource(R.drawable.star_yellow)
            iv_score4?.setImageResource(R.drawable.star_grey)
            iv_score5?.setImageResource(R.drawable.star_grey)
            animateStar(iv_score3)
            setScore(3)
            sendRateEvent("" + getScore())
        }
        iv_score4?.setOnClickListener {
            iv_score1?.setImageResource(R.drawable.star_yellow)
            iv_score2?.setImageResource(R.drawable.star_yellow)
            iv_score3?.setImageResource(R.drawable.star_yellow)
            iv_score4?.setImageResource(R.drawable.star_yellow)
            iv_score5?.setImageResource(R.drawable.star_grey)
            animateStar(iv_score4)
            setScore(4)
            sendRateEvent("" + getScore())
        }
        iv_score5?.setOnClickListener {
            iv_score1?.setImageResource(R.drawable.star_yellow)
            iv_score2?.setImageResource(R.drawable.star_yellow)
            iv_score3?.setImageResource(R.drawable.star_yellow)
            iv_score4?.setImageResource(R.drawable.star_yellow)
            iv_score5?.setImageResource(R.drawable.star_yellow)
            animateStar(iv_score5)
            setScore(5)
            sendRateEvent("" + getScore())
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered here and removed in onDestroyView, so the callback lives exactly as long as
        // the view. A fragment recreated without its view still re-registers.
        AdCallbacks.addAdverCallback(this)
        return inflater.inflate(R.layout.result_fragment, container, false)
    }

    /**
     * Sends one "rateus_click" event to both Answers and Firebase. The attributes are all
     * Analytics user properties, then rateus_score. Because the score is written last, it
     * overrides a user property with the same key.
     */
    fun sendRateEvent(score: String) {
        val map = HashMap<String, String>()
        map["rateus_score"] = score
        val event = CustomEvent("rateus_click")
        val bundle = Bundle()
        for (key in Analytics.getUserProperties().keys) {
            val value = Analytics.getUserProperties()[key]
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        for (key in map.keys) {
            val value = map[key]
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.getAnswers().logCustom(event)
        // A Firebase failure, including a null MyApplication.application, is caught and logged, so
        // the Answers event above is already sent either way.
        try {
            FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("rateus_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCountryCode(countryCode: String) {
        this.countryCode = countryCode
    }

    fun setRegionName(regionName: String) {
        this.regionName = regionName
    }

    fun setServerIp(serverIp: String) {
        this.serverIp = serverIp
    }

    override fun onDestroyView() {
        AdCallbacks.removeAdverCallback(this)
        // viewModel is assigned in onViewCreated. This lateinit access throws if onDestroyView
        // runs without onViewCreated having run.
        viewModel.stopCounting()
        super.onDestroyView()
    }

    override fun onSuccess(adSpaceID: String?) {
        // No action on ad success. The guard only avoids touching a finishing activity.
        if (activity != null && !activity!!.isFinishing) {

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        region_name.text = regionName
        server_ip.text = serverIp
        val lookup = FlagUtils.getFlagResId(countryCode)
        // -1 means no flag is known for countryCode, so the icon keeps its layout default.
        if (lookup != -1) {
            region_iocn.setImageResource(lookup)
        }
        // Scoped to this fragment, so the count stops with it. startCounting must precede
        // observing so the first duration arrives promptly.
        viewModel = ViewModelProviders.of(this).get(ResultViewModel::class.java)
        viewModel.startCounting()
        viewModel.getDuration().observe(this, Observer {
            // Skips UI updates once the host activity is finishing. Until the first value arrives,
            // duration_content keeps its layout visibility.
            if (activity != null && !activity!!.isFinishing) {
                duration_content.visibility = View.VISIBLE
                duration_content.text = formatDuration(it)
            }
        })
        setupStarListeners()
    }

    // Formats a duration in milliseconds as HH:MM:SS
    fun formatDuration(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%02d:%02d:%02d", *arrayOf<Any>(seconds / 3600, (seconds % 3600) / 60, seconds % 60))
    }

    private lateinit var viewModel: ResultViewModel

    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun animateStar(star: ImageView?) {
        // A null star (view not yet created or already destroyed) ends the chain silently.
        star ?: return
        // activity!! throws if the fragment is detached when a star is tapped or a chained
        // animation starts.
        val loadAnimation = AnimationUtils.loadAnimation(activity!!.applicationContext, R.anim.star_show)
        loadAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // While animating is true, each star's animation end lights and animates the next
                // star, giving a 1→5 chain. When it is false, the end of a tap's animation acts on
                // the rating instead.
                if (isAnimating()) {
                    // Lights the stars one after another, then resets them and enables rating
                    when (star.id) {
                        R.id.iv_score1 -> {
                            iv_score2?.setImageResource(R.drawable.star_yellow)
                            animateStar(iv_score2)
                        }
                        R.id.iv_score2 -> {
                            iv_score3?.setImageResource(R.drawable.star_yellow)
                            animateStar(iv_score3)
                        }
                        R.id.iv_score3 -> {
                            iv_score4?.setImageResource(R.drawable.star_yellow)
                            animateStar(iv_score4)
                        }
                        R.id.iv_score4 -> {
                            iv_score5?.setImageResource(R.drawable.star_yellow)
                            animateStar(iv_score5)
                        }
                        // When the fifth star finishes during the intro sequence, wait 700 ms,
                        // grey out all stars, rebind the click handlers and clear the animating
                        // flag, so later taps count as ratings rather than continuing the
                        // sequence.
                        R.id.iv_score5 -> getHandler().postDelayed({
                            iv_score1?.setImageResource(R.drawable.star_grey)
                            iv_score2?.setImageResource(R.drawable.star_grey)
                            iv_score3?.setImageResource(R.drawable.star_grey)
                            iv_score4?.setImageResource(R.drawable.star_grey)
                            iv_score5?.setImageResource(R.drawable.star_grey)
                            // These rebound listeners set the score but do not call sendRateEvent,
                            // unlike the ones from setupStarListeners.
                            iv_score1?.setOnClickListener {
                                iv_score1?.setImageResource(R.drawable.star_yellow)
                                iv_score2?.setImageResource(R.drawable.star_grey)
                                iv_score3?.setImageResource(R.drawable.star_grey)
                                iv_score4?.setImageResource(R.drawable.star_grey)
                                iv_score5?.setImageResource(R.drawable.star_grey)
                                animateStar(iv_score1)
                                setScore(1)
                            }
                            iv_score2?.setOnClickListener {
                                iv_score1?.setImageResource(R.drawable.star_yellow)
                                iv_score2?.setImageResource(R.drawable.star_yellow)
                                iv_score3?.setImageResource(R.drawable.star_grey)
                                iv_score4?.setImageResource(R.drawable.star_grey)
                                iv_score5?.setImageResource(R.drawable.star_grey)
                                animateStar(iv_score2)
                                setScore(2)
                            }
                            iv_score3?.setOnClickListener {
                                iv_score1?.setImageResource(R.drawable.star_yellow)
                                iv_score2?.setImageResource(R.drawable.star_yellow)
                                iv_score3?.setImageResource(R.drawable.star_yellow)
                                iv_score4?.setImageResource(R.drawable.star_grey)
                                iv_score5?.setImageResource(R.drawable.star_grey)
                                animateStar(iv_score3)
                                setScore(3)
                            }
                            iv_score4?.setOnClickListener {
                                iv_score1?.setImageResource(R.drawable.star_yellow)
                                iv_score2?.setImageResource(R.drawable.star_yellow)
                                iv_score3?.setImageResource(R.drawable.star_yellow)
                                iv_score4?.setImageResource(R.drawable.star_yellow)
                                iv_score5?.setImageResource(R.drawable.star_grey)
                                animateStar(iv_score4)
                                setScore(4)
                            }
                            iv_score5?.setOnClickListener {
                                iv_score1?.setImageResource(R.drawable.star_yellow)
                                iv_score2?.setImageResource(R.drawable.star_yellow)
                                iv_score3?.setImageResource(R.drawable.star_yellow)
                                iv_score4?.setImageResource(R.drawable.star_yellow)
                                iv_score5?.setImageResource(R.drawable.star_yellow)
                                animateStar(iv_score5)
                                setScore(5)
                            }

                            // Cleared only after the listeners are rebound, so an animation that
                            // ends before this point still takes the chaining branch.
                            setAnimating(false)
                            ll_stars.setOnClickListener(null)
                        }, 700)
                    }
                } else {
                    // Scores 1 to 4 only show a toast. Only a 5-star tap leads to the store.
                    when (star.id) {
                        R.id.iv_score1 -> {
                            showScoreToast()
                        }
                        R.id.iv_score2 -> {
                            showScoreToast()
                        }
                        R.id.iv_score3 -> {
                            showScoreToast()
                        }
                        R.id.iv_score4 -> {
                            showScoreToast()
                        }
                        R.id.iv_score5 -> {
                            with(activity!!) {
                                val context = this
                                val storeUrl = StoreUtils.getStoreUrl()
                                // Prefer the Play Store app when it is installed. If launching it
                                // throws, or the app is absent, fall back to StoreUtils.openUrl
                                // with the same URL.
                                if (StoreUtils.isAppInstalled(context, "com.android.vending")) {
                                    val intent = Intent("android.intent.action.VIEW", Uri.parse(storeUrl))
                                    // Pinning the package keeps the chooser from appearing and
                                    // routes the store URL to the Play Store app.
                                    intent.setPackage("com.android.vending")
                                    try {
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        StoreUtils.openUrl(context, storeUrl)
                                    }
                                } else {
                                    StoreUtils.openUrl(context, storeUrl)
                                }
                            }
                        }
                    }
                }
            }

            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
        star.startAnimation(loadAnimation)
    }

    companion object {
        fun newInstance(regionName: String, serverIp: String, countryCode: String): ResultFragment {
            return ResultFragment(regionName = regionName, serverIp = serverIp, countryCode = countryCode)
        }
    }

    override fun onAdClick(str: String?) {
    }

    override fun onAdLoadedDetail(str: String?, str2: String?) {
    }
}
