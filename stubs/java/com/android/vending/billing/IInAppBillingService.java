/*
 * Stand-in for the store's in-app billing service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService of Google Play, billing API version 3) that
 * com.ixdalio.android.billing.IabHelper binds to. It is shaped as the AIDL compiler shapes an
 * interface (the interface and its Stub), with only the calls IabHelper makes. No store is
 * installed here: nothing answers the bind intent, so billing is unavailable and the app counts
 * as unpaid. A service only answers when code (a test) registers a Stub for the bind intent; a
 * binder from another process is not served (there is no Proxy).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process, or null. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** RESPONSE_CODE value: 0 when the item type is supported for this package. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Bundle with RESPONSE_CODE and DETAILS_LIST (JSON strings with productId and price) for ITEM_ID_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** Bundle with RESPONSE_CODE and BUY_INTENT (a PendingIntent for the store's purchase screen). */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** Bundle with RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned items. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** RESPONSE_CODE of consuming the purchase with this token. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
