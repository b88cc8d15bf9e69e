package app.billing.purchase

import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.IabResult
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.vip.VipHelper

/**
 * Grants VIP only on a successful result that carries a purchase.
 */
open class DefaultPurchaseListener : IabHelper.OnIabPurchaseFinishedListener {
    override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
        if (result.isSuccess && purchase != null) {
            VipHelper.onPurchased(purchase)
        }
    }
}
