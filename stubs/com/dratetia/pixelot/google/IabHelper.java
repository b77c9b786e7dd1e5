// Stand-in for the in-app billing helper (the store's billing service and its helper are not
// served by any registry). It talks to no service and answers as for an unpaid user: setup
// succeeds, the inventory holds no purchase, and a purchase flow fails with "billing
// unavailable". Only a test's call to setTestAnswers changes that, until resetTestAnswers.
// Callbacks run synchronously on the calling thread.
package com.dratetia.pixelot.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static volatile boolean sSetupSucceeds = true;
    private static volatile boolean sInventorySucceeds = true;
    private static volatile Purchase sOwnedPurchase;
    private static volatile Purchase sPurchaseFlowResult;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private boolean mDisposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: sets what every helper answers from now on.
     *
     * @param setupSucceeds      false makes startSetup report billing unavailable
     * @param inventorySucceeds  false makes queryInventoryAsync report an error
     * @param ownedPurchase      if not null, the inventory holds it (under its SKU)
     * @param purchaseFlowResult if not null, launchPurchaseFlow succeeds with it; else it fails
     */
    public static void setTestAnswers(boolean setupSucceeds, boolean inventorySucceeds,
            Purchase ownedPurchase, Purchase purchaseFlowResult) {
        sSetupSucceeds = setupSucceeds;
        sInventorySucceeds = inventorySucceeds;
        sOwnedPurchase = ownedPurchase;
        sPurchaseFlowResult = purchaseFlowResult;
    }

    /** For tests only: back to the unpaid defaults. */
    public static void resetTestAnswers() {
        setTestAnswers(true, true, null, null);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        IabResult result = sSetupSucceeds
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device.");
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        if (!sInventorySucceeds) {
            listener.onQueryInventoryFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory."),
                    null);
            return;
        }
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(new SkuDetails(sku, 0L, "USD"));
            }
        }
        Purchase owned = sOwnedPurchase;
        if (owned != null) {
            inventory.addPurchase(owned);
        }
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        Purchase purchase = sPurchaseFlowResult;
        IabResult result = purchase != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable.");
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /** Every purchase flow answers at once, so no later result needs the listener. */
    public void setPurchaseListener(OnIabPurchaseFinishedListener listener) {
    }

    /** No purchase flow is ever left pending, so no result is this helper's to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed");
        }
    }
}
