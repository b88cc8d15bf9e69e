/*
 * Typed get and put helpers over a private SharedPreferences file named exactly prefsName and
 * opened once from the context. Each put creates an editor and calls commit(), which writes
 * synchronously on the calling thread.
 */
package com.lanvarix.ads

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences操作的抽象基类,提供一些便利的方法
 *
 */
abstract class SharedPrefsBase internal constructor(context: Context) {
    /**
     * Reassigning this later does not reopen prefs, which was fixed at construction.
     */
    var context: Context = context
    abstract val prefsName: String
    /**
     * prefsName is read here before the subclass's properties are initialized. It must come from a
     * getter that returns a constant, as RemoteConfigPrefs does.
     */
    private val prefs: SharedPreferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    fun getBoolean(key: String, defValue: Boolean):Boolean{
        return prefs.getBoolean(key, defValue)
    }
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }
    /**
     * Passing null removes the key, so later reads fall back to the default.
     */
    fun putString(key: String, value: String?) {
        prefs.edit().putString(key,value).commit()
    }

    fun getString(key: String, defValue: String): String? {
        return prefs.getString(key, defValue  )
    }

    fun putLong( key: String, value: Long) {
        prefs.edit().putLong(key,value).commit()
    }

    fun getLong(key: String, defValue: Long) :Long{
        return prefs.getLong(key, defValue)
    }

    /**
     * A key stored with another type, such as a Long, throws ClassCastException here.
     */
    fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }
    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key,value).commit()
    }

}
