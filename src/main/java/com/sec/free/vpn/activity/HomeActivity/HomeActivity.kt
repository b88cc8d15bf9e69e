/*
 * Runs the connect screen: onCreate hands this activity to VpnStateServiceHelper and the
 * AdmobHelper objects, gets a ConnectViewModel and observes its region text and VPN state. Each
 * state goes through onState, which passes it to VpnStateServiceHelper as a number and, on a
 * change, opens the result or disconnect page through openResult. A click on the connect oval
 * either disconnects or runs prepareVpn, whose consent screen answers in onActivityResult; a
 * region or location picked on another screen comes back there too and goes to the model. onStart
 * and onStop pass the lifecycle on to the helpers, and onDestroy detaches the model only when the
 * activity is finishing.
 */
package com.sec.free.vpn.activity.HomeActivity

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sec.free.vpn.AdmobHelperAC
import com.sec.free.vpn.AdmobHelperAD
import com.sec.free.vpn.AdmobHelperB
import com.sec.free.vpn.AdmobHelperBC
import com.sec.free.vpn.R
import com.sec.free.vpn.RateDialogHelper
import com.sec.free.vpn.UtilsDso
import com.sec.free.vpn.activity.AboutActivity
import com.sec.free.vpn.activity.AppUseVpnActivity
import com.sec.free.vpn.activity.BaseActivity
import com.sec.free.vpn.activity.DisconnectActivity
import com.sec.free.vpn.activity.FAQActivity
import com.sec.free.vpn.activity.FeedbackActivity
import com.sec.free.vpn.activity.LocationActivity
import com.sec.free.vpn.activity.PurchaseActivity
import com.sec.free.vpn.activity.RegionActivity
import com.sec.free.vpn.activity.ResultActivity
import com.sec.free.vpn.dialog.RateUsDialog
import com.sec.free.vpn.dialog.UpdateChecker
import com.sec.free.vpn.fragment.VpnNotSupportedDialog
import com.sec.free.vpn.viewmodel.ConnectViewModel
import org.strongswan.android.logic.VpnStateService.State

/**
 * The connect screen: VpnStateServiceHelper draws the state, ConnectViewModel connects.
 */
class HomeActivity : BaseActivity() {
    private lateinit var model: ConnectViewModel
    /**
     * Null until the first state arrives, so a state already held when the screen opens starts no
     * result page.
     */
    private var lastState: State? = null
    /** Set once CONNECTED is seen, so a connect cancelled or failed on the way opens no disconnect page. */
    private var connected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        VpnStateServiceHelper.setActivity(this)
        AdmobHelperAC.setActivity(this)
        AdmobHelperAC.load()
        AdmobHelperAD.setActivity(this)
        AdmobHelperAD.load()
        AdmobHelperBC.setActivity(this)
        AdmobHelperBC.load()
        AdmobHelperB.initializeAdmobBanner(this)

        // ViewModelProviders returns the same ConnectViewModel after a rotation, so init and
        // loadConfig run again on that same instance each time onCreate runs.
        model = ViewModelProviders.of(this).get(ConnectViewModel::class.java)
        model.init(this)
        model.loadConfig(false)
        // optLiveData holds the region text; openResult also reads its current value for the
        // result pages.
        model.optLiveData.observe(this, Observer { findViewById<TextView>(R.id.txtLocation).text = it })
        // A new observer first gets the state LiveData already holds, which is why lastState
        // starts null and a first CONNECTED opens nothing.
        model.stateLiveData.observe(this, Observer { onState(it) })

