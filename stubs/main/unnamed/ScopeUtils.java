// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the scope helper of the fitness clients (set of scopes as given, unmodifiable).
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ScopeUtils {
    public static Set<Scope> normalize(Set<Scope> scopes) {
        return Collections.unmodifiableSet(new HashSet<>(scopes));
    }
}
