/*
 * Shows the server location list in a tabbed pager. onCreate sets up the toolbar with an up arrow,
 * attaches RegionPagerAdapter to the ViewPager and then links the TabLayout to the pager. The tabs
 * take their number and titles from the adapter.
 */
package com.sec.free.vpn.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sec.free.vpn.R
import com.sec.free.vpn.fragment.FreeLocationFragment

class RegionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The adapter keeps the application context, which outlives this activity, and uses it
        // only to read tab titles.
        val context = applicationContext
        val fragmentManager = supportFragmentManager
        val dataAdapter = RegionPagerAdapter(context, fragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = dataAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tablayout)
        tabLayout.setupWithViewPager(findViewById(R.id.viewpager))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow is handled like the back button.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    inner class RegionPagerAdapter(private val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Every position builds a new FreeLocationFragment; FragmentPagerAdapter calls this only
         * for a page it has not yet created and reuses created fragments by position.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> FreeLocationFragment.newInstance()
                1 -> FreeLocationFragment.newInstance()
                else -> FreeLocationFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            // With two pages, getItem and getPageTitle only see positions 0 and 1 through the
            // pager, so their else branches are not reached that way.
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                // Both tabs share the same free_server title.
                0 -> context.getString(R.string.free_server)
                1 -> context.getString(R.string.free_server)
                else -> null
            }
        }
    }
}
