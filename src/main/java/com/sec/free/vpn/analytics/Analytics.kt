/*
 * Sends named events to both Crashlytics Answers and Firebase Analytics, and stamps every event
 * with a shared map of user properties. The map is filled once, when the object is first used: the
 * country is read from RemoteConfigPrefs at that moment and never refreshed, and
 * MyApplication.application must already be set. Answers is logged first; the Firebase call sits
 * in a try, so a failure there only prints a stack trace.
 */
package com.sec.free.vpn.analytics

import android.os.Bundle
import android.text.TextUtils
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication

object Analytics {

    var userProperties:HashMap<String,String>
    var answers = Answers.getInstance()

    init {
        userProperties= HashMap()

        val application= MyApplication.application
        var country= RemoteConfigPrefs.getInstance(application!!).userCountry
        // An empty or null country is stored as "defalut", so the userCountry attribute is always
        // present.
        if(TextUtils.isEmpty(country)){
            country="defalut"
        }

        userProperties.put("userCountry",country!!)
    }

    fun logEvent(eventName:String){
        var customEvent=CustomEvent(eventName)
        var bundle=Bundle()


        val keys= userProperties!!.keys
        for(key in keys){
            val value= userProperties!!.get(key)
            customEvent.putCustomAttribute(key,value)
            bundle.putString(key,value)
        }

        answers.logCustom(customEvent)

        try{
            val application= MyApplication.application
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(application!!).logEvent(eventName, bundle);
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    fun logEvent(eventName:String,params:Map<String,String>){
        var customEvent=CustomEvent(eventName)
        var bundle=Bundle()

        val keys= userProperties!!.keys
        for(key in keys){
            val value= userProperties!!.get(key)
            customEvent.putCustomAttribute(key,value)
            bundle.putString(key,value)
        }

        // Caller params are added after the user properties, so a param with the key "userCountry"
        // replaces the country value in the Bundle.
        for(key in params.keys){
            val value=params.get(key)
            customEvent.putCustomAttribute(key,value)
            bundle.putString(key,value)
        }

        answers.logCustom(customEvent)


        try {
            val application= MyApplication.application
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(application!!).logEvent(eventName, bundle);
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



}
