// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the Recording API client of Play Services fitness.
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

public final class RecordingClientImpl extends FitnessClient<RecordingApi> {
    public RecordingClientImpl(Context context, Looper looper, ClientSettings clientSettings,
                               ApiClient.ConnectionCallbacks connectionCallbacks,
                               ApiClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 56, connectionCallbacks, connectionFailedListener, clientSettings);
    }

    @Override
    public RecordingApi createServiceInterface(IBinder binder) {
        return new RecordingApiProxy(binder);
    }

    @Override
    public String getStartServiceAction() {
        return "com.google.android.gms.fitness.RecordingApi";
    }

    @Override
    public String getServiceDescriptor() {
        return "com.google.android.gms.fitness.internal.IGoogleFitRecordingApi";
    }
}
