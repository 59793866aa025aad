// Stand-in (plain, no behaviour of its own beyond what is written) for a Play Services internal type that the
// first-commit Play Services fragments of package unnamed name: ApiMethodImpl (com.google.android.gms.common.api.internal): a call run on a client, completed by setResult.
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class ExecutableTask extends PendingCall<Status> implements ResultDelivery.ResultHolder<Status> {
    private Status result;

    protected ExecutableTask(ApiClient client) {
    }

    public void noOp() {
    }

    protected abstract void doExecute(ApiDescriptor.AnyClient client);

    @Override
    public void setResult(Status result) {
        // Only stored; the real ApiMethodImpl also delivers it to callbacks.
        this.result = result;
    }
}
