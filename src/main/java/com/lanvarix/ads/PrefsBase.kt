package com.lanvarix.ads

import android.content.Context
import com.baron.MPSharedPreferences.MPPreferenceManager
import com.baron.MPSharedPreferences.g_2

/**
 * Preferences操作的抽象基类,提供一些便利的方法
 *
 */
abstract class PrefsBase internal constructor(context: Context) {
    /**
     * Subclasses must return a constant here. The base constructor reads it before the subclass
     * body runs, so it cannot depend on subclass fields.
     */
    abstract val prefsName: String
    /**
     * The file name is prefixed with the package name. For example, prefsName "ac" in package
     * com.x gives "com.x.ac".
     */
    private val prefs: g_2 = MPPreferenceManager.getSharedPreferences(context.packageName+"."+prefsName, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean):Boolean{
        return prefs.a(key, defValue)
    }

    fun putString(key: String, value: String?) {

        prefs.a().a(key, value).b()
    }


    fun getString(key: String, defValue: String): String? {
        return prefs.a(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        prefs.a().a(key, value).b()
    }

    fun getInt(key: String, defValue: Int): Int {
        return prefs.a(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        prefs.a().a(key, value).b()
    }

    fun getLong(key: String, defValue: Long): Long {
        return prefs.a(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        // Each setter ends with b(), which commits the editor's change.
        prefs.a().a(key,value).b()
    }

}
