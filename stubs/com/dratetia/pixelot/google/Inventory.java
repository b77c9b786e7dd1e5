// Stand-in for the in-app billing helper's inventory (the store's billing service and its helper
// are not served by any registry): the SKU details and purchases found by a query, by SKU.
package com.dratetia.pixelot.google;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    Inventory() {
    }

    /** Null if the SKU's details were not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    /** Null if the SKU is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
