/*
 * Loads native ads and hands them out as views, through one shared instance. start() initializes
 * the multi-process preference manager and enables SecConfig. It then registers a receiver for
 * screen-on, screen-off and user-present broadcasts and restores the saved Result into
 * OrganicPrefs. loadAd starts an AdmobNativeLoader. getAdView and hasAd read CallbackQueue entries
 * keyed by the ad id, and getAdView may start the next load when the saved Result allows it.
 */
package com.lanvarix

import ad.load.NativeLoadInfo
import ad.load.UniqueAdId
import ad.loader.AdmobNativeLoader
import ad.loader.CallbackQueue
import ad.loader.NativeAdInfo
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.baron.MPSharedPreferences.MPPreferenceManager
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.sec.SecConfig
import com.lanvarix.sec.ScreenStateReceiver

class AdManager(var context: Context) {


    @Synchronized
    fun start() {
        // The authority is the package name plus ".mpconfigprovider". If the package is
        // "com.lanvarix", it becomes "com.lanvarix.mpconfigprovider". This init comes before
        // OrganicPrefs.getInstance below, because PrefsBase gets its preferences from
        // MPPreferenceManager.
        MPPreferenceManager.init(
            context,
            context.packageName + ".mpconfigprovider"
        )
        SecConfig.setEnabled(true)

        // Listen for screen on/off and unlock events
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_USER_PRESENT)
        // Each call to start() registers another new receiver instance, and nothing here
        // unregisters it.
        context.registerReceiver(ScreenStateReceiver(), intentFilter)
        // Restores the persisted Result so the autoLoadNext check in getAdView sees saved values
        // rather than defaults.
        OrganicPrefs.getInstance(context).loadResult()

    }


    /**
     * Each call builds a new loader for the given info and starts it; no handle is kept or
     * returned.
     */
    fun loadAd(loadInfo: NativeLoadInfo) {
        AdmobNativeLoader(context, loadInfo).tryStartLoad()
    }

    fun preloadAd(loadInfo: NativeLoadInfo) {

    }


    /**
     * Takes one entry for uAdid.adid off CallbackQueue, so each call consumes it and hasAd can
     * turn false afterwards. Only a NativeAdInfo is inflated; any other entry, or an empty queue,
     * gives null. When the id is enabled and the saved Result has autoLoadNext set, a new load
     * with the same style is started.
     */
    fun getAdView(uAdid: UniqueAdId): View? {
        var view: View? = null
        CallbackQueue.getInstance().dequeue(uAdid.adid)?.apply {
            if (this is NativeAdInfo) {
                view = this.inflateView(context)
                if (uAdid.isEnabled&&OrganicPrefs.getInstance(context).result.autoLoadNext) {
                    loadAd(NativeLoadInfo(uAdid, this.style))
                }
                // Because apply is inline, this return leaves getAdView itself, not just the
                // lambda.
                return view
            }
        }
        return view
    }


    /**
     * Only checks the queue size and removes nothing, unlike getAdView.
     */
    fun hasAd(uAdid: UniqueAdId): Boolean {
        return CallbackQueue.getInstance().queueSize(uAdid.adid) > 0
    }

    companion object {

        /**
         * The first caller's context is kept for the life of the process.
         */
        private var instance: AdManager? = null

        /**
         * The lock on the companion makes concurrent first calls create a single instance.
         */
        @Synchronized
        fun getInstance(context: Context): AdManager {
            if (instance == null) {
                instance = AdManager(context)
            }
            // instance was just set, so the elvis branch only satisfies the nullable type.
            return instance ?: throw NullPointerException()
        }
    }


}
