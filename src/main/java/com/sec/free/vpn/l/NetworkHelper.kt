/*
 * Holds the config and package-list endpoints, the JSON media type used by every POST here,
 * blocking HTTP helpers, the reply decoder and a connectivity check.
 */
package com.sec.free.vpn.l

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.sec.free.vpn.util2.AppLog
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

var apiUrl = "https://api.example/android/config"
var packageListUrl = "https://storage.example/pkgjson"

val mediaType = MediaType.parse("application/json; charset=utf-8")

/**
 * Blocks until the reply arrives, so call it off the main thread. Each call builds a new
 * OkHttpClient and returns the body text or null.
 */
@Throws(IOException::class)
fun postJson(body: String): String? {
    val client = OkHttpClient()
    val requestBody = RequestBody.create(mediaType, body)
    val request = Request.Builder()
            .url(apiUrl)
            .post(requestBody).build()
    val response = client.newCall(request).execute()
    return response.body()?.string()
}


@Throws(IOException::class)
fun fetchPackageList(): String? {
    val client = OkHttpClient()
    val request = Request.Builder()
            .url(packageListUrl).build()
    val response = client.newCall(request).execute()


    // A reply with no body throws here instead of returning null.
    val s= response.body()?.string()!!
    AppLog.error("disallow app : ", s)
    return  s;
}


// XOR-decodes the data with a repeating key; with no key set it returns the text as it came
fun decodeBytes(data: ByteArray): String {
    val k = ""
    if (!TextUtils.isEmpty(k)) {
        val keyBytes = k.toByteArray(Charsets.UTF_8)
        val bytes = ByteArray(data.size)
        val len = data.size
        for (i in 0 until len) {
            // Key bytes repeat by index: with a 3-byte key, data byte 3 uses key byte 0 and data
            // byte 4 uses key byte 1.
            bytes[i] = (data[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte()
        }
        return String(bytes, Charsets.UTF_8)
    }
    return String(data, Charsets.UTF_8)
}


/**
 * True only when there is an active network that reports itself available; ConfigManager repeats
 * this check inline.
 */
fun isNetworkAvailable(context: Context): Boolean {

    val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable
}
