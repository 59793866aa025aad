// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: BaseGmsClient (com.google.android.gms.common.internal): holds the bound service interface.
package unnamed;

import android.os.IInterface;

public abstract class ServiceClient<T extends IInterface> {
    protected T service;

    public T getService() {
        return service;
    }
}
