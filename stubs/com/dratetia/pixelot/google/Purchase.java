// Stand-in for the in-app billing helper's purchase record (the store's billing service and its
// helper are not served by any registry). Tests build one with the SKU it is for.
package com.dratetia.pixelot.google;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
