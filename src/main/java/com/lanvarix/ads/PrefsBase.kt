/*
 * Wraps a SharedPreferences file from MPPreferenceManager with typed get and put helpers. The file
 * name is the package name, a dot and the subclass's prefsName, so "com.lanvarix" with "ac" gives
 * "com.lanvarix.ac". Every put opens a new editor and commits synchronously.
 */
package com.lanvarix.ads

import android.content.Context
import android.content.SharedPreferences
import com.baron.MPSharedPreferences.MPPreferenceManager

/**
 * Preferences操作的抽象基类,提供一些便利的方法
 *
 */
abstract class PrefsBase internal constructor(context: Context) {
    abstract val prefsName: String
    /**
     * prefsName is read while the base is constructed, so subclasses must return it without
     * depending on their own initialized fields.
     */
    private val prefs: SharedPreferences = MPPreferenceManager.getSharedPreferences(context.packageName+"."+prefsName, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean):Boolean{
        return prefs.getBoolean(key, defValue)
    }

    /**
     * A null value removes the key, so later getString calls return the default.
     */
    fun putString(key: String, value: String?) {

        prefs.edit().putString(key, value).commit()
    }


    fun getString(key: String, defValue: String): String? {
        return prefs.getString(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        // Each setter ends with commit(), which writes the editor's change.
        prefs.edit().putBoolean(key,value).commit()
    }

}
