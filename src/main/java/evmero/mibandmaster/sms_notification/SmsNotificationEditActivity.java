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
import unnamed.DefaultSettings;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;
import unnamed.SmsNotification;
import unnamed.SmsNotificationDB;
import unnamed.SmsNotificationFragment;

/**
 * Editor for one SMS notification row. Every edit is written straight to SmsNotificationDB; there
 * is no separate save step.
 */
public class SmsNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {
    /**
     * Stays null when onCreate bails out (no band controller, unknown id, no extras), so the
     * callbacks below check it before use.
     */
    SmsNotification notificationInfo;
    Context appContext;

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        // Icon and color values are stored as read, with no range check.
        notificationInfo.icon = AppUtils.getInt(sharedPreferences, "notification_icon", DefaultSettings.notificationIcon);
        notificationInfo.icon2 = AppUtils.getInt(sharedPreferences, "notification_icon2", DefaultSettings.notificationIcon2);
        notificationInfo.iconSwapDelay = AppUtils.getInt(sharedPreferences, "notification_icon_swap_delay", DefaultSettings.iconSwapDelay);
        // Upper bound only; a negative swap delay passes through unchanged.
        if (notificationInfo.iconSwapDelay > 30000)
            notificationInfo.iconSwapDelay = 30000;
        notificationInfo.vibrationTime = AppUtils.getInt(sharedPreferences, "vibration_time", DefaultSettings.vibrationTime);
        // Raising a value to its minimum shows a toast, but lowering it to its cap does not.
        if (notificationInfo.vibrationTime < DefaultSettings.minVibrationTime) {
            notificationInfo.vibrationTime = DefaultSettings.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), DefaultSettings.minVibrationTime), Toast.LENGTH_SHORT);
        }
        // For example, 25000 becomes 10000 and 5 becomes minVibrationTime.
        if (notificationInfo.vibrationTime > 10000)
            notificationInfo.vibrationTime = 10000;
        notificationInfo.vibrationDelay = AppUtils.getInt(sharedPreferences, "vibration_delay", DefaultSettings.vibrationDelay);
        if (notificationInfo.vibrationDelay < DefaultSettings.minVibrationDelay) {
            notificationInfo.vibrationDelay = DefaultSettings.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), DefaultSettings.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationDelay > 10000)
            notificationInfo.vibrationDelay = 10000;
        notificationInfo.vibrationCount = AppUtils.getInt(sharedPreferences, "vibration_count", DefaultSettings.vibrationCount);
        if (notificationInfo.vibrationCount < DefaultSettings.minVibrationCount) {
            notificationInfo.vibrationCount = DefaultSettings.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), DefaultSettings.minVibrationCount), Toast.LENGTH_SHORT);
        }
        // 80 becomes 50. Anything below minVibrationCount becomes that minimum.
        if (notificationInfo.vibrationCount > 50)
            notificationInfo.vibrationCount = 50;
        notificationInfo.color = AppUtils.getInt(sharedPreferences, "color", DefaultSettings.color);
        notificationInfo.userText = sharedPreferences.getString("user_text", DefaultSettings.userText);
        notificationInfo.textType = AppUtils.getBoolInt(sharedPreferences, "text_type", DefaultSettings.textType);
        notificationInfo.textPieces = AppUtils.getInt(sharedPreferences, "text_pieces", DefaultSettings.textPieces);
        if (notificationInfo.textPieces > 20)
            notificationInfo.textPieces = 20;
        notificationInfo.textTranslit = AppUtils.getBoolInt(sharedPreferences, "text_translit", DefaultSettings.textTranslit);
        notificationInfo.type = AppUtils.getInt(sharedPreferences, "notification_type", DefaultSettings.notificationType);
        notificationInfo.delay = AppUtils.getInt(sharedPreferences, "notification_delay", DefaultSettings.notificationDelay);
        // This cap and the two repeat caps below set only an upper limit. Their summaries use the
        // "sec" unit while the cap is 30000.
        if (notificationInfo.delay > 30000)
            notificationInfo.delay = 30000;
        notificationInfo.repeatCount = AppUtils.getInt(sharedPreferences, "notification_repeat_count", DefaultSettings.notificationRepeatCount);
        if (notificationInfo.repeatCount > 20)
            notificationInfo.repeatCount = 20;
        notificationInfo.repeatDelay = AppUtils.getInt(sharedPreferences, "notification_repeat_delay", DefaultSettings.notificationRepeatDelay);
        if (notificationInfo.repeatDelay > 30000)
            notificationInfo.repeatDelay = 30000;
        // Both filters are normalised before storing, so the summaries in onDialogCancel show the
        // normalised form.
        notificationInfo.filterContentInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_include", DefaultSettings.filterContent));
        notificationInfo.filterContentExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_exclude", DefaultSettings.filterContent));
        notificationInfo.screenOn = AppUtils.getBoolInt(sharedPreferences, "notification_screen_on", DefaultSettings.notificationScreenOn);
        notificationInfo.silentMode = AppUtils.getBoolInt(sharedPreferences, "notification_silent_mode", DefaultSettings.notificationSilentMode);
        notificationInfo.vibrateMode = AppUtils.getBoolInt(sharedPreferences, "notification_vibrate_mode", DefaultSettings.notificationVibrateMode);
        notificationInfo.normalMode = AppUtils.getBoolInt(sharedPreferences, "notification_normal_mode", DefaultSettings.notificationNormalMode);

        // The row is saved before the UI is refreshed, so a failure while refreshing does not lose
        // the edit.
        SmsNotificationDB.updateRow(notificationInfo);

        // This order is required. onDialogResult first hands the clamped values back to each
        // preference and applies type-dependent visibility for the new type. onDialogCancel then
        // rebuilds summaries from those preferences.
        onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        // Sends the Listener callbacks to this class's onPreferenceChanged, onDialogResult and
        // onDialogCancel.
        setListener(this);
        // Placeholder; onCreate replaces it with the contact name when it finds a row.
        setTitle("--");
        setPreferenceKey("sms_notification_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onDialogResult(boolean success) {
        if (MainService.bandController == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        // The content fragment may not exist yet; nothing is applied until it does.
        PreferenceHolder preferenceHolder = getContentFragment();
        if (preferenceHolder == null)
            return;

        ListPreference notificationTypePreference = (ListPreference) preferenceHolder.findPreference("notification_type");
        // The values array is kept so the stored type can be matched to an index below. Its order
        // must match the label array taken from the same branch.
        String[] notificationTypeValuesArray;
        // Each band model has its own type list. Mi Band 1 splits further into the old and current
        // firmware lists.
        if (MainService.bandController.isMiBand1()) {
            if (MainService.bandController.isMiBand1Old()) {
                notificationTypeValuesArray = getResources().getStringArray(R.array.notification_type_values_miband1_old);

                notificationTypePreference.b(notificationTypeValuesArray);
                notificationTypePreference.a(getResources().getStringArray(R.array.notification_type_miband1_old));
            } else {
                notificationTypeValuesArray = getResources().getStringArray(R.array.notification_type_values_miband1);

                notificationTypePreference.b(notificationTypeValuesArray);
                notificationTypePreference.a(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else {
            if (MainService.bandController.isMiBand2()) {
                notificationTypeValuesArray = getResources().getStringArray(R.array.sms_notification_type_values);

                notificationTypePreference.b(notificationTypeValuesArray);
                notificationTypePreference.a(getResources().getStringArray(R.array.sms_notification_type));
            } else {
                notificationTypeValuesArray = getResources().getStringArray(R.array.sms_notification_type_values_miband3);

                notificationTypePreference.b(notificationTypeValuesArray);
                notificationTypePreference.a(getResources().getStringArray(R.array.sms_notification_type_miband3));
            }
        }

        // Compares by string because the list values are strings. If the stored type is not in
        // this model's list, c() is never called.
        for (int i = 0; i < notificationTypeValuesArray.length; ++i) {
            String value = notificationTypeValuesArray[i];
            if (value.equals(String.valueOf(notificationInfo.type))) {
                notificationTypePreference.c(i);
                break;
            }
        }

        IconPreference notificationIconPreference = (IconPreference) preferenceHolder.findPreference("notification_icon");
        // The row's icons are loaded with the application context, so this does not depend on the
        // activity being alive.
        notificationIconPreference.a(IconUtils.toDrawable(IconUtils.load(appContext, notificationInfo.icon)));
        notificationIconPreference.setSelectedIcon(notificationInfo.icon);

        IconPreference notificationIcon2Preference = (IconPreference) preferenceHolder.findPreference("notification_icon2");
        notificationIcon2Preference.a(IconUtils.toDrawable(IconUtils.load(appContext, notificationInfo.icon2)));
        notificationIcon2Preference.setSelectedIcon(notificationInfo.icon2);

        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.a(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_count");
        vibrationCountPreference.a(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_time");
        vibrationTimePreference.a(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_delay");
        vibrationDelayPreference.a(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference colorPreference = (ColorPreference) preferenceHolder.findPreference("color");
        colorPreference.setSelectedColor(notificationInfo.color);

        CustomEditTextPreference userTextPreference = (CustomEditTextPreference) preferenceHolder.findPreference("user_text");
        userTextPreference.a(notificationInfo.userText);

        CheckBoxPreference textTypePreference = (CheckBoxPreference) preferenceHolder.findPreference("text_type");
        textTypePreference.f(notificationInfo.textType == 1);

        IntEditTextPreference textPiecesPreference = (IntEditTextPreference) preferenceHolder.findPreference("text_pieces");
        textPiecesPreference.a(String.valueOf(notificationInfo.textPieces));

        CheckBoxPreference textTranslitPreference = (CheckBoxPreference) preferenceHolder.findPreference("text_translit");
        textTranslitPreference.f(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_delay");
        notificationDelayPreference.a(String.valueOf(notificationInfo.delay));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.a(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.a(String.valueOf(notificationInfo.repeatDelay));

        CustomEditTextPreference filterContentIncludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_include");
        filterContentIncludePreference.a(notificationInfo.filterContentInclude);

        CustomEditTextPreference filterContentExcludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_exclude");
        filterContentExcludePreference.a(notificationInfo.filterContentExclude);

        CheckBoxPreference screenOnPreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_screen_on");
        screenOnPreference.f(notificationInfo.screenOn == 1);

        CheckBoxPreference silentModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_silent_mode");
        silentModePreference.f(notificationInfo.silentMode == 1);

        CheckBoxPreference vibrateModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_vibrate_mode");
        vibrateModePreference.f(notificationInfo.vibrateMode == 1);

        CheckBoxPreference normalModePreference = (CheckBoxPreference) preferenceHolder.findPreference("notification_normal_mode");
        normalModePreference.f(notificationInfo.normalMode == 1);

        Preference setTemplatePreference = preferenceHolder.findPreference("set_template");
        // Opens the template editor and passes its inputs and result through static fields of
        // NotificationTemplateActivity, not through the intent result.
        setTemplatePreference.a(new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                // The template is passed through the intent. The callback below writes the result
                // back into this row.
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.templateType);
                // Required because the activity is started from the application context, not from
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This static is given textTranslit.
                NotificationTemplateActivity.templateTextType = notificationInfo.textTranslit;
                NotificationTemplateActivity.templateCallback = new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the template editor finishes. It stores templateResult and
                        // saves the whole row, including any other fields changed meanwhile.
                        notificationInfo.template = NotificationTemplateActivity.templateResult;
                        SmsNotificationDB.updateRow(notificationInfo);
                    }
                };
                appContext.startActivity(intent);

                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory) preferenceHolder.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory) preferenceHolder.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory) preferenceHolder.findPreference("filters_category");
        // The row was created for a different device than the current one. The type preference and
        // all three categories get a(false).
        if (MainService.settings.deviceId != notificationInfo.deviceId) {
            notificationTypePreference.a(false);
            mainCategory.a(false);
            advCategory.a(false);
            filtersCategory.a(false);
        }

        // Every type-specific preference gets b(false) first. The branches below then call b(true)
        // only for those the stored type uses, so switching type leaves none of the old type's
        // fields behind.
        vibrationTimePreference.b(false);
        vibrationDelayPreference.b(false);
        vibrationCountPreference.b(false);
        colorPreference.b(false);
        userTextPreference.b(false);
        textTypePreference.b(false);
        textPiecesPreference.b(false);
        textTranslitPreference.b(false);
        notificationIconPreference.b(false);
        notificationIcon2Preference.b(false);
        notificationIconSwapDelayPreference.b(false);
        setTemplatePreference.b(false);

        // Re-applied on every pass, because typeNone and typeSilent turn it off below and a later
        // type change must turn it back on.
        mainCategory.b(true);

        notificationRepeatDelayPreference.b(true);
        // With a single repeat there is no gap between repeats, so the repeat delay is left out.
        if (notificationInfo.repeatCount == 1)
            notificationRepeatDelayPreference.b(false);

        long type = notificationInfo.type;
        if (type == NotificationQueue.typeIcon) {
            notificationIconPreference.b(true);
        } else if (type == NotificationQueue.typeIconSwap) {
            notificationIconPreference.b(true);
            notificationIcon2Preference.b(true);
            notificationIconSwapDelayPreference.b(true);
        } else if (type == NotificationQueue.typeVibration) {
            vibrationTimePreference.b(true);
            // The delay is between vibrations, so it only applies when there are at least two.
            if (notificationInfo.vibrationCount > 1)
                vibrationDelayPreference.b(true);
            vibrationCountPreference.b(true);
        } else if (type == NotificationQueue.typeText) {
            userTextPreference.b(true);
            textTypePreference.b(true);
            // Translit is offered only when the band controller reports support for it.
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.b(true);
        } else if (type == NotificationQueue.typeTextFilter ||
                   type == NotificationQueue.typeTextPieces) {
            textTypePreference.b(true);
            if (type == NotificationQueue.typeTextPieces)
                textPiecesPreference.b(true);
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.b(true);
        } else if (type == NotificationQueue.typeTemplate) {
            setTemplatePreference.b(true);
            if (MainService.bandController.supportsTranslit())
                textTranslitPreference.b(true);
        } else if (type == NotificationQueue.typeNone ||
                   type == NotificationQueue.typeSilent) {
            // These types send nothing visible, so the whole main category gets b(false).
            mainCategory.b(false);
        } else if (type == NotificationQueue.typeColor) {
            colorPreference.b(true);
        } else if (type == NotificationQueue.typeCallCheck) {
            // Translit is shown here without the translit support check
            if (MainService.bandController.hasTextDisplay()) {
                textTypePreference.b(true);
                textTranslitPreference.b(true);
            }
        }
    }

    @Override
    public void onDialogCancel() {
        if (notificationInfo == null) {
            AppUtils.log("SmsNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }

        PreferenceHolder preferenceHolder = getContentFragment();
        if (preferenceHolder == null)
            return;

        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.c(notificationIconSwapDelayPreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_count");
        vibrationCountPreference.c(vibrationCountPreference.h() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_time");
        vibrationTimePreference.c(vibrationTimePreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("vibration_delay");
        vibrationDelayPreference.c(vibrationDelayPreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_delay");
        // The delay summaries use the seconds unit; the vibration and icon swap summaries use
        // milliseconds.
        notificationDelayPreference.c(notificationDelayPreference.h() + " " + getString(R.string.sec));

        IntEditTextPreference notificationRepeatCountPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_count");
        notificationRepeatCountPreference.c(notificationRepeatCountPreference.h() + " " + getString(R.string.count));

        IntEditTextPreference notificationRepeatDelayPreference = (IntEditTextPreference) preferenceHolder.findPreference("notification_repeat_delay");
        notificationRepeatDelayPreference.c(notificationRepeatDelayPreference.h() + " " + getString(R.string.sec));

        IntEditTextPreference textPiecesPreference = (IntEditTextPreference) preferenceHolder.findPreference("text_pieces");
        textPiecesPreference.c(textPiecesPreference.h() + " " + getString(R.string.pieces));

        CustomEditTextPreference filterContentIncludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_include");
        // Summaries are set from the row, not from the widget. An empty filter shows the "not set"
        // text instead.
        filterContentIncludePreference.a(notificationInfo.filterContentInclude);
        if (notificationInfo.filterContentInclude.isEmpty())
            filterContentIncludePreference.c(getString(R.string.not_set));

        CustomEditTextPreference filterContentExcludePreference = (CustomEditTextPreference) preferenceHolder.findPreference("filter_content_exclude");
        filterContentExcludePreference.a(notificationInfo.filterContentExclude);
        if (notificationInfo.filterContentExclude.isEmpty())
            filterContentExcludePreference.c(getString(R.string.not_set));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for starting the template editor and loading icons, which need a context outside
        // this activity.
        appContext = getApplicationContext();
        if (MainService.bandController == null) {
            AppUtils.log("SmsNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no existing row; a new one is created only if "new_contact" is present.
            int id = intent.getIntExtra("id", -1);
            if (id != -1) {
                notificationInfo = SmsNotificationDB.getRow(id);
                if (notificationInfo == null) {
                    AppUtils.log("SmsNotificationEditActivity.onCreate notificationDBInfo == null");
                    return;
                }
            }
            else {
                String contactPhone = intent.getStringExtra("new_contact");
                if (contactPhone != null) {
                    // The defaults depend on the band model. Mi Band 1 and text-display bands
                    // store a vibration pattern as the template text instead of the default
                    // template.
                    int type = DefaultSettings.notificationType;
                    String text = DefaultSettings.template;
                    if (MainService.bandController.isMiBand1()) {
                        type = DefaultSettings.notificationTypeMiBand1;
                        text = DefaultSettings.vibrationPatternNotify;
                    } else if (MainService.bandController.hasTextDisplay()) {
                        type = DefaultSettings.notificationTypeTextDisplay;
                        text = DefaultSettings.vibrationPatternBeep;
                    }

                    // The id -1 is replaced by the database id right after insertion. deviceId
                    // ties the row to the currently selected device.
                    notificationInfo = new SmsNotification(-1,
                                                           contactPhone,
                                                           DefaultSettings.notificationIcon,
                                                           DefaultSettings.notificationIcon2,
                                                           DefaultSettings.iconSwapDelay,
                                                           DefaultSettings.vibrationTime,
                                                           DefaultSettings.vibrationDelay,
                                                           DefaultSettings.vibrationCount,
                                                           DefaultSettings.color,
                                                           DefaultSettings.userText,
                                                           DefaultSettings.textType,
                                                           DefaultSettings.textPieces,
                                                           text,
                                                           type,
                                                           DefaultSettings.notificationDelay,
                                                           DefaultSettings.notificationRepeatCount,
                                                           DefaultSettings.notificationRepeatDelay,
                                                           DefaultSettings.filterContent,
                                                           DefaultSettings.filterContent,
                                                           MainService.settings.deviceId,
                                                           DefaultSettings.notificationScreenOn,
                                                           DefaultSettings.notificationSilentMode,
                                                           DefaultSettings.notificationVibrateMode,
                                                           DefaultSettings.notificationNormalMode,
                                                           DefaultSettings.textTranslit,
                                                           DefaultSettings.notificationExtraMode);

                    // The row is saved at once, so opening the screen for a new contact creates a
                    // row even if nothing is edited.
                    notificationInfo.id = SmsNotificationDB.insertRow(notificationInfo);
                }
            }

            if (notificationInfo != null) {
                String contactName = AppUtils.getContactName(MainService.context, notificationInfo.contact);

                // A phone number with no matching contact shows "-" as the title.
                String displayName = contactName == null ? "-" : contactName;
                setTitle(displayName);
            } else {
                AppUtils.log("SmsNotificationEditActivity.onCreate mNotificationInfo == null");
            }
        } else {
            AppUtils.log("SmsNotificationEditActivity.onCreate intent == null");
        }
    }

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

    @Override
    public void onDestroy() {
        // The list is refreshed only while the SMS notification fragment still has a context, so
        // the edited or deleted row shows there.
        super.onDestroy();
        if (SmsNotificationFragment.context != null)
            SmsNotificationFragment.updateListView();
    }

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
                // A test is sent only when the band is connected and the row belongs to the
                // current device.
                if (MainService.bandController.isConnected() &&
                    notificationInfo.deviceId == MainService.settings.deviceId) {
                    // The test uses repeat count 1 and repeat delay 0, with the fixed sender and
                    // text shown. It takes the default screen and mode flags rather than the
                    // row's, so the stored filters and mode settings do not affect the test.
                    NotificationEntry entry = new NotificationEntry(NotificationQueue.typeDefault,
                                                                    notificationInfo.icon,
                                                                    notificationInfo.icon2,
                                                                    notificationInfo.iconSwapDelay,
                                                                    notificationInfo.vibrationTime,
                                                                    notificationInfo.vibrationDelay,
                                                                    notificationInfo.vibrationCount,
                                                                    notificationInfo.color,
                                                                    notificationInfo.userText,
                                                                    notificationInfo.textType,
                                                                    notificationInfo.textPieces,
                                                                    notificationInfo.template,
                                                                    notificationInfo.type,
                                                                    notificationInfo.delay,
                                                                    1,
                                                                    0,
                                                                    "+123456",
                                                                    "Hello!",
                                                                    DefaultSettings.notificationScreenOn,
                                                                    DefaultSettings.notificationSilentMode,
                                                                    DefaultSettings.notificationVibrateMode,
                                                                    DefaultSettings.notificationNormalMode,
                                                                    notificationInfo.textTranslit,
                                                                    "Sms");

                    MainService.trackerHolder.enqueue(entry);
                    // Enqueuing alone does not send; processQueue is called at once so the test
                    // goes out immediately.
                    MainService.trackerHolder.processQueue();
                }
                break;
            case R.id.toolbar_action_delete:
                // The list is refreshed before finish so it drops the deleted row. onDestroy
                // refreshes it again if the fragment still has a context.
                SmsNotificationDB.removeRow(notificationInfo.id);
                SmsNotificationFragment.updateListView();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void doNothing() {

    }
}
