/*
 * Gets the config model either from the copy cached in RemoteConfigPrefs or from a POST to apiUrl,
 * and caches the user country, ad result and ad show time that come with it. fetchCloudConfig runs
 * on a worker thread: it decodes and parses the reply, stores the raw reply for loadLocalConfig,
 * sets config and notifies every listener. Each cloud attempt ends by logging a reqeust_config
 * event with its outcome. fetchDisallowedApps downloads a package list on its own thread, and its
 * failures also reach onError.
 */
package com.sec.free.vpn.l

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.TextUtils
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.model.ConfigModel
import com.sec.free.vpn.model.PostBody
import com.sec.free.vpn.util2.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.CopyOnWriteArrayList

class ConfigManager {

    /**
     * Null until a cloud fetch succeeds; loadLocalConfig returns its result without setting this.
     */
    var config: ConfigModel? = null


    // Copy-on-write, so the fetch threads can tell the listeners while screens add or remove them.
    private val listeners = CopyOnWriteArrayList<ConfigListener>()
    /**
     * Stops cloud fetches from overlapping. It is set under the lock before the thread starts, and
     * that thread clears it after logging its event, whether or not the fetch worked.
     */
    var isDownloading = false

    /**
     * Returns null when nothing is cached, when decoding or parsing throws, or when the parsed
     * model has no freeRegion. The cache holds the raw server reply, so it is decoded here the
     * same way fetchCloudConfig decodes it.
     */
    @Synchronized
    fun loadLocalConfig(): ConfigModel? {

        AppLog.error("", "start featch local")


        val infoString = RemoteConfigPrefs.getInstance(MyApplication.application!!).remoteConfig
        if (!TextUtils.isEmpty(infoString)) {
            try {
                val info = Gson().fromJson(decodeBytes(infoString!!.toByteArray()), ConfigModel::class.java)
                if (info.freeRegion != null) {
                    return info
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

        }
        return null
    }


    fun removeListener(listener: ConfigListener){
        listeners.remove(listener)
    }

    fun addListener(listener: ConfigListener) {
        listeners.add(listener)
    }


    /**
     * Returns silently when offline. A non-empty list replaces the stored one, and an empty reply
     * keeps the old list. Any exception, including one from a reply with no body, calls onError on
     * every config listener.
     */
    @Synchronized
    fun fetchDisallowedApps(){

        val connectivityManager = MyApplication.application!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isNetworkOk = activeNetworkInfo != null && activeNetworkInfo.isAvailable
        if (!isNetworkOk) {

            return
        }


        Thread(Runnable {
            try {

                val disallowApps=fetchPackageList();
                if(!TextUtils.isEmpty(disallowApps)){
                    RemoteConfigPrefs.getInstance(MyApplication.application!!)
                        .disallowApps = disallowApps;
                }


            } catch (e: Exception) {
                listeners.forEach {
                    it.onError()
                }
            }
        }).start()
    }

    /**
     * Returns at once, without notifying anyone, when offline or when a fetch is already running;
     * otherwise it returns as soon as the worker thread has started.
     */
    @Synchronized
    fun fetchCloudConfig() {


        val connectivityManager = MyApplication.application!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isNetworkOk = activeNetworkInfo != null && activeNetworkInfo.isAvailable

        if (!isNetworkOk) {
            AppLog.error("", "Network not Available")
            return
        }
        if (isDownloading) {
            AppLog.error("", "in downloading")
            return
        }

        isDownloading = true


        AppLog.error("", "start featch cloud")



        Thread(Runnable {
            // Outcome fields for the closing event. result is success or failed_1, depending on
            // whether a body arrived. It is replaced by failed_2, plus the exception message, if
            // anything in the try block throws, including parsing after a success.
            val answer= HashMap<String, String>()
            var postBody:String?=null;
            var response:String?=null;

            try {

                val params = PostBody.create(MyApplication.application)
                postBody = params.toJson()

                val client = OkHttpClient()

                val requestBody = RequestBody.create(mediaType, postBody)
                val request = Request.Builder()
                        .url(apiUrl)
                        .post(requestBody).build()
                val resp = client.newCall(request).execute()
                response = resp.body()?.string();

                val decoded : String?

                if(response!=null){
                    AppLog.error("", response)

                    decoded=  decodeBytes(response.toByteArray())
                    AppLog.error("", decoded);

                    answer.put("result","success")
                }else{
                    decoded=response;

                    answer.put("result","failed_1")
                }

                val info = Gson().fromJson(decoded, ConfigModel::class.java)


                // The raw, still-encoded reply is cached, and loadLocalConfig decodes it again
                // when it reads it.
                RemoteConfigPrefs.getInstance(MyApplication.application!!).remoteConfig=response;


                //保存广告配置
                if(info.r!=null){
                    OrganicPrefs.getInstance(MyApplication.application!!).saveResult(info.r)
                }



                var country = info.info.userCountry

                if(TextUtils.isEmpty(country)){
                    // An empty country from the server is stored as the literal cloud_defalut.
                    country="cloud_defalut";
                }

                // The stored country stays "default" until the first successful fetch overwrites
                // it below, so first_network is logged only on that fetch. User properties are put
                // first and the country last.
                if("default" == RemoteConfigPrefs.getInstance(MyApplication.application!!).userCountry){
                    //这时是第一次从远端加载配置
                    val firebaseProps = HashMap<String, String>()
                    firebaseProps.put("country", country)
                    val firebaseEvent = CustomEvent("first_network")
                    val base = Bundle()
                    for ((key, value) in Analytics.userProperties) {
                        firebaseEvent.putCustomAttribute(key, value)
                        base.putString(key, value)
                    }
                    for ((key, value) in firebaseProps) {
                        firebaseEvent.putCustomAttribute(key, value)
                        base.putString(key, value)
                    }

                    Analytics.answers.logCustom(firebaseEvent)


                    try {
                        FirebaseAnalytics.getInstance(MyApplication.application!!)
                                .logEvent("first_network", base)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                RemoteConfigPrefs.getInstance(MyApplication.application!!).userCountry=country;


                OrganicPrefs.cachedId=country;

                RemoteConfigPrefs.getInstance(MyApplication.application!!).showAdTime=info.info.showTime;
                config=info
                // Listeners run on this worker thread, so any listener that touches the UI has to
                // switch threads itself.
                listeners.forEach {
                    it.onConfigLoaded(info)
                }


            } catch (e: Exception) {
                listeners.forEach {
                    it.onError()
                }
                answer.put("result","failed_2")
                // A null message becomes the text "null" here.
                answer.put("exception",e.message+"")

            }

            //发送配置请求的统计事件
            val firebaseEvent = CustomEvent("reqeust_config")
            val base = Bundle()
            // The answer entries are put after the user properties, so if both share a key, the
            // Bundle keeps the answer value.
            for ((key, value) in Analytics.userProperties) {
                firebaseEvent.putCustomAttribute(key, value)
                base.putString(key, value)
            }
            for ((key, value) in answer) {
                firebaseEvent.putCustomAttribute(key, value)
                base.putString(key, value)
            }

            Analytics.answers.logCustom(firebaseEvent)


            try {
                FirebaseAnalytics.getInstance(MyApplication.application!!)
                        .logEvent("reqeust_config", base)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            isDownloading = false

        }).start()

    }


    companion object {


        private var instance: ConfigManager? = null

        /**
         * Synchronized so that concurrent first calls still create only one shared manager.
         */
        @Synchronized
        fun getInstance(): ConfigManager {
            if (instance == null) {
                instance = ConfigManager()
            }
            return instance!!
        }
    }
}
