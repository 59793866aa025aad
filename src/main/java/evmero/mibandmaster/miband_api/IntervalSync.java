/*
 * Alarm receiver that drives periodic background sync with the band: each firing reschedules
 * itself intervalSync minutes ahead and starts a background sync. An interval of 0 cancels the
 * alarm, while missing settings, a missing controller or an unauthenticated band make it return
 * without rescheduling, which ends the alarm chain.
 */
package evmero.mibandmaster.miband_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;

import unnamed.AppUtils;

public class IntervalSync extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MBM", "MiBandApi.IntervalSync onReceive");

        if (MainService.settings == null) {
            Log.e("MBM", "MiBandApi.IntervalSync mSettingsInfo == null");
            return;
        }


        if (MainService.settings.intervalSync == 0) {
            Log.e("MBM", "MiBandApi.IntervalSync interval_sync == 0");
            AppUtils.cancelAlarm(MainService.context, IntervalSync.class);
            return;
        }


        if (MainService.bandController == null) {
            Log.e("MBM", "MiBandApi.IntervalSync mMiBandApi == null");
            return;
        }

        if (!MainService.bandController.isAuthenticated()) {
            Log.e("MBM", "MiBandApi.IntervalSync !IsAuth()");
            return;
        }

        // Schedule the next sync, the interval is given in minutes
        AppUtils.scheduleAlarm(MainService.context, IntervalSync.class, System.currentTimeMillis() + (MainService.settings.intervalSync) * 60 * 1000);


        MainService.bandController.syncInBackground();
    }
}
