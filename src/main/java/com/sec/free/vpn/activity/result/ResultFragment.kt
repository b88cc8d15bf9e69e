/*
 * Shows the details of a finished connection: region name, server IP and a flag from the fragment
 * arguments, a live duration from a view model, an optional ad card, a share button and a
 * five-star rating row. newInstance packs the three strings into arguments. onCreate unpacks them,
 * and onViewCreated fills the views, starts the view model and observes its duration. The ad is
 * added at once if it is ready, or later in onSuccess, which only arrives while the callback
 * registered in onCreateView is still in place. A star click colours the row, logs the score to
 * Answers and Firebase Analytics and animates the star; when the animation ends, ratingEnabled
 * decides between a left-to-right sweep and a toast or store reaction.
 */
package com.sec.free.vpn.activity.result

import android.app.Activity
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanvarix.AdManager
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.util.StringConstants
import com.sec.free.vpn.util2.CountryFlags
import com.sec.free.vpn.util2.StoreUtils
import ad.load.UniqueAdId
import tormetec.AdCallbacks

/**
 * The ad library reports loads and clicks through this interface; the fragment is registered only
 * between onCreateView and onDestroyView.
 */
class ResultFragment : Fragment(), AdCallbacks.AdverCallback {

    /**
     * Assigned in onViewCreated, so the stop call in onDestroyView depends on the view having been
     * created first.
     */
    private lateinit var viewModel: ResultViewModel

    /**
     * Filled from the arguments in onCreate; each stays null when the bundle is absent or lacks
     * its key.
     */
    private var regionName: String? = null
    private var serverIp: String? = null
    private var countryCode: String? = null

    /**
     * Chooses what happens when a star animation ends: true runs a sweep through all five stars,
     * false treats the animated star as the user's pick. The sweep sets it back to false when it
     * finishes.
     */
    var ratingEnabled: Boolean = false

    /**
     * Last star clicked, from 1 to 5; it stays 0 until the first click.
     */
    var selectedScore: Int = 0

    /**
     * Holds the delayed reset after a sweep; a no-argument Handler posts to the looper of the
     * thread that constructs the fragment.
     */
    var handler: Handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Paired with the removal in onDestroyView, so ad callbacks reach this fragment only while
        // it has a view.
        AdCallbacks.addAdverCallback(this@ResultFragment)
        return inflater.inflate(R.layout.result_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView and onViewCreated, so the three values are ready when the views
        // are filled; the keys match those written by newInstance.
        val args = arguments
        if (args != null) {
            regionName = args.getString("region_name")
            serverIp = args.getString("server_ip")
            countryCode = args.getString("country_code")
        }
    }

