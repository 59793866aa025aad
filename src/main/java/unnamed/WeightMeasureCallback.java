/*
 * Decodes each non-null notification as live readings, without forcing the finished flag, and
 * saves the resulting records to WeightDataStore.
 */
package unnamed;

public class WeightMeasureCallback implements NotifyListener {
    final WeightUtil weightUtil;

    public WeightMeasureCallback(WeightUtil weightUtil) {
        this.weightUtil = weightUtil;
    }

    @Override
    public void onNotify(byte[] data) {
        if (data != null) {
            WeightDataStore.save(weightUtil.parseWeightDataArray(data, false));
        }
    }

    @Override
    public void noOp() {
    }
}
