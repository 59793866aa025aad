/*
 * Presents one stored alarm as a preference screen, keeps an Alarm record in step with it, and
 * sends the record to the band on close. onCreate either loads the alarm by id from AlarmDatabase
 * or builds a new one from AppSettingsDefaults and inserts it at once, so a database row exists
 * before any edit. Each preference change runs onPreferenceChanged, which copies and clamps every
 * value into alarmInfo, then calls onDialogResult to push the clamped values back into the widgets
 * and set their visibility, and onDialogCancel to rebuild their summaries. onDestroy passes the
 * alarm to AlarmUtil.setAlarmEnabled only when settingsChanged is set. The toolbar sends a test
 * notification or deletes the alarm.
 */
package evmero.mibandmaster.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.DaysOfWeekPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimeDurationPickerPreference;
import evmero.mibandmaster.view.material_preference.TimePreference;
import evmero.mibandmaster2.R;

import java.util.Calendar;

import unnamed.AppSettingsDefaults;
import unnamed.BandController;
import unnamed.AppUtils;
import unnamed.AlarmDatabase;
import unnamed.Alarm;
import unnamed.TimerManager;
import unnamed.AlarmUtil;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;
import unnamed.DurationFormatter;

/**
 * Registers itself through setListener in initPreferences, so the Listener callbacks
 * onPreferenceChanged, onDialogResult and onDialogCancel all run against this activity's single
 * alarmInfo.
 */
public class AlarmEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {

    /**
     * Application context taken in onCreate; it loads icons and unlock hints and starts the
     * template screen, which is why that start adds FLAG_ACTIVITY_NEW_TASK, since a non-activity
     * context cannot start an activity without it.
     */
    Context appContext;
    /**
     * The alarm being edited; it stays null when onCreate returns early, and onPreferenceChanged,
     * onDialogResult and onOptionsItemSelected log and skip their work in that case.
     */
    Alarm alarmInfo;
    /**
     * Set by every preference change, by creating a new alarm and by the template callback;
     * onDestroy writes the alarm only while it is true, and both delete paths clear it so a
     * removed alarm is not enabled again.
     */
    boolean settingsChanged;
    /**
     * True when onCreate inserted the alarm itself; it is kept across recreation through the saved
     * state, and delete uses it to remove a new native alarm from the database without writing to
     * the band.
     */
    boolean isNewAlarm;

