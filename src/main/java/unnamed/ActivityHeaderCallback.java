/*
 * Handles the activity-header notification. It marks the shared busy flag, stores the raw bytes in
 * api.activityData and wakes any thread waiting on api.charActivityData.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityHeaderCallback implements NotifyListener {
    final MiBand2Util api;
    final AtomicBoolean busy;

    public ActivityHeaderCallback(MiBand2Util api, AtomicBoolean busy) {
        this.api = api;
        this.busy = busy;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        busy.set(true);
        api.activityData = value;
        AppUtils.notifyWaiters(api.charActivityData);
    }
}
