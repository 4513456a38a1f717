package com.android.billingclient.api;

/*
 * Stand-in for the Play billing client library (1.x API), which no registry here serves. It is a
 * plain store that connects, describes the products asked for and answers every purchase unpaid.
 */
public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
