package app.billing.purchase

import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.Purchase
import java.lang.ref.WeakReference

/**
 * Wraps an IabHelper listener weakly; VIP is still granted through the base class if it was
 * collected.
 */
internal class WeakPurchaseListener(listener: IabHelper.OnIabPurchaseFinishedListener?): DefaultPurchaseListener() {
    private val listenerRef: WeakReference<IabHelper.OnIabPurchaseFinishedListener?> = WeakReference(listener)
    override fun onIabPurchaseFinished(result: BillingResult, purchase: Purchase?) {
        // The caller reacts before base handling, so a screen still sees a new purchase as one and
        // stores its order; VIP is granted either way.
        listenerRef.get()?.onIabPurchaseFinished(result, purchase)
        super.onIabPurchaseFinished(result, purchase)
    }
}
