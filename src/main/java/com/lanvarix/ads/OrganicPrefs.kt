/*
 * Persists a Result as a JSON string in the "ac" preference file and keeps the decoded copy in
 * memory. result holds a default Result until loadResult or saveResult replaces it. An organic
 * string is stored beside it. getInstance creates the instance lazily without locking.
 */
package com.lanvarix.ads

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.lanvarix.i.Result

class OrganicPrefs constructor(context: Context) : PrefsBase(context) {

    private val organicKey = "is_orgnic"
    private val lastPullTimeKey = "last_pull_time"
    private val resultKey = "sp_result_str"
    /**
     * PrefsBase reads this during its own construction, before this class's fields exist, which
     * works only because the getter returns a constant.
     */
    override val prefsName: String
        get() = "ac"


    /**
     * AdManager.getAdView reads autoLoadNext from this copy.
     */
    var result = Result()




    var resultJson: String?
        get() = getString(resultKey, "")
        set(value) = putString(resultKey, value)

    var organic: String?
        get() = getString(organicKey, "")
        set(value) = putString(organicKey, value)


    /**
     * Missing or empty JSON leaves result unchanged, as does a null decode such as the text
     * "null". Malformed JSON makes Gson throw.
     */
    fun loadResult() {
        val json = resultJson
        if (!TextUtils.isEmpty(json)) {
            val result = Gson().fromJson(json, Result::class.java)
            if (result != null) {
                this.result = result
            }
        }
    }

    /**
     * A null argument is ignored; otherwise memory and storage are updated together, with the
     * write committed by putString.
     */
    fun saveResult(newResult: Result?) {
        if (newResult == null) return
        result = newResult
        resultJson = Gson().toJson(result)
    }


    companion object {

        private var instance: OrganicPrefs? = null

        var cachedId: String = ""

        fun getInstance(context: Context): OrganicPrefs {
            if (instance == null) {
                instance = OrganicPrefs(context)
            }
            return instance ?: throw NullPointerException()
        }
    }


}
