/*
 * Handles connection-parameter notifications. An 8-byte payload is logged as four little-endian
 * 16-bit values; then either a pending parameter write is woken, or, when low latency is always
 * wanted, a latency change is requested.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

public class LeParamsCallback implements NotifyListener {
    final MiBand2Util api;

    public LeParamsCallback(MiBand2Util api) {
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        // connInterval stays -1 for any other payload length, which keeps the latency branch below
        // from running.
        int connInterval = -1;

        if (value.length == 8) {
            // Little-endian: bytes 0x30 0x00 give 48.
            connInterval = value[0] & 0xFF | (value[1] & 0xFF) << 8;
            int slaveLatency = value[2] & 0xFF | (value[3] & 0xFF) << 8;
            int c = value[4] & 0xFF | (value[5] & 0xFF) << 8;
            int d = value[6] & 0xFF | (value[7] & 0xFF) << 8;

            Log.d("MBM", "MiBandApi.LeParamsCallback.run value: a=" + connInterval + ", b=" + slaveLatency + ", c=" + c + ", d=" + d);
        }


        // While waitingForWrite is set, the notification only wakes the thread waiting on
        // charLeParams; notify wakes a single waiter.
        if (this.api.waitingForWrite) {
            synchronized (api.charLeParams) {
                api.charLeParams.notify();
            }
        } else {
            // A new latency is requested only when connected, connInterval is above 100, the
            // headset config exists, the function button is enabled and lowLatencyAlways is 1.
            if ((MainService.bandController.isConnected()) && (connInterval > 100) && (MainService.headsetController != null) && (MainService.headsetController.config != null)) {
                if ((MainService.settings.funcButtonEnabled == 1) && (MainService.headsetController.config.lowLatencyAlways == 1)) {
                    api.runSetLatency(0x27);
                }
            }
        }
    }
}
