/*
 * Wraps an optional Region as a list item that reports view type 1.
 */
package com.sec.free.vpn.selection

import com.sec.free.vpn.adapter.ListItem
import com.sec.free.vpn.model.Region

class RegionItem : ListItem() {

    var region: Region? = null

    override fun getViewType(): Int {
        return 1
    }

}
