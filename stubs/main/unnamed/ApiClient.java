// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: GoogleApiClient (com.google.android.gms.common.api).
package unnamed;

public abstract class ApiClient {
    public interface ConnectionCallbacks {
    }

    public interface ConnectionFailedListener {
    }

    public abstract <T extends ExecutableTask> T execute(T task);
}
