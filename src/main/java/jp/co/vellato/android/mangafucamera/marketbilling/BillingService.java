/*
 * Sends requests to the store's billing service over a bound connection. Each public entry builds
 * a BillingRequest and calls runRequest. The request is sent at once when mService is set, or else
 * queued in mPendingRequests until onServiceConnected drains the queue. Each answer becomes a
 * ResponseCode; purchases and restores also update PurchaseDatabase, after which ResponseHandler
 * passes the result to the registered observer. setContext must be called before any request,
 * since binding and the database both use mContext.
 */
package jp.co.vellato.android.mangafucamera.marketbilling;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Talks to the store's billing service. A request is sent at once while the store is bound;
 * otherwise it binds and the request waits for the connection. Each answer goes to the observer
 * registered with ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
    /**
     * The context used to bind and to open the database; it is null until setContext is called.
     */
    private Context mContext;
    /**
     * Set while the store is bound; cleared on disconnect, on unbind, and when a call throws
     * RemoteException.
     */
    private IMarketBillingService mService;
    /**
     * Requests made before the binding was ready; they are sent in order once it connects.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; it only acts as a client of the store's.
        return null;
    }

    /**
     * A request to the store. runRequest returns false when the store can't be bound.
     */
    abstract class BillingRequest {
        boolean runRequest() {
            if (mService != null) {
                send();
                return true;
            }
            // bindService returning true only means the binding has started, so the request waits
            // in the queue; false means the request is never sent and the caller gets false.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        private void send() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, getMethod());
            fill(request);
            Bundle response;
            try {
                response = mService.sendBillingRequest(request);
            } catch (RemoteException e) {
                // A failed call drops the binding, so the next request binds again; the caller
                // still gets an answer, as RESULT_ERROR.
                mService = null;
                response = new Bundle();
                response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
                        Consts.ResponseCode.RESULT_ERROR.ordinal());
            }
            // A missing code reads as -1, which valueOf turns into RESULT_ERROR.
            onResponse(Consts.ResponseCode.valueOf(
                    response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, -1)), response);
        }

        abstract String getMethod();

        /**
         * Requests with no arguments beyond the method leave this empty.
         */
        void fill(Bundle request) {
        }

        abstract void onResponse(Consts.ResponseCode responseCode, Bundle response);
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        String getMethod() {
            return Consts.METHOD_CHECK_BILLING_SUPPORTED;
        }

        @Override
        void onResponse(Consts.ResponseCode responseCode, Bundle response) {
            ResponseHandler.checkBillingSupportedResponse(
                    responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        String getMethod() {
            return Consts.METHOD_REQUEST_PURCHASE;
        }

        @Override
        void fill(Bundle request) {
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        /**
         * RESULT_OK means the item was paid for: it is recorded, then its new state reported.
         */
        @Override
        void onResponse(Consts.ResponseCode responseCode, Bundle response) {
            // The observer hears the response code first, then, on success, the purchase state
            // change.
            ResponseHandler.responseCodeReceived(this, responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // A new database is opened per answer and closed right after, so no connection is
                // kept between purchases.
                PurchaseDatabase db = new PurchaseDatabase(mContext);
                db.insertPurchasedItem(mProductId);
                db.close();
                // The quantity is always 1, and the time is the local clock when the answer
                // arrived.
                ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, mProductId, 1,
                        System.currentTimeMillis(), mDeveloperPayload);
            }
        }
    }

    public class RestoreTransactions extends BillingRequest {
        @Override
        String getMethod() {
            return Consts.METHOD_RESTORE_TRANSACTIONS;
        }

        /**
         * The table is rewritten to the items that the store holds as bought. No purchase state
         * change is reported, as each of those asks for a restore again.
         */
        @Override
        void onResponse(Consts.ResponseCode responseCode, Bundle response) {
            ArrayList<String> items = response
                    .getStringArrayList(Consts.BILLING_RESPONSE_PURCHASED_ITEMS);
            // An error, or an answer without the list, leaves the table as it was.
            if (responseCode == Consts.ResponseCode.RESULT_OK && items != null) {
                PurchaseDatabase db = new PurchaseDatabase(mContext);
                db.replacePurchasedItems(items);
                db.close();
            }
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    private boolean bindToMarketBillingService() {
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
        intent.setPackage(Consts.MARKET_PACKAGE);
        try {
            // A SecurityException is treated as the store being unavailable.
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean checkBillingSupported() {
        // Returns false only when the store can't be bound; the answer itself comes later through
        // ResponseHandler.
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // A send that throws RemoteException clears mService, which stops the loop; the remaining
        // requests stay queued for the next connection.
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.removeFirst().send();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Queued requests are kept, and they are sent if the service connects again.
        mService = null;
    }

    /**
     * Lets the binding go; one that was never made is ignored.
     */
    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection isn't bound.
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        mService = null;
    }
}
