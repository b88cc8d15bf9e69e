/*
 * Keeps one shared link to the strongSwan VpnStateService and turns its state callbacks into
 * app-level notifications and reports. getInstance creates the single manager and starts an
 * asynchronous bind. Until onServiceConnected stores the service, the queries return DISABLED or
 * NO_ERROR, and connect and disconnect do nothing. Once bound, the manager registers itself as the
 * service's listener. Each stateChanged call is then forwarded to the listeners added through
 * addListener, and each state transition is logged and reported with the current profile's gateway
 * and name.
 */
package com.sec.free.vpn.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.sec.free.vpn.j.reportClick
import com.sec.free.vpn.j.reportDisconnect
import com.sec.free.vpn.j.reportFailed
import com.sec.free.vpn.util2.AppLog
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.logic.VpnStateService.ErrorState
import org.strongswan.android.logic.VpnStateService.LocalBinder
import org.strongswan.android.logic.VpnStateService.State
import org.strongswan.android.logic.VpnStateService.VpnStateListener
import java.util.HashSet

/**
 * VPN服务管理类
 * Manages the connection to VpnStateService and provides methods to control the VPN state.
 */
class VpnServiceManager(context: Context) : VpnStateListener {
    var context: Context
    private var service: VpnStateService? = null
    /**
     * A set, so adding the same listener twice stores it once, and a single removeListener call
     * drops it.
     */
    private val listeners: MutableSet<VpnStateListener> = HashSet<VpnStateListener>()

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The cast assumes the binder comes from VpnStateService in this process; a binder of
            // any other type throws ClassCastException.
            val localBinder = binder as LocalBinder
            this@VpnServiceManager.service = localBinder.service
            if (this@VpnServiceManager.service != null) {
                // Registration happens here rather than in bindService because the service object
                // exists only once the bind completes.
                this@VpnServiceManager.service!!.registerListener(this@VpnServiceManager)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing the reference makes the getters fall back to their defaults and turns
            // connect and disconnect into no-ops until the service is bound again.
            this@VpnServiceManager.service = null
        }
    }

    val errorState: ErrorState
        get() {
            return if (this.service != null) {
                this.service!!.errorState
            } else {
                ErrorState.NO_ERROR
            }
        }

    fun getState(): State {
        if (this.service != null) {
            return this.service!!.state
        }
        return State.DISABLED
    }

    fun bindService() {
        if (this.service == null) {
            // 绑定服务
            context.bindService(Intent(context, VpnStateService::class.java), this.connection, Context.BIND_AUTO_CREATE)
        }
    }

    override fun stateChanged() {
        if (!this.listeners.isEmpty()) {
            // 状态改变时向所有监听器发送通知
            for (listener in this.listeners) {
                listener.stateChanged()
            }
        }

        // Listeners are notified before this disconnect, so during their callback they still see
        // the error state of the failed attempt.
        if (this.service!!.errorState != ErrorState.NO_ERROR) {
            this.service!!.disconnect()
        }

        // 检查服务状态是否变化
        if (service != null) {
            val state = service!!.state
            // lastState lives in the companion, so only real transitions are handled: two
            // CONNECTED callbacks in a row log and report once.
            if (lastState != state) {
                lastState = state
                when (state) {
                    State.DISABLED -> {
                        // A DISABLED state with no error counts as a normal stop; with an error it
                        // is reported as a failed attempt for the current profile.
                        if (service!!.errorState == ErrorState.NO_ERROR) {
                            AppLog.error(
                                "VPNServiceManager",
                                "normal"
                            )
                        } else {
                            AppLog.error("VPNServiceManager", "error")
                            reportFailed(
                                service!!.profile.gateway,
                                service!!.profile.name
                            )
                        }
                        // lastConnectTime stays 0 until the first CONNECTED, so a failure before
                        // any connection reports no duration. For example, connecting at 10,000 ms
                        // and being disabled at 70,000 ms reports 60,000 ms.
                        if (lastConnectTime != 0L) {
                            // 计算连接时长
                            val time = System.currentTimeMillis() - lastConnectTime
                            reportDisconnect(
                                service!!.profile.gateway,
                                service!!.profile.name,
                                time
                            )
                        }
                    }
                    State.CONNECTED -> {
                        AppLog.error("VPNServiceManager", "connected")
                        reportClick(
                            service!!.profile.gateway,
                            service!!.profile.name
                        )
                        lastConnectTime = System.currentTimeMillis()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: VpnStateListener) {
        this.listeners.remove(listener)
    }

    fun disconnect() {
        if (this.service != null) {
            this.service!!.disconnect()
        }
    }

    init {
        this.context = context
    }

    /**
     * 注册新监听器
     */
    fun addListener(listener: VpnStateListener) {
        this.listeners.add(listener)
    }

    val isConnectedOrConnecting: Boolean
        get() {
            if (this.service != null && (this.service!!.getState() == State.CONNECTED || this.service!!
                    .getState() == State.CONNECTING)
            ) {
                return true
            }
            return false
        }

    // 连接VPN服务
    fun connect(profileInfo: Bundle?) {
        if (this.service != null) {
            this.service!!.connect(profileInfo)
        }
    }

    companion object {
        private var instance: VpnServiceManager? = null
        private var lastConnectTime: Long = 0
        private var lastState: State = State.DISABLED // 上次服务状态

        @Synchronized
        fun getInstance(context: Context): VpnServiceManager {
            // The first caller's context is kept for the manager's lifetime; later calls ignore
            // their context argument.
            if (instance == null) {
                instance = VpnServiceManager(context)
                instance!!.bindService()
            }
            return instance!!
        }
    }
}
