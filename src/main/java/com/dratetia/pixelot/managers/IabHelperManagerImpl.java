/*
 * Links in-app billing to the app's version state. onCreate starts IabHelper setup. On failure it
 * reports an analytics error, disposes the helper and clears the wait status. On success, if the
 * version is not already FREE or PAID, it shows a wait status and queries inventory for the
 * premium SKU. The inventory listener settles the version and posts VersionChangeEvent.
 * beginPurchaseFlow resets the version to UNKNOWN and launches the purchase. Its outcome reaches
 * the purchase listener through onActivityResult, which records revenue and sets the version.
 */
package com.dratetia.pixelot.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.events.VersionChangeEvent;
import com.dratetia.pixelot.events.WaitStatusChangeEvent;
import com.dratetia.pixelot.google.IabHelper;
import com.dratetia.pixelot.google.IabResult;
import com.dratetia.pixelot.google.Inventory;
import com.dratetia.pixelot.google.Purchase;
import com.dratetia.pixelot.google.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IabHelperManagerImpl implements IabHelperManager {
    private static final String TAG = "IabHelperManager";
    private static final String IAB_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs it.
     * This object must therefore be created on the main thread for these posts to run there.
     */
    private final Handler mMainThreadHandler = new Handler();

    @Inject
    VersionManager mVersionManager;

    @Inject
    Bus mBus;

    @Inject
    Tracker mTracker;

    private final BlurApplication mApplication;
    private IabHelper mIabHelper;
    /**
     * Set only by the inventory listener. If inventory was never queried successfully, it stays
     * null and purchase revenue tracking is skipped.
     */
    protected SkuDetails mSkuDetails;

    public IabHelperManagerImpl(BlurApplication application) {
        mApplication = application;
        // Injection runs before IabHelper is created because the setup and purchase callbacks rely
        // on mTracker, mBus and mVersionManager.
        mApplication.inject(this);

        mIabHelper = new IabHelper(mApplication, IAB_KEY);
    }

    @Override
    public void onCreate() {
        if (mIabHelper != null) {
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // mIabHelper can already be null here if onDestroy ran before setup finished,
                    // so that case is handled like a failed setup.
                    if (result == null || !result.isSuccess() || mIabHelper == null) {
                        // Tracking Google Analytics event
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("error")
                                .setAction("iabHelper")
                                .setLabel("setup")
                                .build());

                        // result may be null on this path, in which case the log shows "null".
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        if (mIabHelper != null) {
                            mIabHelper.dispose();
                        }
                        // With the helper cleared, onActivityResult returns false and
                        // beginPurchaseFlow launches nothing until a new instance is built.
                        mIabHelper = null;

                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mBus.post(new WaitStatusChangeEvent(false));
                            }
                        });
                    } else {
                        // Inventory is queried only while the version is unknown (or its cache
                        // not read yet). A known FREE or PAID version is kept.
                        VersionManager.Version version = mVersionManager.getVersion();
                        if (version != VersionManager.Version.FREE && version != VersionManager.Version.PAID) {
                            mMainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBus.post(new WaitStatusChangeEvent(true));
                                }
                            });
                            List<String> moreSkus = new ArrayList<>();
                            moreSkus.add(BlurApplication.SKU_PREMIUM);
                            // The listener is a field initialised when the object is constructed,
                            // so it exists by the time setup completes. moreSkus names the premium
                            // SKU so the inventory can carry its details and any purchase of it.
                            mIabHelper.queryInventoryAsync(true, moreSkus,
                                    mGotInventoryListener);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        // Clearing the field also makes a setup callback that finishes later take the failure
        // branch.
        mIabHelper = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when billing was never set up or has been torn down, so the caller handles
        // the result itself.
        if (mIabHelper == null) {
            return false;
        } else {
            // Try to reset the purchase listener
            mIabHelper.setPurchaseListener(mPurchaseFinishedListener);

            // pass on the activity result
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void beginPurchaseFlow(Activity activity, String gaLabel) {
        // Resetting to UNKNOWN means the next successful setup in onCreate queries inventory
        // again, even if this purchase flow never completes.
        mVersionManager.setVersion(VersionManager.Version.UNKNOWN);
        // Tracking Google Analytics event
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("upgrade")
                .setAction("goToIab")
                .setLabel(gaLabel)
                .build());

        if (mIabHelper != null) {
            try {
                // If launching throws IllegalStateException, nothing else happens and the version
                // stays UNKNOWN until an inventory query settles it.
                mIabHelper.launchPurchaseFlow(activity, BlurApplication.SKU_PREMIUM, 12345,
                        mPurchaseFinishedListener, "");
            } catch (IllegalStateException e) {
                // Ignored; the purchase flow is simply not launched.
            }
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                    // On failure the version stays UNKNOWN, as set in beginPurchaseFlow, and only
                    // the wait status is cleared.
                    if (result.isFailure()) {
                        Log.d(TAG, "Error purchasing: " + result);
                        mBus.post(new WaitStatusChangeEvent(false));
                        return;
                    }

                    Log.d(TAG, "Purchase successful.");

                    // A successful purchase of any other SKU sets the version to FREE.
                    if (purchase.getSku().equals(BlurApplication.SKU_PREMIUM)) {
                        // Tracking Google Analytics purchase
                        if (mSkuDetails != null) {
                            Product adProduct = new Product()
                                    .setId("12345")
                                    .setName(BlurApplication.SKU_PREMIUM);

                            // The transaction id comes from System.nanoTime. The price in micros
                            // is divided by one million for revenue, so 1990000 micros is reported
                            // as 1.99.
                            String transactionId = String.valueOf(System.nanoTime());
                            ProductAction productAction = new ProductAction(
                                    ProductAction.ACTION_PURCHASE)
                                    .setTransactionRevenue(mSkuDetails.getPriceAmountMicros() /
                                            1000000.0)
                                    .setTransactionId(transactionId);

                            // "&cu" is the Analytics currency parameter and carries the SKU's
                            // currency code alongside the revenue.
                            mTracker.send(new HitBuilders.ScreenViewBuilder()
                                    .addProduct(adProduct)
                                    .setProductAction(productAction)
                                    .set("&cu", mSkuDetails.getPriceCurrencyCode())
                                    .build());
                        }

                        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                        mVersionManager.setVersion(VersionManager.Version.PAID);
                    } else {
                        mVersionManager.setVersion(VersionManager.Version.FREE);
                    }

                    // The version is set before these events are posted, so VersionChangeEvent
                    // subscribers read the new value.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBus.post(new VersionChangeEvent());
                            mBus.post(new WaitStatusChangeEvent(false));
                        }
                    });

                }
            };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    // A failed query leaves the version as it was, which is not FREE or PAID,
                    // since onCreate only queries in that case.
                    if (result.isFailure()) {
                        // Tracking Google Analytics event
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("error")
                                .setAction("iabHelper")
                                .setLabel("inventory")
                                .build());

                        // leave status set to UNKNOWN
                        mBus.post(new WaitStatusChangeEvent(false));
                        return;
                    }

                    // Do we have Premium upgrade?
                    mSkuDetails = inventory.getSkuDetails(BlurApplication.SKU_PREMIUM);
                    Purchase premiumPurchase = inventory.getPurchase(BlurApplication.SKU_PREMIUM);
                    // Three outcomes: no premium purchase gives FREE; a purchase with SKU details
                    // gives PAID; a purchase without details falls to UNKNOWN.
                    VersionManager.Version version = VersionManager.Version.FREE;
                    if (premiumPurchase != null) {
                        version = VersionManager.Version.PAID;
                        if (mSkuDetails == null) {
                            // Premium upgrade owned, but no sku details: remain in UNKNOWN state.
                            version = VersionManager.Version.UNKNOWN;
                        }
                    }

                    mVersionManager.setVersion(version);

                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mBus.post(new VersionChangeEvent());
                            mBus.post(new WaitStatusChangeEvent(false));
                        }
                    });
                }
            };

    /**
     * Gives access to the premium SKU details stored by the last successful inventory query.
     * Returns null before that query.
     */
    protected SkuDetails getSkuDetails() {
        return mSkuDetails;
    }
}
