/*
 * Base for remote fitness service clients. Subclasses turn a binder into the service interface and
 * supply the start action and descriptor. This class fixes the minimum APK version, always
 * requires an account, normalizes requested scopes and decides whether sign-in is required.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public abstract class FitnessClient<T extends IInterface> extends RemoteServiceClient<T> {

    protected FitnessClient(Context context, Looper looper, int clientVersion, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener, ClientSettings clientSettings) {
        // The parent constructor takes the client settings before the two callbacks, so the
        // arguments are passed in a different order from this constructor's.
        super(context, looper, clientVersion, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public void noOp() {

    }

    @Override
    public abstract T createServiceInterface(IBinder binder);

    @Override
    public abstract String getStartServiceAction();

    @Override
    protected Set<Scope> validateScopes(Set<Scope> scopes) {
        // Scopes go through ScopeUtils.normalize rather than being returned as given.
        return ScopeUtils.normalize(scopes);
    }

    @Override
    public abstract String getServiceDescriptor();

    @Override
    public int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }

    @Override
    public boolean requiresSignIn() {
        // Sign-in is skipped only when DeviceInfo reports the context's device as a wearable.
        return !DeviceInfo.isWearable(getContext());
    }
}
