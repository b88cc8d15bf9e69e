/*
 * Receives a purchase flow's outcome along with the SkuDetails it was launched for; the purchase
 * is null when setup fails.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.billing.util.SkuDetails

interface PurchaseResultListener {
    fun onPurchaseFinished(sku: SkuDetails, result: BillingResult, purchase: Purchase?)
}
