/*
 * Posts connect and disconnect counts to an InfluxDB-style /write endpoint whose base URL comes
 * from Firebase Remote Config, but only while the remote boolean update_influx is true. Connect
 * reports are one-shot: requestUpdate arms a file-level flag, and the next reportClick or
 * reportFailed clears it and sends. Disconnects go out whenever the switch is on. Each send starts
 * its own thread and OkHttpClient, posts one line-protocol record, and prints and drops any
 * exception.
 */
package com.sec.free.vpn.j

import android.text.TextUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.l.mediaType
import com.sec.free.vpn.util2.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Set to 1 by requestUpdate and back to 0 by whichever connect report sends first; it is read and
 * written on the caller's thread, not on the worker threads.
 */
private var pendingUpdate = 0

private const val MODE_CLICK = 2
private const val MODE_FAILED = 3
private const val MODE_SUCCESS = 4

/**
 * Ignores ip and region and only arms the flag, so that exactly one following reportClick or
 * reportFailed is sent.
 */
fun requestUpdate(ip: String, region: String) {
    pendingUpdate = 1
}

fun reportFailed(ip: String, region: String) {

    // The flag is cleared before sending, so a second failure after one requestUpdate only logs.
    if (isUpdateEnabled() && pendingUpdate == 1) {
        pendingUpdate = 0
        sendConnect(ip, region, MODE_FAILED)

    } else {
        AppLog.error("", "no need update")
    }
}

fun reportClick(ip: String, region: String) {
    if (isUpdateEnabled() && pendingUpdate == 1) {
        pendingUpdate = 0
        sendConnect(ip, region, MODE_CLICK)

    } else {
        AppLog.error("", "no need update")
    }
}


/**
 * Not gated by pendingUpdate, so every disconnect is sent while update_influx is true.
 */
fun reportDisconnect(ip: String, region: String, time: Long) {
    if (isUpdateEnabled()) {
        sendDisconnect(ip, region, time)

    } else {
        AppLog.error("", "no need update")
    }
}

fun isUpdateEnabled(): Boolean {
    return FirebaseRemoteConfig.getInstance().getBoolean("update_influx")
}


private fun sendDisconnect(host: String, region:String, time:Long) {
    Thread {
        try {
            // A space ends the tag set in the line format, so "New York" becomes New_York; host
            // and country go in unescaped.
            val escapedRegion = region.replace(" ", "_")
            val country =
                    RemoteConfigPrefs.getInstance(MyApplication.application!!).userCountry
            var url: String = FirebaseRemoteConfig.getInstance().getString("")
            // If no endpoint is configured, the thread ends without sending.
            if (TextUtils.isEmpty(url)) {
                return@Thread
            }
            url += "/write?db=connect"
            AppLog.error("", "influx url " + url)

            val okHttpClient = OkHttpClient()

            // Example: host h1, region New York, country US, time 42 gives
            // "disconnect,host=h1,region=New_York,country=US time=42,count=1", with time as a
            // field, not the timestamp.
            val postBody =
                    ("disconnect,host="
                            + host
                            + ",region="
                            + escapedRegion
                            + ",country="
                            + country
                            + " time="
                            + time
                            + ",count=1")
            val requestBody = RequestBody.create(mediaType, postBody)
            val request = Request.Builder()
                    .url(url)
                    .post(requestBody).build()
            val response = okHttpClient.newCall(request).execute()
            // The reply text is read and discarded, and its status is not inspected.
            response.body()?.string()
            AppLog.error("", postBody)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}



private fun sendConnect(host: String, region:String, mode:Int) {
    Thread {
        try {
            val escapedRegion = region.replace(" ", "_")
            // All four fields start at 0 and mode raises some of them to 1, so every record
            // carries the same four fields; any other mode value sends them all as 0.
            var click = 0
            var success = 0
            var failed = 0
            var failed_detail = 0

            if (mode == MODE_CLICK) {
                click = 1
                success = 1
            } else if (mode == MODE_FAILED) {
                failed = 1
                click = 1
            } else if (mode == MODE_SUCCESS) {
                failed_detail = 1
            }
            val country =
                    RemoteConfigPrefs.getInstance(MyApplication.application!!).userCountry
            var url: String = FirebaseRemoteConfig.getInstance().getString("")
            if (TextUtils.isEmpty(url)) {
                return@Thread
            }
            url += "/write?db=connect"
            AppLog.error("", "influx url " + url)

            val okHttpClient = OkHttpClient()

            // MODE_FAILED example: host h1, region New York, country US gives
            // "connect2,host=h1,region=New_York,country=US
            // click=1,success=0,failed=1,failed_detail=0".
            val postBody =
                    ("connect2,host="
                            + host
                            + ",region="
                            + escapedRegion
                            + ",country="
                            + country
                            + " "
                            + "click=" + click
                            + ",success=" + success
                            + ",failed=" + failed
                            + ",failed_detail=" + failed_detail
                            )
            val requestBody = RequestBody.create(mediaType, postBody)
            val request = Request.Builder()
                    .url(url)
                    .post(requestBody).build()
            val response = okHttpClient.newCall(request).execute()
            response.body()?.string()
            AppLog.error("", postBody)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}
