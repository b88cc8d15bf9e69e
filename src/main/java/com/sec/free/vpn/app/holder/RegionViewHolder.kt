/*
 * Binds one region row: it shows the region name, a country title and flag from CountryFlags, a
 * VIP label, and a marker for the current region saved in RemoteConfigPrefs. Tapping a VIP region
 * as a non-VIP user opens PurchaseActivity. Otherwise the tap reads the ConfigModel held by the
 * activity's EmptyViewModel and builds a result bundle from the region's first server and the
 * config's credentials. It then logs a change_location event to Answers and Firebase, saves the
 * region in RemoteConfigPrefs, and finishes the activity with RESULT_OK.
 */
package com.sec.free.vpn.app.holder

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.PurchaseActivity
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.adapter.BaseViewHolder
import com.sec.free.vpn.adapter.ListItem
import com.sec.free.vpn.model.ConfigModel
import com.sec.free.vpn.selection.RegionItem
import com.sec.free.vpn.user.VipStatus
import com.sec.free.vpn.util2.CountryFlags
import com.sec.free.vpn.viewmodel.EmptyViewModel
import java.lang.ref.WeakReference
import java.util.HashMap

class RegionViewHolder (activity: WeakReference<Activity>, itemView: View) : BaseViewHolder(activity, itemView) {

    override fun bind(item: ListItem?, position: Int) {
        if (item == null) return

        // Any other ListItem type makes this cast throw.
        val regionItem = item as RegionItem
        if (regionItem.region == null) return
        // Once the activity is gone, the row gets neither a click listener nor updated views.
        if (this.activityRef.get() == null) return
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val region = regionItem.region!!
                    // VIP status is checked at tap time, so a purchase made after binding takes
                    // effect without a rebind.
                    if (region.vip && !VipStatus.isVip) {
                        val intent = Intent(activityRef.get(), PurchaseActivity::class.java)
                        activityRef.get()!!.startActivity(intent)
                    } else {
                        val activity = activityRef.get()
                        if (activity != null) {
                            val emptyViewModel = ViewModelProviders.of(activity as FragmentActivity)[EmptyViewModel::class.java]
                            // The cast needs the config LiveData to hold a value; with none it
                            // throws.
                            val configModel = emptyViewModel.configLiveData.value as ConfigModel
                            // Connection details of the chosen region, returned to the caller
                            val bundle = Bundle()
                            // Only the region's first server becomes the gateway; an empty server
                            // list makes get(0) throw.
                            val firstResult = regionItem.region!!.server.toList().take(1).get(0)
                            val ip = firstResult.ip
                            // Each tap makes a new random UUID, so two selections of the same
                            // region carry different _uuid values.
                            bundle.putString("_uuid", java.util.UUID.randomUUID().toString())
                            bundle.putString("name", regionItem.region!!.name)
                            bundle.putString("username", configModel.a.u)
                            bundle.putString("password", configModel.a.p)
                            bundle.putString("gateway", ip)
                            bundle.putString("remote_id", configModel.a.r)
                            bundle.putString("_id",regionItem.region!!.id)
                            val userprop = HashMap<String, String>()
                            userprop.put("region_name",regionItem.region!!.name)
                            val customEvent = CustomEvent("change_location")
                            val bundleEvent = Bundle()
                            // Shared user properties go in first, so region_name replaces a
                            // same-named key in the bundle.
                            Analytics.userProperties.keys.forEach {
                                val userPropitem = Analytics.userProperties[it]
                                customEvent.putCustomAttribute(it, userPropitem)
                                bundleEvent.putString(it, userPropitem)
                            }
                            userprop.keys.forEach {
                                val userPropitem = userprop[it]
                                customEvent.putCustomAttribute(it, userPropitem)
                                bundleEvent.putString(it, userPropitem)
                            }
                            Analytics.answers.logCustom(customEvent)
                            try {
                                val application: Application? = MyApplication.application

                                val firebaseAnalytics = FirebaseAnalytics.getInstance(application!!)
                                firebaseAnalytics.logEvent("change_location", bundleEvent)
                            } catch (e: Exception) {

                                e.printStackTrace()
                            }

                            // These saved values outlive the activity; bind compares
                            // newCurrentRegion with each row's id to place the current marker.
                            RemoteConfigPrefs.getInstance(itemView.context).newCurrentRegion = regionItem.region?.id
                            RemoteConfigPrefs.getInstance(itemView.context).currentCountry = regionItem.region?.country
                            RemoteConfigPrefs.getInstance(itemView.context).currentName = regionItem.region?.name
                            val intent = Intent()
                            intent.putExtras(bundle)
                            // Only a caller that started this activity for a result receives the
                            // bundle; finish closes the list either way.
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                        }
                    }

                }

            })

            val title = itemView.findViewById<AppCompatTextView>(R.id.region_title)
            val text = itemView.findViewById<AppCompatTextView>(R.id.region_sub_title)
            val flagIcon = itemView.findViewById<AppCompatImageView>(R.id.ignore_list_icon)
            // The marker switches between VISIBLE and INVISIBLE, so its space stays reserved,
            // while the VIP label below uses GONE and frees its space.
            val current = itemView.findViewById<View>(R.id.current_bg)

            val region = regionItem.region
            text.setText(region?.name)

            // -1 (no country) or 0 (no string for it) keeps the title's previous text.
            val nameResId = CountryFlags.getFlagStrResId(regionItem.region?.country)

            if (nameResId > 0) {
                title.setText(itemView.resources.getString(nameResId))
            }

            // Read on each bind, so rebinding after a new selection moves the marker to that row.
            val currentRegionId = RemoteConfigPrefs.getInstance(itemView.context).newCurrentRegion

            // Without a saved region the first entry is marked as current
            if (TextUtils.isEmpty(currentRegionId)) {
                // For example, with nothing saved, the row at position 0 shows the marker and all
                // other rows hide it.
                if (position == 0) {
                    current.visibility = View.VISIBLE
                } else {
                    current.visibility = View.INVISIBLE
                }
            } else {
                if (currentRegionId == regionItem.region!!.id) {
                    current.visibility = View.VISIBLE
                } else {
                    current.visibility = View.INVISIBLE
                }
            }

            // With -1 the image view keeps the drawable it showed before.
            val flagResId = CountryFlags.getFlagResId(regionItem.region?.country)
            if (flagResId != -1) {
                flagIcon.setImageResource(flagResId)
            }


            val vipText = itemView.findViewById<AppCompatTextView>(R.id.vip_text)

            if (regionItem.region!!.vip) {
                vipText.visibility = View.VISIBLE
            } else {
                vipText.visibility = View.GONE
            }

        }
    }
