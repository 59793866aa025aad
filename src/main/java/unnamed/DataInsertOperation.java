/*
 * Builds an insert task that, when the client runs it, sends the stored data set to the history
 * service as an InsertDataRequest.
 */
package unnamed;

import com.google.android.gms.fitness.data.DataSet;

final class DataInsertOperation extends ExecutableTask {
    private final DataSet dataSet;
    private final boolean allowDuplicates;

    DataInsertOperation(DataInsertImpl dataInsertImpl, ApiClient client, DataSet dataSet, boolean allowDuplicates) {
        super(client);
        this.dataSet = dataSet;
        this.allowDuplicates = false;
    }

    @Override
    public void noOp() {

    }

    @Override
    protected final void doExecute(ApiDescriptor.AnyClient client) {
        final ServiceClient serviceClient = (ServiceClient) client;
        // This task is the result holder, so the Status that reaches the callback becomes this
        // task's result.
        final ResultCallbackAdapter resultCallback = new ResultCallbackAdapter(this);
        ((HistoryApi) serviceClient.getService()).insertData(new InsertDataRequest(this.dataSet, (StatusCallback) resultCallback, this.allowDuplicates));
    }
}
