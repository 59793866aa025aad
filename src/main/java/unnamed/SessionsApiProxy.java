/*
 * Binder proxy for the sessions interface that holds only its interface descriptor and has no
 * calls.
 */
package unnamed;

import android.os.IBinder;

public final class SessionsApiProxy extends ServiceProxy implements SessionsApi {

    SessionsApiProxy(IBinder service) {
        super(service, "com.google.android.gms.fitness.internal.IGoogleFitSessionsApi");
    }
}
