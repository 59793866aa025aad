/*
 * Forwards every notification payload to the SensorUtil it was built with, which decodes the
 * samples and updates the charts.
 */
package unnamed;

public class SensorDataCallback implements NotifyListener {
    final SensorUtil sensorUtil;

    public SensorDataCallback(SensorUtil sensorUtil) {
        this.sensorUtil = sensorUtil;
    }

    @Override
    public void onNotify(byte[] data) {
        this.sensorUtil.parseSensorData(data);
    }

    @Override
    public void noOp() {
    }
}
