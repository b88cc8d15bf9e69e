/*
 * Process-wide setup at app start: onCreate registers crash reporting, logs a one-time first_open
 * event with the installer package, starts the VPN SDK, the ad manager and Firebase, then requests
 * a remote config fetch and logs its outcome. Each event goes to both Answers and Firebase
 * Analytics, carrying Analytics.userProperties plus event-specific keys. The companion's
 * application reference is set here and dereferenced with !!, so code that uses it must run after
 * onCreate.
 */
package com.sec.free.vpn

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.multidex.MultiDexApplication
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lanvarix.AdManager
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.manager.VpnServiceManager
import com.sec.free.vpn.user.VipStatus
import com.sec.free.vpn.util2.AppLog
import com.sec.free.vpn.util2.RemoteConfigHelper
import kotlin.jvm.internal.Ref
import org.strongswan.android.logic.StrongSwanSdk
import org.strongswan.android.logic.VpnStateService

/**
 * Application entry point: sets up crash reporting, ads, Firebase and remote config.
 */
open class MyApplication : MultiDexApplication() {

    companion object {
        var initialized = false
        var application: Application? = null

        /**
         * True only when the VPN state is CONNECTED; throws if application is still null.
         */
        fun isConnected(): Boolean = VpnServiceManager.getInstance(application!!).getState() == VpnStateService.State.CONNECTED
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        io.fabric.sdk.android.Fabric.with(this, com.crashlytics.android.Crashlytics(), com.crashlytics.android.answers.Answers())
        packageName

        if (SecUtils.getPackageName() == getCurrentPackageName(this)) {
            VipStatus.checkVip()
            val prefs = RemoteConfigPrefs.getInstance(applicationContext)
            // A stored install time of zero marks the first launch; writing the current time makes
            // the first_open block run once per stored preferences.
            if (prefs.fristInstallTime == 0L) {
                prefs.fristInstallTime = System.currentTimeMillis()
                val installerPackageName = packageManager.getInstallerPackageName(packageName)
                // TextUtils.isEmpty also treats null as empty, so a missing installer is recorded
                // as the text null.
                val s = if (TextUtils.isEmpty(installerPackageName)) "null" else installerPackageName
                val map1 = HashMap<String, String?>()
                map1["installer"] = s
                val eventFirstOpen = CustomEvent("first_open")
                val bundle = Bundle()
                // User properties go in first and the installer key second, so on a shared key the
                // Bundle keeps the installer value.
                for (key in Analytics.userProperties.keys) {
                    val value = Analytics.userProperties[key]
                    eventFirstOpen.putCustomAttribute(key, value)
                    bundle.putString(key, value)
                }
                for (key in map1.keys) {
                    val value = map1[key]
                    eventFirstOpen.putCustomAttribute(key, value)
                    bundle.putString(key, value)
                }
                Analytics.answers.logCustom(eventFirstOpen)
                try {
                    val analytics = FirebaseAnalytics.getInstance(application!!)
                    analytics.logEvent("first_open", bundle)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        StrongSwanSdk.init(this)

        AdManager.getInstance(this).start()

        FirebaseApp.initializeApp(this)

        val map = HashMap<String, String>()
        // Box handed to the completion listener so the listener can write the fetch result back
        // into it.
        val success = Ref.IntRef()
        success.element = 0
        try {
            AppLog.error("fetchFirebaseConfig", "0")
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // 3600 seconds means the network is queried at most once an hour; calls within that
            // window activate cached values.
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigHelper.FetchCompleteListener(success))
        } catch (e: Exception) {
            // If the fetch cannot be started, RemoteConfigHelper.fetchSuccess is set to false.
            AppLog.error("fetchFirebaseConfig", "3")
            RemoteConfigHelper.fetchSuccess = false
            e.printStackTrace()
        }
        map["result"] = "" + success.element
        val eventFeatchFirebase = CustomEvent("featch_firebase")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            eventFeatchFirebase.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        for (key in map.keys) {
            val value = map[key]
            eventFeatchFirebase.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(eventFeatchFirebase)
        try {
            val analytics = FirebaseAnalytics.getInstance(application!!)
            analytics.logEvent("featch_firebase", bundle)
        } catch (e: Exception) { e.printStackTrace() }

        // The stored organic flag is the string form of this boolean, true or false.
        val isOrganic = RemoteConfigPrefs.getInstance(this).userCountry == ""
        OrganicPrefs.getInstance(this).organic = isOrganic.toString()
    }

    /**
     * Loading opvpn is what lets the external lbs declaration resolve; calling lbs before it would
     * throw UnsatisfiedLinkError.
     */
    private fun loadNativeLibrary() {
        System.loadLibrary("opvpn")
        lbs(applicationContext)
    }

    /**
     * Returns SecUtils.getPackageName() without reading context.
     */
    private fun getCurrentPackageName(context: Context): String {
        return SecUtils.getPackageName()
    }

    external fun lbs(context: Context)
}
