/*
 * Stand-in for the store's billing service (Google Play), which is not rebuilt. The start and the
 * tests bind it for the store's billing intent. It says that billing is supported, answers every
 * purchase as not paid (the user cancelled) unless a test's own call has marked the item bought,
 * and on a restore returns the items it holds as bought.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private final ArrayList<String> mBought = new ArrayList<String>();

    /**
     * For tests only: the store takes the item as paid from now on.
     */
    public void markBought(String itemId) {
        mBought.add(itemId);
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        int code = RESULT_OK;
        // Answers at once in the returned bundle; Google Play's billing service instead gave a
        // request id and reported results later by broadcast.
        if ("REQUEST_PURCHASE".equals(method) && !mBought.contains(request.getString("ITEM_ID"))) {
            code = RESULT_USER_CANCELED;
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            response.putStringArrayList("PURCHASED_ITEMS", new ArrayList<String>(mBought));
        }
        response.putInt("RESPONSE_CODE", code);
        return response;
    }
}
