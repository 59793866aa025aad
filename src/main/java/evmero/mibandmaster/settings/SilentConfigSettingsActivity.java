/*
 * Applies the band's silent mode settings from a preference screen. A preference change reads the
 * mode, the lift-wrist flag and the start and end times from SharedPreferences and calls
 * setSilentConfig on a worker thread. On success the values go into MainService.settings and are
 * persisted. Afterwards the main looper reloads the screen from settings through onDialogResult,
 * so a failed write shows the stored values again. applyingChanges stays set from the start of a
 * write until that reload ends, and any change arriving in between is ignored.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

public class SilentConfigSettingsActivity extends
        MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    /**
     * Application context, used by the worker thread for the error toast and its string.
     */
    Context appContext;
    boolean applyingChanges;

    /**
     * Unlike the sedentary screen, nothing is clamped here, and the failure paths only reload the
     * preferences.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (applyingChanges)
            return;

        if (MainService.settings == null || MainService.bandController == null ||
            MainService.bandController.miBand2Util == null) {
            AppUtils.logError(
                "SilentConfigSettingsActivity.onPreferenceSettingsChanged MainService.settings == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            onDialogResult(false);
            return;
        }

        // A band that is not ready gets no write, and the screen is reset from settings.
        if (MainService.bandController.isReady() == false) {
            onDialogResult(false);
            return;
        }

        // The mode is read as an int. onDialogResult later uses the stored mode as a
        // ListPreference index, so it must stay within the list's entry count.
        final int mode = AppUtils.getIntPreference(prefs, "silent_config_mode", AppSettingsDefaults.silentConfigMode);
        final int liftWrist = AppUtils.getBooleanPreferenceAsInt(prefs, "silent_config_lift_wrist", AppSettingsDefaults.silentConfigLiftWrist);

        // Default strings are hour + ":" + minute without padding, then split again by parseHour
        // and parseMinute.
        String startTime = prefs.getString("silent_config_start_time", AppSettingsDefaults.silentConfigStartTimeHour + ":" + AppSettingsDefaults.silentConfigStartTimeMinute);
        final int startHour = AppUtils.parseHour(startTime);
        final int startMinute = AppUtils.parseMinute(startTime);

        String endTime = prefs.getString("silent_config_end_time", AppSettingsDefaults.silentConfigEndTimeHour + ":" + AppSettingsDefaults.silentConfigEndTimeMinute);
        final int endHour = AppUtils.parseHour(endTime);
        final int endMinute = AppUtils.parseMinute(endTime);

        // Set before the thread starts; any change that arrives before the posted reload clears it
        // is dropped.
        applyingChanges = true;

        Thread mThread = new Thread(new Runnable() {
            public void run() {
                // The mode becomes two flags: 0 sends false and false, 1 sends true and true, and
                // any other value, such as 2, sends true and false. The times are narrowed to
                // bytes.
                boolean success = MainService.bandController.miBand2Util.setSilentConfig(mode != 0, mode == 1, 
                                                        liftWrist == 1,
                                                        (byte)startHour, (byte)startMinute,
                                                        (byte)endHour, (byte)endMinute);
                // On failure settings stay as they were, so the reload below reverts the screen.
                if (success == false)
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else {
                    MainService.settings.silentConfigMode = mode;
                    MainService.settings.silentConfigLiftWrist = liftWrist;

                    MainService.settings.silentConfigStartTimeHour = startHour;
                    MainService.settings.silentConfigStartTimeMinute = startMinute;
                    MainService.settings.silentConfigEndTimeHour = endHour;
                    MainService.settings.silentConfigEndTimeMinute = endMinute;

                    SettingsDb.updateSettings();
                }

                // The reload runs on the main looper, and the flag is cleared only after it
                // finishes.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDialogResult(false);
                        applyingChanges = false;
                    }
                };

                mainHandler.post(myRunnable);
            }
        });

        mThread.start();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle(getString(R.string.silent_mode));
        setPreferenceKey("silent_config_settings_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    /**
     * Reloads the mode, the times and the lift-wrist flag from MainService.settings and decides
     * which of them are editable. It does nothing without a fragment or settings, and each cast
     * preference is used without a null check.
     */
    @Override
    public void onDialogResult(boolean update) {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null || MainService.settings == null)
            return;

        ListPreference modePref = (ListPreference)contentFragment.findPreference("silent_config_mode");
        modePref.setValueIndex(MainService.settings.silentConfigMode);

        TimePreference startTimePref = (TimePreference)contentFragment.findPreference("silent_config_start_time");
        startTimePref.setTime(MainService.settings.silentConfigStartTimeHour, MainService.settings.silentConfigStartTimeMinute);

        TimePreference endTimePref = (TimePreference)contentFragment.findPreference("silent_config_end_time");
        endTimePref.setTime(MainService.settings.silentConfigEndTimeHour, MainService.settings.silentConfigEndTimeMinute);

        CheckBoxPreference liftWristPref = (CheckBoxPreference)contentFragment.findPreference("silent_config_lift_wrist");
        liftWristPref.setChecked(MainService.settings.silentConfigLiftWrist == 1);

        // Example: mode 0 greys out the times and lift wrist, mode 1 greys out only the times, and
        // any other mode leaves all three editable.
        startTimePref.setEnabled(true);
        endTimePref.setEnabled(true);
        liftWristPref.setEnabled(true);

        if (MainService.settings.silentConfigMode == 0) {
            startTimePref.setEnabled(false);
            endTimePref.setEnabled(false);
            liftWristPref.setEnabled(false);
        } else if (MainService.settings.silentConfigMode == 1) {
            startTimePref.setEnabled(false);
            endTimePref.setEnabled(false);
        }
    }

    /**
     * Empty; no code in this class calls it.
     */
    @Override
    public void onDialogCancel() {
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
}
