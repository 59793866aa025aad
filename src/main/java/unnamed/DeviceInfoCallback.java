/*
 * Stores each control-point reply in api.lastResponse and wakes threads waiting on
 * api.charControlPoint.
 */
package unnamed;

public class DeviceInfoCallback implements NotifyListener {
    MiBand2Util api;

    public DeviceInfoCallback(MiBand2Util api) {
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        api.lastResponse = value;
        AppUtils.notifyWaiters(api.charControlPoint);
    }
}
