/*
 * Edits heart-rate settings held in the shared MainService.settings object through a preference
 * screen. onDialogResult copies the settings into the preference widgets, and onDialogCancel
 * rebuilds their summaries from the widget text. onPreferenceChanged works in the other direction:
 * it reads SharedPreferences into the settings, clamps the values, drives the band's HeartrateUtil
 * and then refreshes the screen through both of those methods. The static preferenceHolder lets
 * the static updateMeasurePrefs refresh the measure-mode widgets without an activity reference.
 * The settingsBusy flag turns change callbacks into no-ops while a heart-rate mode write runs on a
 * background thread.
 */
package evmero.mibandmaster.heartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.FloatEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.HeartrateFragment;
import unnamed.HeartrateUtil;
import unnamed.SettingsDb;
import unnamed.PreferenceHolder;
import unnamed.BandController;

public class HeartrateSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {

    /**
     * Null until onDialogResult finds the content fragment, and cleared again in onDestroy;
     * updateMeasurePrefs does nothing while it is null.
     */
    static PreferenceHolder preferenceHolder;

    /**
     * Application context, used where no activity instance is at hand: the pro-limit click
     * listener, the buy popup and the toast raised from the background thread.
     */
    public static Context appContext;
    /**
     * True only while a full_hr_state write is in flight; it also suppresses the change events
     * fired by the screen refresh that follows that write.
     */
    boolean settingsBusy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // HeartrateUtil updates the open screen through this static; a closed screen must not be updated.
        preferenceHolder = null;
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle(getString(R.string.heartrate_settings));
        setPreferenceKey("heartrate_preferences");
        setPrimaryColor(MainActivity.moduleHeartrate);
    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Fills every widget from MainService.settings. It runs when the dialog is shown and again,
     * with false, after each handled preference change. It stops early when settings or the
     * fragment are missing, because every lookup below depends on both.
     */
    @Override
    public void onDialogResult(boolean firstTime) {
        if (MainService.settings == null) {
            AppUtils.logError("HeartrateSettingsActivity.onCreatePreferences MainService.settings == null");
            return;
        }
        final PreferenceHolder p = getContentFragment();
        if (p == null) return;
        preferenceHolder = p;
        // Runs before the values are filled, so the interval and time widgets are already enabled
        // or disabled to match the current mode.
        updateMeasurePrefs();
        FloatEditTextPreference intervalPref = (FloatEditTextPreference) p.findPreference("hr_interval_measure");
        // whole minutes are shown without a fraction
        intervalPref.setText(String.format((MainService.settings.hrIntervalMeasure == ((long) MainService.settings.hrIntervalMeasure) ? "%d" : "%s"), (MainService.settings.hrIntervalMeasure == ((long) MainService.settings.hrIntervalMeasure)) ? (Object) (long) MainService.settings.hrIntervalMeasure : (Object) MainService.settings.hrIntervalMeasure));
        TimePreference startPref = (TimePreference) p.findPreference("hr_start_time_measure");
        startPref.setTime(MainService.settings.hrMeasureStartTimeHour, MainService.settings.hrMeasureStartTimeMinute);
        TimePreference endPref = (TimePreference) p.findPreference("hr_end_time_measure");
        endPref.setTime(MainService.settings.hrMeasureEndTimeHour, MainService.settings.hrMeasureEndTimeMinute);
        IntEditTextPreference restPref = (IntEditTextPreference) p.findPreference("hr_rest");
        restPref.setText(String.valueOf(MainService.settings.hrRest));
        IntEditTextPreference maxPref = (IntEditTextPreference) p.findPreference("hr_max");
        maxPref.setText(String.valueOf(MainService.settings.hrMax));
        ListPreference fullHrPref = (ListPreference) p.findPreference("full_hr_state");
        String[] stateValues = getResources().getStringArray(R.array.full_hr_state_values);
        // The stored integer is compared with each string in full_hr_state_values; if none
        // matches, the list keeps whatever selection it already had.
        for (int i = 0; i < stateValues.length; i++) {
            if (stateValues[i].equals(String.valueOf(MainService.settings.fullHrState))) {
                fullHrPref.setValueIndex(i);
                break;
            }
        }
        final CheckBoxPreference ttsPref = (CheckBoxPreference) p.findPreference("tts_enabled");
        ttsPref.setChecked(MainService.settings.ttsEnabled == 1);
        // Without pro, a click on the TTS checkbox is handed to BandController's limit listener.
        if (!BandController.authenticate()) {
            ttsPref.setOnPreferenceClickListener(BandController.createLimitListener(appContext));
        }
        CheckBoxPreference absolutePref = (CheckBoxPreference) p.findPreference("heartrate_use_absolute_values");
        absolutePref.setChecked( MainService.settings.heartrateUseAbsoluteValues == 1 );
    }

