package app.billing.purchase

import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.IabResult
import com.sec.free.vpn.billing.util.Purchase
import java.lang.ref.WeakReference

/**
 * Wraps an IabHelper listener weakly; VIP is still granted through the base class if it was
 * collected.
 */
internal class WeakPurchaseListener(val listener: IabHelper.OnIabPurchaseFinishedListener?): DefaultPurchaseListener() {
    private val listenerRef: WeakReference<IabHelper.OnIabPurchaseFinishedListener?> = WeakReference(listener)
    override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
        // Base handling runs before forwarding so VIP status is set before the caller reacts.
        super.onIabPurchaseFinished(result, purchase)
        listenerRef.get()?.onIabPurchaseFinished(result, purchase)
    }
}
