// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: PendingResult (com.google.android.gms.common.api).
package unnamed;

public abstract class PendingCall<R> {
}
