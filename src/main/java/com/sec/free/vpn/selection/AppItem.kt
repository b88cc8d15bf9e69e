/*
 * Wraps an optional AppInfo as a list item that reports view type 1.
 */
package com.sec.free.vpn.selection

import com.sec.free.vpn.adapter.ListItem
import com.sec.free.vpn.model.AppInfo

class AppItem : ListItem() {

    var appInfo: AppInfo? = null

    override fun getViewType(): Int {
        return 1
    }
}
