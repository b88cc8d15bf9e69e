/*
 * Drives a VPN connection from the chosen region. connect picks a random server of that region and
 * builds an IKEv2 EAP profile; sendProfile then turns it into a Bundle, with a list of excluded
 * packages, for VpnServiceManager.connect. State comes back when the service calls stateChanged,
 * which posts the service's state to stateLiveData. When no config or server is at hand, connect
 * fetches the cloud config and posts FEATCH_CONFIG for onConfigLoaded to act on. init(context)
 * must run first, since it creates the Handler that onConfigLoaded uses, registers the state
 * listener and loads the saved option.
 */
package com.sec.free.vpn.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.j.requestUpdate
import com.sec.free.vpn.manager.VpnServiceManager
import com.sec.free.vpn.model.ConfigModel
import com.sec.free.vpn.model.DisAllowApps
import com.sec.free.vpn.model.Region
import com.sec.free.vpn.model.Server
import com.sec.free.vpn.util2.AppLog
import com.sec.free.vpn.util2.StoreUtils
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService.ErrorState
import org.strongswan.android.logic.VpnStateService.State
import org.strongswan.android.logic.VpnStateService.VpnStateListener

class ConnectViewModel(application: Application) : ConfigViewModel(application), VpnStateListener {
    private val vpnManager: VpnServiceManager
    val stateLiveData: MutableLiveData<State?>
    private var handler: Handler? = null
    var gatewayIp = ""
    private var connectTrace: Trace? = null
    var country = ""
    /**
     * Option types containing "vip" are looked up in config.region and all others in
     * config.freeRegion, matching on region id. With the default "free_opt", it returns the free
     * region whose id is "free_opt", or null. An empty region list returns null even for a free
     * option.
     */
    private fun findCurrentRegion(): Region? {
        if (config == null) {
            return null
        }
        val regions = config!!.region
        if (regions == null || regions.size <= 0) {
            return null
        }
        if (optType.contains("vip")) {
            for (region in regions) {
                if (region.id == optType) {
                    return region
                }
            }
        } else {
            val freeRegions = config!!.freeRegion ?: return null
            for (region in freeRegions) {
                if (region.id == optType) {
                    return region
                }
            }
        }
        return null
    }

    private fun connect() {
        // Reads the LiveData value rather than the config field, so a config that was applied but
        // whose postValue has not landed yet still leads to a cloud fetch.
        val config = configLiveData.getValue()
        val region = findCurrentRegion()
        if (region != null && config != null) {
            val servers = region.server
            if (servers != null && servers.size > 0) {
                val vpnProfile = VpnProfile()
                // Picks one server at random on each attempt.
                val server: Server = servers.shuffled().take(1).get(0)
                val serverIp = server.ip
                vpnProfile.setRemoteId(config.a.r)
                vpnProfile.setName(region.name)
                vpnProfile.setPassword(config.a.p)
                vpnProfile.setUsername(config.a.u)
                vpnProfile.setGateway(serverIp)
                vpnProfile.setVpnType(VpnType.IKEV2_EAP)
                // The profile is handed to the service before gatewayIp and country are updated.
                sendProfile(vpnProfile)
                gatewayIp = serverIp
                country = region.country
                if (connectTrace != null) {
                    connectTrace!!.putAttribute("ip", serverIp)
                    connectTrace!!.putAttribute("name", region.name)
                }
                requestUpdate(serverIp, vpnProfile.getName())
                AppLog.error("alexk", " gateway : " + vpnProfile.getGateway() + " remoteid : " + vpnProfile.getRemoteId())
                return
            } else {
                fetchCloudConfig()
                // With no usable region or servers, this asks for a fresh config and marks the
                // state FEATCH_CONFIG. onConfigLoaded then retries connect once that state is
                // seen, if the fresh config has servers for the region.
                stateLiveData.postValue(State.FEATCH_CONFIG)
                return
            }
        } else {
            // A missing region or config is handled the same way as an empty server list.
            fetchCloudConfig()
            stateLiveData.postValue(State.FEATCH_CONFIG)
        }
    }

    /**
     * postValue lets the service callback call this from any thread.
     */
    private fun refreshState() {
        stateLiveData.postValue(vpnManager.getState())
    }

    private fun connectService(extras: Bundle?) {
        vpnManager.connect(extras)
    }

    fun refresh() {
        refreshState()
    }

    fun getErrorState(): ErrorState {
        return vpnManager.errorState
    }

    val isVpnActive: Boolean
        get() = vpnManager.isConnectedOrConnecting

