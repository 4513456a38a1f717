package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for the Play billing client library (1.x API), which no registry here serves. It is a
 * plain store that connects, describes the products asked for and answers every purchase unpaid.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
