/*
 * Client-side binder proxy for the history interface. insertData writes the request into a parcel
 * from obtainParcel and sends it as transaction code 2 under the descriptor given to ServiceProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class HistoryApiProxy extends ServiceProxy implements HistoryApi {

    HistoryApiProxy(IBinder service) {
        super(service, "com.google.android.gms.fitness.internal.IGoogleFitHistoryApi");
    }

    @Override
    public void noOp() {

    }

    @Override
    public final void insertData(InsertDataRequest insertDataRequest) {
        Parcel obtain = obtainParcel();
        ParcelUtils.writeParcelable(obtain, insertDataRequest);
        transact(2, obtain);
    }
}
