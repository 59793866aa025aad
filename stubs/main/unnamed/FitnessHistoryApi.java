// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: HistoryApi (com.google.android.gms.fitness).
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public interface FitnessHistoryApi {
    default void noOp() {
    }

    PendingCall<Status> insertData(ApiClient client, DataSet dataSet);
}
