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

/**
 * Edits the band's silent mode. The write runs on a worker thread, and settingsInfo and the
 * database are updated only on success. The screen is then resynced from settingsInfo.
 */
public class SilentConfigSettingsActivity extends
        MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    Context appContext;
    boolean applyingChanges;

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (applyingChanges)
            return;

        if (MainService.settingsInfo == null || MainService.miBandApi == null ||
            MainService.miBandApi.miBandUtil == null) {
            AppUtils.logMessage(
                "SilentConfigSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
            // onDialogCancel does nothing on this screen, so only the values are reset.
            onDialogResult(false);
            return;
        }

        if (MainService.miBandApi.isBandReady() == false) {
            onDialogResult(false);
            return;
        }

        // Mode maps to the first two write flags: 0 gives false/false, 1 gives true/true, and any
        // other value such as 2 gives true/false.
        final int mode = AppUtils.readInt(prefs, "silent_config_mode", AppSettingsDefaults.silentMode);
        final int liftWrist = AppUtils.readIntFlag(prefs, "silent_config_lift_wrist", AppSettingsDefaults.silentLiftWrist);

        // Times are passed through without range or order checks.
        String startTime = prefs.getString("silent_config_start_time", AppSettingsDefaults.silentStartHour + ":" + AppSettingsDefaults.silentStartMinute);
        final int startHour = AppUtils.parseHour(startTime);
        final int startMinute = AppUtils.parseMinute(startTime);

        String endTime = prefs.getString("silent_config_end_time", AppSettingsDefaults.silentEndHour + ":" + AppSettingsDefaults.silentEndMinute);
        final int endHour = AppUtils.parseHour(endTime);
        final int endMinute = AppUtils.parseMinute(endTime);

        // Dropped changes during the write follow the same rule as the sedentary screen.
        applyingChanges = true;

        Thread mThread = new Thread(new Runnable() {
            public void run() {
                boolean success = MainService.miBandApi.miBandUtil.writeSilentConfig(mode != 0, mode == 1, 
                                                        liftWrist == 1,
                                                        (byte)startHour, (byte)startMinute,
                                                        (byte)endHour, (byte)endMinute);
                if (success == false)
                    AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                else {
                    MainService.settingsInfo.silentMode = mode;
                    MainService.settingsInfo.liftWrist = liftWrist;

                    MainService.settingsInfo.silentModeStartHour = startHour;
                    MainService.settingsInfo.silentModeStartMinute = startMinute;
                    MainService.settingsInfo.silentModeEndHour = endHour;
                    MainService.settingsInfo.silentModeEndMinute = endMinute;

                    SettingsDb.updateSettings();
                }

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

    @Override
    public void onDialogResult(boolean update) {
        PreferenceHolder contentFragment = getContentFragment();
        if (contentFragment == null)
            return;

        ListPreference modePref = (ListPreference)contentFragment.findPreference("silent_config_mode");
        modePref.c(MainService.settingsInfo.silentMode);

        TimePreference startTimePref = (TimePreference)contentFragment.findPreference("silent_config_start_time");
        startTimePref.setTime(MainService.settingsInfo.silentModeStartHour, MainService.settingsInfo.silentModeStartMinute);

        TimePreference endTimePref = (TimePreference)contentFragment.findPreference("silent_config_end_time");
        endTimePref.setTime(MainService.settingsInfo.silentModeEndHour, MainService.settingsInfo.silentModeEndMinute);

        CheckBoxPreference liftWristPref = (CheckBoxPreference)contentFragment.findPreference("silent_config_lift_wrist");
        liftWristPref.f(MainService.settingsInfo.liftWrist == 1);

        startTimePref.a(true);
        endTimePref.a(true);
        liftWristPref.a(true);

        // Mode 0 sets the times and lift-wrist false, and mode 1 sets only the times false. Other
        // modes leave all three true. The true calls above must come first.
        if (MainService.settingsInfo.silentMode == 0) {
            startTimePref.a(false);
            endTimePref.a(false);
            liftWristPref.a(false);
        } else if (MainService.settingsInfo.silentMode == 1) {
            startTimePref.a(false);
            endTimePref.a(false);
        }
    }

    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, because toasts are shown from the worker thread.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View v = super.onCreateView(name, context, attrs);
        return v;
    }
}
