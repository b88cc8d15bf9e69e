/*
 * Opens store and web links, checks whether packages are installed, and reads the app's own
 * version and the list of browser apps. openInStore prefers the Play Store app and falls back to
 * openUrl, which starts a generic view intent and swallows any failure. Package lookups turn
 * NameNotFoundException into false or null instead of throwing.
 */
package com.sec.free.vpn.util2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.SecUtils

object StoreUtils {

    /**
     * This is computed once, when the object is first used, so MyApplication.application must
     * already be set by then.
     */
    val playStoreUrl: String = "https://play.google.com/store/apps/details?id=" + MyApplication.application!!.packageName

    fun openInStore(context: Context, url: String) {
        // Pinning the intent to the store package keeps the link out of the app chooser. If
        // starting it fails, the link opens as a plain URL.
        if (isPackageInstalled(context, "com.android.vending")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setPackage("com.android.vending")

            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                openUrl(context, url)
            }

        } else {
            openUrl(context, url)
        }
    }

    fun isPackageInstalled(context: Context, pkg: String): Boolean {

        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(pkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return packageInfo != null
    }

    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val versionName: String
        get() {
            // Gives an empty string when the app's package info can't be read.
            return selfPackageInfo?.versionName ?: ""
        }

    private val selfPackageInfo: PackageInfo?
        get() {
            var packageInfo: PackageInfo? = null
            try {
                MyApplication.application?.packageManager?.let {
                    val app = MyApplication.application
                    packageInfo = it.getPackageInfo(app?.packageName, PackageManager.GET_CONFIGURATIONS)
                }
            } catch (e: Exception) {
                // can't get package info of self?
            }

            return packageInfo
        }

    val browserPackages: List<String>
        get() {
            val pkgs = arrayListOf<String>()
            // 构造一个intent(scheme协议必须有)
            val uri = Uri.parse("file:///haha/haha.torrent")
            // queryIntentActivities matches only against declared intent filters, so the file path
            // does not need to exist.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // 适用于浏览器
            // android.intent.category.BROWSABLE：允许打开包含在表单中的超链接html。
            intent.addCategory(Intent.CATEGORY_BROWSABLE)

            // 获得可以通过该协议匹配的所有的app
            val applicationContext = MyApplication.application!!
            val list = applicationContext.packageManager.queryIntentActivities(intent, 0)
            // 如果该列表是null或者列表大小为0，说明手机上没有可以打开该类型文件的app
            if (list != null && list.size > 0) {
                for (info in list) {
                    val activityInfo = info.activityInfo
                    val pkg = activityInfo.applicationInfo.packageName
                    // An app with several matching activities is listed once, in the order it was
                    // first seen.
                    if (!pkgs.contains(pkg)) {
                        pkgs.add(pkg)
                    }
                    AppLog.info("xxxxxxxx", pkg)
                }
            }
            return pkgs
        }

    // 获取App版本号
    val versionCode: Int
        get() = SecUtils.getVersionCode()
}
