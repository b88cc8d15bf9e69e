/*
 * Tracks whether the user is VIP from two sources: an in-memory flag set by callers, and a stored
 * flag in RemoteConfigPrefs. checkVip asks a new BillingManager for purchases. Its callback writes
 * the stored flag from the result and then reports to the optional VipCallback.
 */
package com.sec.free.vpn.user

import app.billing.purchase.BillingManager
import app.billing.purchase.PurchaseCallback
import app.log.Logger
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.billing.util.Purchase

object VipStatus {

    private const val TAG = "UserManager"

    private var cachedVip = false

    var isVip: Boolean
        get() {
            // The in-memory flag can only add VIP: when it is false, the stored flag decides. The
            // setter never touches the stored flag.
            if (cachedVip) {
                return true
            }
            val cachePrefs = RemoteConfigPrefs.getInstance(MyApplication.application!!)
            return cachePrefs.isUserVip
        }
        set(vip) {
            cachedVip = vip
        }

    @JvmOverloads
    fun checkVip(callback: VipCallback? = null) {
        val billingManager = BillingManager()
        billingManager.queryPurchases(VipCheckCallback(callback))
    }

    private class VipCheckCallback internal constructor(private val callback: VipCallback?) : PurchaseCallback {
        override fun onPurchases(bills: ArrayList<Purchase>) {
            // Any purchase counts as VIP, and only the first one is passed on. An empty list
            // clears the stored flag.
            val isVip = bills.isNotEmpty()
            updateVipFromPurchase(if (isVip) bills[0] else null)
            Logger.warn(TAG, "check success :  " + isVip)
            callback?.onVipCheckResult(isVip)
        }

        override fun onError(message: String) {
            callback?.onVipCheckFailed(message)
            Logger.warn(TAG, "check vip failed")
        }
    }

    fun updateVipFromPurchase(purchase: Purchase?) {
        val isVip = purchase != null
        val cachePrefs = RemoteConfigPrefs.getInstance(MyApplication.application!!)
        cachePrefs.isUserVip = isVip
    }
}
