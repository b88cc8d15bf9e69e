/*
 * Resource helpers that load drawables, convert dp and sp to pixels, and look up country flag
 * drawables and flag strings by name. The flag lookups build a lowercase resource name from the
 * country code. They resolve it in the app's own package through MyApplication.application, which
 * must already be set.
 */
package com.sec.free.vpn.util2

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.sec.free.vpn.MyApplication

object CountryFlags {

    fun getDrawable(context: Context, resId: Int): Drawable? {
        val applicationContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(applicationContext, resId)
        } else {
            return applicationContext.resources.getDrawable(resId)
        }
    }

    fun dpToPx(resources: Resources, dp: Float): Float {
        // The added 0.5 rounds to the nearest pixel once a caller truncates to Int. For example,
        // 1.3 dp at density 2.0 is 2.6, plus 0.5 is 3.1, which truncates to 3 instead of 2.
        return dp * resources.displayMetrics.density + 0.5f
    }

    fun spToPx(resources: Resources, sp: Float): Float {
        return sp * resources.displayMetrics.scaledDensity
    }

    /**
     * Returns -1 for a null or empty code. An unknown code gives 0, because getIdentifier returns
     * 0 when no resource matches.
     */
    fun getFlagResId(country: String?): Int {
        if (TextUtils.isEmpty(country)) {
            return -1
        }
        try {

            var flagName = "flag_$country"
            // Resource names are lowercase, so a code of "US" is looked up as flag_us.
            flagName = flagName.toLowerCase()

            return getDrawableResId(flagName)



        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {

        }
    }

    fun getFlagStrResId(country: String?): Int {
        if (TextUtils.isEmpty(country)) {
            return -1
        }
        try {

            var flagName = "flag_str_$country"
            flagName = flagName.toLowerCase()

            return getStringResId(flagName)



        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        } finally {

        }
    }

    fun getDrawableResId(resName: String): Int {
        return MyApplication.application!!.resources.getIdentifier(
                resName, "drawable",
                MyApplication.application!!
                        .packageName)
    }

    fun getStringResId(resName: String): Int {
        return MyApplication.application!!.resources.getIdentifier(
                resName, "string",
                MyApplication.application!!
                        .packageName)
    }
}