    fun startConnect() {
        // A new trace is created on each click.
        connectTrace = FirebasePerformance.getInstance().newTrace("click_connect")
        connectTrace?.start()
        if(connectTrace != null){
            // Appending "" turns a null country into the text "null".
            connectTrace!!.putAttribute("user_country", RemoteConfigPrefs.getInstance(getApplication<Application>()).userCountry + "")
        }
        connect()
    }

    fun disconnect() {
        vpnManager.disconnect()
    }

    fun unregisterListener() {
        vpnManager.removeListener(this)
    }

    override fun stateChanged() {
        refreshState()
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * and before any config loads, because onConfigLoaded dereferences handler with !!.
     */
    fun init(context: Context) {
        handler = Handler()
        vpnManager.addListener(this)
        refreshState()
        // The stored newCurrentRegion becomes the option type and currentName becomes the label; a
        // null value keeps the current one.
        applyOptions(RemoteConfigPrefs.getInstance(context).newCurrentRegion, RemoteConfigPrefs.getInstance(context).currentName)
    }

    override fun onConfigLoaded(config: ConfigModel) {
        super.onConfigLoaded(config)
        // The short delay lets a state posted with postValue land before it is checked. Only a
        // pending FEATCH_CONFIG triggers the reconnect, and only when the new config has a server
        // for the chosen region; otherwise the attempt ends with the service's state instead of
        // fetching again.
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                val value = stateLiveData.getValue()
                if (value == State.FEATCH_CONFIG) {
                    if (findCurrentRegion()?.server.isNullOrEmpty()) {
                        refreshState()
                    } else {
                        connect()
                    }
                }
            }
        }, 10L)
    }

    /**
     * A config load error ends a pending attempt with DISABLED.
     */
    override fun onError() {
        super.onError()
        stateLiveData.postValue(State.DISABLED)
    }

    private fun sendProfile(profile: VpnProfile) {
        val extras = Bundle()
        // The service reads the profile from these string keys.
        extras.putString("_uuid", profile.getUUID().toString())
        extras.putString("name", profile.getName())
        extras.putString("username", profile.getUsername())
        extras.putString("password", profile.getPassword())
        extras.putString("gateway", profile.getGateway())
        extras.putString("remote_id", profile.getRemoteId())
        val disAllowApps = DisAllowApps.createIns().disAllowApps
        val btApps = StoreUtils.browserPackages
        // A remote-config flag can add this app's own package to the excluded list.
        if (FirebaseRemoteConfig.getInstance().getBoolean("disallow_self")) {
            disAllowApps.add("com.sec.free.vpn")
            AppLog.error("alek", "add self disallow")
        }
        if (!btApps.isEmpty()) {
            for (pkg in btApps) {
                // The flag is read again for each browser package. When it is set, the package is
                // added once, and one "bt_app" event is logged per package, with size holding the
                // number of browser packages, for example "3" for three.
                if (OrganicPrefs.getInstance(MyApplication.application!!).result.disallow_bt) {
                    if (!disAllowApps.contains(pkg)) {
                        disAllowApps.add(pkg)
                    }
                    val btApp: MutableMap<String, String?> = HashMap()
                    btApp["package"] = pkg
                    btApp["size"] = "" + btApps.size
                    val event = CustomEvent("bt_app")
                    val bundle = Bundle()
                    // User properties go in first and the package and size keys last, so those two
                    // win in the bundle when names clash.
                    for (s in Analytics.userProperties.keys) {
                        val value = Analytics.userProperties[s]
                        event.putCustomAttribute(s, value)
                        bundle.putString(s, value)
                    }
                    for (s in btApp.keys) {
                        val value = btApp[s]
                        event.putCustomAttribute(s, value)
                        bundle.putString(s, value)
                    }
                    Analytics.answers.logCustom(event)
                    // A failure of the analytics call is printed, and the loop goes on.
                    try {
                        val firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
                        firebaseAnalytics.logEvent("bt_app", bundle)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                AppLog.error("alexk", "bt app : $pkg")
            }
        }
        extras.putStringArrayList("dis_allow_apps", disAllowApps)
        AppLog.error("connect", "ip : " + profile.getGateway())
        connectService(extras)
    }

    /**
     * A null bundle does nothing. Otherwise the config is loaded from storage, or from the cloud
     * if none is stored, and "_id" and "name" become the option type and the label.
     */
    fun restoreFromBundle(extras: Bundle?) {
        if (extras != null) {
            loadConfig(false)
            val name = extras.getString("name")
            val prof = extras.getString("_id")
            applyOptions(prof, name)
        }
    }

    /**
     * setValue, unlike postValue, must run on the main thread, so this view model has to be
     * created there; stateLiveData starts with the service's current state.
     */
    init {
        vpnManager = VpnServiceManager.getInstance(application)
        stateLiveData = MutableLiveData<State?>()
        stateLiveData.setValue(vpnManager.getState())
    }
}
