/*
 * Sending side of the status callback. onResult writes the Status into a parcel and sends it
 * through transactOneway with code 1, the code that StatusCallbackStub dispatches to onResult.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class StatusCallbackProxy extends ServiceProxy implements StatusCallback {

    StatusCallbackProxy(IBinder service) {
        super(service, "com.google.android.gms.fitness.internal.IStatusCallback");
    }

    @Override
    public void noOp() {

    }

    @Override
    public final void onResult(Status status) throws RemoteException {
        Parcel obtain = obtainParcel();
        ParcelUtils.writeParcelable(obtain, status);
        transactOneway(1, obtain);
    }

}
