/*
 * Base purchase listener that passes a successful result with a non-null purchase to
 * VipStatus.updateVipFromPurchase and ignores anything else; both subclasses here call it.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.user.VipStatus

open class DefaultPurchaseListener : IabHelper.OnIabPurchaseFinishedListener {
    override fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?) {
        if (result.isSuccess && purchase != null) {
            VipStatus.updateVipFromPurchase(purchase)
        }
    }
}
