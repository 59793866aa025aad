/*
 * Declares the three billing calls and carries them over Binder. Binding registers an object under
 * the interface descriptor. fromBinder returns that object when the binder lives in this process
 * and otherwise wraps the binder in a Proxy. Each Proxy method goes through call, which writes the
 * descriptor, API version, package name and extra arguments in order. call then runs the
 * transaction, rethrows any remote exception and reads back an optional Bundle.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The in-app billing (version 3) service interface of the store app, which ProBilling binds to
 * (action com.android.vending.billing.InAppBillingService.BIND). Binding is its binder side:
 * fromBinder gives the local object in the same process, else a proxy that sends the calls.
 */
public interface BillingServiceApi extends IInterface {

    Bundle querySkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle queryPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Binding extends Binder implements BillingServiceApi {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION and must match the service's own
         * numbering, or a call reaches the wrong method.
         */
        static final int GET_SKU_DETAILS = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Binding() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BillingServiceApi fromBinder(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BillingServiceApi) return (BillingServiceApi) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Proxy implements BillingServiceApi {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private Bundle call(int code, int apiVersion, String packageName, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(Binding.DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                for (Object arg : args) {
                    // A Bundle is written after a 1 that marks it as present. Any other argument
                    // is cast and written as a string, so only String and Bundle arguments fit.
                    if (arg instanceof Bundle) {
                        data.writeInt(1);
                        ((Bundle) arg).writeToParcel(data, 0);
                    } else {
                        data.writeString((String) arg);
                    }
                }
                remote.transact(code, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, before any result is
                // read.
                reply.readException();
                // A non-zero int means a Bundle follows; zero means the service returned null.
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                // Both parcels come from a pool and are given back even when the transaction
                // throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public Bundle querySkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            // A null SKU bundle is replaced by an empty one, so a marker and a Bundle are always
            // sent.
            return call(Binding.GET_SKU_DETAILS, apiVersion, packageName, type, skusBundle != null ? skusBundle : new Bundle());
        }

        @Override
        public Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            return call(Binding.GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle queryPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            return call(Binding.GET_PURCHASES, apiVersion, packageName, type, continuationToken);
        }
    }
}
