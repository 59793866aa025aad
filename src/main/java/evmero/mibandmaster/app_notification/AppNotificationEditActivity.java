/*
 * Lets the user edit, test or delete one stored per-app notification rule. onCreate either loads
 * that rule from AppNotificationDB by id or inserts a new one built from AppSettingsDefaults for a
 * package, and keeps it in mNotificationInfo. onDialogResult copies the rule's fields into the
 * preference widgets and shows only those that the current notification type and band model use.
 * On every preference change, onPreferenceChanged reads all values back, clamps them, saves the
 * row, then re-runs onDialogResult and onDialogCancel to refresh visibility and summaries. The
 * whole screen reads shared static state from MainService (bandController, settings,
 * trackerHolder), and most entry points return early when bandController is null.
 */
package evmero.mibandmaster.app_notification;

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
import evmero.mibandmaster.view.material_preference.IconPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppNotificationDB;
import unnamed.AppNotificationFragment;
import unnamed.AppNotificationInfo;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.IconUtils;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.PreferenceHolder;

/**
 * Acts as its own MaterialMainActivity.Listener, so the base activity's callbacks (onDialogResult,
 * onDialogCancel, onPreferenceChanged, onInitComplete) all land in this class and work on the same
 * mNotificationInfo.
 */
public class AppNotificationEditActivity  extends MaterialPreferenceActivity  implements MaterialMainActivity.Listener {
    /**
     * The rule being edited, shared by every callback. It stays null when the intent has no id and
     * no new_package, or when the id is not in the database; onDialogCancel, onPreferenceChanged
     * and onOptionsItemSelected check for that case.
     */
    AppNotificationInfo mNotificationInfo;
    /**
     * Application context, not the activity, so starting NotificationTemplateActivity from it
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    Context mContext;

    @Override
    public void initPreferences(Bundle savedInstanceState) {
        // Registers this activity as the listener before anything else, so the callbacks below
        // receive preference events for the key set next.
        setListener(this);
        // Placeholder title; onCreate replaces it with the app name once the rule is loaded.
        setTitle("--");
        setPreferenceKey("app_notification_preferences");
        setPrimaryColor(MainActivity.toolbarColor);
    }
    /**
     * Despite its name, this pushes every field of mNotificationInfo into the matching preference
     * widget and then sets which widgets are visible and enabled. onPreferenceChanged calls it
     * after each save, so the screen always mirrors the stored row.
     */
    @Override
    public void onDialogResult(boolean daysSelected) {
        // The type list and several visibility checks below depend on the band model, so nothing
        // can be filled in without a controller.
        if (MainService.bandController == null) {
            AppUtils.log("AppNotificationEditActivity.onCreatePreferences MainService.mMiBandApi == null");
            return;
        }
        // The preference fragment may not exist yet; in that case nothing is filled in and a later
        // call does the work.
        PreferenceHolder holder = getContentFragment();
        if (holder == null) { return; }

        // The type list's entries and values are swapped per band model, so the set of choices
        // always matches the connected band rather than the band the rule was made for.
        final ListPreference notificationType = (ListPreference) holder.findPreference("notification_type");
        final String[] valuesArray;
        // Three branches: original Mi Band 1 series, other Mi Band 1 variants, Mi Band 2, and
        // everything else, which gets the Mi Band 3 list.
        if(MainService.bandController.isMiBand1()) {
            if(MainService.bandController.isMiBand1Series()) {
                valuesArray = getResources().getStringArray(R.array.notification_type_values_miband1_old);
                notificationType.setEntryValues(valuesArray);
                notificationType.setEntries(getResources().getStringArray(R.array.notification_type_miband1_old));
            } else {
                valuesArray = getResources().getStringArray(R.array.notification_type_values_miband1);
                notificationType.setEntryValues(valuesArray);
                notificationType.setEntries(getResources().getStringArray(R.array.notification_type_miband1));
            }
        } else if(MainService.bandController.isMiBand2()) {
            valuesArray = getResources().getStringArray(R.array.app_notification_type_values);
            notificationType.setEntryValues(valuesArray);
            notificationType.setEntries(getResources().getStringArray(R.array.app_notification_type));
        } else {
            valuesArray = getResources().getStringArray(R.array.app_notification_type_values_miband3);
            notificationType.setEntryValues(valuesArray);
            notificationType.setEntries(getResources().getStringArray(R.array.app_notification_type_miband3));
        }
        // Selects the entry whose value string equals the stored type number; for example a stored
        // type of 3 matches the first value equal to "3". If no value matches, the list selection
        // is left as it was.
        for (int i = 0; i < valuesArray.length; i++) {
            if (valuesArray[i].equals(String.valueOf(mNotificationInfo.notificationType))) {
                notificationType.setValueIndex(i);
                break;
            }
        }

        // The icon preference needs both the drawable for display and the selected icon id so its
        // picker opens on the current choice.
        final IconPreference notificationIcon = (IconPreference) holder.findPreference("notification_icon");
        notificationIcon.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(mContext, mNotificationInfo.notificationIcon)));
        notificationIcon.setSelectedIcon(mNotificationInfo.notificationIcon);
        final IconPreference notificationIcon2 = (IconPreference) holder.findPreference("notification_icon2");
        notificationIcon2.setIcon(IconUtils.prepareIconDrawable(IconUtils.loadIcon(mContext, mNotificationInfo.notificationIcon2)));
        notificationIcon2.setSelectedIcon(mNotificationInfo.notificationIcon2);
        // Numeric fields are stored as ints but edited as text, so each value is turned into a
        // string here and parsed back in onPreferenceChanged.
        final IntEditTextPreference notificationSwap = (IntEditTextPreference) holder.findPreference("notification_icon_swap_delay");
        notificationSwap.setText(String.valueOf(mNotificationInfo.notificationIconSwapDelay));

        final IntEditTextPreference vibrationCount = (IntEditTextPreference) holder.findPreference("vibration_count");
        vibrationCount.setText(String.valueOf(mNotificationInfo.vibrationCount));
        final IntEditTextPreference vibrationTime = (IntEditTextPreference) holder.findPreference("vibration_time");
        vibrationTime.setText(String.valueOf(mNotificationInfo.vibrationTime));
        final IntEditTextPreference vibrationDelay = (IntEditTextPreference) holder.findPreference("vibration_delay");
        vibrationDelay.setText(String.valueOf(mNotificationInfo.vibrationDelay));

        final CustomEditTextPreference userText = (CustomEditTextPreference) holder.findPreference("user_text");
        userText.setText(mNotificationInfo.userText);
        final CheckBoxPreference textType = (CheckBoxPreference) holder.findPreference("text_type");
        // Integer flags are stored as 0 or 1; only exactly 1 checks the box.
        textType.setChecked(mNotificationInfo.textType==1);
        final IntEditTextPreference textPieces = (IntEditTextPreference) holder.findPreference("text_pieces");
        textPieces.setText(String.valueOf(mNotificationInfo.textPieces));

        // This variable first holds the ignore_group box and is then reassigned; only the
        // show_app_name box it holds afterwards is affected by the visibility changes below.
        CheckBoxPreference showAppNameSuffix = (CheckBoxPreference) holder.findPreference("ignore_group");
        showAppNameSuffix.setChecked(mNotificationInfo.ignoreGroup==1);
        showAppNameSuffix = (CheckBoxPreference) holder.findPreference("show_app_name");
        showAppNameSuffix.setChecked(mNotificationInfo.showAppName==1);
        final CheckBoxPreference textTranslit = (CheckBoxPreference) holder.findPreference("text_translit");
        textTranslit.setChecked(mNotificationInfo.textTranslit==1);

        final IntEditTextPreference notificationDelay = (IntEditTextPreference) holder.findPreference("notification_delay");
        notificationDelay.setText(String.valueOf(mNotificationInfo.notificationDelay));
        final IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) holder.findPreference("notification_repeat_count");
        notificationRepeatCount.setText(String.valueOf(mNotificationInfo.notificationRepeatCount));
        final IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference)holder.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setText(String.valueOf(mNotificationInfo.notificationRepeatDelay));


        final ColorPreference colorPreference = (ColorPreference) holder.findPreference("color");
        colorPreference.setSelectedColor(mNotificationInfo.color);

        final CustomEditTextPreference filterHeaderInclude = (CustomEditTextPreference) holder.findPreference("filter_header_include");
        filterHeaderInclude.setText(mNotificationInfo.filterHeaderInclude);
        final CustomEditTextPreference filterContentInclude = (CustomEditTextPreference) holder.findPreference("filter_content_include");
        filterContentInclude.setText(mNotificationInfo.filterContentInclude);
        final CustomEditTextPreference filterHeaderExclude = (CustomEditTextPreference) holder.findPreference("filter_header_exclude");
        filterHeaderExclude.setText(mNotificationInfo.filterHeaderExclude);
        final CustomEditTextPreference filterContentExclude = (CustomEditTextPreference) holder.findPreference("filter_content_exclude");
        filterContentExclude.setText(mNotificationInfo.filterContentExclude);

        // The stored category is used directly as a list index, so it must stay within the bounds
        // of the category entries.
        final ListPreference category = (ListPreference) holder.findPreference("category");
        category.setValueIndex(mNotificationInfo.category);

        final IntEditTextPreference notificationIgnoreTime =  (IntEditTextPreference) holder.findPreference("notification_ignore_time");
        notificationIgnoreTime.setText(String.valueOf(mNotificationInfo.notificationIgnoreTime));

        final CheckBoxPreference notificationScreenOn =  (CheckBoxPreference) holder.findPreference("notification_screen_on");
        notificationScreenOn.setChecked(mNotificationInfo.notificationScreenOn==1);
        final CheckBoxPreference notificationSilentOn =  (CheckBoxPreference) holder.findPreference("notification_silent_mode");
        notificationSilentOn.setChecked(mNotificationInfo.notificationSilentMode==1);
        final CheckBoxPreference notificationVibrateOn =  (CheckBoxPreference) holder.findPreference("notification_vibrate_mode");
        notificationVibrateOn.setChecked(mNotificationInfo.notificationVibrateMode==1);
        final CheckBoxPreference notificationNormalOn =  (CheckBoxPreference) holder.findPreference("notification_normal_mode");
        notificationNormalOn.setChecked(mNotificationInfo.notificationNormalMode==1);

        // Opens the template editor for TYPE_TEMPLATE rules. The result is not delivered through
        // the preference store but through the static pendingAction runnable set here.
        Preference template = holder.findPreference("set_template");
        template.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public void JloLLIaPa() {}

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent whiteActivity = new Intent(mContext, NotificationTemplateActivity.class);
                whiteActivity.putExtra("template", mNotificationInfo.notificationTemplate);
                whiteActivity.putExtra("type", NotificationTemplateActivity.modeFirst);
                // Required because the intent is started from the application context rather than
                // from this activity.
                whiteActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationTemplateActivity.templateId = mNotificationInfo.textTranslit;
                // Must be set before the editor starts so the editor can run it when the user
                // finishes. The row is saved directly from that runnable.
                NotificationTemplateActivity.pendingAction = new Runnable() {
                    public void noOp() {}

                    @Override
                    public void run() {
                        // The edited template comes back through the static
                        // NotificationTemplateActivity.templateString field and is saved at once,
                        // independent of onPreferenceChanged.
                        mNotificationInfo.notificationTemplate = NotificationTemplateActivity.templateString;
                        AppNotificationDB.updateRow(mNotificationInfo);
                    }

                };
                mContext.startActivity(whiteActivity);
                // Returning false leaves the click unconsumed, so the preference does its default
                // click handling as well.
                return false;
            }
        });

        final PreferenceCategory mainCategory = (PreferenceCategory) holder.findPreference("main_category");
        final PreferenceCategory advCategory = (PreferenceCategory) holder.findPreference("adv_category");
        final PreferenceCategory filtersCategory = (PreferenceCategory) holder.findPreference("filters_category");

        // A rule made for a different band model than the one now configured is shown read-only:
        // the type list and all three categories are disabled, though values stay visible.
        if(MainService.settings.mibandVersion != mNotificationInfo.mibandVersion) {
            notificationType.setEnabled(false);
            mainCategory.setEnabled(false);
            advCategory.setEnabled(false);
            filtersCategory.setEnabled(false);
        }
        // Turn off the items that depend on the notification type
        vibrationTime.setVisible(false);
        // Every type-dependent widget is hidden first so the branches below only have to switch on
        // what their type uses; without this, widgets from a previously selected type would stay
        // visible after a type change.
        vibrationDelay.setVisible(false);
        vibrationCount.setVisible(false);
        colorPreference.setVisible(false);
        userText.setVisible(false);
        textType.setVisible(false);
        textPieces.setVisible(false);
        textTranslit.setVisible(false);
        showAppNameSuffix.setVisible(false);
        notificationIcon.setVisible(false);
        notificationIcon2.setVisible(false);
        notificationSwap.setVisible(false);
        template.setVisible(false);
        // Reset to visible because the no-options branch below hides it, and this method runs
        // again after every change.
        mainCategory.setVisible(true);
        notificationRepeatDelay.setVisible(true);
        // With a repeat count of 1 the notification is shown only once, so a delay between repeats
        // has no meaning and is hidden.
        if(mNotificationInfo.notificationRepeatCount == 1) notificationRepeatDelay.setVisible(false);
        // Turn on the items used by the current type
        final long notificationType2 = mNotificationInfo.notificationType;
        if(notificationType2 == NotificationQueue.TYPE_ICON) { // App Icon
            notificationIcon.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_TWO_ICONS) {
            notificationIcon.setVisible(true);
            notificationIcon2.setVisible(true);
            notificationSwap.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_VIBRATION) { // Vibration
            vibrationTime.setVisible(true);
            // The delay between vibrations only matters when there is more than one vibration; for
            // a count of 1 it stays hidden.
            if(mNotificationInfo.vibrationCount > 1) {
                vibrationDelay.setVisible(true);
            }
            vibrationCount.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_USER_TEXT) { // User Text
            userText.setVisible(true);
            textType.setVisible(true);
            // Transliteration and the app-name suffix depend on band features, so these options
            // appear only where the connected band supports them.
            if(MainService.bandController.supportsTranslit()) textTranslit.setVisible(true);
            if(MainService.bandController.isMiBand3()) showAppNameSuffix.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_TEXT_PIECES || notificationType2 == NotificationQueue.TYPE_TEXT_PIECES_ALT) {
            textType.setVisible(true);
            textPieces.setVisible(true);
            if(MainService.bandController.supportsTranslit()) textTranslit.setVisible(true);
            if(MainService.bandController.isMiBand3()) showAppNameSuffix.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_TEMPLATE) {
            template.setVisible(true);
            if(MainService.bandController.supportsTranslit()) textTranslit.setVisible(true);
            if(MainService.bandController.isMiBand3()) showAppNameSuffix.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_NO_OPTIONS || notificationType2 == NotificationQueue.TYPE_NO_OPTIONS_ALT) {
            // These types have nothing to configure in the main category, so the whole category is
            // hidden.
            mainCategory.setVisible(false);
        } else if(notificationType2 == NotificationQueue.TYPE_COLOR) {
            colorPreference.setVisible(true);
        } else if(notificationType2 == NotificationQueue.TYPE_TEXT_ONLY) {
            // On models other than Mi Band 3 this type shows no extra options.
            if(MainService.bandController.isMiBand3()) {
                textType.setVisible(true);
                textTranslit.setVisible(true);
                showAppNameSuffix.setVisible(true);
            }
        }
    }

    /**
     * Despite its name, this refreshes preference summaries. Numeric summaries are built from each
     * widget's current text plus a unit, for example "500" becomes "500 ms".
     */
    @Override
    public void onDialogCancel() {
        if(mNotificationInfo == null) {
            AppUtils.log("AppNotificationEditActivity.onPostInitSummary mNotificationInfo == null");
            return;
        }
        // Summaries can only be set once the fragment exists; otherwise the method does nothing.
        PreferenceHolder holder = getContentFragment();
        if (holder == null) { return; }

        IntEditTextPreference swap;
        swap = (IntEditTextPreference) holder.findPreference("notification_icon_swap_delay");
        swap.setSummary(swap.getText() + " " + getString(R.string.ms));
        final IntEditTextPreference vibrationCount = (IntEditTextPreference) holder.findPreference("vibration_count");
        vibrationCount.setSummary(vibrationCount.getText() + " " + getString(R.string.count));
        final IntEditTextPreference vibrationTime =  (IntEditTextPreference) holder.findPreference("vibration_time");
        vibrationTime.setSummary(vibrationTime.getText() + " " + getString(R.string.ms));
        final IntEditTextPreference vibrationDelay;
        vibrationDelay = (IntEditTextPreference)holder.findPreference("vibration_delay");
        vibrationDelay.setSummary(vibrationDelay.getText() + " " + getString(R.string.ms));

        final IntEditTextPreference notificationDelay = (IntEditTextPreference) holder.findPreference("notification_delay");
        notificationDelay.setSummary(notificationDelay.getText() + " " + getString(R.string.sec));
        final IntEditTextPreference notificationRepeatCount = (IntEditTextPreference) holder.findPreference("notification_repeat_count");
        notificationRepeatCount.setSummary(notificationRepeatCount.getText() + " " + getString(R.string.count));
        final IntEditTextPreference notificationRepeatDelay = (IntEditTextPreference)holder.findPreference("notification_repeat_delay");
        notificationRepeatDelay.setSummary(notificationRepeatDelay.getText() + " " + getString(R.string.sec));

        final IntEditTextPreference textPieces = (IntEditTextPreference) holder.findPreference("text_pieces");
        textPieces.setSummary(textPieces.getText() + " " + getString(R.string.pieces));

        // Filters get the "not set" summary only when the stored, normalized value is empty; a
        // non-empty filter keeps whatever summary it already has.
        CustomEditTextPreference filter;
        filter = (CustomEditTextPreference) holder.findPreference("filter_header_include");
        if(mNotificationInfo.filterHeaderInclude.isEmpty()) filter.setSummary(getString(R.string.not_set));
        filter = (CustomEditTextPreference) holder.findPreference("filter_content_include");
        if(mNotificationInfo.filterContentInclude.isEmpty()) filter.setSummary(getString(R.string.not_set));
        filter = (CustomEditTextPreference) holder.findPreference("filter_header_exclude");
        if(mNotificationInfo.filterHeaderExclude.isEmpty()) filter.setSummary(getString(R.string.not_set));
        filter = (CustomEditTextPreference) holder.findPreference("filter_content_exclude");
        if(mNotificationInfo.filterContentExclude.isEmpty()) filter.setSummary(getString(R.string.not_set));

        final IntEditTextPreference notificationIgnoreTime =  (IntEditTextPreference) holder.findPreference("notification_ignore_time");
        notificationIgnoreTime.setSummary(notificationIgnoreTime.getText() + " " + getString(R.string.sec));
    }

    /**
     * Runs on every preference change, whatever the key: it rereads all keys, so the whole row is
     * rebuilt from the preference store each time, not just the field that changed.
     */
    @Override
    public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(mNotificationInfo == null) {
            AppUtils.log("AppNotificationEditActivity.onPreferenceSettingsChanged mNotificationInfo == null");
            return;
        }
        // Each read falls back to the matching AppSettingsDefaults value when the key is missing.
        mNotificationInfo.notificationIcon = AppUtils.getIntPreference(sharedPreferences, "notification_icon",
                AppSettingsDefaults.defaultNotificationIcon);
        mNotificationInfo.notificationIcon2 = AppUtils.getIntPreference(sharedPreferences, "notification_icon2",
                AppSettingsDefaults.defaultNotificationIcon2);
        mNotificationInfo.notificationIconSwapDelay = AppUtils.getIntPreference(sharedPreferences, "notification_icon_swap_delay",
                AppSettingsDefaults.defaultIconSwapDelay);
        // Upper bounds are applied silently; for example a swap delay of 45000 is stored as 30000,
        // with no message.
        if(mNotificationInfo.notificationIconSwapDelay > 30000) mNotificationInfo.notificationIconSwapDelay = 30000;
        mNotificationInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time",
                AppSettingsDefaults.defaultVibrationTime);
        // Lower bounds show a toast with the minimum, so the user learns why their value was
        // raised.
        if(mNotificationInfo.vibrationTime < AppSettingsDefaults.minVibrationTime) {
            mNotificationInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
        }
        // Clamped after the minimum check, so the final vibration time always lies between
        // minVibrationTime and 10000.
        if(mNotificationInfo.vibrationTime > 10000) mNotificationInfo.vibrationTime = 10000;
        mNotificationInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay",
                AppSettingsDefaults.defaultVibrationDelay);
        if(mNotificationInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay) {
            mNotificationInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
        }
        if(mNotificationInfo.vibrationDelay > 10000) mNotificationInfo.vibrationDelay = 10000;
        mNotificationInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count",
                AppSettingsDefaults.defaultVibrationCount);
        // Same pattern for the count: below the minimum it is raised with a toast, and above 50 it
        // is cut to 50, so 70 becomes 50.
        if(mNotificationInfo.vibrationCount < AppSettingsDefaults.minVibrationCount) {
            mNotificationInfo.vibrationCount = AppSettingsDefaults.minVibrationCount;
            AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_count_min), AppSettingsDefaults.minVibrationCount), Toast.LENGTH_SHORT);
        }
        if(mNotificationInfo.vibrationCount > 50) mNotificationInfo.vibrationCount = 50;

        mNotificationInfo.color = AppUtils.getIntPreference(sharedPreferences, "color",
                AppSettingsDefaults.defaultColor);


        // Read as a plain string with no normalization, unlike the filter fields below.
        mNotificationInfo.userText = sharedPreferences.getString("user_text",
                AppSettingsDefaults.defaultUserText);
        mNotificationInfo.textType = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_type",
                AppSettingsDefaults.defaultTextType);
        mNotificationInfo.textPieces = AppUtils.getIntPreference(sharedPreferences, "text_pieces",
                AppSettingsDefaults.defaultTextPieces);
        // More than 20 pieces is cut to 20; there is no lower bound here.
        if(mNotificationInfo.textPieces > 20) mNotificationInfo.textPieces = 20;
        mNotificationInfo.showAppName = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "show_app_name",
                AppSettingsDefaults.showAppName);
        mNotificationInfo.ignoreGroup = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "ignore_group",
                AppSettingsDefaults.ignoreGroup);
        mNotificationInfo.textTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "text_translit",
                AppSettingsDefaults.defaultTextTranslit);

        // Changing the type here takes effect on screen only through the onDialogResult call at
        // the end of this method.
        mNotificationInfo.notificationType = AppUtils.getIntPreference(sharedPreferences, "notification_type",
                AppSettingsDefaults.defaultNotificationType);
        mNotificationInfo.notificationDelay = AppUtils.getIntPreference(sharedPreferences, "notification_delay",
                AppSettingsDefaults.defaultNotificationDelay);
        // Notification delay and repeat delay share the 30000 cap, while repeat count is capped at
        // 20.
        if(mNotificationInfo.notificationDelay > 30000) mNotificationInfo.notificationDelay = 30000;
        mNotificationInfo.notificationRepeatCount = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_count",
                AppSettingsDefaults.defaultRepeatCount);
        if(mNotificationInfo.notificationRepeatCount > 20) mNotificationInfo.notificationRepeatCount = 20;
        mNotificationInfo.notificationRepeatDelay = AppUtils.getIntPreference(sharedPreferences, "notification_repeat_delay",
                AppSettingsDefaults.defaultRepeatDelay);
        if(mNotificationInfo.notificationRepeatDelay > 30000) mNotificationInfo.notificationRepeatDelay = 30000;
        // Filter text is stored only after AppUtils.normalizeFilter has processed it.
        mNotificationInfo.filterHeaderInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_header_include",
                AppSettingsDefaults.emptyTextAc));
        mNotificationInfo.filterContentInclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_include",
                AppSettingsDefaults.filterContent));
        mNotificationInfo.filterHeaderExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_header_exclude",
                AppSettingsDefaults.emptyTextAc));
        mNotificationInfo.filterContentExclude = AppUtils.normalizeFilter(sharedPreferences.getString("filter_content_exclude",
                AppSettingsDefaults.filterContent));
        // Stored as the list index that onDialogResult later passes to setValueIndex.
        mNotificationInfo.category = AppUtils.getIntPreference(sharedPreferences, "category",
                AppSettingsDefaults.category);
        mNotificationInfo.notificationIgnoreTime = AppUtils.getIntPreference(sharedPreferences, "notification_ignore_time",
                AppSettingsDefaults.notificationIgnoreTime);
        // The ignore time is capped at 600; the summary shows it in seconds.
        if(mNotificationInfo.notificationIgnoreTime > 600) mNotificationInfo.notificationIgnoreTime = 600;
        mNotificationInfo.notificationScreenOn = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_screen_on",
                AppSettingsDefaults.defaultScreenOn);
        mNotificationInfo.notificationSilentMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_silent_mode",
                AppSettingsDefaults.defaultSilentMode);
        mNotificationInfo.notificationVibrateMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_vibrate_mode",
                AppSettingsDefaults.defaultVibrateMode);
        mNotificationInfo.notificationNormalMode = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "notification_normal_mode",
                AppSettingsDefaults.defaultNormalMode);

        // The row is saved before the screen is refreshed, so the refresh below reads the clamped
        // values rather than the raw input.
        AppNotificationDB.updateRow(mNotificationInfo);
        // Writes the clamped values back into the widgets and recomputes visibility for the
        // possibly new type.
        onDialogResult(false);
        // Summaries are rebuilt last, after the widgets hold the clamped text.
        onDialogCancel();
    }

    public void onInitComplete() {

    }

    /**
     * Opens either an existing rule (by id) or a new one (by new_package) and stores it in
     * mNotificationInfo; onSaveInstanceState later keeps its id so the same row is reopened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before any early return, so the field is set even when no rule is loaded.
        mContext = getApplicationContext();

        // Rule defaults below depend on the band model, so without a controller nothing is loaded
        // and mNotificationInfo stays null.
        if (MainService.bandController == null) {
            AppUtils.log("AppNotificationEditActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            AppUtils.log("AppNotificationEditActivity.onCreate intent == null");
            return;
        }
        // Open. A recreated screen reopens the row it already stored instead of inserting another.
        final int id = savedInstanceState != null ? savedInstanceState.getInt("id", intent.getIntExtra("id", -1)) : intent.getIntExtra("id", -1);
        // An id of -1, the fallback when neither the saved state nor the intent carries one, means
        // adding a new rule.
        if(id != -1) {
            final AppNotificationInfo info = AppNotificationDB.getRowById(id);
            // A missing row leaves mNotificationInfo null, and the title is not updated.
            if(info == null) {
                AppUtils.log("AppNotificationEditActivity.onCreate notificationDBInfo == null");
                return;
            }
            mNotificationInfo = info;
        } else { // Add
            final String newPackage = intent.getStringExtra("new_package");
            // Without a package name there is nothing to add, and the screen opens with no rule.
            if(newPackage != null) {
                // Icon: fixed ids for WeChat and the mail apps
                int icon1;
                if (newPackage.equals("com.tencent.mm")) {
                    icon1 = 101;
                } else if (newPackage.equals("com.android.email") || newPackage.equals("com.google.android.gm")) {
                    icon1 = 200;
                } else {
                    icon1 = IconUtils.getIconForPackage(newPackage);
                }
                // -1 from the icon lookup means no icon is known for the package, so the default
                // icon is used instead.
                icon1 = icon1 == -1 ? AppSettingsDefaults.defaultNotificationIcon : icon1;
                // Type
                int type = AppSettingsDefaults.defaultNotificationType;
                String user_text = AppSettingsDefaults.vibrationPatternIntensity;
                // The default type and the string passed to the constructor after textPieces are
                // both chosen per band model; Mi Band 2 and others keep the general defaults.
                if(MainService.bandController.isMiBand1()) {
                    type = AppSettingsDefaults.defaultNotificationTypeMiBand1;
                    user_text = AppSettingsDefaults.vibrationPatternNotify;
                } else if(MainService.bandController.isMiBand3()) {
                    type = AppSettingsDefaults.defaultNotificationTypeMiBand3;
                    user_text = AppSettingsDefaults.vibrationPatternBeep;
                }
                // The id -1 marks an unsaved row; the record is tied to the currently configured
                // band model via MainService.settings.mibandVersion, which onDialogResult and the
                // test action compare against later.
                mNotificationInfo = new AppNotificationInfo(
                        -1, newPackage,
                        icon1,
                        AppSettingsDefaults.defaultNotificationIcon2,
                        AppSettingsDefaults.defaultIconSwapDelay,
                        AppSettingsDefaults.defaultVibrationTime,
                        AppSettingsDefaults.defaultVibrationDelay,
                        AppSettingsDefaults.defaultVibrationCount,
                        AppSettingsDefaults.defaultColor,
                        AppSettingsDefaults.defaultUserText,
                        AppSettingsDefaults.defaultTextType,
                        AppSettingsDefaults.defaultTextPieces,
                        user_text,
                        type,
                        AppSettingsDefaults.defaultNotificationDelay,
                        AppSettingsDefaults.defaultRepeatCount,
                        AppSettingsDefaults.defaultRepeatDelay,
                        AppSettingsDefaults.emptyTextAc,
                        AppSettingsDefaults.filterContent,
                        AppSettingsDefaults.emptyTextAc,
                        AppSettingsDefaults.filterContent,
                        AppSettingsDefaults.category,
                        MainService.settings.mibandVersion,
                        AppSettingsDefaults.notificationIgnoreTime,
                        AppSettingsDefaults.defaultScreenOn,
                        AppSettingsDefaults.defaultSilentMode,
                        AppSettingsDefaults.defaultVibrateMode,
                        AppSettingsDefaults.defaultNormalMode,
                        AppSettingsDefaults.defaultTextTranslit,
                        AppSettingsDefaults.showAppName,
                        AppSettingsDefaults.ignoreGroup,
                        AppSettingsDefaults.defaultEnabled
                );
                // The new row is inserted at once, before any edit, and its returned id is stored
                // so that later updateRow calls and onSaveInstanceState refer to it.
                mNotificationInfo.id = AppNotificationDB.insert(mNotificationInfo);
            }
        }
        if(mNotificationInfo != null) {
            // The package name "all_apps" stands for the rule covering all apps and gets a fixed
            // label instead of a looked-up app name.
            final String name = mNotificationInfo.packageName.equals("all_apps") ?
                    mContext.getString(R.string.all_apps) :
                    AppUtils.getAppName(mContext, mNotificationInfo.packageName);
            setTitle(name);
        } else
            AppUtils.log("AppNotificationEditActivity.onCreate mNotificationInfo == null");
    }

    /**
     * Saving the row id lets a recreated activity load this row instead of inserting a second copy
     * for the same package.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mNotificationInfo != null)
            outState.putInt("id", mNotificationInfo.id);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the check (test send) and delete actions handled below.
        getMenuInflater().inflate(R.menu.toolbar_menu_check_delete, menu);
        return true;
    }

    /**
     * Check sends a test notification built from the current rule; delete removes the row and
     * closes the screen. Both need a controller and a loaded rule, otherwise the item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (MainService.bandController == null) {
            AppUtils.log("AppNotificationEditActivity.onOptionsItemSelected MainService.mMiBandApi == null");
        } else if (mNotificationInfo != null) {
            switch (item.getItemId()) {
                case R.id.toolbar_action_check:
                    // The test is only sent while the band is connected and the rule was made for
                    // the configured band model.
                    if(MainService.bandController != null && MainService.bandController.isConnected() && mNotificationInfo.mibandVersion == MainService.settings.mibandVersion) {
                        // Uses a single delivery with no repeat delay, fixed "header" and
                        // "content" text, and the default screen and sound mode flags instead of
                        // the rule's own, so the test fires regardless of those filters.
                        final NotificationEntry entry = new NotificationEntry(NotificationQueue.SOURCE_TEST,
                                mNotificationInfo.notificationIcon, mNotificationInfo.notificationIcon2,
                                mNotificationInfo.notificationIconSwapDelay,
                                mNotificationInfo.vibrationTime, mNotificationInfo.vibrationDelay, mNotificationInfo.vibrationCount,
                                mNotificationInfo.color,
                                mNotificationInfo.userText, mNotificationInfo.textType,
                                mNotificationInfo.textPieces, mNotificationInfo.notificationTemplate,
                                mNotificationInfo.notificationType,
                                mNotificationInfo.notificationDelay, 1, 0,
                                "header", "content",
                                AppSettingsDefaults.defaultScreenOn, AppSettingsDefaults.defaultSilentMode,
                                AppSettingsDefaults.defaultVibrateMode, AppSettingsDefaults.defaultNormalMode,
                                mNotificationInfo.textTranslit, "");
                        // The entry is queued and then processed right away, so the band receives
                        // it without waiting for the next queue run.
                        MainService.trackerHolder.addNotification(entry);
                        MainService.trackerHolder.processQueue();
                    }
                    break;
                case R.id.toolbar_action_delete:
                    // The row is removed and the list refreshed before finish, so the list screen
                    // no longer shows the deleted rule when it returns.
                    AppNotificationDB.removeRow(mNotificationInfo.id);
                    AppNotificationFragment.updateListView();
                    finish();
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        } else
            AppUtils.log("AppNotificationEditActivity.onOptionsItemSelected mNotificationInfo == null");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is refreshed only while the list fragment has a context, so edits made here
        // appear there after the screen closes.
        if (AppNotificationFragment.context != null) {
            AppNotificationFragment.updateListView();
        }
    }
}
