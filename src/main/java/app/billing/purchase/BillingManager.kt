/*
 * Wraps one shared IabHelper so callers can query owned purchases and inventory, and launch
 * purchase flows, without handling billing setup themselves. Every public operation goes through
 * runWhenReady, which checks a state kept in the companion: when idle it starts setup and runs the
 * action after setup succeeds, while initializing it rejects the request, and when ready it runs
 * the action at once. Result listeners are wrapped in weak-reference adapters, so a callback that
 * is garbage-collected before the helper answers receives nothing.
 */
package app.billing.purchase

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.Inventory
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.billing.util.SkuDetails

class BillingManager {
    /**
     * This is the same singleton that the companion's startSetup initializes; the `!!` throws if
     * the application instance has not been set.
     */
    private val helper: IabHelper = IabHelper.getInstance(MyApplication.application!!)

    private val defaultSkus
        get() = listOf(SkuIds.SKU_PER_YEAR, SkuIds.SKU_TRY_FREE_3_DAYS, SkuIds.SKU_PER_MONTH)

    fun queryPurchases(callback: PurchaseCallback) = runWhenReady({
        val skus = defaultSkus
        helper.queryInventoryAsync(true, skus, object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: BillingResult, inventory: Inventory?) {
                if (result.isFailure || inventory == null) {
                    callback.onError(result.message)
                } else {
                    // SKUs with no owned purchase are skipped, so owning none gives an empty list
                    // rather than an error, listed in year, trial, month order.
                    val list = ArrayList<Purchase>()
                    skus.forEach {
                        inventory.getPurchase(it)?.apply { list.add(this) }
                    }
                    callback.onPurchases(list)
                }
            }
        })
    }, { callback.onError(it) })

    fun queryInventory(skus: List<String>, callback: InventoryCallback) {
        // The wrapper holds the callback weakly, so a caller collected before the query returns
        // gets no result.
        queryInventoryInternal(skus, InventoryListener(callback))
    }

    /**
     * With a null callback the query still runs, and may start setup, but its outcome is thrown
     * away.
     */
    fun queryInventoryInternal(skus: List<String>, callback: InventoryCallback? = null) = runWhenReady({
        helper.queryInventoryAsync(true, skus, object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: BillingResult, inventory: Inventory?) {
                if (result.isFailure || inventory == null) {
                    callback?.onError(result.message)
                } else {
                    callback?.onInventory(inventory)
                }
            }
        })
    }, { callback?.onError(it) })

    @JvmOverloads
    fun launchPurchaseFlow(activity: AppCompatActivity, details: SkuDetails, requestCode: Int, listener: PurchaseResultListener, extraData: String = "") =
        runWhenReady({
            helper.launchPurchaseFlow(activity, details.productId, details.type, requestCode, SkuPurchaseListener(details, listener), extraData)
        }, {
            // The message from runWhenReady is ignored; the listener always gets code -1001 with
            // this fixed text.
            listener.onPurchaseFinished(details, BillingResult(-1001, "RemoteException while setting up in-app billing."), null)
        })

    fun launchSubscriptionFlow(activity: AppCompatActivity, sku: String, skuType: String, requestCode: Int, listener: IabHelper.OnIabPurchaseFinishedListener, extraData: String = "") =
        runWhenReady({
            helper.launchPurchaseFlow(activity, sku, skuType, requestCode, WeakPurchaseListener(listener), extraData)
        }, {
            listener.onIabPurchaseFinished(BillingResult(-1001, "RemoteException while setting up in-app billing."), null)
        })

    /**
     * When idle, onSetupDone runs only if setup succeeds; startSetup's listener never calls
     * onError, so a failed setup just returns the state to idle. While initializing, the request
     * is rejected rather than queued. When ready, the action runs on the calling thread.
     */
    private fun runWhenReady(onSetupDone: () -> Unit, onError: (String) -> Unit) {
        when (state) {
            STATE_IDLE -> {
                startSetup(onSetupDone, onError)
            }
            STATE_INITIALIZING -> {
                onError(INIT_MESSAGE)
            }
            STATE_READY -> {
                onSetupDone()
            }
        }
    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_INITIALIZING = 1
        private const val STATE_READY = 2

        /**
         * Held in the companion, so all BillingManager instances share one setup state.
         */
        private var state = STATE_IDLE //0 空闲；1 正在初始化；2，已初始化完成
        private const val INIT_MESSAGE = "purchase service is process init"

        @JvmOverloads
        fun startSetup(onSetupDone: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
            val helper = IabHelper.getInstance(MyApplication.application!!)
            // Returns early only when the state is not idle and the helper reports setup done, and
            // onSetupDone is not called in that case. A second call made while initializing,
            // before the helper reports done, starts setup again.
            if (state != STATE_IDLE && helper.isSetupDone) {
                return
            }
            state = STATE_INITIALIZING
            helper.startSetup(object : IabHelper.OnIabSetupFinishedListener {
                override fun onIabSetupFinished(result: BillingResult?) {
                    // A null result counts as failure, and going back to idle lets the next
                    // runWhenReady try setup again.
                    if (result?.isSuccess == true) {
                        state = STATE_READY
                        onSetupDone?.invoke()
                    } else {
                        state = STATE_IDLE
                    }
                }
            })
        }

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            return IabHelper.getInstance(MyApplication.application!!).handleActivityResult(requestCode, resultCode, data)
        }

        /**
         * Returns false while initializing and after a failed setup.
         */
        fun isReady(): Boolean =
                state == STATE_READY
    }
}
