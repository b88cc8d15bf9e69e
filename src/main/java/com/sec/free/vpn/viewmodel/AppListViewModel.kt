/*
 * Lists launchable apps for a screen where the user picks packages to disallow, and passes each
 * choice to a DisAllowApps object made once per view model. loadApps runs queryLauncherApps on a
 * new thread. That method walks every user profile's launcher activities, drops entries it cannot
 * resolve or label, sorts the rest by the first letter of their name and posts the list to
 * appList. The allow, disallow and restore calls go straight to disAllowApps and never touch
 * appList, so observers of the list see no change from them.
 */
package com.sec.free.vpn.viewmodel

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.UserManager
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.log.Logger
import com.sec.free.vpn.model.AppInfo
import com.sec.free.vpn.model.DisAllowApps
import java.util.Collections

open class AppListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Filled only by loadApps through postValue, so observers get the list on the main thread some
     * time after the worker thread finishes.
     */
    var appList: MutableLiveData<List<AppInfo>> = MutableLiveData()
    var disAllowApps: DisAllowApps

    init {
        disAllowApps = DisAllowApps.createIns()
    }

    fun disallowApp(pkgName: String) {
        disAllowApps.addDisAllowApp(pkgName)
    }

    fun isDisallowed(pkgName: String): Boolean {
        return disAllowApps.isInDisAllowApps(pkgName)
    }

    fun allowApp(pkgName: String) {
        disAllowApps.removeDisAllowApp(pkgName)
    }

    fun loadApps() {
        // A plain thread keeps the package queries off the caller's thread; a RuntimeException
        // thrown by them is swallowed, and appList then keeps its previous value.
        Thread(object : Runnable {
            override fun run() {
                try {
                    val application = getApplication<Application>()
                    val list = queryLauncherApps(application)
                    appList.postValue(list)
                } catch (e: RuntimeException) {
                }
            }
        }).start()
    }

    fun restoreDisAllowApps() {
        disAllowApps.restore()
    }

    fun queryLauncherApps(context: Context): List<AppInfo> {
        val appContext: Context = context.applicationContext
        val packageManager: PackageManager = appContext.packageManager
        val apps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val users = (context.getSystemService(Context.USER_SERVICE) as UserManager).userProfiles
        // A null profile list is treated as empty, which gives an empty result.
        val userProfiles = users ?: emptyList()
        val installedPackList: MutableList<AppInfo> = ArrayList()
        for (profile in userProfiles) {
            // With a null package name, getActivityList returns the launcher activities of all
            // packages for that profile.
            val activities = apps.getActivityList(null, profile) ?: continue
            if (activities.isEmpty()) {
                continue
            }
            // Each activity that passes the checks adds its own entry, so a package with two
            // launcher activities, or one found in two profiles, appears more than once.
            for (i in activities.indices) {
                val info = activities[i]
                val componentName = info.componentName
                // Looked up before the exclusion check; a package this user doesn't have, such as an
                // app of another profile only, is skipped.
                val applicationInfo: ApplicationInfo = try {
                    packageManager.getApplicationInfo(
                        componentName.packageName,
                        0
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    continue
                }
                // The app's own package and one fixed package name are never listed.
                if ((componentName.packageName == context.packageName
                                || (componentName.packageName == "app.anylink.vpn"))
                ) continue
                var appName: String = ""
                try {
                    // A styled label is read as its plain text.
                    appName = packageManager.getApplicationLabel(applicationInfo).toString()
                } catch (e: PackageManager.NameNotFoundException) {
                }
                // An empty label drops the entry, which also means every name reaching
                // AppNameComparator has at least one character.
                if (TextUtils.isEmpty(appName)) continue
                // Either flag counts as a system app, so an updated preinstalled app counts too;
                // the fifth AppInfo argument is true only when neither flag is set.
                val isSystemApp =
                        (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) || applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
                Logger.error("componentName.className = " + componentName.className)
                installedPackList.add(
                        AppInfo(
                                componentName.className,
                                componentName.packageName,
                                appName,
                                info.getIcon(0),
                                !isSystemApp,
                                true
                        )
                )
            }
        }
        // The list is sorted in place, so the caller gets it already ordered.
        sortApps(installedPackList)
        return installedPackList
    }

    private fun sortApps(appList: MutableList<AppInfo>) {
        // An exception from the sort is printed and not rethrown, and the list is returned as it
        // stands.
        try {
            Collections.sort(appList, AppNameComparator())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Orders apps by the first character of appName alone, so "Apple" and "Avocado" compare as
     * equal and, because Collections.sort is stable, keep the order in which they were found.
     */
    class AppNameComparator : Comparator<AppInfo> {
        override fun compare(info1: AppInfo, info2: AppInfo): Int {
            // When either name is empty, the result is -1 whatever the other name is.
            return if (info1.appName.length > 0 && info2.appName.length > 0) {
                compareLetters(info1.appName[0], info2.appName[0])
            } else -1
        }

        // Compares the letters case-insensitively by shifting lowercase codes to uppercase
        private fun compareLetters(first: Char, second: Char): Int {
            var secondCode = second.toInt()
            var firstCode = first.toInt()

            // Any code at or above 'a' is moved down by 32. Example: 'b' (98) becomes 66, and
            // against 'A' (65) the result is 1, so "banana" sorts after "Apple".
            if (firstCode >= 'a'.toInt()) {
                firstCode = firstCode - ('a'.toInt() - 'A'.toInt())
            }
            if (secondCode >= 'a'.toInt()) {
                secondCode = secondCode - ('a'.toInt() - 'A'.toInt())
            }
            return firstCode - secondCode
        }
    }
}
