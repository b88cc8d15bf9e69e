/*
 * Creates the region list's rows: each inflates location_region_item with attachToRoot false and
 * is bound by a RegionViewHolder that holds the adapter's weak activity reference, whose !! throws
 * if the activity is already collected.
 */
package com.sec.free.vpn.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sec.free.vpn.R
import com.sec.free.vpn.app.holder.RegionViewHolder
import com.sec.free.vpn.adapter.BaseListAdapter
import com.sec.free.vpn.adapter.BaseViewHolder
import com.sec.free.vpn.adapter.ListItem

class LocationRegionAdapter(context: Activity, list: List<ListItem>) : BaseListAdapter(context, list) {

    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(activityRef.get()!!)
        return RegionViewHolder(
                this.activityRef,
                inflater.inflate(R.layout.location_region_item, parent!!, false)
        )
    }
}
