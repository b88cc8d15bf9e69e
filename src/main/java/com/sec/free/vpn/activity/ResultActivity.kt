/*
 * Hosts a ResultFragment in R.id.container and passes it the region name, server IP and country
 * code read from the launching intent's string extras, each of which is null when absent.
 */
package com.sec.free.vpn.activity

import android.os.Bundle
import android.view.MenuItem
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.result.ResultFragment

class ResultActivity : BaseActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_activity)
        val regionName = intent.getStringExtra("region_name")
        val ip = intent.getStringExtra("server_ip")
        val countryCode = intent.getStringExtra("country_code")
        // On recreation the fragment manager restores the earlier ResultFragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, ResultFragment.newInstance(regionName, ip, countryCode)).commit()
        }
        FirebaseRemoteConfig.getInstance()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow is handled like the back button.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
