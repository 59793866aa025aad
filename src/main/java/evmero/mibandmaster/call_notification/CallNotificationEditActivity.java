/*
 * Edits one call-notification rule for a contact, stored as a CallNotificationDB row and held in
 * notificationInfo. onCreate reopens a stored row by its "id", or, given a "new_contact" id,
 * builds one from defaults for the band model and inserts it at once. onDialogResult copies the
 * row into the preference widgets and shows only the items that fit its notification type, and
 * onDialogCancel writes unit summaries. onPreferenceChanged reads every value back, clamps it,
 * saves the row and reruns both. The toolbar menu sends a test notification to the band or deletes
 * the row.
 */
package evmero.mibandmaster.call_notification;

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

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.CallNotification;
import unnamed.CallNotificationDB;
import unnamed.CallNotificationFragment;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;

public class CallNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener {

    /**
     * Application context, used to load icons and to start the template screen with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    Context appContext;

    /**
     * The row being edited; it stays null when onCreate returns early, and the menu and change
     * handlers then only log.
     */
    CallNotification notificationInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Without the band controller no row is loaded, since the defaults chosen below depend on
        // the band model.
        if (MainService.bandController == null) {
            AppUtils.log("CallNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.log("CallNotificationEditActivity.onCreate intent == null");
            return;
        }
        // -1 means no stored row, which sends control to the new-contact branch.
        int id = intent.getIntExtra("id", -1);
        // A recreated screen reopens the row it already stored instead of inserting another.
        if (savedInstanceState != null) id = savedInstanceState.getInt("id", id);

        if(id != -1) {
            CallNotification notificationDBInfo = CallNotificationDB.getRow(id);
            // A missing row leaves notificationInfo null rather than falling back to a new one.
            if(notificationDBInfo == null) {
                AppUtils.log("CallNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            notificationInfo = notificationDBInfo;
        } else {

            String newContact = intent.getStringExtra("new_contact");
            // With neither an id nor a contact, notificationInfo stays null and the check below
            // logs it.
            if(newContact != null) {

                int defaultNotificationType =  AppSettingsDefaults.defaultNotificationType;
                String text = AppSettingsDefaults.defaultTemplate;

                // Defaults are overridden in order: Mi Band 1 swaps both the type and the
                // template, then an extended-template band replaces the template again. A band
                // reporting both ends with the Mi Band 1 type and the extended template.
                if(MainService.bandController.isMiBand1()) {
                    defaultNotificationType = AppSettingsDefaults.defaultNotificationTypeMiBand1;
                    text = AppSettingsDefaults.defaultTemplateMiBand1;
                }

                if(MainService.bandController.useExtendedTemplate()) {
                    text = AppSettingsDefaults.defaultTemplateExtended;
                }

                // The -1 id is only a placeholder until insertRow returns the real one.
                // mibandVersion records the band version set now, so the row is later shown
                // read-only whenever another version is set.
                notificationInfo = new CallNotification(-1, newContact,
                        AppSettingsDefaults.defaultNotificationIcon,
                        AppSettingsDefaults.defaultNotificationIcon2,
                        AppSettingsDefaults.defaultIconSwapDelay,
                        AppSettingsDefaults.defaultVibrationTime,
                        AppSettingsDefaults.defaultVibrationDelay,
                        AppSettingsDefaults.defaultVibrationCount,
                        AppSettingsDefaults.defaultColor,
                        AppSettingsDefaults.defaultUserText,
                        AppSettingsDefaults.defaultTextType,
                        text,
                        defaultNotificationType,
                        AppSettingsDefaults.defaultNotificationDelay,
                        AppSettingsDefaults.defaultRepeatCount,
                        AppSettingsDefaults.defaultRepeatDelay,
                        MainService.settings.mibandVersion,

                        AppSettingsDefaults.defaultScreenOn,
                        AppSettingsDefaults.defaultSilentMode,
                        AppSettingsDefaults.defaultVibrateMode,
                        AppSettingsDefaults.defaultNormalMode,
                        AppSettingsDefaults.defaultTextTranslit,
                        AppSettingsDefaults.defaultFilterMode

                );

                // Inserting before any edit means the row already exists for onPreferenceChanged
                // to update and for the delete action to remove by id, even if the user changes
                // nothing.
                notificationInfo.id = CallNotificationDB.insertRow(notificationInfo);
            }
        }

        if(notificationInfo == null) {
            AppUtils.log("CallNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }
        // Falls back to "-" when no contact name is found for the stored contact id.
        String contactName = AppUtils.getContactName(MainService.context, notificationInfo.contactId);
        setTitle(contactName != null ? contactName : "-");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no row was loaded, so a recreated screen repeats the path its
        // intent took.
        if (notificationInfo != null)
            outState.putInt("id", notificationInfo.id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // This menu holds the test and delete actions handled in onOptionsItemSelected.
        inflater.inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Refreshes the rules list only while that fragment's static context is set, so edits made
        // here show once this screen closes.
        if(CallNotificationFragment.context != null) CallNotificationFragment.updateListView();
    }

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        // Registers this activity for the dialog and preference-change callbacks that drive the
        // screen.
        setListener(this);
        setTitle("--");
        setPreferenceKey("call_notification_preferences");

        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onDialogResult(boolean b) {

        if(MainService.bandController == null) {
            AppUtils.log("CallNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        final PreferenceHolder p = getContentFragment();
        // The preference fragment may not exist yet; then no widget is filled.
        if(p == null) return;

        ListPreference pref = (ListPreference) p.findPreference("notification_type");

        String[] notificationValues;

        // Each band family gets its own pair of value and label arrays: Mi Band 1 older series,
        // other Mi Band 1, Mi Band 2, and any other band uses the Mi Band 3 lists.
        if(MainService.bandController.isMiBand1())
        {
            if(MainService.bandController.isMiBand1Series()) {
                notificationValues = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                pref.setEntryValues(notificationValues);
                pref.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            }
            else {
                notificationValues = getResources().getStringArray(R.array.notification_type_values_miband1);
                pref.setEntryValues(notificationValues);
                pref.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else if(MainService.bandController.isMiBand2())
        {
            notificationValues = getResources().getStringArray(R.array.call_notification_type_values);
            pref.setEntryValues(notificationValues);
            pref.setEntries(getResources().getStringArray(R.array.call_notification_type));
        }
        else {
            notificationValues = getResources().getStringArray(R.array.call_notification_type_values_miband3);
            pref.setEntryValues(notificationValues);
            pref.setEntries(getResources().getStringArray(R.array.call_notification_type_miband3));
        }

        // Selects the entry whose value string equals the stored type, for example type 3 matches
        // the value "3"; with no match the list keeps its previous selection.
        for(int n = 0; n < notificationValues.length; n++)
            if(notificationValues[n].equals(String.valueOf(notificationInfo.notificationType))) {pref.setValueIndex(n); break;}

        IconPreference iconPreference1 = (IconPreference)p.findPreference("notification_icon");
        // Each icon item gets both the drawable for its stored icon id and that id as its
        // selection.
        iconPreference1.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon)));
        iconPreference1.setSelectedIcon(notificationInfo.notificationIcon);

        IconPreference iconPreference2 = (IconPreference)p.findPreference("notification_icon2");
        iconPreference2.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon2)));
        iconPreference2.setSelectedIcon(notificationInfo.notificationIcon2);

        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference)p.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.setText(String.valueOf(notificationInfo.notificationIconSwapDelay));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference)p.findPreference("vibration_count");
        vibrationCountPreference.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference)p.findPreference("vibration_time");
        vibrationTimePreference.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference)p.findPreference("vibration_delay");
        vibrationDelayPreference.setText(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference colorPreference = (ColorPreference)p.findPreference("color");
        colorPreference.setSelectedColor(notificationInfo.color);

        CustomEditTextPreference notificationUserText = (CustomEditTextPreference)p.findPreference("user_text");
        notificationUserText.setText(notificationInfo.userText);

        CheckBoxPreference notificationTextType = (CheckBoxPreference)p.findPreference("text_type");
        // Flags are stored as ints; a box is checked only for exactly 1, so any other value reads
        // as unchecked.
        notificationTextType.setChecked(notificationInfo.textType == 1);

        CheckBoxPreference notificationTextTranslit = (CheckBoxPreference)p.findPreference("text_translit");
        notificationTextTranslit.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelay = (IntEditTextPreference)p.findPreference("notification_delay");
        notificationDelay.setText(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference notificationCount = (IntEditTextPreference)p.findPreference("notification_repeat_count");
        notificationCount.setText(String.valueOf(notificationInfo.notificationRepeatCount));

        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference)p.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setText(String.valueOf(notificationInfo.notificationRepeatDelay));

        CheckBoxPreference screenOnPreference = (CheckBoxPreference)p.findPreference("notification_screen_on");
        screenOnPreference.setChecked(notificationInfo.notificationScreenOn == 1);

        CheckBoxPreference silentModePreference = (CheckBoxPreference)p.findPreference("notification_silent_mode");
        silentModePreference.setChecked(notificationInfo.notificationSilentMode == 1);

        CheckBoxPreference vibrateModePreference = (CheckBoxPreference)p.findPreference("notification_vibrate_mode");
        vibrateModePreference.setChecked(notificationInfo.notificationVibrateMode == 1);

        CheckBoxPreference normalModePreference = (CheckBoxPreference)p.findPreference("notification_normal_mode");
        normalModePreference.setChecked(notificationInfo.notificationNormalMode == 1);

        Preference setTemplate = p.findPreference("set_template");

        // The click opens the template editor with the current template; its result comes back
        // through the static pendingAction, not through this activity.
        setTemplate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                intent.putExtra("template", notificationInfo.notificationTemplate);
                intent.putExtra("type", NotificationTemplateActivity.modeSecond);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.templateId = notificationInfo.textTranslit;
                // Stores the edited template once the template screen saves it
                NotificationTemplateActivity.pendingAction = new Runnable() {

                    @Override
                    public void run() {
                        // Reads the edited text from the template screen's static field and saves
                        // the row straight away, apart from onPreferenceChanged.
                        notificationInfo.notificationTemplate = NotificationTemplateActivity.templateString;
                        CallNotificationDB.updateRow(notificationInfo);
                    }
                };
                appContext.startActivity(intent);

                return false;
            }
        });

        // These categories are disabled as a whole below when the row belongs to another band
        // version.
        PreferenceCategory mainCategory = (PreferenceCategory)p.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory)p.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory)p.findPreference("filters_category");

        // Notifications of another device are shown read-only
        if(MainService.settings.mibandVersion != notificationInfo.mibandVersion) {
            pref.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Every type-specific item first gets setVisible(false). The branch for the current type then sets
        // setVisible(true) only on its own items, so this reset must stay ahead of the branches.
        vibrationTimePreference.setVisible(false);
        vibrationDelayPreference.setVisible(false);
        vibrationCountPreference.setVisible(false);
        colorPreference.setVisible(false);
        notificationUserText.setVisible(false);
        notificationTextType.setVisible(false);
        notificationTextTranslit.setVisible(false);
        iconPreference1.setVisible(false);
        iconPreference2.setVisible(false);
        notificationIconSwapDelayPreference.setVisible(false);
        setTemplate.setVisible(false);
        // Made visible again on each refresh because the standard-type branch may have hidden the
        // category on an earlier pass.
        mainCategory.setVisible(true);

        // Shown by default on each refresh, so raising the repeat count above 1 brings the item
        // back.
        notificationRepeatDelay.setVisible(true);
        // With a single repeat, the repeat delay item gets setVisible(false).
        if(notificationInfo.notificationRepeatCount == 1)  notificationRepeatDelay.setVisible(false);

        // Only one branch runs; a type matching none of them leaves every type-specific item
        // hidden while the main category stays visible.
        if(notificationInfo.notificationType == NotificationQueue.TYPE_ICON) {

            iconPreference1.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_TWO_ICONS) {

            iconPreference1.setVisible(true);
            iconPreference2.setVisible(true);
            notificationIconSwapDelayPreference.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_VIBRATION) {

            // For example, a count of 3 shows time, delay and count, while a count of 1 shows only
            // time and count.
            vibrationTimePreference.setVisible(true);
            // The vibration delay item gets setVisible(true) only when vibrationCount is above 1.
            if(notificationInfo.vibrationCount > 1) vibrationDelayPreference.setVisible(true);
            vibrationCountPreference.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_USER_TEXT) {

            notificationUserText.setVisible(true);
            notificationTextType.setVisible(true);
            // The transliteration box appears only on bands that support it, here and in the next
            // two branches.
            if(MainService.bandController.supportsTranslit()) notificationTextTranslit.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_TEXT_PIECES || notificationInfo.notificationType == NotificationQueue.TYPE_TEXT_PIECES_ALT) {

            notificationTextType.setVisible(true);
            if(MainService.bandController.supportsTranslit()) notificationTextTranslit.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_TEMPLATE) {

            setTemplate.setVisible(true);
            // The template is edited on its own screen, so this type shows only the button that
            // opens it, plus the transliteration box.
            if(MainService.bandController.supportsTranslit()) notificationTextTranslit.setVisible(true);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_NO_OPTIONS || notificationInfo.notificationType == NotificationQueue.TYPE_NO_OPTIONS_ALT) {

            // The standard types leave nothing in the main category, so the whole category gets
            // setVisible(false).
            mainCategory.setVisible(false);

        } else if(notificationInfo.notificationType == NotificationQueue.TYPE_COLOR) {

            colorPreference.setVisible(true);
        }
    }

    /**
     * Sets each numeric item's text to getText() plus a unit: ms for icon swap and vibration times, sec
     * for notification and repeat delays, count for counts. For example, "500 ms".
     */
    @Override
    public void onDialogCancel() {

        // Summaries are built from the items' current text, so they reflect whatever
        // onDialogResult last set.
        PreferenceHolder p = getContentFragment();
        if(p == null) return;

        IntEditTextPreference notificationIconSwapDelayPreference = (IntEditTextPreference)p.findPreference("notification_icon_swap_delay");
        notificationIconSwapDelayPreference.setSummary(notificationIconSwapDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountPreference = (IntEditTextPreference)p.findPreference("vibration_count");
        vibrationCountPreference.setSummary(vibrationCountPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimePreference = (IntEditTextPreference)p.findPreference("vibration_time");
        vibrationTimePreference.setSummary(vibrationTimePreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayPreference = (IntEditTextPreference)p.findPreference("vibration_delay");
        vibrationDelayPreference.setSummary(vibrationDelayPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelay = (IntEditTextPreference)p.findPreference("notification_delay");
        notificationDelay.setSummary(notificationDelay.getText() + " " + getString(R.string.sec));

        IntEditTextPreference notificationCount = (IntEditTextPreference)p.findPreference("notification_repeat_count");
        notificationCount.setSummary(notificationCount.getText() + " " + getString(R.string.count));

        IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference)p.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setSummary(notificationRepeatDelay.getText() + " " + getString(R.string.sec));
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Changes that arrive before a row is loaded are only logged.
        if(notificationInfo == null) {

            AppUtils.log("CallNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        // Every value is read back regardless of which key changed, so the row is rewritten from
        // the whole screen each time.
        notificationInfo.notificationIcon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", AppSettingsDefaults.defaultNotificationIcon);
        notificationInfo.notificationIcon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", AppSettingsDefaults.defaultNotificationIcon2);
        notificationInfo.notificationIconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", AppSettingsDefaults.defaultIconSwapDelay);
        // The swap delay is capped at 30000, with no lower bound.
        if(notificationInfo.notificationIconSwapDelay > 30000) notificationInfo.notificationIconSwapDelay = 30000;

        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);

        // Below the minimum the time is raised to it with a toast; above 10000 it is cut silently.
        // For example, 20000 becomes 10000, and the refresh at the end then shows 10000 in the
        // field.
        if(notificationInfo.vibrationTime < AppSettingsDefaults.minVibrationTime) {
            notificationInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
        }

        if(notificationInfo.vibrationTime > 10000) notificationInfo.vibrationTime = 10000;

        notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", AppSettingsDefaults.defaultVibrationDelay);

        if(notificationInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay) {
            notificationInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if(notificationInfo.vibrationDelay > 10000) notificationInfo.vibrationDelay = 10000;

        notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", AppSettingsDefaults.defaultVibrationCount);

        // Same pattern: a count below the minimum is raised with a toast, and one above 50 is cut
        // to 50 without notice.
        if(notificationInfo.vibrationCount < AppSettingsDefaults.minVibrationCount) {
            notificationInfo.vibrationCount = AppSettingsDefaults.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), AppSettingsDefaults.minVibrationCount), Toast.LENGTH_SHORT);
        }

        if(notificationInfo.vibrationCount > 50) notificationInfo.vibrationCount = 50;

        notificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", AppSettingsDefaults.defaultColor);

        // Text and flags are stored without range checks; the checkboxes become 1 or 0 ints.
        notificationInfo.userText = sharedPreferences.getString("user_text", AppSettingsDefaults.defaultUserText);
        notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", AppSettingsDefaults.defaultTextType);
        notificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", AppSettingsDefaults.defaultTextTranslit);
        // A new type here changes which items the refresh below shows.
        notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", AppSettingsDefaults.defaultNotificationType);

        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", AppSettingsDefaults.defaultNotificationDelay);

        // The notification and repeat delays are capped at 30000 and the repeat count at 20, all
        // without a lower bound or a toast.
        if(notificationInfo.notificationDelay > 30000) notificationInfo.notificationDelay = 30000;

        notificationInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", AppSettingsDefaults.defaultRepeatCount);

        if(notificationInfo.notificationRepeatCount > 20) notificationInfo.notificationRepeatCount = 20;

        notificationInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", AppSettingsDefaults.defaultRepeatDelay);

        if(notificationInfo.notificationRepeatDelay > 30000) notificationInfo.notificationRepeatDelay = 30000;

        notificationInfo.notificationScreenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", AppSettingsDefaults.defaultScreenOn);
        notificationInfo.notificationSilentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", AppSettingsDefaults.defaultSilentMode);
        notificationInfo.notificationVibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", AppSettingsDefaults.defaultVibrateMode);
        notificationInfo.notificationNormalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", AppSettingsDefaults.defaultNormalMode);

        // The clamped row is stored before the screen is refreshed.
        CallNotificationDB.updateRow(notificationInfo);

        // onDialogResult must run first: it writes the clamped values into the fields, and
        // onDialogCancel then builds the summaries from that text. Swapped, the summaries would
        // show the values from before this refresh.
        onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a controller or a row, both actions fall through to the base handling.
        if(MainService.bandController == null) {
            AppUtils.log("CallNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if(notificationInfo == null) {
            AppUtils.log("CallNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();
        // The check action sends a test only when the band is connected and the row belongs to the
        // current band version; otherwise nothing is sent, yet the action still counts as handled.
        if (id == R.id.toolbar_action_check) {

            // Sends a test call notification with a sample number to the band
            if(MainService.bandController != null && MainService.bandController.isConnected() && notificationInfo.mibandVersion == MainService.settings.mibandVersion) {

                // The entry takes the row's settings, but uses default screen and mode flags, the
                // default text option, fixed 1 and 0 after the delay, and a sample number.
                NotificationEntry entry = new NotificationEntry(NotificationQueue.categoryCall,
                        notificationInfo.notificationIcon,
                        notificationInfo.notificationIcon2,
                        notificationInfo.notificationIconSwapDelay, notificationInfo.vibrationTime, notificationInfo.vibrationDelay, notificationInfo.vibrationCount,
                        notificationInfo.color, notificationInfo.userText, notificationInfo.textType, AppSettingsDefaults.defaultTextOption,
                        notificationInfo.notificationTemplate, notificationInfo.notificationType, notificationInfo.notificationDelay, 1, 0,
                        "+123456", "",
                        AppSettingsDefaults.defaultScreenOn,
                        AppSettingsDefaults.defaultSilentMode,
                        AppSettingsDefaults.defaultVibrateMode,
                        AppSettingsDefaults.defaultNormalMode,

                        notificationInfo.textTranslit,
                        "Call"
                );

                // The entry is queued, and processQueue is called right away to work the queue.
                MainService.trackerHolder.addNotification(entry);
                MainService.trackerHolder.processQueue();
            }
            return true;
        }

        if(id == R.id.toolbar_action_delete) {

            // Removes the row, refreshes the list and closes; onDestroy refreshes the list again
            // while the fragment's context is set.
            CallNotificationDB.removeRow(notificationInfo.id);
            CallNotificationFragment.updateListView();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


}
