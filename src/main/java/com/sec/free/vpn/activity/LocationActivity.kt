/*
 * Lists the available regions. On creation it asks an activity-scoped EmptyViewModel to
 * loadConfig(false), observes its configLiveData, and rebuilds the RecyclerView adapter with one
 * RegionItem per region whenever a non-null config arrives. The refresh button logs a
 * force_refresh analytics event and calls loadConfig(true) on the same view model, so any config
 * it then posts reaches the same observer.
 */
package com.sec.free.vpn.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.app.adapter.LocationRegionAdapter
import com.sec.free.vpn.selection.RegionItem
import com.sec.free.vpn.model.ConfigModel
import com.sec.free.vpn.viewmodel.ConfigViewModel
import com.sec.free.vpn.viewmodel.EmptyViewModel

class LocationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        setContentView(R.layout.activity_location)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<FloatingActionButton>(R.id.refresh_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Every user property goes into both the Answers event and the Firebase bundle; a
                // Firebase failure is printed and ignored, so the reload below still happens.
                val answerCustomEvent = CustomEvent("force_refresh")
                val firebaseBundle = Bundle()
                for (key in Analytics.userProperties.keys) {
                    val value = Analytics.userProperties.get(key)
                    answerCustomEvent.putCustomAttribute(key, value)
                    firebaseBundle.putString(key, value)
                }
                Analytics.answers.logCustom(answerCustomEvent)
                try {
                    FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("force_refresh", firebaseBundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // ViewModelProviders returns the instance already held for this activity, the one
                // observeConfig subscribed to, so anything it posts reaches that observer.
                val model = ViewModelProviders.of(this@LocationActivity).get(EmptyViewModel::class.java)
                model.loadConfig(true)
            }
        })
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Fixed size tells the RecyclerView that adapter changes never alter its own size, which
        // saves a relayout.
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(applicationContext))
        (findViewById<RecyclerView>(R.id.recyclerView).getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        observeConfig()
    }

    /**
     * Show list region
     */
    fun showRegionList(configModel: ConfigModel) {
        // A fresh adapter is built on every call, so each config replaces the whole list; an empty
        // region list leaves the view empty.
        val list = ArrayList<RegionItem>()
        for (region in configModel.region) {
            val regionItem = RegionItem()
            regionItem.region = region
            list.add(regionItem)
        }
        val locationRegionAdapter = LocationRegionAdapter(this, list)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(locationRegionAdapter)
    }

    fun observeConfig() {
        val model: ConfigViewModel = ViewModelProviders.of(this).get(EmptyViewModel::class.java)
        model.loadConfig(false)
        // The observer is bound to this activity's lifecycle, so it receives updates only while
        // the activity is started and is removed on destroy.
        model.configLiveData.observe(this, object : Observer<ConfigModel?> {
            override fun onChanged(configModel: ConfigModel?) {
                if (configModel != null) {
                    showRegionList(configModel)
                }
            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
