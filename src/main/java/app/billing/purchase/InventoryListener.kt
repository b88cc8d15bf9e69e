/*
 * Forwards inventory results to a weakly held callback, so a pending query does not keep it alive;
 * once the callback is collected, results are silently dropped.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.Inventory
import java.lang.ref.WeakReference

class InventoryListener(listener: InventoryCallback) : InventoryCallback {
    private val listenerRef: WeakReference<InventoryCallback?> = WeakReference(listener)

    override fun onError(error: String) {
        listenerRef.get()?.onError(error)
    }

    override fun onInventory(inventory: Inventory) {
        listenerRef.get()?.onInventory(inventory)
    }
}
