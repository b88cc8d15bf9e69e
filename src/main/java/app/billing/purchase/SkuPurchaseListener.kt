/*
 * Listener that BillingManager.launchPurchaseFlow passes to the helper; it applies the base VIP
 * handling, then reports the outcome, tagged with the SKU details, to a weakly held listener.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.billing.util.SkuDetails
import java.lang.ref.WeakReference

internal class SkuPurchaseListener(
    val sku: SkuDetails,
    listener: PurchaseResultListener?
) : DefaultPurchaseListener() {
    private val listenerRef: WeakReference<PurchaseResultListener?> = WeakReference(listener)

    override fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?) {
        // The base handling runs first, so the VIP update has already been requested before the
        // listener is notified.
        super.onIabPurchaseFinished(result, purchase)
        listenerRef.get()?.onPurchaseFinished(sku, result, purchase)
    }
}
