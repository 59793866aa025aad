package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

/**
 * Edits the band's sedentary reminder. Each preference change is written to the band on a worker
 * thread. settingsInfo and the database are updated only when the write succeeds; otherwise the
 * screen is reset to the stored values.
 */
public class SedentaryConfigSettingsActivity extends
        MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    Context appContext;
    /**
     * True from the start of a write until the screen has been resynced on the main thread.
     * Changes arriving in that window are dropped.
     */
    boolean applyingChanges;

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (applyingChanges)
            return;

        // Without the service objects nothing is written, and the screen falls back to the stored
        // values.
        if (MainService.settingsInfo == null || MainService.miBandApi == null ||
            MainService.miBandApi.miBandUtil == null) {
            AppUtils.logMessage(
                "SedentaryConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onDialogResult(false);
            onDialogCancel();
            return;
        }

        // A band that is not ready gets no write either, and the edit is reverted on screen.
        if (MainService.miBandApi.isBandReady() == false) {
            onDialogResult(false);
            onDialogCancel();
            return;
        }

        final int enabled = AppUtils.readIntFlag(prefs, "sedentary_config_enabled", AppSettingsDefaults.sedentaryEnabled);
        int interval = AppUtils.readInt(prefs, "sedentary_config_interval", AppSettingsDefaults.sedentaryInterval);
        // Interval is clamped to 20..360 minutes: 10 becomes 20 and 500 becomes 360.
        if (interval < 20)
            interval = 20;
        // at most 6 hours
        if (interval > 360)
            interval = 360;

        final int silentEnabled = AppUtils.readIntFlag(prefs, "sedentary_config_silent_period", AppSettingsDefaults.sedentarySilentPeriod);

        // Default time strings are built without padding (hour 9, minute 0 gives "9:0"), so
        // parseHour and parseMinute must accept single digits.
        String startTime = prefs.getString("sedentary_config_start_time", AppSettingsDefaults.sedentaryStartHour + ":" + AppSettingsDefaults.sedentaryStartMinute);
        final int startHour = AppUtils.parseHour(startTime);
        final int startMinute = AppUtils.parseMinute(startTime);

        String endTime = prefs.getString("sedentary_config_end_time", AppSettingsDefaults.sedentaryEndHour + ":" + AppSettingsDefaults.sedentaryEndMinute);
        final int endHour = AppUtils.parseHour(endTime);
        final int endMinute = AppUtils.parseMinute(endTime);

        String silentStartTime = prefs.getString("sedentary_config_silent_start_time", AppSettingsDefaults.sedentarySilentStartHour + ":" + AppSettingsDefaults.sedentarySilentStartMinute);
        final int silentStartHour = AppUtils.parseHour(silentStartTime);
        final int silentStartMinute = AppUtils.parseMinute(silentStartTime);

        String silentEndTime = prefs.getString("sedentary_config_silent_end_time", AppSettingsDefaults.sedentarySilentEndHour + ":" + AppSettingsDefaults.sedentarySilentEndMinute);
        final int silentEndHour = AppUtils.parseHour(silentEndTime);
        final int silentEndMinute = AppUtils.parseMinute(silentEndTime);

        int writeSilentStartHour;
        int writeSilentStartMinute;
        int writeSilentEndHour;
        int writeSilentEndMinute;
        int writeEndHour;
        int writeEndMinute;

        // without a silent period the end time is sent in the silent start slot
        if (silentEnabled == 0) {
            // Example: end 18:30 with no silent period sends 18:30 as silent start and 0:00 for
            // both silent end and end.
            writeSilentStartHour = endHour;
            writeSilentStartMinute = endMinute;
            writeSilentEndHour = 0;
            writeSilentEndMinute = 0;
            writeEndHour = 0;
            writeEndMinute = 0;
        } else {
            writeSilentStartHour = silentStartHour;
            writeSilentStartMinute = silentStartMinute;
            writeSilentEndHour = silentEndHour;
            writeSilentEndMinute = silentEndMinute;
            writeEndHour = endHour;
            writeEndMinute = endMinute;
        }
        // Final copies so the worker Runnable can capture them.
        final int writeSilentStartHourF = writeSilentStartHour;
        final int writeSilentStartMinuteF = writeSilentStartMinute;
        final int writeSilentEndHourF = writeSilentEndHour;
        final int writeSilentEndMinuteF = writeSilentEndMinute;
        final int writeEndHourF = writeEndHour;
        final int writeEndMinuteF = writeEndMinute;

        // Set before the thread starts so a change arriving during the write is not sent as well.
        applyingChanges = true;
        final int intervalF = interval;

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Hours and minutes fit in a byte; the interval is passed as an int.
                boolean success = MainService.miBandApi.miBandUtil.writeSedentaryConfig(enabled == 1, intervalF,
                                                                (byte)startHour, (byte)startMinute,
                                                                (byte)writeSilentStartHourF, (byte)writeSilentStartMinuteF,
                                                                (byte)writeSilentEndHourF, (byte)writeSilentEndMinuteF,
                                                                (byte)writeEndHourF, (byte)writeEndMinuteF);
                if (success == false)
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else {
                    // settingsInfo keeps the times as entered, not the rearranged slots sent to
                    // the band.
                    MainService.settingsInfo.sedentaryEnabled = enabled;
                    MainService.settingsInfo.sedentaryInterval = intervalF;

                    MainService.settingsInfo.silentPeriodEnabled = silentEnabled;
                    MainService.settingsInfo.startHour = startHour;
                    MainService.settingsInfo.startMinute = startMinute;
                    MainService.settingsInfo.endHour = endHour;
                    MainService.settingsInfo.endMinute = endMinute;
                    MainService.settingsInfo.silentStartHour = silentStartHour;
                    MainService.settingsInfo.silentStartMinute = silentStartMinute;
                    MainService.settingsInfo.silentEndHour = silentEndHour;
                    MainService.settingsInfo.silentEndMinute = silentEndMinute;

                    SettingsDb.updateSettings();
                }

                // Preference widgets are touched only on the main thread. The flag is cleared
                // last, after the resync.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDialogResult(false);
                        onDialogCancel();
                        applyingChanges = false;
                    }
                };

                mainHandler.post(myRunnable);
            }
        };

        Thread mThread = new Thread(myRunnable);
        mThread.start();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle(getString(R.string.sedentary_notify));
        setPreferenceKey("sedentary_config_settings_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    /**
     * Reloads every preference from settingsInfo, so after a failed or skipped write the screen
     * shows what is stored. Returns quietly while there is no fragment.
     */
    @Override
    public void onDialogResult(boolean update) {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null)
            return;

        CheckBoxPreference sedentaryEnabledPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_enabled");
        sedentaryEnabledPref.f(MainService.settingsInfo.sedentaryEnabled == 1);

        IntEditTextPreference intervalPref = (IntEditTextPreference)contentFragment.findPreference("sedentary_config_interval");
        intervalPref.a(String.valueOf(MainService.settingsInfo.sedentaryInterval));

        CheckBoxPreference silentPeriodPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_silent_period");
        silentPeriodPref.f(MainService.settingsInfo.silentPeriodEnabled == 1);

        TimePreference startTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_start_time");
        startTimePref.setTime(MainService.settingsInfo.startHour, MainService.settingsInfo.startMinute);

        TimePreference endTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_end_time");
        endTimePref.setTime(MainService.settingsInfo.endHour, MainService.settingsInfo.endMinute);

        TimePreference silentStartTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_silent_start_time");
        silentStartTimePref.setTime(MainService.settingsInfo.silentStartHour, MainService.settingsInfo.silentStartMinute);

        TimePreference silentEndTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_silent_end_time");
        silentEndTimePref.setTime(MainService.settingsInfo.silentEndHour, MainService.settingsInfo.silentEndMinute);

        // All six are first set true. They are then set false when the reminder is off, and the
        // two silent times are set false again when the silent period is off. The later calls
        // override the earlier ones, so this order must stay.
        intervalPref.a(true);
        silentPeriodPref.a(true);
        startTimePref.a(true);
        endTimePref.a(true);
        silentStartTimePref.a(true);
        silentEndTimePref.a(true);

        if (MainService.settingsInfo.sedentaryEnabled == 0) {
            intervalPref.a(false);
            silentPeriodPref.a(false);
            startTimePref.a(false);
            endTimePref.a(false);
            silentStartTimePref.a(false);
            silentEndTimePref.a(false);
        }

        if (MainService.settingsInfo.silentPeriodEnabled == 0) {
            silentStartTimePref.a(false);
            silentEndTimePref.a(false);
        }
    }

    /**
     * Rebuilds the silent-period text from the stored silent times, and the interval text with a
     * minutes suffix.
     */
    @Override
    public void onDialogCancel() {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null)
            return;

        CheckBoxPreference silentPeriodPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_silent_period");
        String startTime = AppUtils.formatTime(MainService.settingsInfo.silentStartHour, MainService.settingsInfo.silentStartMinute);
        String endTime = AppUtils.formatTime(MainService.settingsInfo.silentEndHour, MainService.settingsInfo.silentEndMinute);
        silentPeriodPref.c(String.format(getString(R.string.silent_period), startTime, endTime));

        IntEditTextPreference intervalPref = (IntEditTextPreference)contentFragment.findPreference("sedentary_config_interval");
        intervalPref.c(intervalPref.h() + " " + getString(R.string.minutes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, because toasts are shown from the worker thread, which can outlive
        // the activity.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
