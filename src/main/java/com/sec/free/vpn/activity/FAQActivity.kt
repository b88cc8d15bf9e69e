/*
 * Shows a frequently-asked-questions screen as an expandable list fed by a FaqAdapter, under a
 * toolbar whose up arrow goes through the back handling that closes the activity.
 */
package com.sec.free.vpn.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ExpandableListView
import androidx.appcompat.widget.Toolbar
import com.sec.free.vpn.R
import com.sec.free.vpn.app.adapter.FaqAdapter

class FAQActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Passing null removes the default expand/collapse arrow from every group row.
        findViewById<ExpandableListView>(R.id.list).setGroupIndicator(null)
        val adapter = FaqAdapter()
        // Content is loaded into the adapter before the adapter is attached to the list.
        adapter.loadContent(FaqAdapter.FAQ_TYPE)
        findViewById<ExpandableListView>(R.id.list).setAdapter(adapter)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The item is asserted non-null, so a null item throws; after the home case the call still
        // falls through to the default handling.
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
