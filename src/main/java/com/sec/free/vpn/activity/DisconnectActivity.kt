/*
 * Shows the result screen. It reads the region name, server IP and country code from the launching
 * intent and hands them to a ResultFragment in the container. It also sets up a toolbar whose up
 * arrow runs the same back handling as the system back key.
 */
package com.sec.free.vpn.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.result.ResultFragment

class DisconnectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.result_activity)

        val regionName = intent.getStringExtra("region_name")
        val ip = intent.getStringExtra("server_ip")
        val countryCode = intent.getStringExtra("country_code")
        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and replacing it again would build a new one. Missing extras are
        // passed on as null.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            ResultFragment.newInstance(
                                    regionName,
                                    ip,
                                    countryCode ))
                    .commit()
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val bar = findViewById<Toolbar>(R.id.toolbar)
        bar.title = "Connected Success"
        FirebaseRemoteConfig.getInstance()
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
