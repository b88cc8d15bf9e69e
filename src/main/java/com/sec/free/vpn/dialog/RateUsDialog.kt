/*
 * Shows a five-star rating dialog and decides when it may appear. showRateUsDialog checks a
 * remote-config switch, a stored call counter and a minimum interval kept in RemoteConfigPrefs,
 * then shows the fragment and logs a rateus_dialog event. Inside the dialog, each star click fills
 * the stars up to the one clicked, sets score, logs rateus_click and animates that star.
 * ScoreAnimationListener acts when that animation ends; with starsEnabled false it shows a toast
 * and dismisses for stars one to four, or opens the Play Store for star five. The star fields are
 * shared by the click handlers, the listener and ResetStarsRunnable, and are set only once
 * onCreateDialog has run.
 */
package com.sec.free.vpn.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.util2.DialogUtils
import com.sec.free.vpn.util2.StoreUtils
import kotlinx.android.synthetic.main.dialog_rate_us.*

class RateUsDialog : AppCompatDialogFragment() {
    // Bound to the Looper of the thread that constructs the fragment; its only use is posting
    // ResetStarsRunnable after a delay.
    var handler: Handler = Handler()
    // Chooses which branch ScoreAnimationListener.onAnimationEnd takes; ResetStarsRunnable sets it
    // to false.
    var starsEnabled = false
    // Last star value picked, 1 to 5, and 0 until a click; the onCreateDialog listeners read it
    // only to build the string passed to logRateUsClick.
    var score = 0
    // Star views from left to right; they are null until onCreateDialog looks them up, which is
    // why every use goes through a safe call.
    var star1: ImageView? = null
    var star2: ImageView? = null
    var star3: ImageView? = null
    var star4: ImageView? = null
    var star5: ImageView? = null
    // Shown for scores one to four just before the dialog is dismissed.
    fun showScoreToast() {
        Toast.makeText(activity, R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show()
    }

    // Empty override, so cancelling by back press or outside touch runs no extra code here.
    override fun onCancel(dialog: DialogInterface) {}
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with a null parent because setView on the AlertDialog supplies the container;
        // the false flag keeps the view unattached until then.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_rate_us, null, false)
        // activity!! throws if the fragment has no host activity at this point.
        val scoreDialog: AlertDialog = AlertDialog.Builder(
            activity!!
        )
            .setView(rootView)
            .create()
        // The ids come from another package's R class; if a view is missing from dialog_rate_us,
        // findViewById returns null and that star gets no listener.
        star1 = rootView.findViewById(com.magicmotion.vpnman.R.id.iv_score1)
        star2 = rootView.findViewById(com.magicmotion.vpnman.R.id.iv_score2)
        star3 = rootView.findViewById(com.magicmotion.vpnman.R.id.iv_score3)
        star4 = rootView.findViewById(com.magicmotion.vpnman.R.id.iv_score4)
        star5 = rootView.findViewById(com.magicmotion.vpnman.R.id.iv_score5)
        // Every star listener follows one pattern: stars up to and including the clicked one turn
        // yellow, the rest turn grey, the clicked star animates, and score is set and logged.
        // Example: clicking star3 gives yellow, yellow, yellow, grey, grey and logs "3".
        star1?.setOnClickListener {
            star1?.setImageResource(R.drawable.star_yellow)
            star2?.setImageResource(R.drawable.star_grey)
            star3?.setImageResource(R.drawable.star_grey)
            star4?.setImageResource(R.drawable.star_grey)
            star5?.setImageResource(R.drawable.star_grey)
            // The animation starts before score is set; ScoreAnimationListener later picks its
            // action from the star's view id, not from score.
            startStarAnimation(scoreDialog, star1)
            score = 1
            logRateUsClick(score.toString() + "")
        }
        star2?.setOnClickListener {
            star1?.setImageResource(R.drawable.star_yellow)
            star2?.setImageResource(R.drawable.star_yellow)
            star3?.setImageResource(R.drawable.star_grey)
            star4?.setImageResource(R.drawable.star_grey)
            star5?.setImageResource(R.drawable.star_grey)
            startStarAnimation(scoreDialog, star2)
            score = 2
            logRateUsClick(score.toString() + "")
        }
        star3?.setOnClickListener {
            star1?.setImageResource(R.drawable.star_yellow)
            star2?.setImageResource(R.drawable.star_yellow)
            star3?.setImageResource(R.drawable.star_yellow)
            star4?.setImageResource(R.drawable.star_grey)
            star5?.setImageResource(R.drawable.star_grey)
            startStarAnimation(scoreDialog, star3)
            score = 3
            logRateUsClick(score.toString() + "")
        }
        star4?.setOnClickListener {
            star1?.setImageResource(R.drawable.star_yellow)
            star2?.setImageResource(R.drawable.star_yellow)
            star3?.setImageResource(R.drawable.star_yellow)
            star4?.setImageResource(R.drawable.star_yellow)
            star5?.setImageResource(R.drawable.star_grey)
            startStarAnimation(scoreDialog, star4)
            score = 4
            logRateUsClick(score.toString() + "")
        }
        // Only a five-star pick leads to the Play Store branch once the animation ends.
        star5?.setOnClickListener {
            star1?.setImageResource(R.drawable.star_yellow)
            star2?.setImageResource(R.drawable.star_yellow)
            star3?.setImageResource(R.drawable.star_yellow)
            star4?.setImageResource(R.drawable.star_yellow)
            star5?.setImageResource(R.drawable.star_yellow)
            startStarAnimation(scoreDialog, star5)
            score = 5
            logRateUsClick(score.toString() + "")
        }
        // Returned without being shown; DialogFragment displays it and manages its lifecycle.
        return scoreDialog
    }