    /**
     * Rebuilds the interval, rest and max summaries from the widgets' current text, not from
     * MainService.settings, so it must run after onDialogResult has written that text.
     */
    @Override
    public void onDialogCancel() {
        final PreferenceHolder p = getContentFragment();
        if (p == null) return;
        FloatEditTextPreference intervalPref = (FloatEditTextPreference) p.findPreference("hr_interval_measure");
        intervalPref.setSummary(String.format(getString( R.string.every_minutes ), intervalPref.getText()));
        IntEditTextPreference restPref = (IntEditTextPreference) p.findPreference("hr_rest");
        restPref.setSummary(restPref.getText() + " " +getString( R.string.bpm ));
        IntEditTextPreference maxPref = (IntEditTextPreference) p.findPreference("hr_max");
        maxPref.setSummary(maxPref.getText() + " " +getString( R.string.bpm ));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes fired while a mode write is in flight, including those caused by the refresh
        // posted back from that write, are ignored here.
        if (settingsBusy) return;
        if (MainService.settings == null) {
            AppUtils.logError("HeartrateSettingsActivity.onPreferenceSettingsChanged MainService.settings == null");
        } else if (MainService.bandController.isConnected()) {
            if (key.equals("hr_const_measure_mode")) {
                int measureMode = AppUtils.getIntPreference(sharedPreferences, "hr_const_measure_mode", AppSettingsDefaults.hrConstMeasureMode);
                // Each mode change stops whichever measurement would conflict before starting the
                // new one. Idle stops both kinds and then calls updateMeasureState.
                if (measureMode == HeartrateUtil.MODE_CONTINUOUS) {
                    MainService.bandController.heartrateUtil.startContinuousMeasureMessage();
                } else if (measureMode == HeartrateUtil.MODE_IDLE) {
                    if (MainService.bandController.heartrateUtil.intervalMeasuring)
                        MainService.bandController.heartrateUtil.stopIntervalMeasure();
                    if (MainService.bandController.heartrateUtil.continuousMeasuring)
                        MainService.bandController.heartrateUtil.stopContinuousMeasureMessage();
                    MainService.bandController.heartrateUtil.updateMeasureState();
                } else if (measureMode == HeartrateUtil.MODE_INTERVAL) {
                    if (MainService.bandController.heartrateUtil.continuousMeasuring)
                        MainService.bandController.heartrateUtil.stopContinuousMeasureMessage();
                    MainService.bandController.heartrateUtil.startIntervalMeasureMessage();
                }
            } else {
                // Every key other than the measure mode re-reads and clamps all of these values,
                // not only the one that changed. For example, hrRest below minHrRest is raised to
                // minHrRest and a toast reports the limit.
                MainService.settings.hrRest = AppUtils.getIntPreference(sharedPreferences, "hr_rest", AppSettingsDefaults.hrRest);
                if (MainService.settings.hrRest < AppSettingsDefaults.minHrRest) {
                    MainService.settings.hrRest = AppSettingsDefaults.minHrRest;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.hr_rest_min), AppSettingsDefaults.minHrRest), Toast.LENGTH_SHORT);
                } else if (MainService.settings.hrRest > AppSettingsDefaults.maxHrRest) {
                    MainService.settings.hrRest = AppSettingsDefaults.maxHrRest;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.hr_rest_max), AppSettingsDefaults.maxHrRest), Toast.LENGTH_SHORT);
                }
                MainService.settings.hrMax = AppUtils.getIntPreference(sharedPreferences, "hr_max", AppSettingsDefaults.hrMax);
                if (MainService.settings.hrMax < AppSettingsDefaults.maxItemsPerPage) {
                    MainService.settings.hrMax = AppSettingsDefaults.maxItemsPerPage;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.hr_max_min), AppSettingsDefaults.maxItemsPerPage), Toast.LENGTH_SHORT);
                } else if (MainService.settings.hrMax > AppSettingsDefaults.maxHistoryEntries) {
                    MainService.settings.hrMax = AppSettingsDefaults.maxHistoryEntries;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.hr_max_max), AppSettingsDefaults.maxHistoryEntries), Toast.LENGTH_SHORT);
                }
                // Zones are recalculated only after both hrRest and hrMax hold their clamped
                // values.
                HeartrateFragment.calcZones();
                HeartrateFragment.refreshData();
                // The fallback string has the form hour:minute, built from the defaults; parseHour
                // and parseMinute split it.
                String startText = sharedPreferences.getString("hr_start_time_measure", AppSettingsDefaults.hrMeasureStartTimeHour + ":" + AppSettingsDefaults.hrMeasureStartTimeMinute);
                MainService.settings.hrMeasureStartTimeHour = AppUtils.parseHour(startText);
                MainService.settings.hrMeasureStartTimeMinute = AppUtils.parseMinute(startText);
                String endText = sharedPreferences.getString("hr_end_time_measure", AppSettingsDefaults.hrMeasureEndTimeHour + ":" + AppSettingsDefaults.hrMeasureEndTimeMinute);
                MainService.settings.hrMeasureEndTimeHour = AppUtils.parseHour(endText);
                MainService.settings.hrMeasureEndTimeMinute = AppUtils.parseMinute(endText);
                MainService.settings.hrIntervalMeasure = AppUtils.getFloatPref(sharedPreferences, "hr_interval_measure", AppSettingsDefaults.hrIntervalMeasure);
                // The bounds apply in order: the scaleFactorLow minimum, then 5 without pro, then
                // 1440. For example, a non-pro entry of 2 becomes 5 and opens the buy popup, and
                // an entry of 3000 becomes 1440.
                if (MainService.settings.hrIntervalMeasure < AppSettingsDefaults.scaleFactorLow) {
                    MainService.settings.hrIntervalMeasure = AppSettingsDefaults.scaleFactorLow;
                    AppUtils.showToast(MainService.context, String.format(getString(R.string.hr_measure_interval_min), AppSettingsDefaults.scaleFactorLow), Toast.LENGTH_SHORT);
                }
                if (!BandController.authenticate() && MainService.settings.hrIntervalMeasure < 5) {
                    MainService.settings.hrIntervalMeasure = 5;
                    BandController.showBuyPopup(appContext, R.string.pro_hr_interval_limit);
                }
                if (MainService.settings.hrIntervalMeasure > 1440) {
                    MainService.settings.hrIntervalMeasure = 1440;
                }
                // Without pro, this branch does nothing and control falls through to the refresh
                // at the end.
                if ( key.equals("tts_enabled") ) {
                    if ( BandController.authenticate() ) {
                        MainService.settings.ttsEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "tts_enabled", AppSettingsDefaults.ttsEnabled);
                        SettingsDb.updateSettings();
                        if ( MainService.settings.ttsEnabled == 1 ) {
                            // The early returns here leave an engine that already exists untouched
                            // and skip the final refresh.
                            if ( MainService.bandController.heartrateUtil.tts != null ) return;
                            // heartrateUtil is passed as the engine's init listener.
                            MainService.bandController.heartrateUtil.tts = new TextToSpeech( MainService.context, MainService.bandController.heartrateUtil );
                        } else {
                            if ( MainService.bandController.heartrateUtil.tts == null ) return;
                            MainService.bandController.heartrateUtil.tts.stop();
                            MainService.bandController.heartrateUtil.tts.shutdown();
                            MainService.bandController.heartrateUtil.tts = null;
                        }
                        return;
                    }
                } else if ( key.equals("full_hr_state") ) {
                    final int fullHrState = AppUtils.getIntPreference(sharedPreferences, "full_hr_state", AppSettingsDefaults.fullHrState);
                    // The band write is slow and runs off the main thread, so the flag must be set
                    // before starting it. Preference widgets may be touched only on the main
                    // thread, so the refresh is posted back there.
                    settingsBusy = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed write, MainService.settings keeps its old fullHrState,
                            // so the refresh below puts the list back to the previous value.
                            if ( ! MainService.bandController.heartrateUtil.setHeartrateMode(fullHrState) ) {
                                AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT );
                            } else {
                                MainService.settings.fullHrState = fullHrState;
                                SettingsDb.updateSettings();
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    onDialogResult(false);
                                    onDialogCancel();
                                    // Cleared only after both refresh calls, so the change events
                                    // those calls trigger are still ignored.
                                    settingsBusy = false;
                                }
                            });
                        }
                    }).start();
                    return;
                } else if (key.equals("heartrate_use_absolute_values") ) {
                    // Saved immediately; the return skips applyMeasureMode and the final refresh.
                    MainService.settings.heartrateUseAbsoluteValues = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "heartrate_use_absolute_values", AppSettingsDefaults.heartrateUseAbsoluteValues);
                    SettingsDb.updateSettings();
                    return;
                } else {
                    // Any remaining key (rest, max, times, interval) reapplies the measure mode
                    // with the freshly clamped values, then saves them.
                    MainService.bandController.heartrateUtil.applyMeasureMode();
                    SettingsDb.updateSettings();
                }
            }
        }
        // Rewrites the widgets with the clamped values and rebuilds their summaries.
        onDialogResult(false);
        onDialogCancel();
    }

    /**
     * Syncs the mode list and enables the interval, start and end widgets only in MODE_INTERVAL.
     * It returns early while there is no context, no open screen or no settings.
     */
    static public void updateMeasurePrefs() {
        if ( appContext == null || preferenceHolder == null || MainService.settings == null) return;
        ListPreference modePref = (ListPreference) preferenceHolder.findPreference("hr_const_measure_mode");
        // The stored mode value is used directly as the list index, so list entries must appear in
        // the same order as the mode constants.
        if ( modePref != null ) modePref.setValueIndex(MainService.settings.hrConstMeasureMode);
        boolean isEnabled = (MainService.settings.hrConstMeasureMode == HeartrateUtil.MODE_INTERVAL);
        FloatEditTextPreference intervalPref = (FloatEditTextPreference) preferenceHolder.findPreference("hr_interval_measure");
        if ( intervalPref != null ) intervalPref.setEnabled(isEnabled);
        TimePreference startPref = (TimePreference) preferenceHolder.findPreference("hr_start_time_measure");
        if ( startPref != null ) startPref.setEnabled(isEnabled);
        TimePreference endPref = (TimePreference) preferenceHolder.findPreference("hr_end_time_measure");
        if ( endPref != null ) endPref.setEnabled(isEnabled);
    }

}
