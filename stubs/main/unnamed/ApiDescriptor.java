// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: Api (com.google.android.gms.common.api) with its client types and client builder.
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class ApiDescriptor {
    public interface AnyClient {
    }

    public interface Client extends AnyClient {
    }

    public abstract static class ClientBuilder {
        public void noOp() {
        }

        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object extras,
                                           ApiClient.ConnectionCallbacks connectionCallbacks,
                                           ApiClient.ConnectionFailedListener connectionFailedListener);
    }
}
