/*
 * Binder proxy for the recording interface that holds only its interface descriptor and has no
 * calls.
 */
package unnamed;

import android.os.IBinder;

public final class RecordingApiProxy extends ServiceProxy implements RecordingApi {
    RecordingApiProxy(IBinder service) {
        super(service, "com.google.android.gms.fitness.internal.IGoogleFitRecordingApi");
    }
}
