/*
 * Screen showing installed apps in a list: an AppListViewModel loads them, and its LiveData
 * delivers each list to showAppList, which wraps every entry in an AppItem and fills an
 * AppListAdapter. onStop asks the same view model to restore disallowed apps before the activity
 * stops.
 */
package com.sec.free.vpn.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.sec.free.vpn.R
import com.sec.free.vpn.adapter.ListItem
import com.sec.free.vpn.app.adapter.AppListAdapter
import com.sec.free.vpn.selection.AppItem
import com.sec.free.vpn.model.AppInfo
import com.sec.free.vpn.ui.AppListHeaderView
import com.sec.free.vpn.viewmodel.AppListViewModel

class AppUseVpnActivity : BaseActivity() {

    private val layoutManager = LinearLayoutManager(this)
    /**
     * Only read when the header is built; an empty list makes the header switch checked.
     */
    private val packageNames = ArrayList<String>()

    private lateinit var applistHeader: AppListHeaderView

    lateinit var mAdapter: AppListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.al_activity_appusevpn)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitle(R.string.apps_using_vpn)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            finish()
        }
        // ViewModelProviders returns the same AppListViewModel for this activity, so onStop reaches
        // the instance loaded here.
        val model = ViewModelProviders.of(this)[AppListViewModel::class.java]
        model.loadApps()
        // The observer is bound to this activity's lifecycle, so lists arrive only while it is
        // started, and the observer is dropped on destroy.
        model.appList.observe(this, Observer<List<AppInfo>> {
            showAppList(it)
        })

        (findViewById<RecyclerView>(R.id.applist).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
    }

    override fun onStop() {
        val model = ViewModelProviders.of(this)[AppListViewModel::class.java]
        model.restoreDisAllowApps()
        super.onStop()
    }

    private fun showAppList(appsList:List<AppInfo>) {

        // An empty list returns before the progress bar is hidden, so the spinner stays visible.
        if (appsList.isEmpty()) {
            return
        }

        val items = ArrayList<ListItem>(appsList.size)
        for (info in appsList) {
            val item = AppItem()
            item.appInfo = info
            items.add(item)
        }
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        // The first delivered list sets up the layout manager, adapter and header; later
        // deliveries only hand new items to the existing adapter.
        if (::mAdapter.isInitialized) {
            mAdapter.setItems(items)
        } else {
            findViewById<RecyclerView>(R.id.applist).layoutManager = layoutManager
            mAdapter = AppListAdapter(this, items)
            applistHeader = AppListHeaderView(this)
            applistHeader.setSwitchChecked(packageNames.isEmpty())
            findViewById<RecyclerView>(R.id.applist).setAdapter(mAdapter)
        }

    }


}
