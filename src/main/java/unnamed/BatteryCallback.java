/*
 * Parses a battery notification into a BatteryInfo through MiBand1Util, copies the level and
 * charging state to MainService's band controller, then refreshes the status notification.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

/**
 * Mi Band 1 battery notifications (and the direct read after auth): stores the level and refreshes
 * the status text, like BatteryCallback2 does for Mi Band 2/3.
 */
public class BatteryCallback implements NotifyListener
{
    final MiBand1Util api;

    public BatteryCallback(MiBand1Util api)
    {
        this.api = api;
    }

    @Override
    public void onNotify(byte[] value)
    {
        // Null payloads and payloads shorter than ten bytes are dropped before parsing.
        if (value == null || value.length < 10)
            return;

        BatteryInfo batteryInfo = api.parseActivity(value);
        Log.d("MBM", "MiBandApi.BatteryCallback1.run " + batteryInfo);
        MainService.bandController.batteryLevel = batteryInfo.getLevel();
        MainService.bandController.batteryCharging = batteryInfo.isCharging();
        MainService.bandController.UpdateStatusNotification();
    }
}
