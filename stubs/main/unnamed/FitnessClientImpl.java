// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the History API client of Play Services fitness.
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

public final class FitnessClientImpl extends FitnessClient<HistoryApi> {
    public FitnessClientImpl(Context context, Looper looper, ClientSettings clientSettings,
                             ApiClient.ConnectionCallbacks connectionCallbacks,
                             ApiClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 57, connectionCallbacks, connectionFailedListener, clientSettings);
    }

    @Override
    public HistoryApi createServiceInterface(IBinder binder) {
        return new HistoryApiProxy(binder);
    }

    @Override
    public String getStartServiceAction() {
        return "com.google.android.gms.fitness.HistoryApi";
    }

    @Override
    public String getServiceDescriptor() {
        return "com.google.android.gms.fitness.internal.IGoogleFitHistoryApi";
    }
}
