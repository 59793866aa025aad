// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: BaseImplementation (com.google.android.gms.common.api.internal) and its ResultHolder.
package unnamed;

public final class ResultDelivery {
    public interface ResultHolder<R> {
        void setResult(R result);
    }
}
