/*
 * Receives the owned purchases among the default SKUs, or a failure message.
 */
package app.billing.purchase

import com.sec.free.vpn.billing.util.Purchase

interface PurchaseCallback {
    fun onPurchases(purchases: ArrayList<Purchase>)
    fun onError(error: String)
}
