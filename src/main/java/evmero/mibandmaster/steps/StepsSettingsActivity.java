/*
 * Lets the user edit the step goal and the realtime-steps switch, and pushes each change to the
 * connected band and the stored settings. onPreferenceChanged is the entry point. When settings or
 * a ready band are missing, it resets the widgets from MainService.settings through onDialogResult
 * and onDialogCancel. Otherwise it clamps the goal and writes it on a worker thread, or it stores
 * the realtime flag and turns band notifications on or off. The saving field is shared between the
 * listener and the worker's main-thread callback, so change notifications that arrive while a goal
 * write is in flight are ignored, including those caused by onDialogResult refreshing the widgets.
 */
package evmero.mibandmaster.steps;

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
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.DBandStepsSync;
import unnamed.HomeFragment;
import unnamed.PreferenceHolder;
import unnamed.RealtimeStepsCallback;
import unnamed.SettingsDb;
import unnamed.StepsFragment;

public class StepsSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    /**
     * Application context captured in onCreate; the worker thread uses it for the error toast and
     * onDialogCancel uses it for the summary text.
     */
    Context appContext;
    /**
     * True from the start of a goal write until the main-thread callback has refreshed the UI;
     * while it is true the preference listener returns at once.
     */
    boolean saving;

    @Override
    public void onPreferenceChanged(final SharedPreferences sharedPreferences, final String s) {
        if (saving)
            return;
        // Without loaded settings or a ready band nothing can be written, so the widgets are reset
        // to the stored values, which reverts the user's edit.
        if (MainService.settings == null || MainService.bandController == null || !MainService.bandController.isReady()) {
            onDialogResult(false);
            onDialogCancel();
        }
        else {
            if (s.equals("steps_goal")) {
                // The entered value is clamped into the range from minStepsGoal to maxStepsGoal,
                // with a toast naming the bound; an entry below the minimum is replaced by the
                // minimum itself before it is sent.
                int sum = AppUtils.getIntPreference(sharedPreferences, "steps_goal", AppSettingsDefaults.stepsGoal);

                if (sum < AppSettingsDefaults.minStepsGoal) {
                    sum = AppSettingsDefaults.minStepsGoal;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.steps_goal_min), AppSettingsDefaults.minStepsGoal), Toast.LENGTH_SHORT);
                } else if (sum > AppSettingsDefaults.maxStepsGoal) {
                    sum = AppSettingsDefaults.maxStepsGoal;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.steps_goal_max), AppSettingsDefaults.maxStepsGoal), Toast.LENGTH_SHORT);
                }

                // Set before the thread starts so that a further change cannot begin an
                // overlapping write.
                saving = true;
                // Copied into an effectively final local so the anonymous Runnable can capture it.
                final int finalSum = sum;

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean writeResult;
                        // The band generation selects which utility sends the goal; a false result
                        // is treated as a failed write.
                        if (MainService.bandController.isMiBand2Or3())
                            writeResult = MainService.bandController.miBand2Util.setGoal(finalSum);
                        else
                            writeResult = MainService.bandController.miBand1Util.setStepGoal(finalSum);

                        if (!writeResult) {
                            AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
                        } else {
                            // Stored settings change only after the band accepts the goal, so on
                            // failure they keep the old value and the refresh below shows that old
                            // value again.
                            MainService.settings.stepsGoal = finalSum;
                            SettingsDb.updateSettings();
                        }

                        // Widget and fragment updates are posted to the main thread; saving is
                        // cleared last, after onDialogResult has rewritten the preferences, so
                        // that rewrite does not re-enter the listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                onDialogResult(false);
                                onDialogCancel();
                                StepsFragment.updateSteps();
                                HomeFragment.updateViews();
                                saving = false;
                            }
                        });
                    }
                }).start();
            }
            else if (s.equals("realtime_steps")) {
                // Stored as 1 or 0 and saved even when the band is disconnected, so the choice
                // persists; the band itself is updated only while it is connected.
                MainService.settings.realtimeSteps = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "realtime_steps", AppSettingsDefaults.realtimeSteps);
                SettingsDb.updateSettings();

                if (!MainService.bandController.isConnected())
                    return;

                final boolean enableRealtime = MainService.settings.realtimeSteps == 1;

                // The band reads and writes run off the main thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (enableRealtime) {
                            if (MainService.bandController.isMiBand2Or3()) {
                                MainService.bandController.miBand2Util.enableRealtimeSteps();
                                // After enabling, the current realtime value is read once
                                // synchronously and passed to a new RealtimeStepsCallback's
                                // onNotify as if it had arrived as a notification, so the count
                                // updates at once.
                                new RealtimeStepsCallback(MainService.bandController.miBand2Util).onNotify(MainService.bandController.readCharacteristicSync(MainService.bandController.miBand2Util.charRealtimeSteps));
                            } else {
                                MainService.bandController.miBand1Util.enableRealtimeSteps();
                                // The same one-off read for the other band generation, handled by
                                // DBandStepsSync.
                                new DBandStepsSync(MainService.bandController.miBand1Util).onNotify(MainService.bandController.readCharacteristicSync(MainService.bandController.miBand1Util.charRealtimeSteps));
                            }
                        } else {
                            if (MainService.bandController.isMiBand2Or3()) {
                                MainService.bandController.miBand2Util.disableRealtimeSteps();
                            } else {
                                MainService.bandController.miBand1Util.disableRealtimeSteps();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onDialogCancel() {
        // The content fragment can be absent, in which case there is nothing to refresh.
        PreferenceHolder ph = getContentFragment();
        if (ph == null)
            return;

        final IntEditTextPreference preference = (IntEditTextPreference) ph.findPreference("steps_goal");
        // The summary is the current text followed by the steps-count label; for example, a goal
        // of 8000 gives "8000 " plus that label string.
        preference.setSummary(preference.getText() + " " + appContext.getString(R.string.steps_count));
    }

    @Override
    public void initPreferences(Bundle bundle) {
        // Registers this activity so that preference changes and dialog events reach the methods
        // of this class.
        setListener(this);

        setTitle(getString(R.string.steps_settings));
        setPreferenceKey("steps_preferences");
        setPrimaryColor(MainActivity.moduleSteps);
    }

    @Override
    public void onDialogResult(boolean b) {
        // Without settings there are no values to show, so the widgets are left as they are.
        if (MainService.settings == null) {
            AppUtils.log("StepsSettingsActivity.onCreatePreferences MainService.settings == null");
            return;
        }

        PreferenceHolder ph = getContentFragment();
        if (ph == null)
            return;

        IntEditTextPreference etp = (IntEditTextPreference)ph.findPreference("steps_goal");
        // The widgets are overwritten from MainService.settings; this is how rejected or clamped
        // entries are reverted on screen.
        etp.setText(String.valueOf(MainService.settings.stepsGoal));

        CheckBoxPreference cbp = (CheckBoxPreference) ph.findPreference("realtime_steps");
        cbp.setChecked(MainService.settings.realtimeSteps == 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity, which matters for the toast shown from
        // the worker thread.
        appContext = getApplicationContext();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
