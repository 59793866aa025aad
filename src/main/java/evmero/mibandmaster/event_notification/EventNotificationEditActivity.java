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

/**
 * Edits one EventNotificationDB row. The "id" extra opens an existing row; otherwise "new_event"
 * names an events_array index, and a row with defaults is created for it at once. Every handler
 * below checks notificationInfo for null, because onCreate can return before setting it.
 */
public class EventNotificationEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
    Context appContext;
    EventItem notificationInfo;

    @Override
    public void initPreferences(Bundle savedInstanceState)
    {
        setListener(this);

        // Placeholder title. onCreate replaces it once the event type is known.
        setTitle("--");

        setPreferenceKey("event_notification_preferences");

        setPrimaryColor(MainActivity.toolbarColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Returning here leaves notificationInfo null, so the menu and preference handlers turn
        // into log-only no-ops.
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
        // A stored "id" takes precedence over "new_event". -1 means the extra is absent.
        int id = intent.getIntExtra("id", -1);
        if (id != -1)
        {
            EventItem notificationDBInfo = EventNotificationDB.getRow(id);
            if (notificationDBInfo == null)
            {
                AppUtils.log("EventNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }

            notificationInfo = notificationDBInfo;
            eventType = notificationInfo.eventType;
        }
        else
        {
            eventType = intent.getIntExtra("new_event", -1);
            // If neither extra is present, eventType stays -1 and notificationInfo stays null,
            // which the check below catches.
            if (eventType != -1)
            {
                // Mi Band 1 and Mi Band 3 have their own default type and template. Every other
                // model gets the generic defaults.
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

                // The -1 id is replaced by the id insertRow returns. The row is stored before the
                // user changes anything, so leaving the screen keeps a row with defaults. It is
                // tied to the band that is current now.
                notificationInfo = new EventItem(-1, eventType, AppSettingsDefaults.defaultParamN,
                        AppSettingsDefaults.defaultNotificationIcon, AppSettingsDefaults.defaultNotificationIcon2, AppSettingsDefaults.defaultIconSwapDelay,
                        AppSettingsDefaults.defaultVibrationTime, AppSettingsDefaults.defaultVibrationDelay, AppSettingsDefaults.defaultVibrationCount,
                        AppSettingsDefaults.defaultColor, AppSettingsDefaults.defaultUserText, AppSettingsDefaults.defaultTextType,
                        pattern, notificationType, AppSettingsDefaults.defaultNotificationDelay,
                        AppSettingsDefaults.defaultRepeatCount, AppSettingsDefaults.defaultRepeatDelay, MainService.settings.bandId,
                        AppSettingsDefaults.defaultScreenOn, AppSettingsDefaults.defaultSilentMode,
                        AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode, AppSettingsDefaults.defaultTextTranslit,
                        AppSettingsDefaults.defaultExtraMode, AppSettingsDefaults.defaultSentCount);

                notificationInfo.id = EventNotificationDB.insertRow(notificationInfo);
            }
        }

        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreate mNotificationInfo == null");
            return;
        }

        String[] eventNames = getResources().getStringArray(R.array.events_array);
        // eventType must be a valid index into events_array, the same array ChooseEventActivity
        // lists.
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

        // The list is refreshed only while EventNotificationFragment.appContext is set.
        if (EventNotificationFragment.appContext != null)
        {
            EventNotificationFragment.updateListView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_check_delete, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
                // The row is removed and the list refreshed before finishing.
                EventNotificationDB.removeRow(notificationInfo.id);
                EventNotificationFragment.updateListView();
                finish();
                break;
            }
            case R.id.toolbar_action_check:
            {
                // A test is sent only while the band is connected and the row belongs to the
                // current band. Otherwise nothing is sent, but the menu item still counts as
                // handled.
                if (MainService.bandController.isConnected() && (notificationInfo.bandId == MainService.settings.bandId))
                {
                    // The test uses the row's icons, vibration, color, text and template. The
                    // screen-on and mode flags come from the defaults, not from the row.
                    NotificationEntry notification = new NotificationEntry(NotificationQueue.TYPE_EVENT, notificationInfo.iconFirst,
                            notificationInfo.iconSecond, notificationInfo.iconSwapDelay, notificationInfo.vibrationTime,
                            notificationInfo.vibrationDelay, notificationInfo.vibrationCount, notificationInfo.color,
                            notificationInfo.userText, notificationInfo.textType, AppSettingsDefaults.defaultTextMode,
                            notificationInfo.template,
                            notificationInfo.notificationType, notificationInfo.notificationDelay,
                            1, 0, "",
                            "", AppSettingsDefaults.defaultScreenOn,
                            AppSettingsDefaults.defaultSilentMode, AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode,
                            notificationInfo.textTranslit, "Event");
                    // The entry is queued and the queue processed at once, so the test goes out
                    // without waiting for other traffic.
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

    /**
     * Whatever key changed, every preference is reread, clamped and written back to the row in one
     * updateRow call.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (notificationInfo == null)
        {
            AppUtils.log("EventNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }

        notificationInfo.paramN = AppUtils.getIntPreference(sharedPreferences, "param_n", AppSettingsDefaults.defaultParamN);
        notificationInfo.iconFirst = AppUtils.getIntPreference(sharedPreferences, "notification_icon", AppSettingsDefaults.defaultNotificationIcon);
        notificationInfo.iconSecond = AppUtils.getIntPreference(sharedPreferences, "notification_icon2", AppSettingsDefaults.defaultNotificationIcon2);
        notificationInfo.iconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay", AppSettingsDefaults.defaultIconSwapDelay);
        // Upper limits: 30000 for icon swap, notification and repeat delays, 10000 for vibration
        // time and delay, 50 vibrations, 20 repeats. For example, vibration_time 20000 is stored
        // as 10000 with no toast. Only the three vibration values have a lower bound, and only
        // that lower bound shows a toast.
        if (notificationInfo.iconSwapDelay > 30000)
        {
            notificationInfo.iconSwapDelay = 30000;
        }
        notificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);
        // The toast uses MainService.context and the current minimum, so it still shows if this
        // activity is finishing.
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
        // user_text is read straight from the preferences, not through AppUtils, with
        // defaultUserText as the fallback.
        notificationInfo.userText = sharedPreferences.getString("user_text", AppSettingsDefaults.defaultUserText);
        notificationInfo.textType = AppUtils.getBoolPreference(sharedPreferences, "text_type", AppSettingsDefaults.defaultTextType);
        notificationInfo.textTranslit = AppUtils.getBoolPreference(sharedPreferences, "text_translit", AppSettingsDefaults.defaultTextTranslit);
        notificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type", AppSettingsDefaults.defaultNotificationType);
        notificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay", AppSettingsDefaults.defaultNotificationDelay);
        if (notificationInfo.notificationDelay > 30000)
        {
            notificationInfo.notificationDelay = 30000;
        }
        notificationInfo.repeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count", AppSettingsDefaults.defaultRepeatCount);
        if (notificationInfo.repeatCount > 20)
        {
            notificationInfo.repeatCount = 20;
        }
        notificationInfo.repeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay", AppSettingsDefaults.defaultRepeatDelay);
        if (notificationInfo.repeatDelay > 30000)
        {
            notificationInfo.repeatDelay = 30000;
        }
        notificationInfo.screenOn = AppUtils.getBoolPreference(sharedPreferences, "notification_screen_on", AppSettingsDefaults.defaultScreenOn);
        notificationInfo.silentMode = AppUtils.getBoolPreference(sharedPreferences, "notification_silent_mode", AppSettingsDefaults.defaultSilentMode);
        notificationInfo.vibrateMode = AppUtils.getBoolPreference(sharedPreferences, "notification_vibrate_mode", AppSettingsDefaults.defaultVibrateMode);
        notificationInfo.normalMode = AppUtils.getBoolPreference(sharedPreferences, "notification_normal_mode", AppSettingsDefaults.defaultNormalMode);

        // Any edit resets sentCount to 0.
        notificationInfo.sentCount = 0;

        EventNotificationDB.updateRow(notificationInfo);

        // These two calls make the screen show the clamped values and unit summaries rather than
        // what was typed. For example, a vibration count of 80 is shown as 50.
        onDialogResult(false);
        onDialogCancel();
    }

    /**
     * Fills the screen from notificationInfo and decides which preferences the current band model
     * and notification type use. It also runs after every preference change.
     */
    @Override
    public void onDialogResult(boolean initEditText)
    {
        if (MainService.bandController == null)
        {
            AppUtils.log("EventNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }

        PreferenceHolder settings = getContentFragment();
        // The fragment may not exist yet, so nothing is filled until it does.
        if (settings == null)
        {
            return;
        }

        ListPreference listTypePreference = (ListPreference)settings.findPreference("notification_type");

        String[] types;
        // Value and label arrays are chosen per band model. Any model that is neither Mi Band 1
        // nor Mi Band 2 gets the miband3 arrays.
        if (MainService.bandController.isMiBand1())
        {
            if (MainService.bandController.isMiBand1Old())
            {
                types = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                listTypePreference.b(types);

                listTypePreference.a(getResources().getStringArray(R.array.notification_type_miband1_old));
            }
            else
            {
                types = getResources().getStringArray(R.array.notification_type_values_miband1);
                listTypePreference.b(types);

                listTypePreference.a(getResources().getStringArray(R.array.notification_type_miband1));
            }
        }
        else if (MainService.bandController.isMiBand2())
        {
            types = getResources().getStringArray(R.array.alarm_notification_type_values);
            listTypePreference.b(types);

            listTypePreference.a(getResources().getStringArray(R.array.alarm_notification_type));
        }
        else
        {
            types = getResources().getStringArray(R.array.alarm_notification_type_values_miband3);
            listTypePreference.b(types);

            listTypePreference.a(getResources().getStringArray(R.array.alarm_notification_type_miband3));
        }

        // The entry is matched by comparing its value string to notificationType. If no value
        // matches, this loop selects nothing.
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].equals(String.valueOf(notificationInfo.notificationType)))
            {
                listTypePreference.c(i);
                break;
            }
        }

        IconPreference iconPreference = (IconPreference)settings.findPreference("notification_icon");
        iconPreference.a(IconUtils.toDrawable(IconUtils.getIcon(appContext, notificationInfo.iconFirst)));
        iconPreference.c(notificationInfo.iconFirst);

        IconPreference iconPreference2 = (IconPreference)settings.findPreference("notification_icon2");
        iconPreference2.a(IconUtils.toDrawable(IconUtils.getIcon(appContext, notificationInfo.iconSecond)));
        iconPreference2.c(notificationInfo.iconSecond);

        IntEditTextPreference nEditTextPreference = (IntEditTextPreference)settings.findPreference("param_n");
        nEditTextPreference.a(String.valueOf(notificationInfo.paramN));

        IntEditTextPreference iconSwapDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_icon_swap_delay");
        iconSwapDelayEditTextPreference.a(String.valueOf(notificationInfo.iconSwapDelay));

        IntEditTextPreference vibrationCountEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_count");
        vibrationCountEditTextPreference.a(String.valueOf(notificationInfo.vibrationCount));

        IntEditTextPreference vibrationTimeEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_time");
        vibrationTimeEditTextPreference.a(String.valueOf(notificationInfo.vibrationTime));

        IntEditTextPreference vibrationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_delay");
        vibrationDelayEditTextPreference.a(String.valueOf(notificationInfo.vibrationDelay));

        ColorPreference colorPreference = (ColorPreference)settings.findPreference("color");
        colorPreference.c(notificationInfo.color);

        CustomEditTextPreference userTextPreference = (CustomEditTextPreference)settings.findPreference("user_text");
        userTextPreference.a(notificationInfo.userText);

        CheckBoxPreference textTypePreference = (CheckBoxPreference)settings.findPreference("text_type");
        textTypePreference.f(notificationInfo.textType == 1);

        CheckBoxPreference textTranslitPreference = (CheckBoxPreference)settings.findPreference("text_translit");
        textTranslitPreference.f(notificationInfo.textTranslit == 1);

        IntEditTextPreference notificationDelayPreference = (IntEditTextPreference)settings.findPreference("notification_delay");
        notificationDelayPreference.a(String.valueOf(notificationInfo.notificationDelay));

        IntEditTextPreference repeatCountPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_count");
        repeatCountPreference.a(String.valueOf(notificationInfo.repeatCount));

        IntEditTextPreference repeatDelayPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_delay");
        repeatDelayPreference.a(String.valueOf(notificationInfo.repeatDelay));

        CheckBoxPreference screenOnPreference = (CheckBoxPreference)settings.findPreference("notification_screen_on");
        screenOnPreference.f(notificationInfo.screenOn == 1);

        CheckBoxPreference silentModePreference = (CheckBoxPreference)settings.findPreference("notification_silent_mode");
        silentModePreference.f(notificationInfo.silentMode == 1);

        CheckBoxPreference vibrateModePreference = (CheckBoxPreference)settings.findPreference("notification_vibrate_mode");
        vibrateModePreference.f(notificationInfo.vibrateMode == 1);

        CheckBoxPreference normalModePreference = (CheckBoxPreference)settings.findPreference("notification_normal_mode");
        normalModePreference.f(notificationInfo.normalMode == 1);

        Preference templatePreference = settings.findPreference("set_template");
        templatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(appContext, NotificationTemplateActivity.class);
                // The template goes to the editor as an extra, but translit and the save callback
                // go through static fields on NotificationTemplateActivity. Opening a second
                // editor replaces both.
                intent.putExtra("template", notificationInfo.template);
                intent.putExtra("type", NotificationTemplateActivity.TEMPLATE_TYPE_EVENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationTemplateActivity.translit = notificationInfo.textTranslit;

                // Stores the edited template once the template editor returns
                NotificationTemplateActivity.onSaveCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The callback writes the template straight to the database. Template
                        // changes therefore bypass onPreferenceChanged and its sentCount reset.
                        notificationInfo.template = NotificationTemplateActivity.template;

                        EventNotificationDB.updateRow(notificationInfo);
                    }
                };

                appContext.startActivity(intent);

                return false;
            }
        });

        PreferenceCategory mainCategory = (PreferenceCategory)settings.findPreference("main_category");
        PreferenceCategory advCategory = (PreferenceCategory)settings.findPreference("adv_category");
        PreferenceCategory filtersCategory = (PreferenceCategory)settings.findPreference("filters_category");

        // Rows created for another band get false passed to the type list and all three
        // categories.
        if (MainService.settings.bandId != notificationInfo.bandId)
        {
            listTypePreference.a(false);
            mainCategory.a(false);
            advCategory.a(false);
            filtersCategory.a(false);
        }

        // Every per-type preference first gets false. The type branches below then pass true only
        // to the ones that type uses, so no earlier type's setting carries over.
        vibrationTimeEditTextPreference.b(false);
        vibrationDelayEditTextPreference.b(false);
        vibrationCountEditTextPreference.b(false);
        colorPreference.b(false);
        userTextPreference.b(false);
        textTypePreference.b(false);
        textTranslitPreference.b(false);
        iconPreference.b(false);
        iconPreference2.b(false);
        iconSwapDelayEditTextPreference.b(false);
        templatePreference.b(false);

        // The main category gets true here. The hidden types override it below.
        mainCategory.b(true);

        repeatDelayPreference.b(true);
        // Only a repeat count of exactly 1 switches the repeat delay back to false. Counts of 0 or
        // above 1 keep true.
        if (notificationInfo.repeatCount == 1)
        {
            repeatDelayPreference.b(false);
        }

        long type = notificationInfo.notificationType;
        if (type == NotificationQueue.TYPE_ICON)
        {
            iconPreference.b(true);
        }
        else if (type == NotificationQueue.TYPE_ICON_SWAP)
        {
            iconPreference.b(true);
            iconPreference2.b(true);
            iconSwapDelayEditTextPreference.b(true);
        }
        else if (type == NotificationQueue.TYPE_VIBRATION)
        {
            vibrationTimeEditTextPreference.b(true);

            // The vibration delay gets true only when more than one vibration is set.
            if (notificationInfo.vibrationCount > 1)
            {
                vibrationDelayEditTextPreference.b(true);
            }

            vibrationCountEditTextPreference.b(true);
        }
        else if (type == NotificationQueue.TYPE_USER_TEXT)
        {
            userTextPreference.b(true);
            textTypePreference.b(true);
            // For every text-based type, translit gets true only on bands that report translit
            // support.
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.b(true);
            }
        }
        else if ((type == NotificationQueue.TYPE_TEXT) || (type == NotificationQueue.TYPE_TEXT_ALT))
        {
            textTypePreference.b(true);
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.b(true);
            }
        }
        else if (type == NotificationQueue.TYPE_TEMPLATE)
        {
            templatePreference.b(true);
            if (MainService.bandController.supportsTranslit())
            {
                textTranslitPreference.b(true);
            }
        }
        else if ((type == NotificationQueue.TYPE_HIDDEN_A) || (type == NotificationQueue.TYPE_HIDDEN_B))
        {
            // For the two hidden types, the whole main category gets false instead of individual
            // preferences.
            mainCategory.b(false);
        }
        else if (type == NotificationQueue.TYPE_COLOR)
        {
            colorPreference.b(true);
        }

        // Missed call and call start events pass false for param_n whatever the notification type.
        if ((notificationInfo.eventType == EventProcessor.missedCallType) ||
                (notificationInfo.eventType == EventProcessor.callStartType))
        {
            nEditTextPreference.b(false);
        }
    }

    /**
     * Rebuilds each numeric summary as the current value plus a unit string. For example, a
     * vibration time of 500 shows as "500" followed by the R.string.ms text. Icon swap and
     * vibration values use ms, vibration and repeat counts use count, and notification and repeat
     * delays use sec.
     */
    @Override
    public void onDialogCancel()
    {
        PreferenceHolder settings = getContentFragment();
        if (settings == null)
        {
            return;
        }

        IntEditTextPreference iconSwapDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_icon_swap_delay");
        iconSwapDelayEditTextPreference.c(iconSwapDelayEditTextPreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationCountEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_count");
        vibrationCountEditTextPreference.c(vibrationCountEditTextPreference.h() + " " + getString(R.string.count));

        IntEditTextPreference vibrationTimeEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_time");
        vibrationTimeEditTextPreference.c(vibrationTimeEditTextPreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference vibrationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("vibration_delay");
        vibrationDelayEditTextPreference.c(vibrationDelayEditTextPreference.h() + " " + getString(R.string.ms));

        IntEditTextPreference notificationDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_delay");
        notificationDelayEditTextPreference.c(notificationDelayEditTextPreference.h() + " " + getString(R.string.sec));

        IntEditTextPreference repeatCountEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_count");
        repeatCountEditTextPreference.c(repeatCountEditTextPreference.h() + " " + getString(R.string.count));

        IntEditTextPreference repeatDelayEditTextPreference = (IntEditTextPreference)settings.findPreference("notification_repeat_delay");
        repeatDelayEditTextPreference.c(repeatDelayEditTextPreference.h() + " " + getString(R.string.sec));
    }
}