        // txtConnectButton and imgConnectionStatusImage forward their clicks here.
        findViewById<View>(R.id.oval).setOnClickListener {
            // isVpnActive picks between stopping the running VPN and the consent path that leads
            // to startConnect.
            if (model.isVpnActive) model.disconnect() else prepareVpn()
        }
        findViewById<View>(R.id.txtLocation).setOnClickListener {
            // The picked region returns under REQUEST_LOCATION, and onActivityResult passes its
            // extras to restoreFromBundle.
            startActivityForResult(Intent(this, RegionActivity::class.java), REQUEST_LOCATION)
        }
        findViewById<View>(R.id.lnlShareBar).setOnClickListener { UtilsDso.shareApplicationUrl(this) }
        UpdateChecker.checkForUpdate(this)
    }

    private fun onState(state: State?) {
        if (state == null) return
        // Every state is handed on, a repeated one too: DISABLED 0, CONNECTING 1, CONNECTED 2,
        // DISCONNECTING 3, FEATCH_CONFIG 4, any other -1.
        VpnStateServiceHelper.check(when (state) {
            State.DISABLED -> 0
            State.CONNECTING -> 1
            State.CONNECTED -> 2
            State.DISCONNECTING -> 3
            State.FEATCH_CONFIG -> 4
            else -> -1
        })
        val last = lastState
        // lastState is stored before the early return, so a repeated state does nothing past the
        // redraw.
        lastState = state
        if (last == state) return
        if (state == State.CONNECTED) {
            // Opening an activity while already connected gives CONNECTED with last null: no
            // result page, but connected is set, so a later DISABLED still opens the disconnect
            // page.
            if (last != null) openResult(ResultActivity::class.java)
            connected = true
        } else if (state == State.DISABLED && connected) {
            // DISABLED -> CONNECTING -> DISABLED with no CONNECTED between leaves connected false
            // and shows nothing; clearing it here stops any later DISABLED from opening the page
            // again.
            connected = false
            openResult(DisconnectActivity::class.java)
            RateUsDialog.showRateUsDialog(this)
        }
    }

    private fun openResult(page: Class<*>) {
        val intent = Intent(this, page)
        // The extras are read when the state arrives; a region text not loaded yet is put as null.
        intent.putExtra("region_name", model.optLiveData.value)
        intent.putExtra("server_ip", model.gatewayIp)
        intent.putExtra("country_code", model.country)
        startActivity(intent)
    }

    /**
     * The system asks the user once for VPN consent; a device that can't run a VPN throws here.
     */
    private fun prepareVpn() {
        // prepare returns null once the user has consented, otherwise the system consent screen to
        // start for a result.
        val intent = try {
            VpnService.prepare(this)
        } catch (e: Exception) {
            VpnNotSupportedDialog.show(this, R.string.vpn_not_supported)
            return
        }
        if (intent == null) model.startConnect() else startActivityForResult(intent, REQUEST_PREPARE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused consent or a closed picker leaves everything as it was.
        if (resultCode != Activity.RESULT_OK) return
        // Every code but REQUEST_PREPARE here is REQUEST_LOCATION, from the region or the location
        // screen; a null intent passes null extras.
        if (requestCode == REQUEST_PREPARE) model.startConnect() else model.restoreFromBundle(data?.extras)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The location screen shares REQUEST_LOCATION with the region screen, so both results
            // take the same restoreFromBundle path.
            R.id.action_location -> startActivityForResult(Intent(this, LocationActivity::class.java), REQUEST_LOCATION)
            R.id.action_apps -> startActivity(Intent(this, AppUseVpnActivity::class.java))
            R.id.action_faq -> startActivity(Intent(this, FAQActivity::class.java))
            R.id.action_feedback -> startActivity(Intent(this, FeedbackActivity::class.java))
            R.id.action_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.action_purchase -> startActivity(Intent(this, PurchaseActivity::class.java))
            R.id.action_privacy -> UtilsDso.openPrivacyPolicy(this)
            R.id.action_rate -> RateDialogHelper.show(this)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        VpnStateServiceHelper.onStart()
        AdmobHelperAC.onStart()
        AdmobHelperAD.onStart()
        AdmobHelperBC.onStart()
    }

    override fun onStop() {
        // The helpers are stopped before super.onStop, in the reverse of onStart, which calls
        // super first.
        VpnStateServiceHelper.onStop()
        AdmobHelperAC.onStop()
        AdmobHelperAD.onStop()
        AdmobHelperBC.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The view model outlives a rotation; only when the screen goes for good does it stop
        // listening to the VPN service.
        if (isFinishing) model.unregisterListener()
        super.onDestroy()
    }

    companion object {
        /**
         * The two codes must differ, or onActivityResult would start a connect for a picked
         * location.
         */
        private const val REQUEST_PREPARE = 1
        private const val REQUEST_LOCATION = 2
    }
}
