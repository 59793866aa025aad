/*
 * Receives broadcasts, including BOOT_COMPLETED, and delivers the alarm in the static alarmInfo to
 * the band. A boot only refreshes the next alarm. Any other call checks the controller and the
 * alarm, switches off modes 0 and 5, and then either runs the smart check for mode 3 or calls
 * scheduleAlarm. scheduleAlarm queues a notification on a worker thread and, for repeat modes with
 * alarmRepeatEnabled set, hands the alarm to headsetController for follow-up reminders. Every
 * thread started here reads alarmInfo when it runs, not when it starts.
 */
package evmero.mibandmaster.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.AlarmDatabase;
import unnamed.Alarm;
import unnamed.TimerManager;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.StatsInfoFragment;
import unnamed.StatsDatabase;
import unnamed.StepsDB;
import unnamed.ActivityData2;

/**
 * Fires the alarm held in the static alarmInfo, which AlarmUtil sets when it schedules it (and
 * again here when the process lost it). If it is disabled, the receiver only logs.
 */
public class RemindReceiver extends BroadcastReceiver {
    public static Alarm alarmInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.log("RemindReceiver.onReceive");
        // A null intent counts as a non-boot call.
        boolean boot = intent != null && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction());
        if (boot)
            AppUtils.log("RemindReceiver.onReceive ACTION_BOOT_COMPLETED");
        // After a boot or a new process the static is empty: AlarmUtil finds the due alarm again
        // and re-arms the schedule; a boot only re-arms it.
        if ((boot || alarmInfo == null) && MainService.sessionState != null) {
            // On a non-boot call the checks below see whatever alarmInfo is left after this
            // refresh. When sessionState is null the refresh is skipped.
            MainService.sessionState.updateNextAlarm();
            if (boot) return;
        }
        if (MainService.bandController == null) AppUtils.logError("RemindReceiver.onReceive MainService.mMiBandApi == null");
        else if (alarmInfo == null)
            AppUtils.logError("RemindReceiver.onReceive mAlarmInfo == null");
        else if (alarmInfo.enabled == 0) AppUtils.logError("RemindReceiver.onReceive enabled == 0");
        else {
            // Modes 0 and 5 are switched off, stored and the list refreshed before delivery. The
            // switch has no break because this is its last case.
            switch(alarmInfo.repeatMode) {
                case 5:
                case 0:
                    alarmInfo.enabled = 0;
                    AlarmDatabase.updateAlarm(alarmInfo);
                    TimerManager.updateListView();
            }
            if (!MainService.bandController.isAdapterEnabled()) {
                // Waits a full minute on a background thread before turning Bluetooth on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.sleep(60000);
                        MainService.bandController.bluetoothAdapter.enable();
                    }
                }).start();
            }
            // Mode 3 may deliver later from smartAlarmAnalyze's thread. Every other mode delivers
            // now.
            if (alarmInfo.repeatMode == 3) smartAlarmAnalyze();
            else scheduleAlarm();
            // This runs at once, before any smart-check thread has finished.
            MainService.sessionState.updateNextAlarm();
        }
    }

    /**
     * Builds the notification from the alarm's own fields plus app defaults, then adds it to the
     * tracker queue and processes the queue off the main thread. The same thread increments
     * userProfile.alarmCount and persists it. A counter refresh is posted to the main thread only
     * when StatsInfoFragment.appContext is set.
     */
    void scheduleAlarm() {
        NotificationEntry notificationEntry = new NotificationEntry(
                NotificationQueue.typeAlarm, alarmInfo.notificationIcon, alarmInfo.notificationIcon2, alarmInfo.notificationIconSwapDelay, alarmInfo.vibrationTime,
                alarmInfo.vibrationDelay, alarmInfo.vibrationCount, alarmInfo.color, alarmInfo.userText, alarmInfo.textType,
                AppSettingsDefaults.defaultTextPieces, alarmInfo.notificationTemplate, alarmInfo.notificationType, 0, alarmInfo.notificationRepeatCount,
                alarmInfo.notificationRepeatDelay, "", "", AppSettingsDefaults.defaultScreenOn, AppSettingsDefaults.defaultSilentMode,
                AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode, AppSettingsDefaults.defaultTextTranslit, "Alarm");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(notificationEntry != null) {
                    MainService.trackerHolder.addNotification(notificationEntry);
                    MainService.trackerHolder.processQueue();
                    MainService.userProfile.alarmCount++;
                    StatsDatabase.updateSettings();
                    if(StatsInfoFragment.appContext != null) new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() { StatsInfoFragment.updateCounters(); }});
                }
            }
        }).start();
        // Modes 2, 3 and 10 with alarmRepeatEnabled == 1 arm headsetController. For an alarm fired
        // at 07:00:00.000, nextRemindTime becomes 07:00:10.000 and remindCount restarts at 0.
        if ((alarmInfo.repeatMode == 3 || alarmInfo.repeatMode == 2 || alarmInfo.repeatMode == 10) && alarmInfo.alarmRepeatEnabled == 1) {
            MainService.headsetController.nextRemindTime = System.currentTimeMillis() + 10000;
            MainService.headsetController.remindCount = 0;
            MainService.headsetController.remindAlarm = alarmInfo;
            if(alarmInfo.repeatMode == 10) {
                // A mode 10 alarm is deleted from the database after it has been handed to
                // headsetController, which still holds the object.
                AlarmDatabase.removeAlarm(alarmInfo.id);
                TimerManager.updateListView();
            }
        }
    }

    /**
     * Needs a connected, authenticated band. Otherwise it only logs, and this firing delivers
     * nothing.
     */
    void smartAlarmAnalyze() {
        Log.d("MBM","RemindReceiver.SmartAlarmAnalyze");
        if(MainService.bandController == null) AppUtils.logError("RemindReceiver.SmartAlarmAnalyze MainService.mMiBandApi == null");
        else if(!MainService.bandController.isConnected()) AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsConnected()");
        else if(!MainService.bandController.isAuthenticated()) AppUtils.logError("RemindReceiver.SmartAlarmAnalyze !IsAuth()");
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Calendar current = Calendar.getInstance();
                    current.setTimeInMillis(System.currentTimeMillis());
                    // alarmTime is today at the alarm's hour and minute, with seconds and
                    // milliseconds set to zero.
                    Calendar alarmTime = Calendar.getInstance();
                    alarmTime.setTimeInMillis(current.getTimeInMillis());
                    alarmTime.set(Calendar.HOUR_OF_DAY, alarmInfo.hour);
                    alarmTime.set(Calendar.MINUTE, alarmInfo.minute);
                    alarmTime.set(Calendar.SECOND, 0);
                    alarmTime.set(Calendar.MILLISECOND, 0);
                    // For an alarm at 07:30 checked at 07:12, alarmTime is not before now, so the
                    // band is synced and the last row is checked. Checked at 07:30:05, alarmTime
                    // is before now, so the alarm is delivered at once.
                    if (!alarmTime.before(current)) {
                        // Fires the alarm early only when the latest activity data shows light sleep
                        Runnable onLastRow = new Runnable() {
                            @Override
                            public void run() {
                                ActivityData2 lastRow = StepsDB.getLastValue();
                                if (lastRow != null && lastRow.category != 10 && lastRow.intensity > 10) {
                                    AppUtils.log("RemindReceiver.SmartAlarmAnalyze lastRow.category != 10 && lastRow.intensity > 10");
                                    RemindReceiver.this.scheduleAlarm();
                                    // smartMinNextTime stores nextAlarmTime converted from
                                    // milliseconds to seconds and cast to int.
                                    alarmInfo.smartMinNextTime = (int) (MainService.sessionState.nextAlarmTime(alarmInfo)/1000);
                                    AlarmDatabase.updateAlarm(alarmInfo);
                                    MainService.sessionState.updateNextAlarm();
                                } else
                                    AppUtils.log("RemindReceiver.SmartAlarmAnalyze deep sleep, ignore");
                            }
                        };
                        // onLastRow is passed to the controller's Sync call. It reads StepsDB's
                        // last value from inside that callback.
                        MainService.bandController.Sync(false, onLastRow);
                    } else {
                        AppUtils.logError("RemindReceiver.SmartAlarmAnalyze alarmTime.before(currentTime)");
                        RemindReceiver.this.scheduleAlarm();
                        MainService.sessionState.updateNextAlarm();
                    }
                }
            }).start();
        }
    }
}
