/*
 * Binds the store's billing service once per application and runs setup, inventory queries and
 * purchases through it. startSetup binds the service and queues listeners while a bind is under
 * way; finishSetup checks subscription support, sets setupDone and hands one result to every
 * queued listener. Only after that do queryInventoryAsync and launchPurchaseFlow call the service;
 * the purchase flow keeps its request code, item type and listener until handleActivityResult uses
 * them once. Each service call is made directly on the calling thread, and only the inventory
 * listener is posted to the main thread.
 */
package com.sec.free.vpn.billing.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): setup binds it, then the inventory
 * is queried and purchases are started through it. The purchase screen's result must be handed to
 * handleActivityResult by the activity that started it.
 */
public class IabHelper {
    /**
     * Passed as the API version on every service call, setup check included.
     */
    private static final int API_VERSION = 3;
    /**
     * The bind intent is narrowed to the store package with setPackage, so only that package's
     * service can answer it.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * queryInventoryAsync walks both types in this order, in-app items first.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Keys of the Bundles the service returns and of the purchase screen's result Intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Called within startSetup when setup is already done or the bind fails at once; otherwise
     * later from onServiceConnected.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    /**
     * info is null on every failure except one where the purchase screen sent parseable purchase
     * data.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static IabHelper instance;

    private final Context context;
    /**
     * Used only to hand inventory results to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Setup listeners waiting for the bind under way. */
    private final List<OnIabSetupFinishedListener> setupListeners = new ArrayList<>();
    /**
     * Non-null from the start of a bind until a failed setup undoes it; startSetup reads it to
     * tell that a bind is already under way.
     */
    private ServiceConnection connection;
    private IInAppBillingService service;
    /**
     * True only after isBillingSupported returned 0 for subscriptions; after onServiceDisconnected
     * the connection stays set, so a later startSetup queues its listener and waits for
     * onServiceConnected to run finishSetup again.
     */
    private boolean setupDone;

