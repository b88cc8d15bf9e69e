/*
 * Binds one row of the app list to an AppInfo, showing its name and icon and a switch that
 * reflects whether the package is disallowed in the AppListViewModel shared through the hosting
 * FragmentActivity. Toggling the switch updates the view model first. It then sends an "app use
 * click" event to both Answers and Firebase Analytics, carrying the global Analytics user
 * properties plus one key that names the added or removed package.
 */
package com.sec.free.vpn.app.holder

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.adapter.BaseViewHolder
import com.sec.free.vpn.adapter.ListItem
import com.sec.free.vpn.selection.AppItem
import com.sec.free.vpn.model.AppInfo
import com.sec.free.vpn.viewmodel.AppListViewModel
import java.lang.ref.WeakReference
import java.util.HashMap

class AppViewHolder(activity: WeakReference<Activity>, itemView: View) : BaseViewHolder(activity, itemView) {

    override fun bind(item: ListItem?, position: Int) {
        if (item == null) return

        // The cast needs the host to be a FragmentActivity; a cleared reference makes it throw
        // instead of skipping the row.
        val fragmentActivity = this.activityRef.get() as FragmentActivity
        // Scoped to the activity, so every row bound in it shares one AppListViewModel and its
        // disallowed set.
        val viewModel = ViewModelProviders.of(fragmentActivity)[AppListViewModel::class.java]

        // A row whose AppItem has no AppInfo returns here, leaving whatever a recycled view
        // showed.
        val currentItem = (item as AppItem).appInfo ?: return

        val icon: ImageView = this.itemView.findViewById(R.id.item_app_icon)
        val title = this.itemView.findViewById<TextView>(R.id.item_app_name)
        val switch = this.itemView.findViewById<SwitchCompat>(R.id.item_switch)
        val root = this.itemView.findViewById<RelativeLayout>(R.id.root)

        // Checked means the app is not excluded from the VPN
        switch.tag = currentItem
        // A recycled row's listener goes first, so setting the state is no user click.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = !viewModel.isDisallowed(currentItem.packageName)

        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView == null)
                return@setOnCheckedChangeListener

            val userProp: MutableMap<String, String> = HashMap()
            // The tag set in bind gives the AppInfo of the row's current item.
            val app = buttonView.tag as AppInfo
            if (!isChecked) {
                viewModel.disallowApp(app.packageName)
                userProp["add_dis_package"] = app.packageName
            } else {
                viewModel.allowApp(app.packageName)
                userProp["remove_dis_package"] = app.packageName

            }

            val customEvent = CustomEvent("app use click")
            val bundle = Bundle()
            // Global properties are added first, so a same-named key from userProp overwrites them
            // in the bundle.
            Analytics.userProperties.keys.forEach {
                val userPropitem = Analytics.userProperties[it]
                customEvent.putCustomAttribute(it, userPropitem)
                bundle.putString(it, userPropitem)
            }
            userProp.keys.forEach {
                val userPropitem = userProp[it]
                customEvent.putCustomAttribute(it, userPropitem)
                bundle.putString(it, userPropitem)
            }

            Analytics.answers.logCustom(customEvent)
            try {
                // A null application throws here and is caught below, which loses only the
                // Firebase event, since Answers has already logged.
                val application: Application = MyApplication.application!!

                val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
                firebaseAnalytics.logEvent("app use click", bundle)
            } catch (e: Exception) {

                e.printStackTrace()
            }
        }
        title.text = currentItem.appName
        icon.setImageDrawable(currentItem.icon)
    }
}
