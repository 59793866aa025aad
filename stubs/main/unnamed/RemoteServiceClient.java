// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: GmsClient (com.google.android.gms.common.internal).
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public abstract class RemoteServiceClient<T extends IInterface> extends ServiceClient<T> implements ApiDescriptor.Client {
    private final Context context;

    protected RemoteServiceClient(Context context, Looper looper, int clientVersion, ClientSettings clientSettings,
                                  ApiClient.ConnectionCallbacks connectionCallbacks,
                                  ApiClient.ConnectionFailedListener connectionFailedListener) {
        // Only the context is kept; GmsClient uses the looper, settings and callbacks to connect.
        this.context = context;
    }

    public void noOp() {
    }

    public abstract T createServiceInterface(IBinder binder);

    public abstract String getStartServiceAction();

    public abstract String getServiceDescriptor();

    protected Set<Scope> validateScopes(Set<Scope> scopes) {
        return scopes;
    }

    public int getMinApkVersion() {
        return 0;
    }

    public boolean requiresAccount() {
        return false;
    }

    public boolean requiresSignIn() {
        return false;
    }

    public Context getContext() {
        return context;
    }
}
