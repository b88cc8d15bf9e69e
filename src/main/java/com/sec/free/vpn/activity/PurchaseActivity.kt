/*
 * Presents subscription plans and runs their purchase through BillingManager. onCreate wires the
 * trial, yearly and monthly buttons, starts a price query for the monthly and yearly SKUs and logs
 * a screen event. onResume calls BillingManager.startSetup, and onActivityResult forwards the
 * purchase flow's result back to BillingManager. Prices arrive in onInventory, which shows each
 * plan as a per-month amount. The purchase outcome arrives in onIabPurchaseFinished, which updates
 * VipStatus, stores the order id and shows the rate dialog, and every event goes to both Answers
 * and Firebase with Analytics.userProperties attached.
 */
package com.sec.free.vpn.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import app.billing.purchase.BillingManager
import app.billing.purchase.InventoryCallback
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.Inventory
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.billing.util.SkuDetails
import com.sec.free.vpn.dialog.RateUsDialog2
import com.sec.free.vpn.user.VipStatus
import com.sec.free.vpn.util2.AppLog
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap

class PurchaseActivity : BaseActivity(), InventoryCallback, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Errors reported here are dropped; the progress bars and price texts only change in
     * onInventory, so they stay as laid out.
     */
    override fun onError(message: String) {}
    private fun loadSkus() {
        // Only the monthly and yearly plans are queried; the trial SKU used by the try_free button
        // gets no price.
        val skus: MutableList<String> = ArrayList()
        skus.add("free_vpn_per_month")
        skus.add("free_vpn_pre_year")
        val mHelper = BillingManager()
        mHelper.queryInventory(skus, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets BillingManager pick up the result of launchSubscriptionFlow, which this activity
        // starts with request code 1001.
        BillingManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        findViewById<View>(R.id.try_free).setOnClickListener {
            // A user who is already VIP gets the rate dialog instead of another subscription flow;
            // the same check guards all three plan buttons.
            if (VipStatus.isVip) {
                RateUsDialog2.showRateUsDialog(this@PurchaseActivity, RateUsDialog2.getTryValue())
            } else {
                // The outcome comes back through onIabPurchaseFinished because this activity is
                // passed as the listener; the click is logged right after the flow starts,
                // whatever its outcome.
                BillingManager().launchSubscriptionFlow(this@PurchaseActivity, "free_vpn_try_free_3_days", "subs", 1001, this@PurchaseActivity)
                trackPurchaseClick("free_vpn_try_free_3_days")
            }
        }
        findViewById<View>(R.id.year_vip_button).setOnClickListener {
            if (VipStatus.isVip) {
                RateUsDialog2.showRateUsDialog(this@PurchaseActivity, RateUsDialog2.getTryValue())
            } else {
                BillingManager().launchSubscriptionFlow(this@PurchaseActivity, "free_vpn_pre_year", "subs", 1001, this@PurchaseActivity)
                trackPurchaseClick("free_vpn_pre_year")
            }
        }
        findViewById<View>(R.id.month_vip_button).setOnClickListener {
            if (VipStatus.isVip) {
                RateUsDialog2.showRateUsDialog(this@PurchaseActivity, RateUsDialog2.getTryValue())
            } else {
                BillingManager().launchSubscriptionFlow(this@PurchaseActivity, "free_vpn_per_month", "subs", 1001, this@PurchaseActivity)
                trackPurchaseClick("free_vpn_per_month")
            }
        }
        loadSkus()
        val event = CustomEvent("PurchaseActivity")
        val bundle = Bundle()
        // Copies each shared user property into both the Answers event and the Firebase bundle so
        // both services receive the same attributes.
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(event)
        // The !! throws NullPointerException when MyApplication.application is unset; the catch
        // swallows that and any Firebase error, so the screen still opens.
        try {
            FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("PurchaseActivity", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onIabPurchaseFinished(result: BillingResult?, info: Purchase?) {
        val analyticsParam: MutableMap<String, String> = HashMap()
        AppLog.error("PurchaseActivity", "onIabPurchaseFinished")
        // An existing VIP status is reported as success whatever result holds, and it is checked
        // before the null checks below.
        if (VipStatus.isVip) {
            RateUsDialog2.showRateUsDialog(this@PurchaseActivity, RateUsDialog2.getTryValue())
            analyticsParam["result"] = "success"
        } else if (result == null || info == null) {
            analyticsParam["result"] = "fail"
        } else {
            if (result.isFailure) {
                AppLog.error("PurchaseActivity", "onIabPurchaseFinished : failure")
                Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                analyticsParam["result"] = "fail"
            } else {
                AppLog.error("PurchaseActivity", "onIabPurchaseFinished : success")
                val orderId = info.orderId
                // On success the purchase updates VipStatus, and its order id is saved in
                // RemoteConfigPrefs before the rate dialog opens with the purchase value.
                VipStatus.updateVipFromPurchase(info)
                RemoteConfigPrefs.getInstance(applicationContext).payOrderId = orderId
                RateUsDialog2.showRateUsDialog(this@PurchaseActivity, RateUsDialog2.getPurchaseValue())
                analyticsParam["result"] = "success"
            }
        }
        val event = CustomEvent("purchase_finish")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[key]
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        // The outcome is added after the user properties, so a user property named result is
        // replaced in the bundle by the outcome.
        for (key in analyticsParam.keys) {
            val value = analyticsParam[key]
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(event)
        try {
            FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("purchase_finish", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackPurchaseClick(id: String) {
        val analyticsParam: MutableMap<String, String> = HashMap()
        // The clicked SKU id is sent under key, merged after the user properties in the same way
        // as the outcome in onIabPurchaseFinished.
        analyticsParam["key"] = id
        val event = CustomEvent("purchase_click")
        val bundle = Bundle()
        for (k in Analytics.userProperties.keys) {
            val value = Analytics.userProperties[k]
            event.putCustomAttribute(k, value)
            bundle.putString(k, value)
        }
        for (k in analyticsParam.keys) {
            val value = analyticsParam[k]
            event.putCustomAttribute(k, value)
            bundle.putString(k, value)
        }
        Analytics.answers.logCustom(event)
        try {
            FirebaseAnalytics.getInstance(MyApplication.application!!).logEvent("purchase_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        BillingManager.startSetup()
    }

    override fun onInventory(inv: Inventory) {
        // Skips the view updates when the inventory arrives after the activity has started
        // finishing.
        if (!isFinishing) {
            val skuDetailsMonth = inv.getSkuDetails("free_vpn_per_month")
            findViewById<View>(R.id.month_progressbar).visibility = View.GONE
            findViewById<View>(R.id.month_price_text).visibility = View.VISIBLE
            // The last argument is the number of months the price covers: 1 for the monthly plan
            // and 12 for the yearly one, which showPrice divides by.
            this.showPrice(findViewById(R.id.month_price_text), skuDetailsMonth, 1)
            val skuDetailsYear = inv.getSkuDetails("free_vpn_pre_year")
            // The save label only appears once the yearly price has arrived.
            findViewById<View>(R.id.save_button).visibility = View.VISIBLE
            findViewById<View>(R.id.year_progressbar).visibility = View.GONE
            findViewById<View>(R.id.year_price_text).visibility = View.VISIBLE
            this.showPrice(findViewById(R.id.year_price_text), skuDetailsYear, 12)
        }
    }

    private fun showPrice(priceText: TextView, skuDetails: SkuDetails, month: Int) {
        val priceAmountMicros = skuDetails.priceAmountMicros
        val price = skuDetails.price
        // If either field is empty, the text view keeps whatever it showed before.
        if (!TextUtils.isEmpty(priceAmountMicros) && !TextUtils.isEmpty(price)) {
            // Example: a yearly plan with priceAmountMicros 59990000 and month 12 divides 59990000
            // by 12000000, giving 4.99916..., which rounds half up at two decimals to 5.00.
            val monthPrice = divide(parsePrice(priceAmountMicros), parsePrice((month * 1000000).toString()), 2)
            // Removes the run from the first digit to the last digit and keeps the currency
            // symbols, so "$59.99" becomes "$" and "US$59.99" becomes "US$".
            val currency = price.replace("\\d\\S+\\d".toRegex(), "")
            priceText.text = currency + monthPrice.toString() + "/" + getString(R.string.pre_month)
        }
    }

    fun divide(valA: BigDecimal, valB: BigDecimal, scale: Int): BigDecimal {
        // compareTo treats 0 and 0.00 as equal, which equals() would not, so a zero divisor at any
        // scale is rejected before dividing.
        if (BigDecimal.ZERO.compareTo(valB) == 0) {
            throw ArithmeticException("")
        }
        // HALF_UP at the given scale turns 4.995 into 5.00 and 4.994 into 4.99.
        return valA.divide(valB, scale, RoundingMode.HALF_UP)
    }

    /**
     * Returns zero for null or all-blank input; otherwise the string goes to BigDecimal, which
     * throws NumberFormatException on non-numeric text.
     */
    fun parsePrice(price: String?): BigDecimal {
        var decimal = BigDecimal.ZERO
        if (price != null) {
            // trim leading and trailing whitespace before checking for an empty value
            val len = price.length
            var st = 0
            var off = len - 1
            var startFound = false
            // st moves forward over leading blanks, and once a visible char is found off moves
            // back over trailing ones; "  12 " ends with st 2 and off 3, giving "12", while an
            // all-blank string pushes st past off and leaves an empty slice.
            while (st <= off) {
                val current_char = price[if (!startFound) st else off]
                // Any char with a code up to that of the space counts as blank, so tabs and
                // newlines are trimmed too.
                val is_blank = current_char.code <= ' '.code
                if (!startFound) {
                    if (!is_blank) {
                        startFound = true
                    } else {
                        ++st
                    }
                } else {
                    if (!is_blank) {
                        break
                    }
                    --off
                }
            }
            val targetString = price.subSequence(st, off + 1).toString()
            if ("" != targetString) {
                decimal = BigDecimal(price)
            }
        }
        return decimal
    }
}
