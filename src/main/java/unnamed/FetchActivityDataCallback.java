/*
 * Collects activity-sample notifications during a sync. Each packet is a sequence byte plus 4-byte
 * samples that are appended to api.activityItems, and a break in the sequence aborts the wait on
 * charActivityData.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class FetchActivityDataCallback implements NotifyListener {
    final MiBand2Util api;
    final AtomicBoolean hasGap;

    public FetchActivityDataCallback(MiBand2Util api, AtomicBoolean hasGap) {
        this.api = api;
        this.hasGap = hasGap;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        if (value == null) {
            return;
        }

        if ((value.length < 1)) {
            return;
        }

        int currentPacketIndex = value[0] & 0xFF;
        for (int i = 1; i < value.length; i = i + 4) {
            ActivityData activityData = new ActivityData(value[i + 1] & 0xFF, value[i + 2] & 0xFF, value[i] & 0xFF, value[i + 3] & 0xFF);

            // syncCounter counts every decoded sample, including ones not stored when
            // activityItems is null, and is reported in the gap log.
            api.syncCounter++;

            if(api.activityItems != null) {
                api.activityItems.add(activityData);
            }
        }

        // Sequence numbers wrap from 255 to 0. For example, 7 then 8, or 255 then 0, is
        // continuous, while 7 then 9 sets hasGap, clears activityData and wakes the waiting
        // thread.
        if(api.lastPacketIndex + 1 == currentPacketIndex || (api.lastPacketIndex == 255 && currentPacketIndex == 0)) {
            hasGap.set(false);
        } else {
            AppUtils.logError("MiBandApi.FetchActivityDataCallback missing " + api.syncCounter);

            hasGap.set(true);

            api.activityData = null;
            AppUtils.notifyWaiters(api.charActivityData);
        }

        api.lastPacketIndex = currentPacketIndex;
    }
}
