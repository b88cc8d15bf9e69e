/*
 * Base for the app's screens, including AboutActivity and AppUseVpnActivity: each onCreate
 * requests a Firebase remote config fetch and logs two events, featch_firebase with the result
 * value and oncreate with the activity's class name. Both events carry every entry of
 * Analytics.userProperties and go first to Answers, then to Firebase Analytics.
 */
package com.sec.free.vpn.activity

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.util2.AppLog
import com.sec.free.vpn.util2.RemoteConfigHelper
import kotlin.jvm.internal.Ref

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)


        val map = HashMap<String, String>()
        // The completion listener receives this box and writes the fetch result into it; the
        // result attribute is read from it as a string.
        val success = Ref.IntRef()
        success.element = 0
        try {
            AppLog.error("fetchFirebaseConfig", "0")
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // A minimum fetch interval of 3600 seconds means the network is queried at most once
            // an hour; earlier calls activate cached values.
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigHelper.FetchCompleteListener(success))
        } catch (e: Exception) {
            AppLog.error("fetchFirebaseConfig", "3")
            RemoteConfigHelper.fetchSuccess = false
            e.printStackTrace()
        }
        map["result"] = "" + success.element
        val eventFeatch = CustomEvent("featch_firebase")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            eventFeatch.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        // Event-specific keys are added after the user properties, so on a shared key the Bundle
        // keeps the event value.
        for (key in map.keys) {
            val value = map[key]
            eventFeatch.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(eventFeatch)
        try {
            // If MyApplication.application is still null, the !! throws inside the try, so only
            // the Firebase event is lost; Answers has already logged it.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
            firebaseAnalytics.logEvent("featch_firebase", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // log
        val map2 = HashMap<String, String>()
        // simpleName gives the runtime subclass, for example AboutActivity, not BaseActivity.
        map2["activity_name"] = this.javaClass.simpleName
        val event = CustomEvent("oncreate")
        val bundle2 = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            event.putCustomAttribute(key, value)
            bundle2.putString(key, value)
        }
        for (key in map2.keys) {
            val value = map2[key]
            event.putCustomAttribute(key, value)
            bundle2.putString(key, value)
        }
        Analytics.answers.logCustom(event)
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
            firebaseAnalytics.logEvent("oncreate", bundle2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onResume() {
        super.onResume()
    }
}
