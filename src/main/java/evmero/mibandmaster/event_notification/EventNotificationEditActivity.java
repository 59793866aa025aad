/*
 * Edits one stored event notification row, which is either loaded by its database id or created
 * from defaults for a newly chosen event. onCreate settles which row is open and keeps it in
 * notificationInfo; the other handlers all check that field and do nothing when it is null. Each
 * preference change rereads every value from SharedPreferences, clamps it, and writes the whole
 * row back. It then calls onDialogResult, which pushes the row's values into the widgets and shows
 * only the options its notification type uses, and onDialogCancel, which rebuilds the unit
 * summaries. The toolbar menu either deletes the row or sends a single test notification built
 * from it.
 */
package evmero.mibandmaster.event_notification;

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
import unnamed.EventItem;
import unnamed.EventNotificationDB;
import unnamed.EventNotificationFragment;
import unnamed.EventProcessor;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;

public class EventNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    Context appContext;
    /**
     * The row being edited. Its id is -1 only between construction and insertRow in onCreate. It
     * stays null if onCreate returns early, and every later handler checks for that.
     */
    EventItem notificationInfo;

    @Override
    public void initPreferences(Bundle savedInstanceState)
    {
        // Registers this activity as the base class's listener, which is how onPreferenceChanged,
        // onDialogResult and onDialogCancel get called.
        setListener(this);

        // A placeholder title; onCreate replaces it with the event name once the row is known.
        setTitle("--");

        setPreferenceKey("event_notification_preferences");

        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // The band controller decides the per-model defaults below. Returning here leaves
        // notificationInfo null, so the menu, preference and dialog handlers only log and return.
        if (MainService.bandController == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreate intent == null");
            return;
        }

        int eventType;
        // -1 means no stored row was named, which is the path taken when the screen is opened from
        // ChooseEventActivity.
        int id = intent.getIntExtra("id", -1);
        // A recreated screen reopens the row it already stored instead of inserting another.
        if (savedInstanceState != null)
            id = savedInstanceState.getInt("id", id);
        // For an existing row, the event type comes from the row itself and not from the intent.
        if (id != -1)
        {
            EventItem notificationDBInfo = EventNotificationDB.getRow(id);
            if (notificationDBInfo == null)
            {
                AppUtils.log("EventNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }

            notificationInfo = notificationDBInfo;
            eventType = notificationInfo.eventId;
        }
        else
        {
            // The index of the event picked in ChooseEventActivity. A missing extra gives -1, no
            // row is created, and the null check below ends onCreate.
            eventType = intent.getIntExtra("new_event", -1);
            if (eventType != -1)
            {
                // The notification type and template defaults depend on the band: one pair is used
                // when isMiBand1() is true, another when isMiBand3() is true, and the general
                // defaults otherwise.
                int notificationType = AppSettingsDefaults.defaultEventNotificationType;
                String pattern = AppSettingsDefaults.defaultTemplate;
                if (MainService.bandController.isMiBand1())
                {
                    notificationType = AppSettingsDefaults.defaultEventNotificationTypeMiBand1;
                    pattern = AppSettingsDefaults.defaultTemplateMiBand1;
                }
                else if (MainService.bandController.isMiBand3())
                {
                    notificationType = AppSettingsDefaults.defaultEventNotificationTypeMiBand3;
                    pattern = AppSettingsDefaults.defaultTemplateMiBand3;
                }

                // The new item starts with id -1 and records the current settings.mibandVersion.
                // That version later decides whether the screen can be edited and whether the test
                // send runs.
                notificationInfo = new EventItem(-1, eventType, AppSettingsDefaults.defaultParamN,
                        AppSettingsDefaults.defaultNotificationIcon, AppSettingsDefaults.defaultNotificationIcon2, AppSettingsDefaults.defaultIconSwapDelay,
                        AppSettingsDefaults.defaultVibrationTime, AppSettingsDefaults.defaultVibrationDelay, AppSettingsDefaults.defaultVibrationCount,
                        AppSettingsDefaults.defaultColor, AppSettingsDefaults.defaultUserText, AppSettingsDefaults.defaultTextType,
                        pattern, notificationType, AppSettingsDefaults.defaultNotificationDelay,
                        AppSettingsDefaults.defaultRepeatCount, AppSettingsDefaults.defaultRepeatDelay, MainService.settings.mibandVersion,
                        AppSettingsDefaults.defaultScreenOn, AppSettingsDefaults.defaultSilentMode,
                        AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode, AppSettingsDefaults.defaultTextTranslit,
                        AppSettingsDefaults.defaultExtraMode, AppSettingsDefaults.defaultSentCount);

                // The row is inserted at once so that later updateRow calls and
                // onSaveInstanceState have a real id. It therefore stays in the database even if
                // the user leaves without changing anything.
                notificationInfo.id = EventNotificationDB.insertRow(notificationInfo);
            }
        }

        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }

        String[] eventNames = getResources().getStringArray(R.array.events_array);
        // eventType must be a valid index into the same events_array that ChooseEventActivity
        // listed; both the new-event index and a stored eventId are used without a range check.
        String eventName = eventNames[eventType];
        setTitle((eventName != null) ? eventName : "-");
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The list is refreshed only when the fragment's static context has been set.
        if (EventNotificationFragment.appContext != null)
        {
            EventNotificationFragment.updateListView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The id is saved only when a row exists; otherwise a recreated screen falls back to the
        // intent's "id" extra.
        if (notificationInfo != null)
            outState.putInt("id", notificationInfo.id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // This inflates the check (test send) and delete actions that onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both guards pass the item to the base handler unchanged, so only the check and delete
        // actions depend on a loaded row.
        if (MainService.bandController == null)
        {
            AppUtils.log("EventNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
            return super.onOptionsItemSelected(item);
        }

        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId())
        {
            case R.id.toolbar_action_delete:
            {
                // The row is removed immediately, without confirmation. The list is refreshed
                // here, and onDestroy refreshes it again after finish.
                EventNotificationDB.removeRow(notificationInfo.id);
                EventNotificationFragment.updateListView();
                finish();
                break;
            }
            case R.id.toolbar_action_check:
            {
                // The test runs only when the band is connected and the row was made for the band
                // version currently set. Otherwise nothing is sent, but the action still counts as
                // handled.
                if (MainService.bandController.isConnected() && (notificationInfo.mibandVersion == MainService.settings.mibandVersion))
                {
                    // This is a one-off entry: it uses a repeat count of 1, a repeat delay of 0
                    // and empty strings. The text mode and the screen-on and mode flags come from
                    // defaults, not from the row's own values, and the entry is labelled "Event".
                    NotificationEntry notification = new NotificationEntry(NotificationQueue.TYPE_EVENT, notificationInfo.notificationIcon,
                            notificationInfo.notificationIcon2, notificationInfo.notificationIconSwapDelay, notificationInfo.vibrationTime,
                            notificationInfo.vibrationDelay, notificationInfo.vibrationCount, notificationInfo.color,
                            notificationInfo.userText, notificationInfo.textType, AppSettingsDefaults.defaultTextMode,
                            notificationInfo.notificationTemplate,
                            notificationInfo.notificationType, notificationInfo.notificationDelay,
                            1, 0, "",
                            "", AppSettingsDefaults.defaultScreenOn,
                            AppSettingsDefaults.defaultSilentMode, AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode,
                            notificationInfo.textTranslit, "Event");
                    // The entry is queued and then the queue is processed right away, so the test
                    // goes out without waiting for another trigger.
                    MainService.trackerHolder.addNotification(notification);
                    MainService.trackerHolder.processQueue();
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        notificationInfo.paramN = AppUtils.getIntPreference(sharedPreferences, "param_n", AppSettingsDefaults.defaultParamN);
        notificationInfo.notificationIcon = AppUtils.getIntPreference(sharedPreferences, "notification_icon", AppSettingsDefaults.defaultNotificationIcon);
        notificationInfo.notificationIcon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", AppSettingsDefaults.defaultNotificationIcon2);
        notificationInfo.notificationIconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", AppSettingsDefaults.defaultIconSwapDelay);
        // Caps the icon swap delay at 30000. There is no lower bound here.
        if (notificationInfo.notificationIconSwapDelay > 30000)
        {
            notificationInfo.notificationIconSwapDelay = 30000;
        }
        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);
        // Vibration time is held between minVibrationTime and 10000, and only the low side shows a
        // toast. For example, 20000 becomes 10000 silently, while a value below the minimum is
        // raised to it and the user is told.
        if (notificationInfo.vibrationTime < AppSettingsDefaults.minVibrationTime)
        {
            notificationInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationTime > 10000)
        {
            notificationInfo.vibrationTime = 10000;
        }
        notificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", AppSettingsDefaults.defaultVibrationDelay);
        // Vibration delay follows the same rule: it is raised to the minimum with a toast and
        // capped at 10000 silently.
        if (notificationInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay)
        {
            notificationInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationDelay > 10000)
        {
            notificationInfo.vibrationDelay = 10000;
        }
        notificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", AppSettingsDefaults.defaultVibrationCount);
        // Vibration count is raised to the minimum with a toast and capped at 50; for example, 80
        // is stored as 50.
        if (notificationInfo.vibrationCount < AppSettingsDefaults.minVibrationCount)
        {
            notificationInfo.vibrationCount = AppSettingsDefaults.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), AppSettingsDefaults.minVibrationCount), Toast.LENGTH_SHORT);
        }
        if (notificationInfo.vibrationCount > 50)
        {
            notificationInfo.vibrationCount = 50;
        }
        notificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color", AppSettingsDefaults.defaultColor);
        notificationInfo.userText = sharedPreferences.getString("user_text", AppSettingsDefaults.defaultUserText);
        notificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type", AppSettingsDefaults.defaultTextType);
        notificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit", AppSettingsDefaults.defaultTextTranslit);
        notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", AppSettingsDefaults.defaultNotificationType);
        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", AppSettingsDefaults.defaultNotificationDelay);
        // The notification delay, repeat count and repeat delay have only upper caps: 30000, 20
        // and 30000. Zero and negative values pass through unchanged.
        if (notificationInfo.notificationDelay > 30000)
        {
            notificationInfo.notificationDelay = 30000;
        }
        notificationInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", AppSettingsDefaults.defaultRepeatCount);
        if (notificationInfo.notificationRepeatCount > 20)
        {
            notificationInfo.notificationRepeatCount = 20;
        }
        notificationInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", AppSettingsDefaults.defaultRepeatDelay);
        if (notificationInfo.notificationRepeatDelay > 30000)
        {
            notificationInfo.notificationRepeatDelay = 30000;
        }
        notificationInfo.notificationScreenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on", AppSettingsDefaults.defaultScreenOn);
        notificationInfo.notificationSilentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode", AppSettingsDefaults.defaultSilentMode);
        notificationInfo.notificationVibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode", AppSettingsDefaults.defaultVibrateMode);
        notificationInfo.notificationNormalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode", AppSettingsDefaults.defaultNormalMode);

        // The triggered flag is cleared on every settings change before the row is written.
        notificationInfo.triggered = 0;

        // The clamped values are stored here. The widgets still show the typed values until
        // onDialogResult writes the row back into them.
        EventNotificationDB.updateRow(notificationInfo);

        // The widgets are refilled first, and then their summaries are rebuilt from the refreshed
        // text.
        onDialogResult(false);
        onDialogCancel();
    }

    @Override
    public void onDialogResult(boolean initEditText)
    {
        if (MainService.bandController == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreatePreferences mNotificationInfo == null");
            return;
        }

        // The content fragment may not exist yet, and every findPreference call below depends on
        // it.
        PreferenceHolder settings = getContentFragment();
        if (settings == null)
        {
            return;
        }

        ListPreference listTypePreference = (ListPreference)settings.findPreference("notification_type");

        // The type list is chosen by band model. When isMiBand1() is true, isMiBand1Series() picks
        // between the two model-1 arrays; otherwise isMiBand2() picks the alarm arrays, and any
        // other band gets the model-3 arrays. types keeps the value array for the match below.
        String[] types;
        if (MainService.bandController.isMiBand1())
        {
            if (MainService.bandController.isMiBand1Series())
            {
                types = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                listTypePreference.setEntryValues(types);

                listTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            }
            else
            {
                types = getResources().getStringArray(R.array.notification_type_values_miband1);
                listTypePreference.setEntryValues(types);

                listTypePreference.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else if (MainService.bandController.isMiBand2())
        {
            types = getResources().getStringArray(R.array.alarm_notification_type_values);
            listTypePreference.setEntryValues(types);

            listTypePreference.setEntries(getResources().getStringArray(R.array.alarm_notification_type));
        }
        else
        {
            types = getResources().getStringArray(R.array.alarm_notification_type_values_miband3);
            listTypePreference.setEntryValues(types);

            listTypePreference.setEntries(getResources().getStringArray(R.array.alarm_notification_type_miband3));
        }

        // This selects the entry whose value string equals the stored type; for example, type 3
        // selects the entry whose value is "3". If no value matches, the current selection is left
        // as it was.
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].equals(String.valueOf(notificationInfo.notificationType)))
            {
                listTypePreference.setValueIndex(i);
                break;
            }
        }

        IconPreference iconPreference = (IconPreference)settings.findPreference("notification_icon");
        // Both icon pickers show the row's icons, drawn with the same load and prepare steps.
        iconPreference.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon)));
        iconPreference.setSelectedIcon(notificationInfo.notificationIcon);

        IconPreference iconPreference2 = (IconPreference)settings.findPreference("notification_icon2");
        iconPreference2.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(appContext, notificationInfo.notificationIcon2)));
        iconPreference2.setSelectedIcon(notificationInfo.notificationIcon2);

        // The number fields get their text from the row, so values clamped in onPreferenceChanged
        // replace what the user typed.
        IntEditTextPreference nEditTextPreference = (IntEditTextPreference)settings.findPreference("param_n");
        nEditTextPreference.setText(String.valueOf(notificationInfo.paramN));

        IntEditTextPreference iconSwapDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_icon_swap_delay");
        iconSwapDelayEditTextPreference.setText(String.valueOf(notificationInfo.notificationIconSwapDelay));

        IntEditTextPreference vibrationCountEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_count");
        vibrationCountEditTextPreference.setText(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimeEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_time");
        vibrationTimeEditTextPreference.setText(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_delay");
        vibrationDelayEditTextPreference.setText(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference colorPreference = (ColorPreference)settings.findPreference("color");
        colorPreference.setSelectedColor(notificationInfo.color);

        CustomEditTextPreference userTextPreference = (CustomEditTextPreference)settings.findPreference("user_text");
        userTextPreference.setText(notificationInfo.userText);

        CheckBoxPreference textTypePreference = (CheckBoxPreference)settings.findPreference("text_type");
        textTypePreference.setChecked(notificationInfo.textType == 1);

        CheckBoxPreference textTranslitPreference = (CheckBoxPreference)settings.findPreference("text_translit");
        textTranslitPreference.setChecked(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference)settings.findPreference("notification_delay");
        notificationDelayPreference.setText(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference repeatCountPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_count");
        repeatCountPreference.setText(String.valueOf(notificationInfo.notificationRepeatCount));

        IntEditTextPreference repeatDelayPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_delay");
        repeatDelayPreference.setText(String.valueOf(notificationInfo.notificationRepeatDelay));

        CheckBoxPreference screenOnPreference = (CheckBoxPreference)settings.findPreference("notification_screen_on");
        screenOnPreference.setChecked(notificationInfo.notificationScreenOn == 1);

        CheckBoxPreference silentModePreference = (CheckBoxPreference)settings.findPreference("notification_silent_mode");
        silentModePreference.setChecked(notificationInfo.notificationSilentMode == 1);

        CheckBoxPreference vibrateModePreference = (CheckBoxPreference)settings.findPreference("notification_vibrate_mode");
        vibrateModePreference.setChecked(notificationInfo.notificationVibrateMode == 1);

        CheckBoxPreference normalModePreference = (CheckBoxPreference)settings.findPreference("notification_normal_mode");
        normalModePreference.setChecked(notificationInfo.notificationNormalMode == 1);

        Preference templatePreference = settings.findPreference("set_template");
        templatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                // The editor receives the current template and the modeNone type through the
                // intent.
                intent.putExtra("template", notificationInfo.notificationTemplate);
                intent.putExtra("type", NotificationTemplateActivity.modeNone);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The static templateId is set from the row's textTranslit value before the
                // template editor starts.
                NotificationTemplateActivity.templateId = notificationInfo.textTranslit;

                // Stores the edited template once the template editor returns
                NotificationTemplateActivity.pendingAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The runnable reads the static templateString and writes the whole row,
                        // using this activity's notificationInfo.
                        notificationInfo.notificationTemplate = NotificationTemplateActivity.templateString;

                        EventNotificationDB.updateRow(notificationInfo);
                    }
                };

                appContext.startActivity(intent);

                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory)settings.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory)settings.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory)settings.findPreference("filters_category");

        // A row made for a different band version is shown read-only: the type list and all three
        // categories are disabled, which matches the version check on the test send.
        if (MainService.settings.mibandVersion != notificationInfo.mibandVersion)
        {
            listTypePreference.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }

        // Every type-specific option is hidden first, and the chain below shows only what the
        // current type uses. This means a type change leaves no options from the previous type
        // visible.
        vibrationTimeEditTextPreference.setVisible(false);
        vibrationDelayEditTextPreference.setVisible(false);
        vibrationCountEditTextPreference.setVisible(false);
        colorPreference.setVisible(false);
        userTextPreference.setVisible(false);
        textTypePreference.setVisible(false);
        textTranslitPreference.setVisible(false);
        iconPreference.setVisible(false);
        iconPreference2.setVisible(false);
        iconSwapDelayEditTextPreference.setVisible(false);
        templatePreference.setVisible(false);

        mainCategory.setVisible(true);

        // The repeat delay is hidden only when the repeat count is exactly 1; a count of 0 or 2
        // still shows it.
        repeatDelayPreference.setVisible(true);
        if (notificationInfo.notificationRepeatCount == 1)
        {
            repeatDelayPreference.setVisible(false);
        }

        // Only one branch applies. A type not named here keeps all type-specific options hidden
        // while the main category stays visible.
        long type = notificationInfo.notificationType;
        if (type == NotificationQueue.TYPE_ICON)
        {
            iconPreference.setVisible(true);
        }
        else if (type == NotificationQueue.TYPE_TWO_ICONS)
        {
            iconPreference.setVisible(true);
            iconPreference2.setVisible(true);
            iconSwapDelayEditTextPreference.setVisible(true);
        }
        else if (type == NotificationQueue.TYPE_VIBRATION)
        {
            vibrationTimeEditTextPreference.setVisible(true);

            // The pause between vibrations is offered only when there is more than one vibration;
            // with a count of 1 it stays hidden.
            if (notificationInfo.vibrationCount > 1)
            {
                vibrationDelayEditTextPreference.setVisible(true);
            }

            vibrationCountEditTextPreference.setVisible(true);
        }
        else if (type == NotificationQueue.TYPE_USER_TEXT)
        {
            userTextPreference.setVisible(true);
            textTypePreference.setVisible(true);
            // The transliteration option appears only for text and template types, and only when
            // the band supports it.
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.setVisible(true);
            }
        }
        else if ((type == NotificationQueue.TYPE_TEXT_PIECES) || (type == NotificationQueue.TYPE_TEXT_PIECES_ALT))
        {
            textTypePreference.setVisible(true);
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.setVisible(true);
            }
        }
        else if (type == NotificationQueue.TYPE_TEMPLATE)
        {
            templatePreference.setVisible(true);
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.setVisible(true);
            }
        }
        else if ((type == NotificationQueue.TYPE_NO_OPTIONS) || (type == NotificationQueue.TYPE_NO_OPTIONS_ALT))
        {
            // The no-options types hide the whole main category instead of single entries.
            mainCategory.setVisible(false);
        }
        else if (type == NotificationQueue.TYPE_COLOR)
        {
            colorPreference.setVisible(true);
        }

        // The N parameter is hidden for the missed-call and call-start events.
        if ((notificationInfo.eventId == EventProcessor.missedCallType) ||
                (notificationInfo.eventId == EventProcessor.callStartType))
        {
            nEditTextPreference.setVisible(false);
        }
    }

    @Override
    public void onDialogCancel()
    {
        // Summaries are built from each field's current text plus a unit, so "500" in vibration
        // time reads "500 ms". Icon swap delay, vibration time and vibration delay use ms;
        // vibration count and repeat count use the count label; notification delay and repeat
        // delay use sec.
        PreferenceHolder settings = getContentFragment();
        if (settings == null)
        {
            return;
        }

        IntEditTextPreference iconSwapDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_icon_swap_delay");
        iconSwapDelayEditTextPreference.setSummary(iconSwapDelayEditTextPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_count");
        vibrationCountEditTextPreference.setSummary(vibrationCountEditTextPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimeEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_time");
        vibrationTimeEditTextPreference.setSummary(vibrationTimeEditTextPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_delay");
        vibrationDelayEditTextPreference.setSummary(vibrationDelayEditTextPreference.getText() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_delay");
        notificationDelayEditTextPreference.setSummary(notificationDelayEditTextPreference.getText() + " " + getString(R.string.sec));

        IntEditTextPreference repeatCountEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_count");
        repeatCountEditTextPreference.setSummary(repeatCountEditTextPreference.getText() + " " + getString(R.string.count));

        IntEditTextPreference repeatDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_delay");
        repeatDelayEditTextPreference.setSummary(repeatDelayEditTextPreference.getText() + " " + getString(R.string.sec));
    }
}
