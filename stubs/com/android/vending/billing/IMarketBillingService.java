/*
 * Stand-in: the binder interface of the store's billing service (Google Play), which is not
 * served by any registry. It carries one call, a request Bundle in and an answer Bundle out, and
 * only reaches a service in the same process (see MarketBillingService).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder, or null when there is none in this process.
         */
        public static IMarketBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here; an AIDL-generated Stub wraps such a
            // binder in a proxy instead.
            return binder == null ? null
                    : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