    /**
     * Logs one rateus_click event to both Answers and Firebase Analytics, with the shared user
     * properties plus the score. Example: clicking the third star sends rateus_score = "3".
     */
    fun sendRateEvent(score: String){
        val params: HashMap<String, String> = HashMap<String, String>()

        params.put("rateus_score",score)

        val event = CustomEvent("rateus_click")
        // Firebase takes a Bundle, so each attribute is written to both the Answers event and this
        // bundle in a single pass.
        val fabric_bundle = Bundle()

        // Default info
        val properties = Analytics.userProperties
        // User properties go first; the score is added after them in the next loop.
        for (key in properties.keys) {
            val value = properties.get(key)
            event.putCustomAttribute(key, value)
            fabric_bundle.putString(key, value)
        }

        // Custom track param
        for (key in params.keys) {
            val value = params.get(key)
            event.putCustomAttribute(key, value)
            fabric_bundle.putString(key, value)
        }
        Analytics.answers.logCustom(event)

        // FirebaseAnalytics
        try {
            // The !! sits inside the try, so a missing application object is caught and printed
            // like any other Firebase failure, and the click handler carries on.
            val mAnalytics = FirebaseAnalytics.getInstance(
                MyApplication.application!!
            )
            mAnalytics.logEvent("rateus_click", fabric_bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        AdCallbacks.removeAdverCallback(this@ResultFragment)
        // The star reset waiting 700 ms touches the view, so it goes with it.
        handler.removeCallbacksAndMessages(null)
        // Ends the work started by start() in onViewCreated; each view creation calls start once
        // and each view destruction calls stop once.
        viewModel.stop()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        view.findViewById<AppCompatTextView>(R.id.region_name).text = regionName
        view.findViewById<AppCompatTextView>(R.id.server_ip).text = serverIp

        val adManager: AdManager = AdManager.getInstance(activity!!.applicationContext)
        // If an ad is ready now, it is added here. Otherwise the container keeps its layout state
        // until onSuccess adds the ad once the library reports it loaded.
        if (adManager.hasAd(UniqueAdId(StringConstants.keyName)))
        {
            val DEFAULT_RESULT = UniqueAdId(StringConstants.keyName)
            DEFAULT_RESULT.isEnabled = true
            val adView = AdManager.getInstance(activity!!.applicationContext).getAdView(DEFAULT_RESULT)
            view.findViewById<CardView>(R.id.result_ad_container).addView(adView)
            view.findViewById<CardView>(R.id.result_ad_container).visibility = View.VISIBLE
        }
        (activity as AppCompatActivity).setSupportActionBar(view.findViewById(R.id.toolbar))
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)


        val mToolbar = view.findViewById<Toolbar>(R.id.toolbar)

        mToolbar.title = "Connected Success"

        val flagResId = CountryFlags.getFlagResId(countryCode)
        // -1 means there is no flag resource for this country code, so the layout's default image
        // is left in place.
        if (flagResId != -1) {
            view.findViewById<AppCompatImageView>(R.id.region_iocn).setImageResource(flagResId)
        }

        // Scoped to this fragment, so the same view model comes back for as long as the fragment
        // itself is kept.
        viewModel = ViewModelProviders.of(this).get(ResultViewModel::class.java)
        viewModel.start()
        // Updates are ignored while the activity is missing or finishing. The duration view
        // becomes visible on the first value received. The observer lives as long as this view.
        viewModel.duration.observe(viewLifecycleOwner, Observer {
            val activity = activity
            if (activity != null) {
                if (!activity.isFinishing) {
                    // Both lookups go through the view captured by onViewCreated; the observer is
                    // tied to viewLifecycleOwner, so it stops with that view.
                    view.findViewById<AppCompatTextView>(R.id.duration_content).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.duration_content).text = formatDuration(it)
                }
            }
        })

        // Sends the store link as plain text through a system chooser, so the user picks the
        // receiving app each time.
        view.findViewById<AppCompatButton>(R.id.share_button).setOnClickListener {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, StoreUtils.playStoreUrl)
            sharingIntent.type = "text/plain"
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)))
        }

        // Runs here because bindStarListeners finds the stars through the fragment's view, which
        // is null until onCreateView has returned.
        bindStarListeners()

    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Example: 3725000 ms gives 3725 s, so
     * seconds = 3725 % 60 = 5, minutes = 62 % 60 = 2 and hours = 1, which prints "01:02:05".
     */
    fun formatDuration(duration: Long): String {
        val seconds = (duration / 1000) % 60
        val minutes = (duration / 1000 / 60) % 60
        // Hours are not wrapped: 360000000 ms prints "100:00:00", because %02d only pads values
        // below two digits.
        val hour = (duration / 1000 / 60 / 60)
        return String.format("%02d:%02d:%02d", hour, minutes, seconds)
    }

    /**
     * Clicking star N paints stars 1 to N yellow and the rest grey, animates star N, stores N and
     * logs it right away, before the animation ends. Example: clicking star 4 gives four yellow
     * stars, selectedScore 4 and an event with score "4"; with ratingEnabled false, a toast
     * follows when the animation ends.
     */
    fun bindStarListeners() {
        view?.findViewById<ImageView>(R.id.iv_score1)?.setOnClickListener(View.OnClickListener {
            view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
            animateStar(view?.findViewById<ImageView>(R.id.iv_score1))
            selectedScore = 1
            sendRateEvent(selectedScore.toString())
        })
        view?.findViewById<ImageView>(R.id.iv_score2)?.setOnClickListener(View.OnClickListener {
            view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
            animateStar(view?.findViewById<ImageView>(R.id.iv_score2))
            selectedScore = 2
            sendRateEvent(selectedScore.toString())
        })
        view?.findViewById<ImageView>(R.id.iv_score3)?.setOnClickListener(View.OnClickListener {
            view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
            animateStar(view?.findViewById<ImageView>(R.id.iv_score3))
            selectedScore = 3
            sendRateEvent(selectedScore.toString())
        })
        view?.findViewById<ImageView>(R.id.iv_score4)?.setOnClickListener(View.OnClickListener {
            view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
            animateStar(view?.findViewById<ImageView>(R.id.iv_score4))
            selectedScore = 4
            sendRateEvent(selectedScore.toString())
        })
        // Only this star leads to the store page when its animation ends with ratingEnabled false.
        view?.findViewById<ImageView>(R.id.iv_score5)?.setOnClickListener(View.OnClickListener {
            view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_yellow)
            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_yellow)
            animateStar(view?.findViewById<ImageView>(R.id.iv_score5))
            selectedScore = 5
            sendRateEvent(selectedScore.toString())
        })

    }


    /**
     * THE MAIN METHOD THAT HANDLES ALL THE STAR ANIMATIONS
     *
     * @param star Star to animate
     */
    fun animateStar(star: ImageView?) {
        // The star is null when the fragment's view is gone or the id is missing from the layout;
        // the chained calls below can pass such nulls, which ends the chain.
        if (star == null) return
        // The fragment must still be attached to an activity when a star is animated, including
        // the chained calls from earlier animation ends.
        val activity: Activity = activity!!
        // Loads a new animation on every call, so each listener is bound to the one star it
        // animates.
        val animation: Animation = AnimationUtils.loadAnimation(activity.applicationContext, R.anim.star_show)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // If animation is completed, move to the next star
                if (ratingEnabled) {
                    when (star.getId()) {
                        R.id.iv_score1 -> {
                            view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
                            animateStar(view?.findViewById<ImageView>(R.id.iv_score2))
                        }
                        R.id.iv_score2 -> {
                            view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
                            animateStar(view?.findViewById<ImageView>(R.id.iv_score3))
                        }
                        R.id.iv_score3 -> {
                            view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_yellow)
                            animateStar(view?.findViewById<ImageView>(R.id.iv_score4))
                        }
                        R.id.iv_score4 -> {
                            view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_yellow)
                            animateStar(view?.findViewById<ImageView>(R.id.iv_score5))
                        }
                        // The last star of the sweep; after the delay the row returns to grey and
                        // accepts the user's own rating.
                        R.id.iv_score5 -> {
                            // Wait for 700 milliseconds
                            handler.postDelayed(Runnable {
                                // Reset the star images
                                view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
                                view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
                                // Start listening for user's rating
                                view?.findViewById<ImageView>(R.id.iv_score1)?.setOnClickListener(View.OnClickListener {
                                    view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
                                    animateStar(view?.findViewById<ImageView>(R.id.iv_score1))
                                    selectedScore = 1
                                })
                                view?.findViewById<ImageView>(R.id.iv_score2)?.setOnClickListener(View.OnClickListener {
                                    view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
                                    animateStar(view?.findViewById<ImageView>(R.id.iv_score2))
                                    selectedScore = 2
                                })
                                view?.findViewById<ImageView>(R.id.iv_score3)?.setOnClickListener(View.OnClickListener {
                                    view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_grey)
                                    view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
                                    animateStar(view?.findViewById<ImageView>(R.id.iv_score3))
                                    selectedScore = 3
                                })
                                view?.findViewById<ImageView>(R.id.iv_score4)?.setOnClickListener(View.OnClickListener {
                                    view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_grey)
                                    animateStar(view?.findViewById<ImageView>(R.id.iv_score4))
                                    selectedScore = 4
                                })
                                view?.findViewById<ImageView>(R.id.iv_score5)?.setOnClickListener(View.OnClickListener {
                                    view?.findViewById<ImageView>(R.id.iv_score1)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score2)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score3)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score4)?.setImageResource(R.drawable.star_yellow)
                                    view?.findViewById<ImageView>(R.id.iv_score5)?.setImageResource(R.drawable.star_yellow)
                                    animateStar(view?.findViewById<ImageView>(R.id.iv_score5))
                                    selectedScore = 5
                                })
                                // Cleared inside the same runnable that rebinds the stars, before
                                // any of them can be clicked, so a later click ends in the toast
                                // or store path.
                                ratingEnabled = false
                                // The row that holds the stars keeps no click handler; only the
                                // single stars respond.
                                view!!.findViewById<LinearLayout>(R.id.ll_stars).setOnClickListener(null)
                            }, 700)
                        }
                    }
                } else {
                    // Lower scores show a toast, the full score opens the store
                    when (star.getId()) {
                        // Scores from 1 to 4 only show a toast and never open the store.
                        R.id.iv_score1, R.id.iv_score2, R.id.iv_score3, R.id.iv_score4 -> showRateToast()
                        R.id.iv_score5 -> {
                            // The fragment must still be attached when the animation ends, because
                            // its activity is used to start the store page.
                            val context: Context = this@ResultFragment.activity!!
                            val url = StoreUtils.playStoreUrl
                            // If the store app is installed, the link opens in it directly. If
                            // starting it throws, or the app is absent, StoreUtils.openUrl opens
                            // the same URL instead.
                            if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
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
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Let's start the animation :)
        star.startAnimation(animation)
    }

    fun showRateToast() {
        // Uses the fragment's activity as the context, so the toast is tied to the screen that
        // showed the stars.
        Toast.makeText(activity, R.string.dialog_score_toast_msg2, Toast.LENGTH_LONG).show()
    }

    /**
     * Load details and ad clicks need no handling on this screen; the interface requires both
     * methods.
     */
    override fun onAdLoadedDetail(adKey: String?, msg: String?) {

    }

    override fun onAdClick(adKey: String?) {

    }

    /**
     * Adds the ad only when the key matches this screen's key and the container is still empty. An
     * ad already placed in onViewCreated, or by an earlier callback, is therefore never added
     * twice.
     */
    override fun onSuccess(adKey: String?) {
        val activity = activity
        if (activity != null) {
            if (!activity.isFinishing) {
                if (view!!.findViewById<CardView>(R.id.result_ad_container).childCount == 0 && adKey.equals(StringConstants.keyName)) {
                    val adManager: AdManager = AdManager.getInstance(activity.applicationContext)
                    val DEFAULT_RESULT = UniqueAdId(StringConstants.keyName)
                    DEFAULT_RESULT.isEnabled = true
                    val adView = adManager.getAdView(DEFAULT_RESULT)

                    // When no ad view comes back, the container stays empty and hidden, so a later
                    // onSuccess with the same key can try again.
                    if (adView != null) {
                        view!!.findViewById<CardView>(R.id.result_ad_container).addView(adView)
                        view!!.findViewById<CardView>(R.id.result_ad_container).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with its values in the arguments instead of the constructor, so the
         * values come back when the system rebuilds the fragment. The keys must match those read
         * in onCreate, and a null value leaves its field null.
         */
        fun newInstance(
            regionName: String?,
            serverIp: String?,
            countryCode: String?
        ): ResultFragment {
            return ResultFragment().also {
                val args = Bundle()
                args.putString("region_name", regionName)
                args.putString("server_ip", serverIp)
                args.putString("country_code", countryCode)
                it.arguments = args
            }
        }
    }

}
