/*
 * Receiving side of the status callback. Incoming transactions with code 1 are read as a Status
 * and passed to the subclass's onResult. asInterface turns any binder into a StatusCallback.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class StatusCallbackStub extends ServiceStub implements StatusCallback {

    public StatusCallbackStub() {
        super("com.google.android.gms.fitness.internal.IStatusCallback");
    }

    public static StatusCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from the same process yields its local StatusCallback directly. Any other
        // binder is wrapped in a StatusCallbackProxy that sends calls over the binder.
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.fitness.internal.IStatusCallback");
        if (queryLocalInterface instanceof StatusCallback) {
            return (StatusCallback) queryLocalInterface;
        }
        return new StatusCallbackProxy(binder);
    }

    @Override
    public void noOp() {

    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        switch(code) {
            case 1: {
                onResult(ParcelUtils.readParcelable(in, Status.CREATOR));
                break;
            }
            default: {
                // An unknown code returns false, meaning the transaction was not handled. Code 1
                // falls through to return true.
                return false;
            }
        }
        return true;
    }
}
