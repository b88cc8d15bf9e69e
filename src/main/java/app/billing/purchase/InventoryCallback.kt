/*
 * Receives either the inventory from a successful query or the failure message.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.Inventory

 interface InventoryCallback {
    fun onInventory(inventory: Inventory)
    fun onError(error: String)
}