    @Override
    public void onPreferenceChanged(SharedPreferences preferences, String key) {
        // Without an alarm there is nothing to update, so the change is logged and ignored.
        if (alarmInfo == null) {
            AppUtils.logError("AlarmEditActivity.onPreferenceSettingsChanged mAlarmInfo == null");
            return;
        }
        settingsChanged = true;

        // The interval is read as an hour and minute pair, with the fallback made by joining the
        // default hour and minute with a colon. A result of zero hours and zero minutes is
        // replaced by the defaults and a toast is shown, so the stored interval is never zero
        // after a change.
        String repeatIntervalTime = preferences.getString("repeat_interval", AppSettingsDefaults.defaultIntervalHour + ":" + AppSettingsDefaults.defaultIntervalMinute);
        alarmInfo.repeatIntervalHour = AppUtils.parseHour(repeatIntervalTime);
        alarmInfo.repeatIntervalMinute = AppUtils.parseMinute(repeatIntervalTime);
        if (alarmInfo.repeatIntervalHour == 0 && alarmInfo.repeatIntervalMinute == 0) {
            alarmInfo.repeatIntervalHour = AppSettingsDefaults.defaultIntervalHour;
            alarmInfo.repeatIntervalMinute = AppSettingsDefaults.defaultIntervalMinute;
            AppUtils.showToast(MainService.context, getString(R.string.alarm_repeat_interval_min), Toast.LENGTH_SHORT);
        }

        // The alarm time, start time and end time below use the same colon form and parsing as the
        // interval, each with its own default pair.
        String time = preferences.getString("time", AppSettingsDefaults.defaultHour + ":" + AppSettingsDefaults.defaultMinute);
        alarmInfo.hour = AppUtils.parseHour(time);
        alarmInfo.minute = AppUtils.parseMinute(time);

        String startTime = preferences.getString("repeat_start_time", AppSettingsDefaults.defaultStartHour + ":" + AppSettingsDefaults.defaultStartMinute);
        alarmInfo.repeatStartTimeHour = AppUtils.parseHour(startTime);
        alarmInfo.repeatStartTimeMinute = AppUtils.parseMinute(startTime);

        String endTime = preferences.getString("repeat_end_time", AppSettingsDefaults.defaultEndHour + ":" + AppSettingsDefaults.defaultEndMinute);
        alarmInfo.repeatEndTimeHour = AppUtils.parseHour(endTime);
        alarmInfo.repeatEndTimeMinute = AppUtils.parseMinute(endTime);

        // Read as a long and narrowed with a cast, so the stored duration keeps only the int
        // range.
        alarmInfo.timerDuration = (int) AppUtils.getLongPreference(preferences, "timer_duration", (long) AppSettingsDefaults.defaultTimerDuration);
        alarmInfo.label = preferences.getString("label", AppSettingsDefaults.defaultLabel);

        // Boolean settings are stored as int flags, which onDialogResult compares against 1. The
        // repeat interval has only an upper cap: 90 becomes 60, while 0 or a negative value is
        // kept.
        alarmInfo.alarmRepeatEnabled = AppUtils.getBooleanPreferenceAsInt(preferences, "alarm_repeat_enabled", AppSettingsDefaults.defaultAlarmRepeatEnabled);
        alarmInfo.alarmRepeatInterval = AppUtils.getIntPreference(preferences, "alarm_repeat_interval", AppSettingsDefaults.defaultAlarmRepeatInterval);
        if (alarmInfo.alarmRepeatInterval > 60) alarmInfo.alarmRepeatInterval = 60;

        // Read before the lock check, so when authenticate fails the three locked values below
        // replace whatever the user entered.
        alarmInfo.smartTime = AppUtils.getIntPreference(preferences, "smart_time", AppSettingsDefaults.defaultSmartTime);

        // locked features fall back to their defaults
        if (!BandController.authenticate()) {
            alarmInfo.alarmRepeatEnabled = AppSettingsDefaults.defaultAlarmRepeatEnabled;
            alarmInfo.alarmRepeatInterval = AppSettingsDefaults.defaultAlarmRepeatInterval;
            alarmInfo.smartTime = AppSettingsDefaults.defaultSmartTime;
        }
        // The cap runs after the lock check, so it also bounds the default; a typed 75 is stored
        // as 60.
        if (alarmInfo.smartTime > 60) alarmInfo.smartTime = 60;

        alarmInfo.smartNative = AppUtils.getBooleanPreferenceAsInt(preferences, "smart_native", AppSettingsDefaults.defaultSmartNative);
        // smartMinNextTime is never read from the preferences; every change resets it to the default.
        alarmInfo.smartMinNextTime = AppSettingsDefaults.defaultSmartMode;

        // A value of 0 is replaced by 1 and a toast is shown, so repeatDays is never left at 0
        // after a change.
        alarmInfo.repeatDays = AppUtils.getIntPreference(preferences, "repeat_days", AppSettingsDefaults.defaultRepeatDays);
        if (alarmInfo.repeatDays == 0) {
            alarmInfo.repeatDays = 1;
            AppUtils.showToast(MainService.context, getString(R.string.alarm_repeat_days_no), Toast.LENGTH_SHORT);
        }

        // Icon ids are stored unchecked; only the swap delay is bounded, so 45000 becomes 30000
        // while lower values pass through unchanged.
        alarmInfo.notificationIcon = AppUtils.getIntPreference(preferences, "notification_icon", AppSettingsDefaults.defaultNotificationIcon);
        alarmInfo.notificationIcon2 = AppUtils.getIntPreference(preferences, "notification_icon2", AppSettingsDefaults.defaultNotificationIcon2);
        alarmInfo.notificationIconSwapDelay = AppUtils.getIntPreference(preferences, "notification_icon_swap_delay", AppSettingsDefaults.defaultIconSwapDelay);
        if (alarmInfo.notificationIconSwapDelay > 30000) alarmInfo.notificationIconSwapDelay = 30000;

        // Each vibration value gets a lower bound with a toast and then a silent upper cap, in
        // that order. A time below minVibrationTime is raised to it and one above 10000 becomes
        // 10000.
        alarmInfo.vibrationTime = AppUtils.getIntPreference(preferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);
        if (alarmInfo.vibrationTime < AppSettingsDefaults.minVibrationTime) {
            alarmInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
        }
        if (alarmInfo.vibrationTime > 10000) alarmInfo.vibrationTime = 10000;

        // Same two-sided bound for the delay between vibrations: raised to minVibrationDelay with
        // a toast, capped at 10000 without one.
        alarmInfo.vibrationDelay = AppUtils.getIntPreference(preferences, "vibration_delay", AppSettingsDefaults.defaultVibrationDelay);
        if (alarmInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay) {
            alarmInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if (alarmInfo.vibrationDelay > 10000) alarmInfo.vibrationDelay = 10000;

        // The count is raised to minVibrationCount with a toast and capped at 50, so 80 is stored
        // as 50.
        alarmInfo.vibrationCount = AppUtils.getIntPreference(preferences, "vibration_count", AppSettingsDefaults.defaultVibrationCount);
        if (alarmInfo.vibrationCount < AppSettingsDefaults.minVibrationCount) {
            alarmInfo.vibrationCount = AppSettingsDefaults.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), AppSettingsDefaults.minVibrationCount), Toast.LENGTH_SHORT);
        }
        if (alarmInfo.vibrationCount > 50) alarmInfo.vibrationCount = 50;

        // Color, user text, text type and notification type are stored as read, with no range
        // checks.
        alarmInfo.color = AppUtils.getIntPreference(preferences, "color", AppSettingsDefaults.defaultColor);
        alarmInfo.userText = preferences.getString("user_text", AppSettingsDefaults.defaultUserText);
        alarmInfo.textType = AppUtils.getBooleanPreferenceAsInt(preferences, "text_type", AppSettingsDefaults.defaultTextType);
        alarmInfo.notificationType = AppUtils.getIntPreference(preferences, "notification_type", AppSettingsDefaults.defaultNotificationType);

        // Notification repeats are capped at 20 and their delay at 30000; neither value has a
        // lower bound here.
        alarmInfo.notificationRepeatCount = AppUtils.getIntPreference(preferences, "notification_repeat_count", AppSettingsDefaults.defaultRepeatCount);
        if (alarmInfo.notificationRepeatCount > 20) alarmInfo.notificationRepeatCount = 20;

        alarmInfo.notificationRepeatDelay = AppUtils.getIntPreference(preferences, "notification_repeat_delay", AppSettingsDefaults.defaultRepeatDelay);
        if (alarmInfo.notificationRepeatDelay > 30000) alarmInfo.notificationRepeatDelay = 30000;

        // The order matters: onDialogResult writes the clamped values back into the widgets, so a
        // typed 75 shows as 60, and reapplies visibility for a changed repeat or notification
        // type; onDialogCancel then builds each summary from the widget text that onDialogResult
        // just set.
        updateTitle();
        onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public void onDialogResult(boolean fromCreation) {
        if (alarmInfo == null) {
            AppUtils.logError("AlarmEditActivity.onCreatePreferences mAlarmInfo == null");
            return;
        }
        // Without a content fragment there are no widgets to fill, so the method returns.
        PreferenceHolder prefs = getContentFragment();
        if (prefs == null) return;

        CustomEditTextPreference label = (CustomEditTextPreference) prefs.findPreference("label");
        label.setText(alarmInfo.label);

        CheckBoxPreference repeatEnabled = (CheckBoxPreference) prefs.findPreference("alarm_repeat_enabled");
        repeatEnabled.setChecked(alarmInfo.alarmRepeatEnabled == 1);

        // While authenticate fails, the locked entries show the unlock hint as their summary, and
        // onPreferenceChanged already forces their values back to the defaults.
        if (!BandController.authenticate()) {
            repeatEnabled.setSummary(BandController.getUnlockHint(appContext));
        }

        IntEditTextPreference repeatInterval = (IntEditTextPreference) prefs.findPreference("alarm_repeat_interval");
        repeatInterval.setText(String.valueOf(alarmInfo.alarmRepeatInterval));

        IntEditTextPreference smartTime = (IntEditTextPreference) prefs.findPreference("smart_time");
        smartTime.setText(String.valueOf(alarmInfo.smartTime));
        if (!BandController.authenticate()) {
            smartTime.setSummary(BandController.getUnlockHint(appContext));
        }

        CheckBoxPreference smartNative = (CheckBoxPreference) prefs.findPreference("smart_native");
        smartNative.setChecked(alarmInfo.smartNative == 1);

        TimePreference repeatIntervalTime = (TimePreference) prefs.findPreference("repeat_interval");
        repeatIntervalTime.setTime(alarmInfo.repeatIntervalHour, alarmInfo.repeatIntervalMinute);

        // The cast keeps only the low eight bits of repeatDays.
        DaysOfWeekPreference repeatDays = (DaysOfWeekPreference) prefs.findPreference("repeat_days");
        repeatDays.setDays((byte) alarmInfo.repeatDays);

        TimePreference repeatStartTime = (TimePreference) prefs.findPreference("repeat_start_time");
        repeatStartTime.setTime(alarmInfo.repeatStartTimeHour, alarmInfo.repeatStartTimeMinute);

        TimePreference repeatEndTime = (TimePreference) prefs.findPreference("repeat_end_time");
        repeatEndTime.setTime(alarmInfo.repeatEndTimeHour, alarmInfo.repeatEndTimeMinute);

        TimePreference time = (TimePreference) prefs.findPreference("time");
        time.setTime(alarmInfo.hour, alarmInfo.minute);

        TimeDurationPickerPreference timerDuration = (TimeDurationPickerPreference) prefs.findPreference("timer_duration");
        // The summary is refreshed right after setDuration so it shows the new duration instead of
        // the previous one.
        timerDuration.setDuration(alarmInfo.timerDuration);
        timerDuration.refreshSummary();

        // Entry values are chosen by band model: neither isMiBand1 nor isMiBand2 selects the
        // miband3 arrays, isMiBand2 selects the plain arrays, and isMiBand1 selects one of two
        // arrays depending on isMiBand1Series. Values and entries are always taken from matching
        // arrays.
        ListPreference notificationType = (ListPreference) prefs.findPreference("notification_type");
        String[] nentries;
        String[] nvalues;
        if (!MainService.bandController.isMiBand1()) {
            if (!MainService.bandController.isMiBand2()) {
                nvalues = getResources().getStringArray(R.array.alarm_notification_type_values_miband3);
                notificationType.setEntryValues(nvalues);
                nentries = getResources().getStringArray(R.array.alarm_notification_type_miband3);
            } else {
                nvalues = getResources().getStringArray(R.array.alarm_notification_type_values);
                notificationType.setEntryValues(nvalues);
                nentries = getResources().getStringArray(R.array.alarm_notification_type);
            }
        } else {
            if (MainService.bandController.isMiBand1Series()) {
                nvalues = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                notificationType.setEntryValues(nvalues);
                nentries = getResources().getStringArray(R.array.notification_type_miband1_old);
            } else {
                nvalues = getResources().getStringArray(R.array.notification_type_values_miband1);
                notificationType.setEntryValues(nvalues);
                nentries = getResources().getStringArray(R.array.notification_type_miband1);
            }
        }
        notificationType.setEntries(nentries);
        // Selects the entry whose value string equals the stored type; if no value matches,
        // setValueIndex is not called and the list keeps its earlier selection.
        for (int i=0; i<nvalues.length; i++) {
            if (nvalues[i].equals(String.valueOf(alarmInfo.notificationType))) {
                notificationType.setValueIndex(i);
                break;
            }
        }

        // Both icon entries show the stored icon as a prepared drawable and record the same id as
        // their selection.
        IconPreference notificationIcon = (IconPreference) prefs.findPreference("notification_icon");
        notificationIcon.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, alarmInfo.notificationIcon)));
        notificationIcon.setSelectedIcon(alarmInfo.notificationIcon);

        IconPreference notificationIcon2 = (IconPreference) prefs.findPreference("notification_icon2");
        notificationIcon2.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, alarmInfo.notificationIcon2)));
        notificationIcon2.setSelectedIcon(alarmInfo.notificationIcon2);

        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) prefs.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setText(String.valueOf(alarmInfo.notificationIconSwapDelay));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefs.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(alarmInfo.vibrationCount));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefs.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(alarmInfo.vibrationTime));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefs.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(alarmInfo.vibrationDelay));

        ColorPreference color = (ColorPreference) prefs.findPreference("color");
        color.setSelectedColor(alarmInfo.color);

        CustomEditTextPreference userText = (CustomEditTextPreference) prefs.findPreference("user_text");
        userText.setText(alarmInfo.userText);

        CheckBoxPreference textType = (CheckBoxPreference) prefs.findPreference("text_type");
        textType.setChecked(alarmInfo.textType == 1);

        IntEditTextPreference repeatCount = (IntEditTextPreference) prefs.findPreference("notification_repeat_count");
        repeatCount.setText(String.valueOf(alarmInfo.notificationRepeatCount));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) prefs.findPreference("notification_repeat_delay");
        repeatDelay.setText(String.valueOf(alarmInfo.notificationRepeatDelay));

        // Opens the template editor with the current template and modeNone. The static templateId
        // and pendingAction are set before the start, and the runnable, when run, copies
        // templateString into alarmInfo and sets settingsChanged so onDestroy writes the new
        // template. Returning false leaves the click unconsumed.
        Preference setTemplate = prefs.findPreference("set_template");
        setTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", alarmInfo.notificationTemplate);
                intent.putExtra("type", NotificationTemplateActivity.modeNone);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.templateId = AppSettingsDefaults.alarmSource;
                NotificationTemplateActivity.pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        alarmInfo.notificationTemplate = NotificationTemplateActivity.templateString;
                        settingsChanged=true;
                    }
                };
                appContext.startActivity(intent);
                return false;
            }
        });

        // The three categories are needed both for disabling an alarm bound to another band model
        // and for hiding the notification groups in native mode.
        final PreferenceCategory mainCategory = (PreferenceCategory) prefs.findPreference("main_category");
        final PreferenceCategory notificationCategory = (PreferenceCategory) prefs.findPreference("notification_category");
        final PreferenceCategory repeatCategory = (PreferenceCategory) prefs.findPreference("notification_repeat_category");

        // For an alarm bound to a band model other than MainService.settings.mibandVersion, all three
        // categories get setEnabled(false).
        if (MainService.settings.mibandVersion != alarmInfo.mibandVersion) {
            mainCategory.setEnabled(false);
            notificationCategory.setEnabled(false);
            repeatCategory.setEnabled(false);
        }

        // Every entry is reset with setVisible(false) first, and only those matching alarmInfo.repeatMode and
        // notificationType get setVisible(true) below. A newly added entry must be reset here too, or it
        // keeps its state from the previous call.
        smartNative.setVisible(false);
        smartTime.setVisible(false);
        repeatEnabled.setVisible(false);
        repeatInterval.setVisible(false);
        repeatDays.setVisible(false);
        repeatIntervalTime.setVisible(false);
        repeatStartTime.setVisible(false);
        repeatEndTime.setVisible(false);
        timerDuration.setVisible(false);
        // The time entry starts visible and is hidden again below only for modes 5 and 1, which
        // show a duration or an interval instead.
        time.setVisible(true);

        vibrationTime.setVisible(false);
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        color.setVisible(false);
        userText.setVisible(false);
        textType.setVisible(false);
        notificationIcon.setVisible(false);
        notificationIcon2.setVisible(false);
        iconSwapDelay.setVisible(false);
        setTemplate.setVisible(false);

        // The notification categories start hidden and are shown again only for modes other than
        // 4.
        notificationCategory.setVisible(false);
        repeatCategory.setVisible(false);
        notificationType.setVisible(false);
        repeatCount.setVisible(false);
        repeatDelay.setVisible(false);

        // Mode 5 edits a duration, so the duration entry replaces the time entry.
        if (alarmInfo.repeatMode == 5) {
            timerDuration.setVisible(true);
            time.setVisible(false);
        }

        // Days are offered for every mode except 0 and 5.
        if (alarmInfo.repeatMode != 0 && alarmInfo.repeatMode != 5) repeatDays.setVisible(true);

        // Mode 4 shows no notification settings at all, only the smartNative checkbox and only
        // when isMiBand1 is true. Every other mode shows the notification type and repeat count.
        if (alarmInfo.repeatMode == 4) {
            if (MainService.bandController.isMiBand1()) smartNative.setVisible(true);
        } else {
            notificationCategory.setVisible(true);
            repeatCategory.setVisible(true);
            notificationType.setVisible(true);
            repeatCount.setVisible(true);
            // The delay between repeats matters only with more than one repeat: a count of 1 hides
            // it, a count of 3 shows it.
            if (alarmInfo.notificationRepeatCount > 1) repeatDelay.setVisible(true);

            // Only mode 3 exposes the smart time, which updateTitle also uses for that mode.
            if (alarmInfo.repeatMode == 3) {
                smartTime.setVisible(true);
            }

            // Type 1 runs on an interval between a start and an end time, so time is reset and the
            // interval entries get setVisible(true).
            if (alarmInfo.repeatMode == 1) {
                time.setVisible(false);
                repeatIntervalTime.setVisible(true);
                repeatStartTime.setVisible(true);
                repeatEndTime.setVisible(true);
            }

            // The band repeat entries appear only when isMiBand2 is true and the mode is 2 or 3.
            // Both branches call setEnabled, so the interval's enabled state always follows the
            // current repeat flag rather than an earlier call.
            if (MainService.bandController.isMiBand2() && (alarmInfo.repeatMode == 2 || alarmInfo.repeatMode == 3)) {
                repeatEnabled.setVisible(true);
                repeatInterval.setVisible(true);
                if (alarmInfo.alarmRepeatEnabled == 0) repeatInterval.setEnabled(false);
                else repeatInterval.setEnabled(true);
            }

            // Extra entries follow the notification type: one icon, two icons with a swap delay,
            // vibration settings, user text with text type, text type alone, a template button, or
            // a color. Any other type adds nothing.
            if (alarmInfo.notificationType == NotificationQueue.TYPE_ICON) notificationIcon.setVisible(true);
            else if (alarmInfo.notificationType == NotificationQueue.TYPE_TWO_ICONS) {
                notificationIcon.setVisible(true);
                notificationIcon2.setVisible(true);
                iconSwapDelay.setVisible(true);
            } else if (alarmInfo.notificationType == NotificationQueue.TYPE_VIBRATION) {
                vibrationTime.setVisible(true);
                // As with notification repeats, the delay between vibrations is shown only when
                // more than one vibration is set.
                if (alarmInfo.vibrationCount > 1) vibrationDelay.setVisible(true);
                vibrationCount.setVisible(true);
            } else if (alarmInfo.notificationType == NotificationQueue.TYPE_USER_TEXT) {
                userText.setVisible(true);
                textType.setVisible(true);
            } else if (alarmInfo.notificationType == NotificationQueue.TYPE_TEXT_PIECES || alarmInfo.notificationType == NotificationQueue.TYPE_TEXT_PIECES_ALT) {
                textType.setVisible(true);
            } else if (alarmInfo.notificationType == NotificationQueue.TYPE_TEMPLATE) {
                setTemplate.setVisible(true);
            } else if (alarmInfo.notificationType == NotificationQueue.TYPE_COLOR) {
                color.setVisible(true);
            }
        }
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle("--");
        setPreferenceKey("alarm_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    /**
     * A set label is used as the title. Otherwise type 1 shows start -> end, and type 3 shows
     * AppUtils.formatTimeWithSmart(hour, minute, smartTime) -> alarm time. Type 5 shows the duration, and
     * every other type shows the alarm time. alarmInfo.label must not be null.
     */
    void updateTitle() {
        String title;

        if (alarmInfo.label.isEmpty()) {
            if (alarmInfo.repeatMode == 1) {
                title = AppUtils.formatTime(alarmInfo.repeatStartTimeHour, alarmInfo.repeatStartTimeMinute) + " -> " + AppUtils.formatTime(alarmInfo.repeatEndTimeHour, alarmInfo.repeatEndTimeMinute);
            } else if (alarmInfo.repeatMode == 3) {
                String sTime = AppUtils.formatTime(alarmInfo.hour, alarmInfo.minute);
                title = AppUtils.formatTimeWithSmart(alarmInfo.hour, alarmInfo.minute, alarmInfo.smartTime) + " -> " + sTime;
            } else if (alarmInfo.repeatMode == 5) {
                title = DurationFormatter.format(alarmInfo.timerDuration);
            } else title = AppUtils.formatTime(alarmInfo.hour, alarmInfo.minute);
        } else title = alarmInfo.label;

        setTitle(title);
    }

    @Override
    public void onDialogCancel() {
        PreferenceHolder prefs = getContentFragment();
        if (prefs == null) return;

        CustomEditTextPreference label = (CustomEditTextPreference) prefs.findPreference("label");
        // The label keeps its own summary unless its text is null or empty, in which case the
        // no-label string is shown.
        if (label.getText() == null || label.getText().isEmpty()) label.setSummary(getString(R.string.alarm_no_label));

        IntEditTextPreference smartTime = (IntEditTextPreference) prefs.findPreference("smart_time");
        smartTime.setSummary(smartTime.getText() + " " + getString(R.string.minutes));

        IntEditTextPreference repeatInterval = (IntEditTextPreference) prefs.findPreference("alarm_repeat_interval");
        repeatInterval.setSummary(repeatInterval.getText() + " " + getString(R.string.minutes));

        TimeDurationPickerPreference timerDuration = (TimeDurationPickerPreference) prefs.findPreference("timer_duration");
        // The duration entry formats its own summary instead of taking a unit string.
        timerDuration.refreshSummary();

        IntEditTextPreference iconSwapDelay = (IntEditTextPreference) prefs.findPreference("notification_icon_swap_delay");
        iconSwapDelay.setSummary(iconSwapDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCount = (IntEditTextPreference) prefs.findPreference("vibration_count");
        vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTime = (IntEditTextPreference) prefs.findPreference("vibration_time");
        vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelay = (IntEditTextPreference) prefs.findPreference("vibration_delay");
        vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));

        IntEditTextPreference repeatCount = (IntEditTextPreference) prefs.findPreference("notification_repeat_count");
        repeatCount.setSummary(repeatCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference repeatDelay = (IntEditTextPreference) prefs.findPreference("notification_repeat_delay");
        // The repeat delay summary uses the sec string, unlike the other delays, which use ms.
        repeatDelay.setSummary(repeatDelay.getText() + " " + getString(R.string.sec));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false and are set only by the new-alarm branch or the saved state.
        appContext = getApplicationContext();
        settingsChanged = false;
        isNewAlarm = false;

        Intent intent = getIntent();
        if (intent != null) {
            // An id of -1, including a missing extra, means a new alarm is to be created.
            int id = intent.getIntExtra("id", -1);
            // A recreated screen reopens the alarm it already stored instead of inserting another.
            if (savedInstanceState != null) {
                id = savedInstanceState.getInt("alarm_edit_id", id);
                // The new-alarm flag is restored along with the id, so delete still treats a
                // recreated new alarm as new.
                isNewAlarm = savedInstanceState.getBoolean("alarm_edit_new", false);
            }

            if (id != -1) {
                // A missing row is logged and onCreate returns without finishing, leaving
                // alarmInfo null so the callbacks skip their work.
                Alarm alarmDBInfo = AlarmDatabase.getAlarmByColumn(id, "id");
                if (alarmDBInfo == null) {
                    AppUtils.logError("AlarmEditActivity.onCreate alarmDBInfo == null");
                    return;
                }
                alarmInfo = alarmDBInfo;
            } else {
                // A new alarm takes its mode from the intent and a time five minutes from now;
                // Calendar.add rolls over the hour and day, so 23:58 gives 00:03.
                int alarmMode = intent.getIntExtra("new_alarm_repeat_mode", AppSettingsDefaults.defaultAlarmRepeatMode);
                settingsChanged = true;
                isNewAlarm = true;
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 5);

                // Without an open database the new alarm cannot be inserted, so the screen closes
                // at once.
                if (AlarmDatabase.mDB == null) {
                    AppUtils.logError("AlarmEditActivity.onCreate AlarmDB.mDB == null");
                    finish();
                    return;
                }

                // Both slot numbers stay 0 for modes that use neither.
                int timerId = 0;
                int alarmIndex = 0;

                // Mode 4 stores the first free native slot in alarmIndex, and mode 5 stores the
                // first free timer slot in timerId. Other modes keep both at 0.
                if (alarmMode == 4) {
                    // first free native alarm slot on the band
                    int maxCount = MainService.bandController.getAlarmCount();
                    // Takes the first index with no stored alarm. With maxCount 5 and indexes 0 to
                    // 2 in use, alarmIndex becomes 3; with all five in use, i reaches 4 in the
                    // else branch, the screen closes and a toast reports the limit. When maxCount
                    // is 0 the loop does not run and alarmIndex stays 0.
                    for (int i=0; i<maxCount; i++) {
                        if (!AlarmDatabase.isAlarmIndexExists(i)) {
                            alarmIndex = i;
                            break;
                        } else if (i == maxCount-1) {
                            finish();
                            AppUtils.showToast(appContext, String.format(getString(R.string.native_alarm_max_count_reached), maxCount), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                } else if (alarmMode == 5) {
                    // first free timer slot
                    for (int i=0; i<AppSettingsDefaults.maxTimerCount; i++) {
                        if (!AlarmDatabase.isTimerIdExists(i)) {
                            timerId = i;
                            break;
                        } else if (i == AppSettingsDefaults.maxTimerCount-1) {
                            finish();
                            AppUtils.showToast(appContext, String.format(getString(R.string.timer_max_count_reached), AppSettingsDefaults.maxTimerCount), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }

                // The default notification type depends on the band model, with isMiBand1 checked
                // before isMiBand3.
                int notificationType = AppSettingsDefaults.defaultNotificationType;
                if (MainService.bandController.isMiBand1()) notificationType = AppSettingsDefaults.defaultNotificationTypeMiBand1;
                else if (MainService.bandController.isMiBand3()) notificationType = AppSettingsDefaults.defaultNotificationTypeMiBand3;

                // The vibration pattern is chosen by the same model checks, falling back to the
                // intensity pattern.
                String vibrationPattern = AppSettingsDefaults.vibrationPatternIntensity;

                if (MainService.bandController.isMiBand1()) {
                    vibrationPattern = AppSettingsDefaults.vibrationPatternNotify;
                } else if (MainService.bandController.isMiBand3()) {
                    vibrationPattern = AppSettingsDefaults.vibrationPatternText;
                }

                // The id starts at -1 and is replaced by the database id below. The alarm is
                // stamped with the current mibandVersion, which onDialogResult compares to decide
                // whether the categories stay enabled.
                alarmInfo = new Alarm(
                        -1,
                        alarmMode,
                        AppSettingsDefaults.defaultLabel,
                        timerId,
                        alarmIndex,
                        AppSettingsDefaults.defaultAlarmRepeatEnabled,
                        AppSettingsDefaults.defaultAlarmRepeatInterval,
                        AppSettingsDefaults.defaultAlarmRepeatCount,
                        AppSettingsDefaults.defaultSmartNative,
                        AppSettingsDefaults.defaultSmartTime,
                        AppSettingsDefaults.defaultSmartMode,
                        AppSettingsDefaults.defaultEnabled,
                        AppSettingsDefaults.defaultIntervalHour,
                        AppSettingsDefaults.defaultIntervalMinute,
                        AppSettingsDefaults.defaultRepeatDays,
                        AppSettingsDefaults.defaultStartHour,
                        AppSettingsDefaults.defaultStartMinute,
                        AppSettingsDefaults.defaultEndHour,
                        AppSettingsDefaults.defaultEndMinute,
                        AppSettingsDefaults.defaultLastRunHour,
                        AppSettingsDefaults.defaultLastRunMinute,
                        AppSettingsDefaults.defaultTimerDuration,
                        AppSettingsDefaults.defaultTimerStart,
                        AppSettingsDefaults.defaultTimerRemaining,
                        AppSettingsDefaults.defaultTimerState,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        AppSettingsDefaults.defaultNotificationIcon,
                        AppSettingsDefaults.defaultNotificationIcon2,
                        AppSettingsDefaults.defaultIconSwapDelay,
                        AppSettingsDefaults.defaultVibrationTime,
                        AppSettingsDefaults.defaultVibrationDelay,
                        AppSettingsDefaults.defaultVibrationCount,
                        AppSettingsDefaults.defaultColor,
                        AppSettingsDefaults.defaultUserText,
                        AppSettingsDefaults.defaultTextType,
                        vibrationPattern,
                        notificationType,
                        AppSettingsDefaults.defaultRepeatCount,
                        AppSettingsDefaults.defaultRepeatDelay,
                        MainService.settings.mibandVersion
                );
                // The row exists from here on, before any edit; this is why delete must remove it
                // and why onSaveInstanceState keeps its id.
                alarmInfo.id = AlarmDatabase.insertAlarm(alarmInfo);
            }

            if (alarmInfo == null) {
                AppUtils.logError("AlarmEditActivity.onCreate mAlarmInfo == null");
                return;
            }

            // Sets the real title in place of the placeholder from initPreferences.
            updateTitle();
        } else {
            AppUtils.logError("AlarmEditActivity.onCreate intent == null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (alarmInfo != null) {
            outState.putInt("alarm_edit_id", alarmInfo.id);
            outState.putBoolean("alarm_edit_new", isNewAlarm);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        this.getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (settingsChanged && alarmInfo != null) {
            AlarmUtil.setAlarmEnabled(alarmInfo, true);
        }

        if (TimerManager.context != null) TimerManager.updateListView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MainService.bandController == null) AppUtils.logError("AlarmEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
        else if (alarmInfo == null) AppUtils.logError("AlarmEditActivity.onOptionsItemSelected mAlarmInfo == null");
        else {
            switch (item.getItemId()) {
                case R.id.toolbar_action_check:
                    // A native alarm cannot be tested, so only a toast is shown. Other alarms are
                    // tested only while the band is connected and the alarm belongs to the current
                    // band model; otherwise nothing happens.
                    if (alarmInfo.repeatMode == 4) {
                        AppUtils.showToast(MainService.context, R.string.alarm_check_native_alarm, Toast.LENGTH_SHORT);
                    } else {
                        if (MainService.bandController.isConnected() && alarmInfo.mibandVersion == MainService.settings.mibandVersion) {
                            // The test notification is built from the alarm's current notification
                            // fields plus default modes, queued, and the queue processed right
                            // away.
                            NotificationEntry nEntry = new NotificationEntry(
                                    NotificationQueue.typeAlarm,
                                    alarmInfo.notificationIcon,
                                    alarmInfo.notificationIcon2,
                                    alarmInfo.notificationIconSwapDelay,
                                    alarmInfo.vibrationTime,
                                    alarmInfo.vibrationDelay,
                                    alarmInfo.vibrationCount,
                                    alarmInfo.color,
                                    alarmInfo.userText,
                                    alarmInfo.textType,
                                    AppSettingsDefaults.defaultTextMode,
                                    alarmInfo.notificationTemplate,
                                    alarmInfo.notificationType,
                                    0,
                                    1,
                                    0,
                                    "",
                                    "",
                                    AppSettingsDefaults.defaultScreenOn,
                                    AppSettingsDefaults.defaultSilentMode,
                                    AppSettingsDefaults.defaultVibrateMode,
                                    AppSettingsDefaults.defaultNormalMode,
                                    AppSettingsDefaults.defaultTextTranslit,
                                    "Alarm"
                            );
                            MainService.trackerHolder.addNotification(nEntry);
                            MainService.trackerHolder.processQueue();
                        }
                    }
                    break;
                case R.id.toolbar_action_delete:
                    // New alarms and non-native alarms are disabled and removed from the database
                    // at once; settingsChanged is cleared so onDestroy does not enable the removed
                    // alarm. Only non-native alarms trigger updateNextAlarm.
                    if ((isNewAlarm) || alarmInfo.repeatMode != 4) {
                        alarmInfo.enabled = 0;
                        AlarmDatabase.removeAlarm(alarmInfo.id);
                        settingsChanged = false;
                        TimerManager.updateListView();

                        if (alarmInfo.repeatMode != 4) MainService.sessionState.updateNextAlarm();
                        finish();
                    } else {
                        // An existing native alarm must first be written to the band as disabled,
                        // so delete needs a connection; when disconnected nothing happens. The row
                        // is removed and the screen closed only in the write callback.
                        if (MainService.bandController.isConnected()) {
                            alarmInfo.enabled = 0;
                            AlarmUtil.writeAlarmAsync(alarmInfo, true, new Runnable() {
                                @Override
                                public void run() {
                                    AlarmDatabase.removeAlarm(alarmInfo.id);
                                    settingsChanged = false;
                                    finish();
                                }
                            });
                        } else break;
                    }
                    break;
                default:
                    // Items other than check and delete go to the superclass; handled items return
                    // true.
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
