/*
 * Binder proxy for the sensors interface that holds only its interface descriptor and has no
 * calls.
 */
package unnamed;

import android.os.IBinder;

public final class SensorsApiProxy extends ServiceProxy implements SensorsApi {

    SensorsApiProxy(IBinder service) {
        super(service, "com.google.android.gms.fitness.internal.IGoogleFitSensorsApi");
    }
}
