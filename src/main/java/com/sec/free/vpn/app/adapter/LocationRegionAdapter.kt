package com.sec.free.vpn.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sec.free.vpn.R
import com.sec.free.vpn.app.holder.RegionViewHolder
import com.sec.free.vpn.base.BaseListAdapter
import com.sec.free.vpn.base.BaseViewHolder
import com.sec.free.vpn.base.ListItem

class LocationRegionAdapter(context: Activity, list: List<ListItem>) : BaseListAdapter(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // Same pattern as the app list: the activity must still be alive, and the row is inflated
        // unattached so the RecyclerView can add it itself.
        val inflater = LayoutInflater.from(mContext.get()!!)
        return RegionViewHolder(
                this.mContext,
                inflater.inflate(R.layout.location_region_item, parent!!, false)
        )
    }
}
