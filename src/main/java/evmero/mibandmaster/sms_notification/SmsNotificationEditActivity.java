/*
 * Edits one stored SMS notification row for a contact and keeps it in step with the preference
 * widgets. onCreate loads the row by id, or inserts a new row with model-dependent defaults when
 * only a new contact number is given. A preference change reaches onPreferenceChanged, which
 * re-reads every key, clamps the numbers and saves the row. It then calls onDialogResult to push
 * the values back into the widgets and show only the fields the chosen type uses, and
 * onDialogCancel to rebuild the summaries. The shared field notificationInfo is the state every
 * handler reads, and onSaveInstanceState keeps its id across recreation.
 */
package evmero.mibandmaster.sms_notification;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.notification.NotificationTemplateActivity;
import evmero.mibandmaster.view.material_preference.ColorPreference;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppUtils;
import unnamed.AppSettingsDefaults;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;
import unnamed.SmsNotification;
import unnamed.SmsNotificationDB;
import unnamed.SmsNotificationFragment;

/**
 * Registers itself as its own MaterialMainActivity.Listener in initPreferences, so the preference
 * callbacks below arrive on this instance.
 */
public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    /**
     * Row being edited. It stays null when onCreate returns early (no band controller, an id with
     * no row, or no new_contact extra). onPreferenceChanged, onDialogCancel and
     * onOptionsItemSelected then stop before using it.
     */
    SmsNotification notificationInfo;
    /**
     * Application context set in onCreate. It is used to load icon drawables and to start the
     * template screen; because it is not an Activity, that start needs FLAG_ACTIVITY_NEW_TASK.
     */
    Context appContext;

    /**
     * Rebuilds the whole row from the shared preferences on any change, not only the changed key,
     * so key is unused and every field is re-read with its AppSettingsDefaults fallback.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        notificationInfo.notificationIcon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", AppSettingsDefaults.defaultNotificationIcon);
        notificationInfo.notificationIcon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", AppSettingsDefaults.defaultNotificationIcon2);
        notificationInfo.notificationIconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", AppSettingsDefaults.defaultIconSwapDelay);
        // Upper bounds are applied silently; lower bounds also show a toast. Example: an icon swap
        // delay typed as 45000 is stored as 30000 with no message.
        if (notificationInfo.notificationIconSwapDelay > 30000)
            notificationInfo.notificationIconSwapDelay = 30000;
        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);
        // A vibration time below minVibrationTime is raised to it, and a formatted toast names the
        // minimum; the toast is shown through MainService.context rather than this activity.
        if (notificationInfo.vibrationTime < AppSettingsDefaults.minVibrationTime) {
            notificationInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
        }
        // Vibration time and vibration delay are both capped at 10000, and a larger value is
        // lowered without a toast.
        if (notificationInfo.vibrationTime > 10000)
            notificationInfo.vibrationTime = 10000;
        notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", AppSettingsDefaults.defaultVibrationDelay);
        if (notificationInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay) {
            notificationInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationDelay > 10000)
            notificationInfo.vibrationDelay = 10000;
        // The count is bounded on both sides: below minVibrationCount it is raised with a toast,
        // and above 50 it becomes 50, so a typed 80 is saved as 50.
        notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", AppSettingsDefaults.defaultVibrationCount);
        if (notificationInfo.vibrationCount < AppSettingsDefaults.minVibrationCount) {
            notificationInfo.vibrationCount = AppSettingsDefaults.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), AppSettingsDefaults.minVibrationCount), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationCount > 50)
            notificationInfo.vibrationCount = 50;
        notificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", AppSettingsDefaults.defaultColor);
        // user_text is stored as typed, with no normalizing, unlike the two filters further down.
        notificationInfo.userText = sharedPreferences.getString("user_text", AppSettingsDefaults.defaultUserText);
        // Checkbox keys are stored in the row as ints; onDialogResult sets each box by comparing
        // the int with 1.
        notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", AppSettingsDefaults.defaultTextType);
        // Text pieces are capped at 20, with no lower bound.
        notificationInfo.textPieces = AppUtils.getIntPreference(sharedPreferences, "text_pieces", AppSettingsDefaults.defaultTextPieces);
        if (notificationInfo.textPieces > 20)
            notificationInfo.textPieces = 20;
        notificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", AppSettingsDefaults.defaultTextTranslit);
        // The type is not range-checked here; onDialogResult selects it in the list only when it
        // equals one of the current model's values.
        notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", AppSettingsDefaults.defaultNotificationType);
        // Notification delay and repeat delay are capped at 30000 and the repeat count at 20; none
        // of the three has a lower bound.
        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", AppSettingsDefaults.defaultNotificationDelay);
        if (notificationInfo.notificationDelay > 30000)
            notificationInfo.notificationDelay = 30000;
        notificationInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", AppSettingsDefaults.defaultRepeatCount);
        if (notificationInfo.notificationRepeatCount > 20)
            notificationInfo.notificationRepeatCount = 20;
        notificationInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", AppSettingsDefaults.defaultRepeatDelay);
        if (notificationInfo.notificationRepeatDelay > 30000)
            notificationInfo.notificationRepeatDelay = 30000;
        // Both filters go through AppUtils.normalizeFilter before storage; onDialogCancel writes
        // these normalized strings back into the text fields.
        notificationInfo.filterContentInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_include", AppSettingsDefaults.filterContent));
        notificationInfo.filterContentExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_exclude", AppSettingsDefaults.filterContent));
        // The four mode flags are kept only in the row; the test notification built in
        // onOptionsItemSelected passes the AppSettingsDefaults values for them.
        notificationInfo.notificationScreenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", AppSettingsDefaults.defaultScreenOn);
        notificationInfo.notificationSilentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", AppSettingsDefaults.defaultSilentMode);
        notificationInfo.notificationVibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", AppSettingsDefaults.defaultVibrateMode);
        notificationInfo.notificationNormalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", AppSettingsDefaults.defaultNormalMode);

        // The row is saved on every change, so there is no separate save step; the check action in
        // the menu only sends a test.
        SmsNotificationDB.updateRow(notificationInfo);

        // Refreshes the widgets from the clamped row, so a capped value replaces what was typed
        // (45000 comes back as 30000), and re-runs the visibility rules for a new type or count.
        // onDialogCancel must come second because it builds summaries from the texts this call has
        // just set.
        onDialogResult(false);
        onDialogCancel();
    }

    /**
     * Setup before the content is built: registers this class as listener, sets a placeholder
     * title that onCreate replaces with the contact name, passes the preference key
     * sms_notification_preferences and applies the main toolbar color.
     */
    @Override
    public void initPreferences(Bundle savedInstanceState) {
        setListener(this);
        setTitle("--");
        setPreferenceKey("sms_notification_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    /**
     * Pushes every field of notificationInfo into its widget, fills the type list for the
     * connected model and decides which preferences are visible for the stored type. Without a
     * band controller it returns before touching any widget.
     */
    @Override
    public void onDialogResult(boolean success) {
        if (MainService.bandController == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        // getContentFragment can return null when the content is not built; then nothing is shown
        // or changed.
        PreferenceHolder preferenceHolder = getContentFragment();
        if (preferenceHolder == null)
            return;

        ListPreference notificationTypePreference = (ListPreference) preferenceHolder.findPreference("notification_type");
        String[] notificationTypeValuesArray;
        // One of four list pairs is chosen by model. isMiBand1() with isMiBand1Series() picks the
        // old first-generation arrays, isMiBand1() alone the newer ones, isMiBand2() the
        // sms_notification_type arrays and any other model the miband3 arrays. Values and labels
        // come from paired arrays, so index i matches in both.
        if (MainService.bandController.isMiBand1()) {
            if (MainService.bandController.isMiBand1Series()) {
                notificationTypeValuesArray = getResources().getStringArray(R.array.notification_type_values_miband1_old);

                notificationTypePreference.setEntryValues(notificationTypeValuesArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            } else {
                notificationTypeValuesArray = getResources().getStringArray(R.array.notification_type_values_miband1);

                notificationTypePreference.setEntryValues(notificationTypeValuesArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else {
            if (MainService.bandController.isMiBand2()) {
                notificationTypeValuesArray = getResources().getStringArray(R.array.sms_notification_type_values);

                notificationTypePreference.setEntryValues(notificationTypeValuesArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.sms_notification_type));
            } else {
                notificationTypeValuesArray = getResources().getStringArray(R.array.sms_notification_type_values_miband3);

                notificationTypePreference.setEntryValues(notificationTypeValuesArray);
                notificationTypePreference.setEntries(getResources().getStringArray(R.array.sms_notification_type_miband3));
            }
        }

        // Compares by string because the list values are strings. If the stored type is not in
        // this model's list, setValueIndex() is never called.
        for (int i = 0; i < notificationTypeValuesArray.length; ++i) {
            String value = notificationTypeValuesArray[i];
            if (value.equals(String.valueOf(notificationInfo.notificationType))) {
                notificationTypePreference.setValueIndex(i);
                break;
            }
        }

        // Each icon preference shows the stored index as a prepared drawable preview and marks
        // that index as selected in its picker.
        IconPreference notificationIconPreference = (IconPreference) preferenceHolder.findPreference("notification_icon");
        notificationIconPreference.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon)));
        notificationIconPreference.setSelectedIcon(notificationInfo.notificationIcon);

        IconPreference notificationIcon2Preference = (IconPreference) preferenceHolder.findPreference("notification_icon2");
        notificationIcon2Preference.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon2)));
        notificationIcon2Preference.setSelectedIcon(notificationInfo.notificationIcon2);

        // Numeric fields are text preferences, so each int is written as its decimal string; for
        // example 300 becomes "300".
        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.setText(String.valueOf(notificationInfo.notificationIconSwapDelay));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_count");
        vibrationCountPreference.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_time");
        vibrationTimePreference.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_delay");
        vibrationDelayPreference.setText(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference colorPreference = (ColorPreference) preferenceHolder.findPreference("color");
        colorPreference.setSelectedColor(notificationInfo.color);

        CustomEditTextPreference userTextPreference = (CustomEditTextPreference) preferenceHolder.findPreference("user_text");
        userTextPreference.setText(notificationInfo.userText);

        CheckBoxPreference textTypePreference = (CheckBoxPreference) preferenceHolder.findPreference("text_type");
        // A box is checked only for the value 1; any other stored int leaves it clear.
        textTypePreference.setChecked(notificationInfo.textType == 1);

        IntEditTextPreference textPiecesPreference = (IntEditTextPreference) preferenceHolder.findPreference("text_pieces");
        textPiecesPreference.setText(String.valueOf(notificationInfo.textPieces));

        CheckBoxPreference textTranslitPreference = (CheckBoxPreference) preferenceHolder.findPreference("text_translit");
        textTranslitPreference.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_delay");
        notificationDelayPreference.setText(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.setText(String.valueOf(notificationInfo.notificationRepeatCount));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.setText(String.valueOf(notificationInfo.notificationRepeatDelay));

        CustomEditTextPreference filterContentIncludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_include");
        filterContentIncludePreference.setText(notificationInfo.filterContentInclude);

        CustomEditTextPreference filterContentExcludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_exclude");
        filterContentExcludePreference.setText(notificationInfo.filterContentExclude);

        CheckBoxPreference screenOnPreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_screen_on");
        screenOnPreference.setChecked(notificationInfo.notificationScreenOn == 1);

        CheckBoxPreference silentModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_silent_mode");
        silentModePreference.setChecked(notificationInfo.notificationSilentMode == 1);

        CheckBoxPreference vibrateModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_vibrate_mode");
        vibrateModePreference.setChecked(notificationInfo.notificationVibrateMode == 1);

        CheckBoxPreference normalModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_normal_mode");
        normalModePreference.setChecked(notificationInfo.notificationNormalMode == 1);

        // The template entry holds no value of its own. A click opens the template editor and
        // saves the result through a callback.
        Preference setTemplatePreference = preferenceHolder.findPreference("set_template");
        setTemplatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The editor receives the current template in the template extra and
                // NotificationTemplateActivity.modeThird as type; NEW_TASK is added because
                // appContext is an application context.
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.notificationTemplate);
                intent.putExtra("type", NotificationTemplateActivity.modeThird);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.templateId = notificationInfo.textTranslit;
                // The callback sits in a static field of the template screen and holds this
                // notificationInfo; when it runs it copies the static templateString into the row
                // and saves it with updateRow.
                NotificationTemplateActivity.pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        notificationInfo.notificationTemplate = NotificationTemplateActivity.templateString;
                        SmsNotificationDB.updateRow(notificationInfo);
                    }
                };
                appContext.startActivity(intent);

                // Returning false tells the preference framework the click is not consumed, so its
                // own click handling still runs.
                return false;
            }
        });

        // The three categories are disabled together on a device mismatch, and only the main one
        // is hidden, for the no-options types.
        PreferenceCategory mainCategory = (PreferenceCategory) preferenceHolder.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) preferenceHolder.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) preferenceHolder.findPreference("filters_category");
        // The row was created for a different device than the current one. The type preference and
        // all three categories get setEnabled(false).
        if (MainService.settings.mibandVersion != notificationInfo.mibandVersion) {
            notificationTypePreference.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Every type-specific preference gets setVisible(false) first. The branches below then call setVisible(true)
        // only for those the stored type uses, so switching type leaves none of the old type's
        // fields behind.
        vibrationTimePreference.setVisible(false);
        vibrationDelayPreference.setVisible(false);
        vibrationCountPreference.setVisible(false);
        colorPreference.setVisible(false);
        userTextPreference.setVisible(false);
        textTypePreference.setVisible(false);
        textPiecesPreference.setVisible(false);
        textTranslitPreference.setVisible(false);
        notificationIconPreference.setVisible(false);
        notificationIcon2Preference.setVisible(false);
        notificationIconSwapDelayPreference.setVisible(false);
        setTemplatePreference.setVisible(false);

        // The main category is shown again on every pass because the no-options branch hides it,
        // and a later type change must bring it back.
        mainCategory.setVisible(true);

        // The repeat delay is hidden only when the repeat count is exactly 1. Count 3 shows it,
        // count 1 hides it, and count 0 still shows it.
        notificationRepeatDelayPreference.setVisible(true);
        if (notificationInfo.notificationRepeatCount == 1)
            notificationRepeatDelayPreference.setVisible(false);

        // The stored type is widened to long and compared with the NotificationQueue constants; a
        // type that matches none of them leaves every type-specific field hidden.
        long type = notificationInfo.notificationType;
        if (type == NotificationQueue.TYPE_ICON) {
            notificationIconPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_TWO_ICONS) {
            notificationIconPreference.setVisible(true);
            notificationIcon2Preference.setVisible(true);
            notificationIconSwapDelayPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_VIBRATION) {
            vibrationTimePreference.setVisible(true);
            // The vibration delay field appears only for a count above 1, the same rule the repeat
            // delay follows for the repeat count.
            if (notificationInfo.vibrationCount > 1)
                vibrationDelayPreference.setVisible(true);
            vibrationCountPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_USER_TEXT) {
            userTextPreference.setVisible(true);
            textTypePreference.setVisible(true);
            // The translit box appears only where the band controller reports translit support;
            // the next two branches repeat this check.
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_TEXT_PIECES ||
                   type == NotificationQueue.TYPE_TEXT_PIECES_ALT) {
            textTypePreference.setVisible(true);
            // Both text-piece types show the text type box, but only the ALT type shows the pieces
            // count.
            if (type == NotificationQueue.TYPE_TEXT_PIECES_ALT)
                textPiecesPreference.setVisible(true);
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_TEMPLATE) {
            // The template type shows only the button that opens the editor, plus translit where
            // supported.
            setTemplatePreference.setVisible(true);
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_NO_OPTIONS ||
                   type == NotificationQueue.TYPE_NO_OPTIONS_ALT) {
            // These types send nothing visible, so the whole main category gets setVisible(false).
            mainCategory.setVisible(false);
        } else if (type == NotificationQueue.TYPE_COLOR) {
            colorPreference.setVisible(true);
        } else if (type == NotificationQueue.TYPE_TEXT_ONLY) {
            // Translit is shown here without the translit support check
            if (MainService.bandController.hasTextDisplay()) {
                textTypePreference.setVisible(true);
                textTranslitPreference.setVisible(true);
            }
        }
    }

    /**
     * Sets each numeric summary to the field text, a space and a unit string. vibration_time "300"
     * gives "300 " followed by R.string.ms. It also resets both filter fields to the row's
     * normalized strings. An empty filter gets the R.string.not_set summary.
     */
    @Override
    public void onDialogCancel() {
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        PreferenceHolder preferenceHolder = getContentFragment();
        if (preferenceHolder == null)
            return;

        // The icon swap delay summary uses ms, while the notification and repeat delays use sec,
        // although all three are capped at 30000 in onPreferenceChanged.
        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.setSummary(notificationIconSwapDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_count");
        vibrationCountPreference.setSummary(vibrationCountPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_time");
        vibrationTimePreference.setSummary(vibrationTimePreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_delay");
        vibrationDelayPreference.setSummary(vibrationDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_delay");
        notificationDelayPreference.setSummary(notificationDelayPreference.getText() + " " + getString(R.string.sec));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.setSummary(notificationRepeatCountPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.setSummary(notificationRepeatDelayPreference.getText() + " " + getString(R.string.sec));

        IntEditTextPreference textPiecesPreference = (IntEditTextPreference) preferenceHolder.findPreference("text_pieces");
        textPiecesPreference.setSummary(textPiecesPreference.getText() + " " + getString(R.string.pieces));

        CustomEditTextPreference filterContentIncludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_include");
        filterContentIncludePreference.setText(notificationInfo.filterContentInclude);
        // A non-empty filter keeps whatever summary the widget already had; only an empty one is
        // replaced.
        if (notificationInfo.filterContentInclude.isEmpty())
            filterContentIncludePreference.setSummary(getString(R.string.not_set));

        CustomEditTextPreference filterContentExcludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_exclude");
        filterContentExcludePreference.setText(notificationInfo.filterContentExclude);
        if (notificationInfo.filterContentExclude.isEmpty())
            filterContentExcludePreference.setSummary(getString(R.string.not_set));
    }

    /**
     * Decides which row to edit before any preference callback can run: an existing row by id, or
     * a new one inserted for a new contact number. Each early return leaves notificationInfo null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the band check, so appContext is available even when the rest of setup is
        // skipped.
        appContext = getApplicationContext();
        if (MainService.bandController == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means the intent named no existing row.
            int id = intent.getIntExtra("id", -1);
            // A recreated screen reopens the row it already stored instead of inserting another.
            if (savedInstanceState != null) id = savedInstanceState.getInt("id", id);
            if (id != -1) {
                notificationInfo = SmsNotificationDB.getRow(id);
                // An id with no matching row leaves notificationInfo null and ends setup here.
                if (notificationInfo == null) {
                    AppUtils.log("SmsNotificationEditActivity.onCreate notificationDBInfo == null");
                    return;
                }
            }
            else {
                // Without an id, the intent must carry new_contact; if that extra is missing too,
                // no row is loaded or created and only the log line below is written.
                String contactPhone = intent.getStringExtra("new_contact");
                if (contactPhone != null) {
                    // Defaults depend on the model. isMiBand1() gives
                    // defaultNotificationTypeMiBand1 with vibrationPatternNotify. Other models
                    // with a text display get defaultNotificationTypeMiBand3 with
                    // vibrationPatternBeep. Every other model keeps defaultNotificationType with
                    // defaultTemplate.
                    int type = AppSettingsDefaults.defaultNotificationType;
                    String text = AppSettingsDefaults.defaultTemplate;
                    if (MainService.bandController.isMiBand1()) {
                        type = AppSettingsDefaults.defaultNotificationTypeMiBand1;
                        text = AppSettingsDefaults.vibrationPatternNotify;
                    } else if (MainService.bandController.hasTextDisplay()) {
                        type = AppSettingsDefaults.defaultNotificationTypeMiBand3;
                        text = AppSettingsDefaults.vibrationPatternBeep;
                    }

                    // The new row starts with id -1 and with the current settings' mibandVersion,
                    // so the device check in onDialogResult does not disable it on this device.
                    notificationInfo = new SmsNotification(-1,
                                                           contactPhone,
                                                           AppSettingsDefaults.defaultNotificationIcon,
                                                           AppSettingsDefaults.defaultNotificationIcon2,
                                                           AppSettingsDefaults.defaultIconSwapDelay,
                                                           AppSettingsDefaults.defaultVibrationTime,
                                                           AppSettingsDefaults.defaultVibrationDelay,
                                                           AppSettingsDefaults.defaultVibrationCount,
                                                           AppSettingsDefaults.defaultColor,
                                                           AppSettingsDefaults.defaultUserText,
                                                           AppSettingsDefaults.defaultTextType,
                                                           AppSettingsDefaults.defaultTextPieces,
                                                           text,
                                                           type,
                                                           AppSettingsDefaults.defaultNotificationDelay,
                                                           AppSettingsDefaults.defaultRepeatCount,
                                                           AppSettingsDefaults.defaultRepeatDelay,
                                                           AppSettingsDefaults.filterContent,
                                                           AppSettingsDefaults.filterContent,
                                                           MainService.settings.mibandVersion,
                                                           AppSettingsDefaults.defaultScreenOn,
                                                           AppSettingsDefaults.defaultSilentMode,
                                                           AppSettingsDefaults.defaultVibrateMode,
                                                           AppSettingsDefaults.defaultNormalMode,
                                                           AppSettingsDefaults.defaultTextTranslit,
                                                           AppSettingsDefaults.defaultExtraMode);

                    // The id returned by insertRow replaces -1. onSaveInstanceState keeps it, so a
                    // recreated screen reloads this row instead of inserting a second one.
                    notificationInfo.id = SmsNotificationDB.insertRow(notificationInfo);
                }
            }

            if (notificationInfo != null) {
                // The title becomes the contact's name, or "-" when the lookup returns null,
                // replacing the "--" placeholder set in initPreferences.
                String contactName = AppUtils.getContactName(MainService.context, notificationInfo.contactId);

                String displayName = contactName == null ? "-" : contactName;
                setTitle(displayName);
            } else {
                AppUtils.log("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            }
        } else {
            AppUtils.log("SmsNotificationEditActivity.onCreate intent == null");
        }
    }

    /**
     * Only the row id is saved, because every other edited value is already written to the
     * database on each change.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because onCreate can leave the row null; then no id is saved and recreation
        // falls back to the intent's id.
        if (notificationInfo != null)
            outState.putInt("id", notificationInfo.id);
    }

    /**
     * Inflates the check and delete actions handled in onOptionsItemSelected; returning true makes
     * the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Refreshes the list screen when its static context is set, so inserts, edits and deletions
     * made here show there after this screen closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SmsNotificationFragment.context != null)
            SmsNotificationFragment.updateListView();
    }

    /**
     * Both guards hand the item to the parent implementation, so items this class does not handle
     * are still processed when there is no controller or no row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (MainService.bandController == null) {
            AppUtils.log("SmsNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.toolbar_action_check:
                // The test is sent only while the band is connected and the row was made for the
                // current device; otherwise the tap does nothing but still returns true.
                if (MainService.bandController != null && MainService.bandController.isConnected() &&
                    notificationInfo.mibandVersion == MainService.settings.mibandVersion) {
                    // The entry reuses the row's display fields and notification delay, with a
                    // repeat count of 1 and a repeat delay of 0, so one copy is sent. The sender
                    // and body are the fixed sample strings "+123456" and "Hello!".
                    NotificationEntry entry = new NotificationEntry(NotificationQueue.TYPE_SMS,
                                                                    notificationInfo.notificationIcon,
                                                                    notificationInfo.notificationIcon2,
                                                                    notificationInfo.notificationIconSwapDelay,
                                                                    notificationInfo.vibrationTime,
                                                                    notificationInfo.vibrationDelay,
                                                                    notificationInfo.vibrationCount,
                                                                    notificationInfo.color,
                                                                    notificationInfo.userText,
                                                                    notificationInfo.textType,
                                                                    notificationInfo.textPieces,
                                                                    notificationInfo.notificationTemplate,
                                                                    notificationInfo.notificationType,
                                                                    notificationInfo.notificationDelay,
                                                                    1,
                                                                    0,
                                                                    "+123456",
                                                                    "Hello!",
                                                                    AppSettingsDefaults.defaultScreenOn,
                                                                    AppSettingsDefaults.defaultSilentMode,
                                                                    AppSettingsDefaults.defaultVibrateMode,
                                                                    AppSettingsDefaults.defaultNormalMode,
                                                                    notificationInfo.textTranslit,
                                                                    "Sms");

                    // The entry is queued and the queue is processed right away.
                    MainService.trackerHolder.addNotification(entry);
                    MainService.trackerHolder.processQueue();
                }
                break;
            case R.id.toolbar_action_delete:
                // Removes the row, refreshes the list at once, then closes; onDestroy refreshes
                // the list again when its context is set.
                SmsNotificationDB.removeRow(notificationInfo.id);
                SmsNotificationFragment.updateListView();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void doNothing() {

    }
}
