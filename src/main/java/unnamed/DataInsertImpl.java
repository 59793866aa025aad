/*
 * Checks a data set before any call is made, then passes an insert task for it to the client and
 * returns the pending Status result that execute gives back.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class DataInsertImpl implements FitnessHistoryApi {
    @Override
    public void noOp() {

    }

    @Override
    public final PendingCall<Status> insertData(ApiClient client, final DataSet dataSet) {
        // The checks require a data set, at least one data point and a package name on its data
        // source, in that order, before the task is built.
        Preconditions.checkNotNull(dataSet, "Must set the data set");
        Preconditions.checkArgument(!dataSet.getDataPoints().isEmpty(), "Cannot use an empty data set");
        Preconditions.checkNotNull(dataSet.getDataSource().getAppPackageName(), "Must set the app package name for the data source");
        return client.execute(new DataInsertOperation(this, client, dataSet, false));
    }

}
