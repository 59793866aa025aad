// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: DataInsertRequest (com.google.android.gms.fitness.request); parcels the callback and flag only.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fitness.data.DataSet;

public final class InsertDataRequest implements Parcelable {
    private final DataSet dataSet;
    private final StatusCallback callback;
    private final boolean skipPendingData;

    public InsertDataRequest(DataSet dataSet, StatusCallback callback, boolean skipPendingData) {
        this.dataSet = dataSet;
        this.callback = callback;
        this.skipPendingData = skipPendingData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(callback == null ? null : callback.asBinder());
        out.writeInt(skipPendingData ? 1 : 0);
    }
}