    /**
     * Only one purchase is tracked: a second launchPurchaseFlow overwrites the first's request
     * code, type and listener.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    private IabHelper(Context context) {
        this.context = context;
    }

    /**
     * One helper per application; a new application object (as each Robolectric test makes) gets a
     * new helper.
     */
    public static synchronized IabHelper getInstance(Context context) {
        // Keyed on the application context, compared by identity, so activities of the same
        // application share one helper.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new IabHelper(app);
        }
        return instance;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Binds the billing service and checks that subscriptions are supported. Called again while a
     * bind is under way, the listener waits for that bind's outcome; once set up, it succeeds at
     * once. After a failure the next call binds again.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answered at once with code 0 and no service call.
        if (setupDone) {
            listener.onIabSetupFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            return;
        }
        // The listener is queued before the connection check so that it also hears the outcome of
        // a bind already under way.
        setupListeners.add(listener);
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                finishSetup();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing setupDone makes the query and purchase methods answer
                // IABHELPER_NOT_SET_UP until the service connects again.
                service = null;
                setupDone = false;
            }
        };
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        boolean bound;
        try {
            // bindService returns false when no service matches the intent; a SecurityException
            // counts the same.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // With service still null, finishSetup reports code 3 and clears connection, so the
            // next startSetup binds again.
            finishSetup();
        }
    }

    private void finishSetup() {
        BillingResult result;
        if (service == null) {
            result = new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            try {
                int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS);
                // Any answer but 0 fails the whole setup: a store answering 3 for subscriptions
                // gives result 3, "Subscriptions are not supported.", and setupDone stays false.
                result = new BillingResult(response, response == BillingHelper.BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Subscriptions are not supported.");
            } catch (RemoteException e) {
                result = new BillingResult(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
            }
        }
        setupDone = result.isSuccess();
        // A failed setup is unbound and forgotten so a later startSetup starts over; the bind that
        // never happened throws IllegalArgumentException, which is ignored.
        if (!setupDone && connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // was not bound
            }
            connection = null;
            service = null;
        }
        // The queue is copied and cleared before the calls, so a listener that calls startSetup
        // again is queued for a new bind and not for this finished one.
        List<OnIabSetupFinishedListener> waiting = new ArrayList<>(setupListeners);
        setupListeners.clear();
        for (OnIabSetupFinishedListener l : waiting) {
            l.onIabSetupFinished(result);
        }
    }

    /**
     * Reads the owned purchases and, if asked, the details of the given product ids, for both item
     * types. The listener is called later on the main thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        BillingResult result;
        Inventory inventory = null;
        // Not set up: the listener still gets called, through the handler, with code -1008 and a
        // null inventory.
        if (!setupDone) {
            result = new BillingResult(BillingHelper.IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        } else {
            try {
                inventory = new Inventory();
                for (String type : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                    // The first failing query stops the loop, and the listener gets that query's
                    // result with a null inventory, not a partial one.
                    queryPurchases(inventory, type);
                    if (querySkuDetails) {
                        querySkuDetails(inventory, type, skus);
                    }
                }
                result = new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (BillingResultException e) {
                result = e.getResult();
                inventory = null;
            }
        }
        final BillingResult finalResult = result;
        final Inventory finalInventory = inventory;
        // The result is always posted, never delivered within this call, even though the work
        // above is already done.
        mainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
    }

    private void queryPurchases(Inventory inventory, String type) throws BillingResultException {
        try {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), type);
            int response = responseCode(owned);
            if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK) {
                throw new BillingResultException(response, "Error querying owned items.");
            }
            ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // Purchase data and signatures are paired by index, so two data strings with one
            // signature fail as IABHELPER_BAD_RESPONSE.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                throw new BillingResultException(BillingHelper.IABHELPER_BAD_RESPONSE, "Owned items answer lacks its lists.");
            }
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(type, data.get(i), signatures.get(i)));
            }
        } catch (RemoteException e) {
            throw new BillingResultException(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying owned items.", e);
        } catch (JSONException e) {
            throw new BillingResultException(BillingHelper.IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.", e);
        }
    }

    private void querySkuDetails(Inventory inventory, String type, List<String> skus) throws BillingResultException {
        // No ids means no service call and no details for this type.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        try {
            Bundle query = new Bundle();
            // Copied because the Bundle takes an ArrayList, whatever List the caller passed.
            query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(skus));
            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), type, query);
            int response = responseCode(answer);
            if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK) {
                throw new BillingResultException(response, "Error querying product details.");
            }
            ArrayList<String> details = answer.getStringArrayList(DETAILS_LIST);
            if (details == null) {
                throw new BillingResultException(BillingHelper.IABHELPER_BAD_RESPONSE, "Product details answer lacks DETAILS_LIST.");
            }
            for (String json : details) {
                inventory.addSkuDetails(new SkuDetails(type, json));
            }
        } catch (RemoteException e) {
            throw new BillingResultException(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying product details.", e);
        } catch (JSONException e) {
            throw new BillingResultException(BillingHelper.IABHELPER_BAD_RESPONSE, "Failed to parse product details.", e);
        }
    }

    /**
     * Starts the store's purchase screen for the product with startActivityForResult; its result
     * comes back through handleActivityResult with the same request code. A failure to start is
     * reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone) {
            listener.onIabPurchaseFinished(new BillingResult(BillingHelper.IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = responseCode(answer);
            Intent buyIntent = answer.getParcelable(BUY_INTENT);
            // A code of 0 without a buy intent still fails, reported as IABHELPER_BAD_RESPONSE
            // (-1002).
            if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                listener.onIabPurchaseFinished(new BillingResult(response != BillingHelper.BILLING_RESPONSE_RESULT_OK
                        ? response : BillingHelper.IABHELPER_BAD_RESPONSE, "Unable to buy item " + sku + "."), null);
                return;
            }
            // Stored before the screen starts so handleActivityResult can match the result to this
            // flow.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            act.startActivityForResult(buyIntent, requestCode);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new BillingResult(BillingHelper.IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        } catch (ActivityNotFoundException e) {
            // startActivityForResult threw after the fields were set; clearing the listener makes
            // a stray result with this code return false.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(BillingHelper.IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase screen."), null);
        }
    }

    /**
     * Finishes the purchase flow started with this request code: returns false for any other
     * result. Success needs RESULT_OK, response 0 and a purchase whose state is paid; otherwise the
     * listener gets a failure, with the purchase when the store sent one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one arriving with no flow pending, is left for the
        // caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before anything is reported, so each flow's listener is called once and a second
        // result with the same code returns false.
        purchaseListener = null;
        Purchase purchase = null;
        String purchaseData = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
        // Purchase data is parsed before the result code is looked at, so unparseable data reports
        // IABHELPER_BAD_RESPONSE even for a cancelled screen.
        if (purchaseData != null) {
            try {
                purchase = new Purchase(purchaseItemType, purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new BillingResult(BillingHelper.IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
        }
        // No intent, or an intent without RESPONSE_CODE, counts as error 6.
        int response = data == null ? BillingHelper.BILLING_RESPONSE_RESULT_ERROR
                : data.getIntExtra(RESPONSE_CODE, BillingHelper.BILLING_RESPONSE_RESULT_ERROR);
        BillingResult result;
        // The checks run in this order: RESULT_OK with code 0 and a purchaseState of 1 ends at
        // "Purchase not paid." with -1006 and the purchase handed over.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(BillingHelper.IABHELPER_USER_CANCELLED, "Purchase cancelled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(BillingHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + resultCode + ".");
        } else if (response != BillingHelper.BILLING_RESPONSE_RESULT_OK) {
            result = new BillingResult(response, "Problem purchasing item.");
        } else if (purchase == null) {
            result = new BillingResult(BillingHelper.IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
        } else if (purchase.getPurchaseState() != Purchase.PURCHASE_STATE_PURCHASED) {
            result = new BillingResult(BillingHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Purchase not paid.");
        } else {
            result = new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
        }
        // The parsed purchase goes to the listener on failures too, whenever the screen sent one.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** A missing code counts as an error. */
    private static int responseCode(Bundle answer) {
        // A null Bundle or one without RESPONSE_CODE gives 6, so callers treat both as a service
        // error.
        return answer == null ? BillingHelper.BILLING_RESPONSE_RESULT_ERROR
                : answer.getInt(RESPONSE_CODE, BillingHelper.BILLING_RESPONSE_RESULT_ERROR);
    }
}
