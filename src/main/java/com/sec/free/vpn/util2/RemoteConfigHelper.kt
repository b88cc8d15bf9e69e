package com.sec.free.vpn.util2

import android.os.Bundle
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.analytics.Analytics
import kotlin.jvm.internal.Ref

object RemoteConfigHelper {

    /**
     * Starts true; set false when the task reports failure or setup throws, and true on success.
     */
    var fetchSuccess = true

    /**
     * The listener that fetchConfig writes inline, for callers that share their result holder.
     */
    class FetchCompleteListener(private val result: Ref.IntRef) : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            if (task.isSuccessful) {
                fetchSuccess = true
                result.element = 1
                AppLog.info("fetchFirebaseConfig", "1")
            } else {
                AppLog.info("fetchFirebaseConfig", "2")
                fetchSuccess = false
            }
        }
    }

    fun fetchConfig() {

        val remoteConfigParam = HashMap<String, String?>()

        // Sent as the "result" attribute: 1 if the fetch succeeded, otherwise 0.
        var result = 0
        // A fetch that could not be started counts as finished.
        var fetch: Task<Boolean> = Tasks.forResult(false)
        try {
            AppLog.info("fetchFirebaseConfig", "0")
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            fetch = firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(object : OnCompleteListener<Boolean> {
                override fun onComplete(task: Task<Boolean>) {
                    if (task.isSuccessful) {
                        RemoteConfigHelper.fetchSuccess = true
                        result = 1
                        AppLog.info("fetchFirebaseConfig", "1")

                    } else {
                        AppLog.info("fetchFirebaseConfig", "2")
                        RemoteConfigHelper.fetchSuccess = false
                    }
                }
            })
        } catch (e: Exception) {
            AppLog.info("fetchFirebaseConfig", "3")
            RemoteConfigHelper.fetchSuccess = false
            e.printStackTrace()
        }


        // Sent once the fetch has finished, after the listener above has set the result. The
        // result is sent with every user property, to Answers and to Firebase Analytics under
        // the same event name.
        fetch.addOnCompleteListener {
            remoteConfigParam["result"] = "" + result
            val event = CustomEvent("featch_firebase")

            val params = Bundle()
            // User properties go in first, so a remoteConfigParam key with the same name overwrites it
            // in the Bundle.
            for (key in Analytics.userProperties.keys) {
                val value = Analytics.userProperties[key]
                event.putCustomAttribute(key, value)
                params.putString(key, value)
            }



            for (key in remoteConfigParam.keys) {
                val value = remoteConfigParam[key]
                event.putCustomAttribute(key, value)
                params.putString(key, value)
            }
            Analytics.answers.logCustom(event)


            // Analytics errors are printed and ignored, so this step never throws.
            try {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
                firebaseAnalytics.logEvent("featch_firebase", params)


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