    // Sends rateus_click to both the Answers CustomEvent and Firebase Analytics with the same
    // attributes: every entry of Analytics.userProperties, then rateus_score. Because params is
    // copied second, Bundle.putString replaces any user property also named rateus_score.
    fun logRateUsClick(score: String) {
        val params: MutableMap<String, String> = HashMap()
        params["rateus_score"] = score
        val answersEvent = CustomEvent("rateus_click")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            answersEvent.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        for (key in params.keys) {
            val value = params[key]
            answersEvent.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(answersEvent)
        // MyApplication.application!! throws when the application is null; the catch prints that
        // or any Firebase failure, so the click handler still finishes.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
            firebaseAnalytics.logEvent("rateus_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns quietly for a null star. activity!! needs the fragment attached when a click
    // arrives. A new listener is created for each animation, carrying the animated star and the
    // dialog it may dismiss.
    fun startStarAnimation(scoreDialog: Dialog, star: ImageView?) {
        if (star == null) {
            return
        }
        val animation = AnimationUtils.loadAnimation(activity!!.applicationContext, R.anim.star_show)
        animation.setAnimationListener(ScoreAnimationListener(star, scoreDialog))
        star.startAnimation(animation)
    }

    // An inner class, so it can read starsEnabled, the star fields and handler of the enclosing
    // fragment.
    inner class ScoreAnimationListener(
        private val view: ImageView,
        private val dialog: Dialog
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        /**
         * The branch is chosen by the id of the star whose animation just ended.
         */
        override fun onAnimationEnd(animation: Animation) {
            if (starsEnabled) {
                when (view.id) {
                    com.magicmotion.vpnman.R.id.iv_score1 -> {
                        star2?.setImageResource(R.drawable.star_yellow)
                        startStarAnimation(dialog, star2)
                    }
                    com.magicmotion.vpnman.R.id.iv_score2 -> {
                        star3?.setImageResource(R.drawable.star_yellow)
                        startStarAnimation(dialog, star3)
                    }
                    com.magicmotion.vpnman.R.id.iv_score3 -> {
                        star4?.setImageResource(R.drawable.star_yellow)
                        startStarAnimation(dialog, star4)
                    }
                    com.magicmotion.vpnman.R.id.iv_score4 -> {
                        star5?.setImageResource(R.drawable.star_yellow)
                        startStarAnimation(dialog, star5)
                    }
                    com.magicmotion.vpnman.R.id.iv_score5 -> handler.postDelayed(ResetStarsRunnable(), 700)
                }
            } else {
                // Scores one to four end here: the toast appears and the dialog is dismissed
                // through DialogUtils.dismissSafely.
                when (view.id) {
                    com.magicmotion.vpnman.R.id.iv_score1, com.magicmotion.vpnman.R.id.iv_score2, com.magicmotion.vpnman.R.id.iv_score3, com.magicmotion.vpnman.R.id.iv_score4 -> {
                        showScoreToast()
                        DialogUtils.dismissSafely(dialog)
                    }
                    com.magicmotion.vpnman.R.id.iv_score5 -> {
                        // activity!! requires the fragment to still be attached when the animation
                        // ends.
                        val mContext: Context = activity!!
                        val url = StoreUtils.playStoreUrl
                        // Targeting the Play Store package directly opens its app page. If that
                        // activity cannot be started, or the package is absent,
                        // StoreUtils.openUrl handles the same URL instead.
                        if (StoreUtils.isPackageInstalled(mContext, "com.android.vending")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.setPackage("com.android.vending")
                            try {
                                mContext.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                StoreUtils.openUrl(mContext, url)
                            }
                        } else {
                            StoreUtils.openUrl(mContext, url)
                        }
                        // The dialog is dismissed whichever route opened the store page.
                        DialogUtils.dismissSafely(dialog)
                    }
                }
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}

        // Greys out all stars and re-attaches click listeners that do not log the score.
        private inner class ResetStarsRunnable : Runnable {
            override fun run() {
                star1?.setImageResource(R.drawable.star_grey)
                star2?.setImageResource(R.drawable.star_grey)
                star3?.setImageResource(R.drawable.star_grey)
                star4?.setImageResource(R.drawable.star_grey)
                star5?.setImageResource(R.drawable.star_grey)
                star1?.setOnClickListener(Star1ClickListener())
                star2?.setOnClickListener(Star2ClickListener())
                star3?.setOnClickListener(Star3ClickListener())
                star4?.setOnClickListener(Star4ClickListener())
                star5?.setOnClickListener(Star5ClickListener())
                starsEnabled = false
                ll_stars.setOnClickListener(null)
            }

            private inner class Star1ClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    star1?.setImageResource(R.drawable.star_yellow)
                    star2?.setImageResource(R.drawable.star_grey)
                    star3?.setImageResource(R.drawable.star_grey)
                    star4?.setImageResource(R.drawable.star_grey)
                    star5?.setImageResource(R.drawable.star_grey)
                    startStarAnimation(dialog, star1)
                    score = 1
                }
            }

            private inner class Star2ClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    star1?.setImageResource(R.drawable.star_yellow)
                    star2?.setImageResource(R.drawable.star_yellow)
                    star3?.setImageResource(R.drawable.star_grey)
                    star4?.setImageResource(R.drawable.star_grey)
                    star5?.setImageResource(R.drawable.star_grey)
                    startStarAnimation(dialog, star2)
                    score = 2
                }
            }

            private inner class Star3ClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    star1?.setImageResource(R.drawable.star_yellow)
                    star2?.setImageResource(R.drawable.star_yellow)
                    star3?.setImageResource(R.drawable.star_yellow)
                    star4?.setImageResource(R.drawable.star_grey)
                    star5?.setImageResource(R.drawable.star_grey)
                    startStarAnimation(dialog, star3)
                    score = 3
                }
            }

