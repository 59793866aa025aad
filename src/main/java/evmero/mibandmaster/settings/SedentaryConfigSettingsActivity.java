/*
 * Applies the band's sedentary reminder settings from a preference screen. Each preference change
 * reads every value back from SharedPreferences, clamps the interval, maps the times onto the
 * slots the band expects and calls setSedentaryConfig on a worker thread. On success the user's
 * values are copied into MainService.settings and persisted. In either case the main looper then
 * reloads the screen from settings through onDialogResult and refreshes the summaries through
 * onDialogCancel, so a failed write shows the stored values again. applyingChanges stays set from
 * the start of a write until that reload ends, and any change arriving in between is ignored.
 */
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

public class SedentaryConfigSettingsActivity extends
        MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    /**
     * Application context, used by the worker thread for the error toast and its string.
     */
    Context appContext;
    /**
     * Set on the main thread just before the worker starts and cleared on the main looper after
     * the reload. Changes fired during that span are skipped, including any fired while
     * onDialogResult reloads the preferences.
     */
    boolean applyingChanges;

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (applyingChanges)
            return;

        // When controller parts are missing, the error is logged and the screen is reset to the
        // stored values without any write.
        if (MainService.settings == null || MainService.bandController == null ||
            MainService.bandController.miBand2Util == null) {
            AppUtils.logError(
                "SedentaryConfigSettingsActivity.onPreferenceSettingsChanged MainService.settings == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onDialogResult(false);
            onDialogCancel();
            return;
        }

        // A band that is not ready gets no write either; the screen is reset the same way, without
        // a log entry.
        if (MainService.bandController.isReady() == false) {
            onDialogResult(false);
            onDialogCancel();
            return;
        }

        final int enabled = AppUtils.getBooleanPreferenceAsInt(prefs, "sedentary_config_enabled", AppSettingsDefaults.sedentaryConfigEnabled);
        int interval = AppUtils.getIntPreference(prefs, "sedentary_config_interval", AppSettingsDefaults.sedentaryConfigInterval);
        // The interval is clamped to 20..360 minutes: 10 becomes 20, 500 becomes 360, and 45 is
        // kept.
        if (interval < 20)
            interval = 20;
        // at most 6 hours
        if (interval > 360)
            interval = 360;

        final int silentEnabled = AppUtils.getBooleanPreferenceAsInt(prefs, "sedentary_config_silent_period", AppSettingsDefaults.sedentaryConfigSilentPeriod);

        // Default strings are built as hour + ":" + minute with no zero padding, then split again
        // by parseHour and parseMinute.
        String startTime = prefs.getString("sedentary_config_start_time", AppSettingsDefaults.sedentaryConfigStartTimeHour + ":" + AppSettingsDefaults.sedentaryConfigStartTimeMinute);
        final int startHour = AppUtils.parseHour(startTime);
        final int startMinute = AppUtils.parseMinute(startTime);

        String endTime = prefs.getString("sedentary_config_end_time", AppSettingsDefaults.sedentaryConfigEndTimeHour + ":" + AppSettingsDefaults.sedentaryConfigEndTimeMinute);
        final int endHour = AppUtils.parseHour(endTime);
        final int endMinute = AppUtils.parseMinute(endTime);

        String silentStartTime = prefs.getString("sedentary_config_silent_start_time", AppSettingsDefaults.sedentaryConfigSilentStartTimeHour + ":" + AppSettingsDefaults.sedentaryConfigSilentStartTimeMinute);
        final int silentStartHour = AppUtils.parseHour(silentStartTime);
        final int silentStartMinute = AppUtils.parseMinute(silentStartTime);

        String silentEndTime = prefs.getString("sedentary_config_silent_end_time", AppSettingsDefaults.sedentaryConfigSilentEndTimeHour + ":" + AppSettingsDefaults.sedentaryConfigSilentEndTimeMinute);
        final int silentEndHour = AppUtils.parseHour(silentEndTime);
        final int silentEndMinute = AppUtils.parseMinute(silentEndTime);

        // Example with the silent period off and an end time of 18:30: silent start is sent as
        // 18:30, and silent end and end are sent as 0:00. With it on, a 12:00 to 13:00 silent
        // period and an 18:30 end are sent unchanged.
        int writeSilentStartHour;
        int writeSilentStartMinute;
        int writeSilentEndHour;
        int writeSilentEndMinute;
        int writeEndHour;
        int writeEndMinute;

        // without a silent period the end time is sent in the silent start slot
        if (silentEnabled == 0) {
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
        // Final copies, so the anonymous Runnable can capture values that were assigned in the
        // branches above.
        final int writeSilentStartHourF = writeSilentStartHour;
        final int writeSilentStartMinuteF = writeSilentStartMinute;
        final int writeSilentEndHourF = writeSilentEndHour;
        final int writeSilentEndMinuteF = writeSilentEndMinute;
        final int writeEndHourF = writeEndHour;
        final int writeEndMinuteF = writeEndMinute;

        // Set before the thread starts, so no second write can begin until the posted reload
        // clears it.
        applyingChanges = true;
        final int intervalF = interval;

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The start time is sent unchanged in both cases. Hours and minutes are narrowed
                // to bytes, the interval goes as an int, and enabled becomes a boolean where 1
                // means on.
                boolean success = MainService.bandController.miBand2Util.setSedentaryConfig(enabled == 1, intervalF,
                                                                (byte)startHour, (byte)startMinute,
                                                                (byte)writeSilentStartHourF, (byte)writeSilentStartMinuteF,
                                                                (byte)writeSilentEndHourF, (byte)writeSilentEndMinuteF,
                                                                (byte)writeEndHourF, (byte)writeEndMinuteF);
                // On failure MainService.settings is left untouched, so the reload below puts the
                // screen back to the last stored values.
                if (success == false)
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else {
                    // The user's own times are stored, not the remapped values that were sent, so
                    // with the silent period off the screen still shows the entered end time and
                    // silent times.
                    MainService.settings.sedentaryConfigEnabled = enabled;
                    MainService.settings.sedentaryConfigInterval = intervalF;

                    MainService.settings.sedentaryConfigSilentPeriod = silentEnabled;
                    MainService.settings.sedentaryConfigStartTimeHour = startHour;
                    MainService.settings.sedentaryConfigStartTimeMinute = startMinute;
                    MainService.settings.sedentaryConfigEndTimeHour = endHour;
                    MainService.settings.sedentaryConfigEndTimeMinute = endMinute;
                    MainService.settings.sedentaryConfigSilentStartTimeHour = silentStartHour;
                    MainService.settings.sedentaryConfigSilentStartTimeMinute = silentStartMinute;
                    MainService.settings.sedentaryConfigSilentEndTimeHour = silentEndHour;
                    MainService.settings.sedentaryConfigSilentEndTimeMinute = silentEndMinute;

                    SettingsDb.updateSettings();
                }

                // UI work goes back to the main looper. onDialogResult runs before onDialogCancel,
                // so the interval summary reads the text that onDialogResult has just set.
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
     * shows what is stored. Returns quietly while there is no fragment or no settings object.
     */
    @Override
    public void onDialogResult(boolean update) {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null || MainService.settings == null)
            return;

        // Each findPreference result is cast and used without a null check, so every key used here
        // must exist on the screen.
        CheckBoxPreference sedentaryEnabledPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_enabled");
        sedentaryEnabledPref.setChecked(MainService.settings.sedentaryConfigEnabled == 1);

        IntEditTextPreference intervalPref = (IntEditTextPreference)contentFragment.findPreference("sedentary_config_interval");
        intervalPref.setText(String.valueOf(MainService.settings.sedentaryConfigInterval));

        CheckBoxPreference silentPeriodPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_silent_period");
        silentPeriodPref.setChecked(MainService.settings.sedentaryConfigSilentPeriod == 1);

        TimePreference startTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_start_time");
        startTimePref.setTime(MainService.settings.sedentaryConfigStartTimeHour, MainService.settings.sedentaryConfigStartTimeMinute);

        TimePreference endTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_end_time");
        endTimePref.setTime(MainService.settings.sedentaryConfigEndTimeHour, MainService.settings.sedentaryConfigEndTimeMinute);

        TimePreference silentStartTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_silent_start_time");
        silentStartTimePref.setTime(MainService.settings.sedentaryConfigSilentStartTimeHour, MainService.settings.sedentaryConfigSilentStartTimeMinute);

        TimePreference silentEndTimePref = (TimePreference)contentFragment.findPreference("sedentary_config_silent_end_time");
        silentEndTimePref.setTime(MainService.settings.sedentaryConfigSilentEndTimeHour, MainService.settings.sedentaryConfigSilentEndTimeMinute);

        // Everything is enabled first and then narrowed. With sedentary reminders off, all six
        // dependent preferences are disabled; with the silent period off, only the two silent
        // times are. Example: enabled 1 and silent 0 leave interval, the silent checkbox, start
        // and end editable, while silent start and silent end are greyed out.
        intervalPref.setEnabled(true);
        silentPeriodPref.setEnabled(true);
        startTimePref.setEnabled(true);
        endTimePref.setEnabled(true);
        silentStartTimePref.setEnabled(true);
        silentEndTimePref.setEnabled(true);

        if (MainService.settings.sedentaryConfigEnabled == 0) {
            intervalPref.setEnabled(false);
            silentPeriodPref.setEnabled(false);
            startTimePref.setEnabled(false);
            endTimePref.setEnabled(false);
            silentStartTimePref.setEnabled(false);
            silentEndTimePref.setEnabled(false);
        }

        if (MainService.settings.sedentaryConfigSilentPeriod == 0) {
            silentStartTimePref.setEnabled(false);
            silentEndTimePref.setEnabled(false);
        }
    }

    /**
     * Refreshes two summaries: the silent period line from the stored silent start and end times,
     * and the interval line from the preference's text plus the minutes label. It does nothing
     * when there is no fragment or no settings object.
     */
    @Override
    public void onDialogCancel() {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null || MainService.settings == null)
            return;

        CheckBoxPreference silentPeriodPref = (CheckBoxPreference)contentFragment.findPreference("sedentary_config_silent_period");
        String startTime = AppUtils.formatTime(MainService.settings.sedentaryConfigSilentStartTimeHour, MainService.settings.sedentaryConfigSilentStartTimeMinute);
        String endTime = AppUtils.formatTime(MainService.settings.sedentaryConfigSilentEndTimeHour, MainService.settings.sedentaryConfigSilentEndTimeMinute);
        silentPeriodPref.setSummary(String.format(getString(R.string.silent_period), startTime, endTime));

        IntEditTextPreference intervalPref = (IntEditTextPreference)contentFragment.findPreference("sedentary_config_interval");
        // Reads the preference's text rather than settings, so it shows whatever onDialogResult
        // last set.
        intervalPref.setSummary(intervalPref.getText() + " " + getString(R.string.minutes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
