/*
 * Alarm receiver for interval heart-rate measurement. Each firing checks that settings and the
 * heart-rate helper exist, that the band has a heart-rate sensor and is authenticated, and that
 * interval measuring is switched on. It then reschedules itself and, if the current time of day
 * falls in the configured window, starts a manual measurement. A band without a sensor cancels the
 * alarm; the other failed checks just return without rescheduling.
 */
package evmero.mibandmaster.miband_api.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;

import unnamed.AppUtils;

public class HeartrateIntervalMeasure extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MBM", "MiBandApi.HeartrateIntervalMeasure onReceive");


        if (MainService.settings == null) {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mSettingsInfo == null");
            return;
        }


        if (MainService.bandController == null || MainService.bandController.heartrateUtil == null) {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure mMiBandApi == null || mHeartrateUtil == null");
            return;
        }

        if (!MainService.bandController.hasHeartrateSensor()) {
            AppUtils.cancelAlarm(MainService.context, HeartrateIntervalMeasure.class);
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !IsSupportHR()");
            return;
        }

        if (!MainService.bandController.isAuthenticated()) {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !IsAuth()");
            return;
        }

        if (!MainService.bandController.heartrateUtil.intervalMeasuring) {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !mIntervalMeasureInProcess");
            return;
        }

        // Schedule the next measurement, the interval is given in minutes
        AppUtils.scheduleAlarm(MainService.context, HeartrateIntervalMeasure.class, System.currentTimeMillis() + (int) (MainService.settings.hrIntervalMeasure * 60 * 1000));


        int startH = MainService.settings.hrMeasureStartTimeHour;
        int startM = MainService.settings.hrMeasureStartTimeMinute;
        int endH = MainService.settings.hrMeasureEndTimeHour;
        int endM = MainService.settings.hrMeasureEndTimeMinute;

        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMin = c.get(Calendar.MINUTE);


        // Only hour and minute are compared, so the same window applies every day.
        if (!AppUtils.isTimeInRange(currentHour, currentMin, startH, startM, endH, endM)) {
            Log.e("MBM", "MiBandApi.HeartrateIntervalMeasure !Util.InTimeRange");
            return;
        }


        MainService.bandController.heartrateUtil.startManualMeasureMessage();
    }
}
