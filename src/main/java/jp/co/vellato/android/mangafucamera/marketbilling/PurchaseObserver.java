/*
 * Base class for a screen that listens to billing answers. Subclasses implement the four on
 * methods. ResponseHandler calls the matching post method, which wraps the call in a Runnable
 * posted to the Handler given at construction. The callbacks therefore run on that Handler's
 * thread in the order they were posted, never on the thread that received the answer.
 */
package jp.co.vellato.android.mangafucamera.marketbilling;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the billing service. ResponseHandler calls the post methods from any
 * thread; each callback then runs on the observer's Handler.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    /**
     * @param activity the screen that the purchase is made from
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        // This Handler decides which thread every callback runs on; UI work needs one bound to the
        // main looper.
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    /**
     * request carries the product id and payload that were sent with the purchase.
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void postBillingSupported(final boolean supported) {
        // The arguments are final so the Runnable can capture them; their values are fixed when
        // the post is made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
