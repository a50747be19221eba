/*
 * Holds at most one PurchaseObserver in a static field and forwards each billing answer to it. All
 * methods are synchronized on the class, so registering and forwarding don't interleave.
 * Forwarding only posts to the observer's Handler, so the lock is held briefly.
 */
package jp.co.vellato.android.mangafucamera.marketbilling;

/**
 * Hands each answer of the billing service to the registered observer; with none registered, the
 * answer is dropped.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        // A new registration replaces any earlier observer.
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Only the current observer can clear itself, so a screen that unregisters late doesn't
        // remove one that registered after it.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, quantity,
                    purchaseTime, developerPayload);
        }
    }

    /**
     * The two responseCodeReceived overloads are chosen at compile time by the request's type.
     */
    static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    static synchronized void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }
}
