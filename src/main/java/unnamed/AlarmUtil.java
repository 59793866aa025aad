/*
 * Works out when each stored entry should next fire and schedules the earliest one on the phone;
 * the entries are one-shot or weekly alarms, interval reminders, countdown timers and alarms with
 * an earlier window. It also writes band-side alarms to the connected Mi Band. updateNextAlarm
 * reads every alarm from AlarmDatabase and routes each one by repeatMode to one of the next…Time
 * methods, which all build on daysToNextRepeat. It then hands the winner to RemindReceiver through
 * that class's static alarmInfo field. syncAllAlarms, writeAlarm and syncAlarmById push slot
 * settings through the band controller's Mi Band 1 or Mi Band 2/3 helper. writeAlarmAsync does the
 * same work off the UI thread and afterwards refreshes the list on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.RemindReceiver;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmUtil
{
    /**
     * Constructing an instance reschedules at once, so MainService.context, MainService.settings
     * and AlarmDatabase must already be usable.
     */
    public AlarmUtil()
    {
        updateNextAlarm();
    }
    
    // Counts the days from the given Calendar day of week until the first day set in the repeat mask (7 if none is set)
    int daysToNextRepeat(int currentDayOfWeek, byte repeatMask)
    {
        int daysToNextRepeat = 0;
        
        // Maps Calendar's day numbers (SUNDAY = 1 … SATURDAY = 7) onto mask bits, with Monday at
        // bit 0 and Sunday at bit 6: Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 =
        // 6.
        int startDayIndex = (currentDayOfWeek + 5) % 7;
        
        for (int i = 0; i < 7; i++)
        {
            int dayIndex = (startDayIndex + i) % 7;
            
            // Only bits 0–6 are tested, so the byte's sign bit plays no part. Example: on
            // Wednesday (index 2) with only bit 4 (Friday) set, indices 2 and 3 fail and 4
            // matches, so the result is 2.
            if ((1 << dayIndex & repeatMask) > 0)
            {
                break;
            }
            
            daysToNextRepeat += 1;
        }
        
        return daysToNextRepeat;
    }
    
    /**
     * Takes today at the alarm's hour and minute with seconds cleared, moves it to tomorrow if
     * that moment has passed, then moves it forward to the first day allowed by repeatDays.
     * Example: on Monday at 08:00, an alarm for 07:30 with only Thursday set becomes Tuesday
     * 07:30; Tuesday is index 1 and Thursday index 3, so two days are added, giving Thursday
     * 07:30.
     */
    public long nextAlarmTime(Alarm alarm)
    {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(c1.getTimeInMillis());
        c2.set(Calendar.HOUR_OF_DAY, alarm.hour);
        c2.set(Calendar.MINUTE, alarm.minute);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        
        // Because c2 has its seconds zeroed, an alarm for the current minute counts as passed once
        // any part of that minute has elapsed, and it moves to tomorrow.
        if (c2.before(c1))
        {
            c2.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        int daysToNext = daysToNextRepeat(c2.get(Calendar.DAY_OF_WEEK), (byte)alarm.repeatDays);
        
        c2.add(Calendar.DAY_OF_YEAR, daysToNext);
        
        return c2.getTimeInMillis();
    }
    
    /**
     * Finds the next instant in a sequence that begins at repeatStartTime on each allowed day and
     * repeats every repeatInterval until it leaves the range that ends at repeatEndTime. It starts
     * from today's start time shifted to the first allowed day and steps until it reaches a
     * future, in-range instant. It then re-checks the weekday, because stepping can cross into a
     * day the mask excludes.
     */
    long nextRemindTime(Alarm alarm)
    {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(System.currentTimeMillis());
        
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(c1.getTimeInMillis());
        c2.set(Calendar.HOUR_OF_DAY, alarm.repeatStartTimeHour);
        c2.set(Calendar.MINUTE, alarm.repeatStartTimeMinute);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        
        // Unlike nextAlarmTime, this does not first skip past today; the loop below advances a
        // start time that has already passed.
        int daysToNext = daysToNextRepeat(c2.get(Calendar.DAY_OF_WEEK), (byte)alarm.repeatDays);
        
        c2.add(Calendar.DAY_OF_YEAR, daysToNext);
        
        // hour and minute are read back after every change because the loop condition tests them
        // against the range. Example: with start 09:00, end 18:00, a 2 h interval and now 12:30 on
        // an allowed day, 09:00 and 11:00 are past, so 13:00 is returned.
        int hour = c2.get(Calendar.HOUR_OF_DAY);
        int minute = c2.get(Calendar.MINUTE);
        
        // Step by the reminder interval until the time is in the future and inside the allowed time range
        while (c2.before(c1) || !AppUtils.isTimeInRange(hour, minute, alarm.repeatStartTimeHour, alarm.repeatStartTimeMinute, alarm.repeatEndTimeHour, alarm.repeatEndTimeMinute))
        {
            // previous holds the last instant before the step, so the reset below can tell whether
            // returning to the start time went backwards.
            long previous = c2.getTimeInMillis();
            c2.add(Calendar.HOUR_OF_DAY, alarm.repeatIntervalHour);
            c2.add(Calendar.MINUTE, alarm.repeatIntervalMinute);
            hour = c2.get(Calendar.HOUR_OF_DAY);
            minute = c2.get(Calendar.MINUTE);
            
            // Once a step leaves the allowed range, the sequence restarts at the next start time
            if (!AppUtils.isTimeInRange(hour, minute, alarm.repeatStartTimeHour, alarm.repeatStartTimeMinute, alarm.repeatEndTimeHour, alarm.repeatEndTimeMinute))
            {
                c2.set(Calendar.HOUR_OF_DAY, alarm.repeatStartTimeHour);
                c2.set(Calendar.MINUTE, alarm.repeatStartTimeMinute);
                
                // Resetting hour and minute keeps the current date, so a result not later than
                // previous means the start time belongs to the next day. Example: at 19:00 the
                // steps run 09:00 … 17:00, and the step to 19:00 falls outside 09:00–18:00. The
                // reset gives 09:00 today, which is not after 17:00, so tomorrow 09:00 is used. If
                // a step has already crossed midnight, the reset lands after previous and the date
                // is kept.
                if (c2.getTimeInMillis() <= previous)
                {
                    c2.add(Calendar.DAY_OF_YEAR, 1);
                }
                
                hour = c2.get(Calendar.HOUR_OF_DAY);
                minute = c2.get(Calendar.MINUTE);
            }
        }
        
        // Stepping or the next-day reset can land on a weekday outside repeatDays. In that case
        // the time returns to the start time on the next allowed day; at least one day is added,
        // so the result stays in the future.
        daysToNext = daysToNextRepeat(c2.get(Calendar.DAY_OF_WEEK), (byte)alarm.repeatDays);
        
        if (daysToNext > 0)
        {
            c2.set(Calendar.HOUR_OF_DAY, alarm.repeatStartTimeHour);
            c2.set(Calendar.MINUTE, alarm.repeatStartTimeMinute);
            c2.add(Calendar.DAY_OF_YEAR, daysToNext);
        }
        
        return c2.getTimeInMillis();
    }
    
    /**
     * End of a countdown: timerStartTime is in epoch seconds, stored by setAlarmEnabled when a
     * timer is enabled, and timerDuration is in milliseconds, truncated to whole seconds. The long
     * cast before multiplying keeps epoch seconds from overflowing int. Example: a start of 1,000
     * s and a duration of 90,500 ms give 1,090,000 ms.
     */
    long nextTimerTime(Alarm alarm)
    {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis((long)alarm.timerStartTime * 1000);
        c1.add(Calendar.SECOND, alarm.timerDuration / 1000);
        return c1.getTimeInMillis();
    }
    
    /**
     * Computes the wake time the same way nextAlarmTime does, then returns the start of a window
     * smartTime minutes earlier. If that window has already begun, it is advanced one minute at a
     * time to the first whole minute not before now.
     */
    long nextRepeatingTime(Alarm alarm)
    {
        long currentTime = System.currentTimeMillis();
        
        Calendar current_cal = Calendar.getInstance();
        current_cal.setTimeInMillis(currentTime);
        
        Calendar wake_time_cal = Calendar.getInstance();
        wake_time_cal.setTimeInMillis(current_cal.getTimeInMillis());
        wake_time_cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
        wake_time_cal.set(Calendar.MINUTE, alarm.minute);
        wake_time_cal.set(Calendar.SECOND, 0);
        wake_time_cal.set(Calendar.MILLISECOND, 0);
        
        if (wake_time_cal.before(current_cal))
        {
            wake_time_cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        wake_time_cal.add(Calendar.DAY_OF_YEAR, daysToNextRepeat(wake_time_cal.get(Calendar.DAY_OF_WEEK), (byte)alarm.repeatDays));
        
        wake_time_cal.add(Calendar.MINUTE, -alarm.smartTime);
        // smartMinNextTime is compared in epoch seconds. A window start below it moves one day on
        // and then to the next allowed day, still keeping the smartTime offset.
        if ((int)(wake_time_cal.getTimeInMillis() / 1000) < alarm.smartMinNextTime)
        {
            wake_time_cal.add(Calendar.DAY_OF_YEAR, 1);
            wake_time_cal.add(Calendar.DAY_OF_YEAR, daysToNextRepeat(wake_time_cal.get(Calendar.DAY_OF_WEEK), (byte)alarm.repeatDays));
        }
        else
        {
            // Example: a wake time of 07:00 with smartTime 30 gives 06:30; at 06:42:10 the loop
            // passes 06:42 and stops at 06:43.
            while (currentTime > wake_time_cal.getTimeInMillis())
            {
                wake_time_cal.add(Calendar.MINUTE, 1);
            }
        }
        
        return wake_time_cal.getTimeInMillis();
    }
    
    /**
     * Picks the earliest firing time among alarms that are enabled, match the configured band
     * version and are not mode 4, then schedules RemindReceiver for it. Mode 3 uses
     * nextRepeatingTime, mode 1 nextRemindTime, mode 5 nextTimerTime, and every other mode
     * nextAlarmTime. The strict comparison keeps the first of several alarms that share the same
     * time.
     */
    public void updateNextAlarm()
    {
        Log.d("MBM", "AlarmUtil.Update");
        
        ArrayList<Alarm> alarmList = AlarmDatabase.getAllAlarms();
        
        // A null list returns before the cancel below, so whatever was scheduled earlier stays in
        // place.
        if (alarmList == null)
        {
            AppUtils.logError("AlarmUtil.Update alarmList == null");
            return;
        }
        
        long nextAlarmTime = Long.MAX_VALUE;
        Alarm nextAlarm = null;
        
        for (int i = 0; i < alarmList.size(); i++)
        {
            Alarm currentAlarm = alarmList.get(i);
            
            if (currentAlarm.enabled != 1)
            {
                continue;
            }
            
            if (currentAlarm.mibandVersion != MainService.settings.mibandVersion)
            {
                continue;
            }
            
            // Mode 4 entries are written to the band itself (see setAlarmEnabled) and are not
            // scheduled on the phone.
            if (currentAlarm.repeatMode == 4)
            {
                continue;
            }
            
            long currentAlarmTime;
            
            if (currentAlarm.repeatMode == 3)
            {
                currentAlarmTime = nextRepeatingTime(currentAlarm);
            }
            else if (currentAlarm.repeatMode == 1)
            {
                currentAlarmTime = nextRemindTime(currentAlarm);
            }
            else if (currentAlarm.repeatMode == 5)
            {
                currentAlarmTime = nextTimerTime(currentAlarm);
            }
            else
            {
                currentAlarmTime = nextAlarmTime(currentAlarm);
            }
            
            if (currentAlarmTime < nextAlarmTime)
            {
                nextAlarmTime = currentAlarmTime;
                nextAlarm = currentAlarm;
            }
        }
        
        // The previous RemindReceiver alarm is cancelled first, so when no alarm qualifies none is
        // left pending from this class.
        AppUtils.cancelAlarm(MainService.context, RemindReceiver.class);
        
        if (nextAlarm != null)
        {
            // alarmInfo is set before scheduling so the receiver gets the alarm that belongs to
            // this time.
            RemindReceiver.alarmInfo = nextAlarm;
            AppUtils.scheduleAlarm(MainService.context, RemindReceiver.class, nextAlarmTime);
        }
    }
    
    /**
     * Walks every band slot from 0 to getAlarmCount() − 1. A slot whose local alarm exists and is
     * enabled gets that alarm written; any other slot is cleared to a disabled, zeroed entry.
     * Returns false at the first failed write, leaving later slots unchanged, and true when every
     * slot succeeds or the band reports no slots.
     */
    public boolean syncAllAlarms()
    {
        int numAlarms = MainService.bandController.getAlarmCount();
        
        for (int alarmIndex = 0; alarmIndex < numAlarms; alarmIndex += 1)
        {
            Alarm localAlarm = AlarmDatabase.getAlarmByIndex(alarmIndex);

            if (localAlarm != null && localAlarm.enabled == 1)
            {
                if (!writeAlarm(localAlarm))
                {
                    return false;
                }
            }
            else
            {
                if (!syncAlarmById(alarmIndex))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears one band slot by writing it as disabled with zero repeat days, hour and minute,
     * through the Mi Band 2/3 helper or else the Mi Band 1 helper.
     */
    public boolean syncAlarmById(int alarmIndex)
    {
        boolean result = false;
        
        if (MainService.bandController.isMiBand2Or3())
        {
            result = MainService.bandController.miBand2Util.setAlarmSettings((byte) alarmIndex, false, false, (byte)0, (byte)0, (byte)0);
        }
        else
        {
            result = MainService.bandController.miBand1Util.setAlarmSettings((byte) alarmIndex, false, false, (byte)0, (byte)0, (byte)0);
        }

        return result;
    }

    /**
     * Writes the alarm into the band slot given by alarmIndex, narrowing each field to a byte.
     * Only the Mi Band 1 path passes smartNative; the Mi Band 2/3 path always sends false for that
     * flag.
     */
    public boolean writeAlarm(Alarm alarm)
    {
        boolean result = false;
        
        if (MainService.bandController.isMiBand2Or3())
        {
            result = MainService.bandController.miBand2Util.setAlarmSettings((byte) alarm.alarmIndex, alarm.enabled == 1, false, (byte) alarm.repeatDays, (byte) alarm.hour, (byte) alarm.minute);
        }
        else
        {
            result = MainService.bandController.miBand1Util.setAlarmSettings((byte) alarm.alarmIndex, alarm.enabled == 1, alarm.smartNative == 1, (byte) alarm.repeatDays, (byte) alarm.hour, (byte) alarm.minute);
        }
        
        return result;
    }
    
    /**
     * Runs sessionState.writeAlarm on a new thread. On success, unless skipUpdate is set, it
     * clears errorOfWrite, saves the alarm and shows its status, then runs callback on that worker
     * thread. On failure it sets errorOfWrite, saves, shows an error toast and skips callback. In
     * both cases the list is refreshed after a 50 ms pause.
     */
    public static void writeAlarmAsync(final Alarm alarm, final boolean skipUpdate, final Runnable callback)
    {
        // Bound to the main looper so the list refresh posted from the worker thread runs on the
        // UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean result = MainService.sessionState.writeAlarm(alarm);

                if (result)
                {
                    if (!skipUpdate)
                    {
                        alarm.errorOfWrite = 0;
                        AlarmDatabase.updateAlarm(alarm);
                        MainService.sessionState.showAlarmStatus(alarm);
                    }

                    if (callback != null)
                    {
                        callback.run();
                    }
                }
                else
                {
                    alarm.errorOfWrite = 1;
                    AlarmDatabase.updateAlarm(alarm);
                    AppUtils.showToast(MainService.context, R.string.alarm_error_of_write, Toast.LENGTH_SHORT);
                }
                
                AppUtils.sleep(50);
                
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TimerManager.updateListView();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Shows a toast. A disabled entry gets an off message chosen by mode: 0 and 1 reminder, 5
     * timer, the rest alarm. An enabled entry gets the time left, split into days, hours, minutes
     * and, for timers, seconds, and worded by the largest non-zero unit.
     */
    public void showAlarmStatus(Alarm alarm)
    {
        String textStatus = "";

        if (alarm.enabled == 0)
        {
            if (alarm.repeatMode == 0 ||
                alarm.repeatMode == 1)
            {
                textStatus = MainService.context.getString(R.string.remind_off);
            }
            else if (alarm.repeatMode == 5)
            {
                textStatus = MainService.context.getString(R.string.timer_off);
            }
            else
            {
                textStatus = MainService.context.getString(R.string.alarm_off);
            }
            
            AppUtils.showToast(MainService.context, textStatus, Toast.LENGTH_SHORT);
            
            return;
        }
        
        int timeTillAlarm = 0;
        int secondsTillAlarm = 0;
        int minutesTillAlarm = 0;
        int hoursTillAlarm = 0;
        int daysTillAlarm = 0;
        
        if (alarm.repeatMode == 5)
        {
            // A timer reports its whole configured duration, not the time remaining since
            // timerStartTime. Example: 93,784,000 ms is 93,784 s, which is 1 d (86,400) leaving
            // 7,384, then 2 h (7,200) leaving 184, then 3 min and 4 s.
            timeTillAlarm = alarm.timerDuration / 1000;
            
            daysTillAlarm = timeTillAlarm / (24 * 60 * 60);
            timeTillAlarm -= daysTillAlarm * (24 * 60 * 60);
            
            hoursTillAlarm = timeTillAlarm / (60 * 60);
            timeTillAlarm -= hoursTillAlarm * (60 * 60);
            
            minutesTillAlarm = timeTillAlarm / 60;
            timeTillAlarm -= minutesTillAlarm * 60;
            
            secondsTillAlarm = timeTillAlarm;
        }
        else
        {
            long nextAlarmTime = 0;
            
            if (alarm.repeatMode == 1)
            {
                nextAlarmTime = nextRemindTime(alarm);
            }
            else
            {
                // Every mode other than 1, including mode 3, uses the plain alarm time here rather
                // than the earlier window from nextRepeatingTime.
                nextAlarmTime = nextAlarmTime(alarm);
            }
            
            // The int cast applies to the millisecond difference before the division by 1000.
            // Leftover seconds are dropped for non-timer modes, so less than a minute left falls
            // through to the one-minute message.
            timeTillAlarm = (int) (nextAlarmTime - System.currentTimeMillis()) / 1000;
            
            daysTillAlarm = timeTillAlarm / (24 * 60 * 60);
            timeTillAlarm -= daysTillAlarm * (24 * 60 * 60);
            
            hoursTillAlarm = timeTillAlarm / (60 * 60);
            timeTillAlarm -= hoursTillAlarm * (60 * 60);
            
            minutesTillAlarm = timeTillAlarm / 60;
            timeTillAlarm -= minutesTillAlarm * 60;
        }
            
        if (alarm.repeatMode == 0 ||
            alarm.repeatMode == 1)
        {
            if (daysTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.remind_on_dhm), daysTillAlarm, hoursTillAlarm, minutesTillAlarm);
            }
            else if (hoursTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.remind_on_hm), hoursTillAlarm, minutesTillAlarm);
            }
            else if (minutesTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.remind_on_m), minutesTillAlarm);
            }
            else
            {
                textStatus = MainService.context.getString(R.string.remind_on_1m);
            }
        }
        else if (alarm.repeatMode == 5)
        {
            if (daysTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.timer_on_dhms), daysTillAlarm, hoursTillAlarm, minutesTillAlarm, secondsTillAlarm);
            }
            else if (hoursTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.timer_on_hms), hoursTillAlarm, minutesTillAlarm, secondsTillAlarm);
            }
            else if (minutesTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.timer_on_ms), minutesTillAlarm, secondsTillAlarm);
            }
            else
            {
                textStatus = String.format(MainService.context.getString(R.string.timer_on_s), secondsTillAlarm);
            }
        }
        else
        {
            if (daysTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.alarm_on_dhm), daysTillAlarm, hoursTillAlarm, minutesTillAlarm);
            }
            else if (hoursTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.alarm_on_hm), hoursTillAlarm, minutesTillAlarm);
            }
            else if (minutesTillAlarm > 0)
            {
                textStatus = String.format(MainService.context.getString(R.string.alarm_on_m), minutesTillAlarm);
            }
            else
            {
                textStatus = MainService.context.getString(R.string.alarm_on_1m);
            }
        }
        
        AppUtils.showToast(MainService.context, textStatus, Toast.LENGTH_SHORT);
    }
    
    /**
     * A mode 4 alarm is sent to the band when connected; otherwise it is marked with errorOfWrite,
     * saved and reported, and the new enabled value is saved as well. Any other mode is saved,
     * announced through showAlarmStatus and then rescheduled through sessionState.updateNextAlarm.
     */
    public static void setAlarmEnabled(Alarm alarm, boolean enabled)
    {
        if (alarm.repeatMode == 4)
        {
            alarm.enabled = enabled ? 1 : 0;
            
            if (MainService.bandController.isConnected())
            {
                AlarmUtil.writeAlarmAsync(alarm, false, null);
            }
            else
            {
                alarm.errorOfWrite = 1;
                AlarmDatabase.updateAlarm(alarm);
                AppUtils.showToast(MainService.context, R.string.alarm_error_of_write, Toast.LENGTH_SHORT);
                TimerManager.updateListView();
            }
        }
        else
        {
            alarm.enabled = enabled ? 1 : 0;
            
            if (alarm.enabled == 1 && alarm.repeatMode == 5)
            {
                // Enabling a timer restarts its countdown from now in epoch seconds, which
                // nextTimerTime adds timerDuration to.
                alarm.timerStartTime = (int)(System.currentTimeMillis() / 1000);
            }
            
            AlarmDatabase.updateAlarm(alarm);
            
            MainService.sessionState.showAlarmStatus(alarm);
            MainService.sessionState.updateNextAlarm();
        }
    }
}
