/*
 * Collects history records during WeightUtil.fetchWeightData. A payload of more than one byte is
 * parsed as finished records and appended to the shared list, and it clears the shared flag, which
 * keeps the fetch waiting. A null or one-byte payload sets the flag and wakes the waiter, which
 * ends the transfer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class WeightHistoryCallback implements NotifyListener {
    final WeightUtil weightUtil;
    AtomicBoolean failedFlag;
    ArrayList<WeightData> weights;

    public WeightHistoryCallback(WeightUtil weightUtil, AtomicBoolean failedFlag, ArrayList<WeightData> weights) {
        this.weightUtil = weightUtil;
        this.failedFlag = failedFlag;
        this.weights = weights;
    }

    @Override
    public void onNotify(byte[] data) {
        if (data == null || data.length <= 1) {
            this.failedFlag.set(true);
            AppUtils.notifyWaiters(this.weightUtil.historyCharacteristic);
            return;
        }

        this.failedFlag.set(false);
        this.weights.addAll(this.weightUtil.parseWeightDataArray(data, true));
    }

    @Override
    public void noOp() {
    }
}
