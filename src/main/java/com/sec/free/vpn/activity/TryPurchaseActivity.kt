/*
 * Shows the trial offer screen and returns to home from Skip or back. Continue either shows the
 * rate-us dialog for users who are already VIP, or launches the subscription flow for
 * free_vpn_try_free_3_days with this activity as the purchase listener. onActivityResult passes
 * results to BillingManager. On a successful purchase, onIabPurchaseFinished hands it to
 * VipStatus.updateVipFromPurchase and stores the order id. The screen view, each Continue click
 * and each purchase outcome are logged under one event name to both Answers and Firebase
 * Analytics, carrying every entry of Analytics.userProperties.
 */
package com.sec.free.vpn.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import app.billing.purchase.BillingManager

import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.MyApplication
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.HomeActivity.HomeActivity
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.billing.util.BillingResult
import com.sec.free.vpn.billing.util.IabHelper
import com.sec.free.vpn.billing.util.Purchase
import com.sec.free.vpn.dialog.RateUsDialog2
import com.sec.free.vpn.user.VipStatus
import com.sec.free.vpn.util2.AppLog

class TryPurchaseActivity : BaseActivity(), IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Tags home with this class name as "source" and finishes, so back from home does not return
     * to the offer.
     */
    private fun finishToHome() {
        val intent: Intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("source", TryPurchaseActivity::class.java.simpleName)
        startActivity(intent)

        finish()
        AppLog.error("PurchaseActivity", "finish")
    }

    /**
     * A new BillingManager is made on each tap; the flow uses type "subs" and request code 1001.
     */
    private fun purchaseFromContinue() {
        if (VipStatus.isVip) {
            RateUsDialog2.showRateUsDialog(this, RateUsDialog2.getTryValue())
        } else {
            val billingManager = BillingManager()

            billingManager.launchSubscriptionFlow(this, "free_vpn_try_free_3_days", "subs", 1001, this)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to BillingManager.handleActivityResult after the framework call,
        // whatever its request code.
        BillingManager.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back acts like Skip and goes home, since the splash that opened this screen has already
        // finished itself.
        finishToHome()
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_try_purchase)


        findViewById<AppCompatTextView>(R.id.skip_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishToHome()
            }
        })

        findViewById<AppCompatButton>(R.id.continue_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The purchase starts before any logging, so a logging failure cannot stop it.
                purchaseFromContinue()
                val event = CustomEvent("try_free_click")
                val bundle = Bundle()
                for (key in Analytics.userProperties.keys) {
                    val value = Analytics.userProperties.get(key)
                    event.putCustomAttribute(key, value)
                    bundle.putString(key, value)
                }
                Analytics.answers.logCustom(event)
                try {
                    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
                    firebaseAnalytics.logEvent("try_free_click", bundle)
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
        })

        AppLog.error("PurchaseActivity", "onCreate");

        // A view event named after the screen is logged each time it is created.
        val event = CustomEvent("TryPurchaseActivity")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties.get(key)
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(event)
        try {
            // getInstance with a null MyApplication.application would throw from !!, which the
            // catch turns into a printed stack trace.
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
            firebaseAnalytics.logEvent("TryPurchaseActivity", bundle)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        AppLog.error("PurchaseActivity", "destory");
    }

    /**
     * The map ends with exactly one "result" entry. VIP status is checked first, so an already-VIP
     * user counts as success whatever the billing result; otherwise a null result or purchase, or
     * result.isFailure, counts as fail.
     */
    override fun onIabPurchaseFinished(result: BillingResult?, inventory: Purchase?) {

        AppLog.error("PurchaseActivity", "onIabPurchaseFinished");
        val map = HashMap<String, String>()
        if (VipStatus.isVip) {
            RateUsDialog2.showRateUsDialog(this, RateUsDialog2.getTryValue())
            map.put("result", "success")
        } else {
            if (result != null && inventory != null) {
                if (result.isFailure) {
                    AppLog.error("PurchaseActivity", "onIabPurchaseFinished : failure");
                    Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    map.put("result", "fail")
                } else {
                    AppLog.error("PurchaseActivity", "onIabPurchaseFinished : success");
                    // On success the order id is saved to RemoteConfigPrefs.payOrderId after VIP
                    // status is updated and before the rate-us dialog opens.
                    val orderId = inventory.orderId

                    VipStatus.updateVipFromPurchase(inventory)

                    val remoteConfigPrefs = RemoteConfigPrefs.getInstance(applicationContext)
                    remoteConfigPrefs.payOrderId = orderId

                    RateUsDialog2.showRateUsDialog(this, RateUsDialog2.getTryValue())

                    map.put("result", "success")

                }
            } else {
                map.put("result", "fail")
            }
        }

        val event = CustomEvent("try_purchase_finish")
        val bundle = Bundle()
        for (key in Analytics.userProperties.keys) {
            val value = Analytics.userProperties.get(key)
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }

        // The outcome is added after the user properties, so in the Bundle a user property also
        // named result is replaced by it.
        for (key in map.keys) {
            val value = map.get(key) as String
            event.putCustomAttribute(key, value)
            bundle.putString(key, value)
        }
        Analytics.answers.logCustom(event)
        try {
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.application!!)
            firebaseAnalytics.logEvent("try_purchase_finish", bundle)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

}
