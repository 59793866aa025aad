/*
 * Binder interface for the sensors service that declares no calls of its own.
 */
package unnamed;

import android.os.IInterface;

public interface SensorsApi extends IInterface {
}
