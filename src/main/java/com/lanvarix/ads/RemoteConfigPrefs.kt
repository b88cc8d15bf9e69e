/*
 * Stores app settings in the plain Android preference file "vpn_remote": remote config text,
 * region and country choices, VIP flags and times, and dialog timestamps and counts. It also
 * stores consent state. Every get reads the file and every set commits to it, with nothing cached
 * here. getInstance keeps one instance built from the application context.
 */
package com.lanvarix.ads

import android.content.Context

class RemoteConfigPrefs constructor(context: Context) : SharedPrefsBase(context) {
    /**
     * These string values are the on-disk keys. Changing one leaves earlier saved data unreadable,
     * while the Kotlin property names can change freely.
     */
    private val remoteConfigKey = "remote_config"
    private val firebaseVersionKey = "firebase_version"
    private val currentRegionKey = "current_region"
    private val newCurrentRegionKey = "new_current_region"
    private val currentNameKey = "current_name"
    private val currentCountryKey = "currentCountry"
    private val userCountryKey = "user_country"
    private val protrolKey = "protrol"
    private val showTryPageKey = "show_try_page"
    private val isUserVipKey = "user_vip"
    private val disAllowAppsKey = "disallowapps_json"
    private val selectAppsKey = "selectedApps"
    private val temporaryVipStartTimeKey = "temporary_vip_startTime"
    private val temporaryVipDurationKey = "temporary_vip_sviduration"
    private val showAdTimeKey = "show_ad_time"
    private val payOrderIdKey = "pay_order_id"
    private val firstInstallTimeKey = "frist_install_time"
    private val lastShowUpdateDialogTimeKey = "last_show_update_dialog_time"
    private val lastShowRateusDialogTimeKey = "last_show_rateus_dialog_time"
    private val lastShowRateusDialogCountKey = "last_show_rateus_dialog_count"
    private val splashAgreeKey = "splash_agree"
    /**
     * Returned by a getter rather than a field because SharedPrefsBase reads it in its
     * constructor. It is separate from the MPPreferenceManager files used by PrefsBase.
     */
    override val prefsName: String
        get() = "vpn_remote"

    var remoteConfig: String?
        get() = getString(remoteConfigKey, "")
        set(value) = putString(remoteConfigKey, value)

    private var currentRegion: String?
        get() = getString(currentRegionKey, "")
        set(value) = putString(currentRegionKey, value)

    /**
     * Until set, this returns "free_Optimal Location". The defaults of currentName and
     * currentCountry are "Optimal Location" and "opt".
     */
    var newCurrentRegion: String?
        get() = getString(newCurrentRegionKey, "free_Optimal Location")
        set(value) = putString(newCurrentRegionKey, value)

    var currentName: String?
        get() = getString(currentNameKey, "Optimal Location")
        set(value) = putString(currentNameKey, value)

    var currentCountry: String?
        get() = getString(currentCountryKey, "opt")
        set(value) = putString(currentCountryKey, value)

    /**
     * Returns "default" until a country has been stored.
     */
    var userCountry: String?
        get() = getString(userCountryKey, "default")
        set(value) = putString(userCountryKey, value)

    /**
     * The protocol is kept as an Int and reads 0 when never set.
     */
    fun getProtrol(): Int {
        return getInt(protrolKey, 0)
    }

    fun setProtrol(value: Int) {

        putInt(protrolKey, value)
    }

    var showTryPage: Long
        get() = getLong(showTryPageKey, 0)
        set(value) = putLong(showTryPageKey, value)

    var isUserVip: Boolean
        get() = getBoolean(isUserVipKey, false)
        set(value) = putBoolean(isUserVipKey, value)

    var disallowApps: String?
        get() = getString(disAllowAppsKey, "")
        set(value) = putString(disAllowAppsKey, value)

    var selectedApps: String?
        get() =getString(selectAppsKey, "")
        set(value) = putString(selectAppsKey, value)

    /**
     * Both the start time and the duration read 0 until written.
     */
    var temporaryVipStartTime: Long
        get() = getLong(temporaryVipStartTimeKey, 0)
        set(value) = putLong(temporaryVipStartTimeKey, value)

    var temporaryVipDuration: Long
        get() = getLong(temporaryVipDurationKey, 0)
        set(value) = putLong(temporaryVipDurationKey, value)

    /**
     * Reads 3600 until another value is stored.
     */
    var showAdTime: Long
        get() = getLong(showAdTimeKey, 3600L)
        set(value) = putLong(showAdTimeKey, value)

    var payOrderId: String?
        get() = getString(payOrderIdKey, "")
        set(value) = putString(payOrderIdKey, value)
    /**
     * -1 marks that no version has been stored yet, which sets it apart from a stored 0.
     */
    var firebaseVersion: Long
        get() = getLong(firebaseVersionKey,-1)
        set(value) = putLong(firebaseVersionKey,value)

    var fristInstallTime: Long
        get() = getLong(firstInstallTimeKey, 0L)
        set(value)  {
            putLong(firstInstallTimeKey, value)
        }

    /**
     * This key is stored as an Int, unlike the Long dialog timestamps, so reading it through
     * getLong would throw ClassCastException.
     */
    var lastShowUpdateDialogTime: Int
        get() = getInt(lastShowUpdateDialogTimeKey, 0)
        set(value) = putInt(lastShowUpdateDialogTimeKey, value)

    var lastShowRateUsDialogTime:Long
        get() = getLong(lastShowRateusDialogTimeKey, 0)
        set(value) = putLong(lastShowRateusDialogTimeKey, value)

    /**
     * The count starts at 1, not 0, when nothing is stored.
     */
    var lastShowRateUsDialogCount:Long
        get() = getLong(lastShowRateusDialogCountKey, 1)
        set(value) = putLong(lastShowRateusDialogCountKey, value)

    /**
     * Stays false until consent is saved.
     */
    var isSplashAgreed :Boolean
        get() = getBoolean(splashAgreeKey,false)
        set(value) = putBoolean(splashAgreeKey,value)




    companion object {


        private var instance: RemoteConfigPrefs? = null

        // The instance keeps only applicationContext, so an Activity passed in is not retained.
        // Creation here is not synchronized.
        fun getInstance(context: Context): RemoteConfigPrefs {
            if (instance == null) {
                instance = RemoteConfigPrefs(context.applicationContext)
            }
            return instance ?: throw NullPointerException()
        }
    }


}
