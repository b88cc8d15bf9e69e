/*
 * Holds one installed app's names, icon and flags. Two instances are equal, and hash alike,
 * exactly when their package names match.
 */
package com.sec.free.vpn.model

import android.graphics.drawable.Drawable

class AppInfo(
        var className: String,
        var packageName: String,
        var appName: String,
        var icon: Drawable,
        var isUserApp: Boolean,
        var isSelected: Boolean) {

    override fun equals(other: Any?): Boolean {
        return packageName == (other as? AppInfo)?.packageName
    }

    override fun hashCode(): Int = packageName.hashCode()

}
