/*
 * Turns battery notifications into app state. It parses the bytes, copies the level and charging
 * flag into the band controller, and refreshes the battery widget, the home view and, depending on
 * settings, the status notification. It then passes both values to EventProcessor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.widgets.BatteryWidget;

public class BatteryCallback2 implements NotifyListener {
    final MiBand2Util api;

    public BatteryCallback2(MiBand2Util api) {
        this.api = api;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        BatteryInfo batteryInfo = api.parseBatteryInfo(value);
        // Data that cannot be parsed leaves all state untouched.
        if (batteryInfo == null) {
            return;
        }

        Log.d("MBM", "MiBandApi.BatteryCallback.run " + batteryInfo);

        MainService.bandController.batteryLevel = batteryInfo.getLevel();
        MainService.bandController.batteryCharging = batteryInfo.isCharging();

        BatteryWidget.sendUpdateBroadcast(MainService.context);

        // The home view refresh is posted to the main looper, so it runs on the UI thread
        // whichever thread delivered the notification.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void onIdle() {
            }

            @Override
            public void run() {
                HomeFragment.updateViews();
            }
        });

        // The status notification is refreshed here only when notificationDataType is 0.
        if (MainService.settings.notificationDataType == 0) {
            MainService.bandController.UpdateStatusNotification();
        }

        EventProcessor.handleCallState(batteryInfo.getLevel(), batteryInfo.isCharging());
    }
}
