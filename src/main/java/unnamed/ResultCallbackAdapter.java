/*
 * Binder callback stub that sets each Status it receives as the result of the ResultHolder given
 * at construction.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class ResultCallbackAdapter extends StatusCallbackStub {
    private final ResultDelivery.ResultHolder<Status> resultHolder;

    public ResultCallbackAdapter(ResultDelivery.ResultHolder<Status> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public void noOp() {

    }

    @Override
    public final void onResult(Status status) {
        this.resultHolder.setResult(status);
    }
}
