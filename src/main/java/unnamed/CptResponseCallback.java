/*
 * Receives control-point replies during a firmware upload and stores them in the runnable's
 * response field. It then wakes writeCommand, which waits on controlCharacteristic for up to 5
 * seconds.
 */
package unnamed;

import android.util.Log;

public class CptResponseCallback implements NotifyListener {
    final UpgradeMiBand2FirmwareRunnable runnable;

    public CptResponseCallback(UpgradeMiBand2FirmwareRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        this.runnable.response = value;

        Log.d("MBM", "cpt response: " + AppUtils.bytesToHex(this.runnable.response));

        AppUtils.notifyWaiters(this.runnable.controlCharacteristic);
    }
}
