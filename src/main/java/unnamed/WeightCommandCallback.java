/*
 * Stores each command reply in WeightUtil.responseData, then wakes threads waiting on the history
 * characteristic so the blocked sendCommand can read it.
 */
package unnamed;

public class WeightCommandCallback implements NotifyListener {
    final WeightUtil weightUtil;

    public WeightCommandCallback(WeightUtil weightUtil) {
        this.weightUtil = weightUtil;
    }

    @Override
    public void onNotify(byte[] data) {
        this.weightUtil.responseData = data;
        AppUtils.notifyWaiters(this.weightUtil.historyCharacteristic);
    }

    @Override
    public void noOp() {
    }
}
