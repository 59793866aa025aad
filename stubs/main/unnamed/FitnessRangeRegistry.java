// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: the data point range table of Play Services fitness (holds no ranges).
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FitnessRangeRegistry {
    public static final Collection<String> optionalFields = Collections.emptySet();
    private static final FitnessRangeRegistry INSTANCE = new FitnessRangeRegistry();

    private final Map<String, ValueRange> ranges = new HashMap<>();
    private final Map<String, ValueRange> rateRanges = new HashMap<>();

    public static FitnessRangeRegistry getInstance() {
        return INSTANCE;
    }

    public ValueRange getRange(String fieldName) {
        return ranges.get(fieldName);
    }

    public ValueRange getRateRange(String dataTypeName, String fieldName) {
        return rateRanges.get(dataTypeName + "/" + fieldName);
    }
}
