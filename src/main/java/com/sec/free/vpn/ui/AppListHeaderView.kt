/*
 * Hosts the app-list header layout and lets callers update it. Each constructor inflates the
 * header layout into this view before anything else, so the setters can find child views by id.
 * The switch state and the title are looked up and set on each call, and a menu-item listener is
 * only stored.
 */
package com.sec.free.vpn.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sec.free.vpn.R

class AppListHeaderView: RelativeLayout {

    lateinit var popupMenu: PopupMenu

    var mListener: PopupMenu.OnMenuItemClickListener? = null

    /**
     * Passing true as attachToRoot makes the layout's views children of this view, which the
     * findViewById calls below depend on.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true)
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true)
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true)
        initViews()
    }

    /**
     * The layout inflated in the constructor must contain main_switch; the view is looked up again
     * on every call.
     */
    fun setSwitchChecked(checked: Boolean) {
        val switch = findViewById<SwitchCompat>(R.id.main_switch)
        switch.setChecked(checked)
    }

    fun setOnMenuClickListener(listener: PopupMenu.OnMenuItemClickListener) {
        mListener = listener
    }

    /**
     * titleRes must be a string resource id, since Resources.getString throws for an id it cannot
     * find.
     */
    fun setTitle(titleRes: Int) {
        val mainTitle = findViewById<TextView>(R.id.all_apps)
        mainTitle.text = resources.getString(titleRes)
    }

    private fun initViews() {
    }
}