            private inner class Star4ClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    star1?.setImageResource(R.drawable.star_yellow)
                    star2?.setImageResource(R.drawable.star_yellow)
                    star3?.setImageResource(R.drawable.star_yellow)
                    star4?.setImageResource(R.drawable.star_yellow)
                    star5?.setImageResource(R.drawable.star_grey)
                    startStarAnimation(dialog, star4)
                    score = 4
                }
            }

            private inner class Star5ClickListener : View.OnClickListener {
                override fun onClick(v: View) {
                    star1?.setImageResource(R.drawable.star_yellow)
                    star2?.setImageResource(R.drawable.star_yellow)
                    star3?.setImageResource(R.drawable.star_yellow)
                    star4?.setImageResource(R.drawable.star_yellow)
                    star5?.setImageResource(R.drawable.star_yellow)
                    startStarAnimation(dialog, star5)
                    score = 5
                }
            }
        }
    }

    companion object {
        /**
         * Fragment tag passed to show(); every instance uses the same tag.
         */
        private var dialogTag = "Dialog"
        /**
         * Checks run in order: finishing activity, the rate_us_dialog switch, the call counter,
         * then elapsed time. Any failed check returns before anything is shown or logged.
         */
        fun showRateUsDialog(activity: AppCompatActivity) {
            if (activity.isFinishing) {
                return
            }
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val mConfigPrefs: RemoteConfigPrefs =
                RemoteConfigPrefs.getInstance(activity.applicationContext)
            // A key with no fetched or default value reads as false, which keeps the dialog
            // hidden.
            var canShow = mFirebaseRemoteConfig.getBoolean("rate_us_dialog")
            if (!canShow) {
                return
            }

            // Check if count limit
            val rateUsDialogCount = mFirebaseRemoteConfig.getLong("rate_us_dialog_count")
            // Each call while the counter is below the configured count only increments the stored
            // counter. Example: rate_us_dialog_count 3 and counter 0 means calls one to three
            // store 1, 2 and 3 and return, and the fourth call reaches the time check. Nothing
            // here resets the counter, so after that every call goes on to the time check.
            val showCount = mConfigPrefs.lastShowRateUsDialogCount
            if (showCount < rateUsDialogCount) {
                mConfigPrefs.lastShowRateUsDialogCount = showCount + 1L
                return
            }

            // Check if time limit
            val rateUsDialogDays = mFirebaseRemoteConfig.getLong("rate_us_dialog_time")
            val currentTime = System.currentTimeMillis()
            val lastRateDialogShownTime = mConfigPrefs.lastShowRateUsDialogTime
            val delta = currentTime - lastRateDialogShownTime
            // Converts days to milliseconds; rateUsDialogDays is a Long, so the product uses Long
            // arithmetic. Example: 2 days gives 172,800,000 ms, so a delta of 100,000,000 ms
            // returns early. A value of 0 lets every call pass this check.
            val minIntervalMillis = rateUsDialogDays * 24 * 60 * 60 * 1000L
            canShow = delta >= minIntervalMillis
            if (!canShow) {
                return
            }
            try {
                val args = Bundle()
                val rateUsDialog = RateUsDialog()
                rateUsDialog.arguments = args
                // show() can throw, for instance IllegalStateException after the activity has
                // saved its state; the catch keeps the caller running, and the show time is stored
                // only when show returned normally.
                rateUsDialog.show(activity.supportFragmentManager, dialogTag)
                mConfigPrefs.lastShowRateUsDialogTime = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Built after the try block, so this event is logged even when show threw. It carries
            // only the user properties and no score.
            val answersEvent = CustomEvent("rateus_dialog")
            val bundle = Bundle()
            for (key in Analytics.userProperties.keys) {
                val value = Analytics.userProperties[key]
                answersEvent.putCustomAttribute(key, value)
                bundle.putString(key, value)
            }
            Analytics.answers.logCustom(answersEvent)
            try {
                // As in logRateUsClick, a null application or a Firebase failure is caught and its
                // stack trace printed.
                val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
                firebaseAnalytics.logEvent("rateus_dialog", bundle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
