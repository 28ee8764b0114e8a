/*
 * Binds to the store's billing service and runs purchases, consumes and inventory queries against
 * it. startSetup sets mService from the connection callback, and every later call dereferences
 * mService, so those calls need a completed setup. launchPurchaseFlow calls the service on the
 * caller's thread and leaves its request code, listener and SKU in fields for handleActivityResult
 * to match. consumeAsync and queryInventoryAsync run on one lazily started worker thread and post
 * their results through mMainHandler. Every Purchase built from the store's data first passes
 * verify against the configured key, and dispose unbinds the service and stops the worker.
 */
package com.quadavel.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.quadavel.android.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing through the store app's billing service: setup, the purchase flow, consuming and
 * the inventory query. Purchases count only when their signature verifies with the game's public
 * key. The async calls do their work on a worker thread and report on the main thread.
 */
public class IabHelper {
    /**
     * The store's response codes are non-negative and index RESPONSE_DESCRIPTIONS; the helper's
     * own codes run down from -1001, so the two ranges never overlap.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    static final String STORE_PACKAGE = "com.quadavel.android";
    static final String BIND_ACTION = "com.quadavel.android.billing.BIND";
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Indexed directly by store code, so code 7 gives "Item Already Owned". HELPER_DESCRIPTIONS is
     * indexed by -1000 minus the code, and its empty slot 0 is never read.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User Canceled", "Unknown",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};
    private static final String[] HELPER_DESCRIPTIONS = {"", "Remote exception", "Bad response received",
            "Purchase signature verification failed", "Send intent failed"};

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    Context mContext;
    String mSignatureBase64;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Created by the first runAsync call; dispose quits it and clears the field.
     */
    HandlerThread mWorker;
    /**
     * Carries listener callbacks from the worker thread back to the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * These three fields hold the one running purchase flow; a second launchPurchaseFlow
     * overwrites them.
     */
    int mRequestCode;
    String mPurchasingSku;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the game's public key (X.509, Base64) that the store signs purchases for
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding and unbinding both go through this application context, so they use the same
        // context whichever context the caller passed.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    /**
     * Binds to the store's billing service and checks that it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The setup result is reported from onServiceConnected, so startSetup returns before the
        // listener hears anything unless binding fails outright.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Every service call in this class passes API version 3 and item type "inapp".
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only code 0 counts as success; for example, a store answer of 3 reaches the
                // listener as code 3 with "Error checking for billing support.".
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing support."));
            }
        };
        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        // A false return means no service took the bind. The connection is dropped so dispose
        // won't unbind it, and the listener is answered synchronously with code 3.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        if (mWorker != null) mWorker.quit();
        mServiceConn = null;
        mService = null;
        mWorker = null;
        mPurchaseListener = null;
    }

    /**
     * Opens the store's buy screen for the SKU; its result comes back through the activity's
     * onActivityResult, which must hand it to handleActivityResult. An item that is already owned
     * is reported at once, with the owned purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is handed to the store unchanged; this helper never reads it back.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // For an owned item, the owned purchases are queried synchronously here, and
            // queryPurchases' return code is ignored. If the owned purchase is found and verified,
            // the listener gets code 7 with it. Otherwise, for example when the store's query
            // fails or a signature fails, the inventory lacks the SKU and the listener gets -1003
            // with null.
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                Inventory inv = new Inventory();
                queryPurchases(inv);
                Purchase owned = inv.getPurchase(sku);
                listener.onIabPurchaseFinished(new IabResult(owned != null ? response : IABHELPER_VERIFICATION_FAILED,
                        "Item already owned: " + sku), owned);
                return;
            }
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The flow's state is saved before the buy screen opens, so that handleActivityResult
            // can recognise the result when it comes back.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingSku = sku;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse the owned purchases."), null);
        }
    }

    /**
     * Takes the buy screen's result.
     * @return false when the result is not for the purchase flow that is running
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is cleared before it is called. A second delivery of the same result
        // therefore returns false, and the callback may start a new flow.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // A result without a RESPONSE_CODE extra counts as code 0. A missing Intent becomes -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // If the user backs out, resultCode is RESULT_CANCELED with response 0, which is reported
        // as 1 (User Canceled). A store error such as 3 is passed on unchanged.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase did not complete, response " + response);
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase did not complete."), null);
        } else if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for sku " + mPurchasingSku), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * The purchase's token identifies what to consume. The result goes to the main thread, and the
     * listener gets back the same Purchase object it passed in.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        runAsync(new Runnable() {
            public void run() {
                int response;
                try {
                    response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * Queries the owned purchases, with the details of their items.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        runAsync(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                int response;
                try {
                    response = queryPurchases(inv);
                    // Item details are asked for only when the purchases query succeeded. A
                    // failure in either query becomes the single result code.
                    if (response == BILLING_RESPONSE_RESULT_OK) response = querySkuDetails(inv);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                // The listener gets the filled inventory only on success; on any failure it gets
                // null.
                final Inventory inventory = result.isSuccess() ? inv : null;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        });
    }

    /**
     * Description of a store response code or of one of this helper's own (-1001 and below).
     */
    public static String getResponseDesc(int code) {
        // For example, 7 gives "7:Item Already Owned" and -1003 gives helper index 3,
        // "-1003:Purchase signature verification failed". Both -1000 (index 0) and 9 fall through
        // to "Unknown".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) return code + ":" + RESPONSE_DESCRIPTIONS[code];
        int helperIndex = -1000 - code;
        if (helperIndex > 0 && helperIndex < HELPER_DESCRIPTIONS.length) return code + ":" + HELPER_DESCRIPTIONS[helperIndex];
        return code + ":Unknown";
    }

    /**
     * The two lists are read as parallel, so signature i belongs to purchase i. The first entry
     * that fails verification stops the loop with -1003, leaving the purchases before it in inv.
     */
    int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < purchases.size(); i++) {
            if (!verify(purchases.get(i), signatures.get(i))) return IABHELPER_VERIFICATION_FAILED;
            inv.addPurchase(new Purchase(purchases.get(i)));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(Inventory inv) throws RemoteException, JSONException {
        // With no owned purchases, no service call is made and the result is OK. Details are asked
        // only for the owned SKUs.
        if (inv.mPurchaseMap.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(inv.mPurchaseMap.keySet()));
        Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True when the signature is the store's SHA1withRSA signature of the data under the game's key.
     */
    boolean verify(String signedData, String signature) {
        try {
            // The key is decoded on every call. Any exception, such as bad Base64, a bad key or a
            // malformed signature, makes the result false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as the store sent
            // it, so the string must not be re-serialised before this check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * A single worker thread runs async jobs one at a time, in the order they were posted. After
     * dispose, the next call starts a new thread.
     */
    void runAsync(Runnable work) {
        if (mWorker == null) {
            mWorker = new HandlerThread("IabHelper");
            mWorker.start();
        }
        new Handler(mWorker.getLooper()).post(work);
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
