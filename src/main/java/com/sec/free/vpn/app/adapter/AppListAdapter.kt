package com.sec.free.vpn.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sec.free.vpn.R
import com.sec.free.vpn.app.holder.AppViewHolder
import com.sec.free.vpn.adapter.BaseListAdapter
import com.sec.free.vpn.adapter.BaseViewHolder
import com.sec.free.vpn.adapter.ListItem

class AppListAdapter(context: Activity, list: MutableList<ListItem>) : BaseListAdapter(context, list) {

    override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {

        // activityRef is a weak reference, so the !! throws once the activity is gone; inflating with
        // attachToRoot false keeps the parent's layout params without attaching the row.
        val inflater = LayoutInflater.from(activityRef.get()!!)
        return AppViewHolder(this.activityRef, inflater.inflate(R.layout.al_item_apps, parent!!, false))
    }
}
