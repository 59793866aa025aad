/*
 * Settings screen for the interface options. When a preference changes, onPreferenceChanged copies
 * the new value into the shared state: MainService.settings for the fields saved through
 * SettingsDb.updateSettings, or the MainActivity static flags saved through
 * MainActivity.preferences. It then triggers whatever refresh that option needs. After each
 * change, onDialogResult rebuilds every checkbox and list on the screen from that shared state, so
 * the widgets always show what was actually stored. Both handlers do nothing but log when
 * MainService.settings is null.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import android.support.v4.app.TaskStackBuilder;
import unnamed.AppSettingsDefaults;
import unnamed.BandController;
import unnamed.AppUtils;
import unnamed.SettingsDb;
import unnamed.PreferenceHolder;

public class UiSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * Application context, captured in onCreate and later handed to BandController.showBuyPopup
	 * from a click listener.
	 */
	Context appContext;

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		appContext = getApplicationContext();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Called with the key of the changed preference. Keys not listed below change nothing but
	 * still go on to resync the widgets at the end.
	 */
	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (MainService.settings == null)
		{
			AppUtils.logError("UiSettingsActivity.onPreferenceSettingsChanged MainService.settings == null");
			return;
		}

		// List values arrive as strings, and getIntPreference turns them into an int, falling back
		// to the AppSettingsDefaults value.
		if (key.equals("hr_chart_period"))
		{
			MainService.settings.hrChartPeriod = AppUtils.getIntPreference(sharedPreferences, "hr_chart_period", AppSettingsDefaults.hrChartPeriod);
			SettingsDb.updateSettings();
		}
		else if (key.equals("home_block_distance"))
		{
			// Checkbox values are stored as 1 or 0 ints in the settings object, not as booleans.
			MainService.settings.homeBlockDistance = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "home_block_distance", AppSettingsDefaults.homeBlockDistance);
			SettingsDb.updateSettings();
		}
		else if (key.equals("priority"))
		{
			MainService.settings.priority = AppUtils.getIntPreference(sharedPreferences, "priority", AppSettingsDefaults.priority);
			SettingsDb.updateSettings();
			// The notification is rebuilt before being posted, so the new priority takes effect on
			// the current status-bar entry.
			MainService.buildNotification();
			MainService.notifyStatusBar();
		}
		else if (key.equals("notification_data_type"))
		{
			MainService.settings.notificationDataType = AppUtils.getIntPreference(sharedPreferences, "notification_data_type", AppSettingsDefaults.notificationDataType);
			SettingsDb.updateSettings();
			// The band controller may not exist yet; in that case only the stored value changes.
			if (MainService.bandController != null) MainService.bandController.UpdateStatusNotification();
		}
		else if (key.equals("light_theme"))
		{
			// When authenticate returns false, nothing is written. The widgets are reset from the
			// unchanged MainActivity.lightTheme, which unticks the box again.
			if (!BandController.authenticate())
			{
				onDialogResult(false);
				onDialogCancel();
				return;
			}

			// The boolean default is turned into 1 or 0 to match getBooleanPreferenceAsInt, then
			// compared back to a boolean.
			MainActivity.lightTheme = (AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "light_theme", AppSettingsDefaults.lightTheme ? 1 : 0) == 1);

			// Theme flags live in MainActivity.preferences rather than in SettingsDb, so they are
			// saved there directly.
			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putBoolean("light_theme", MainActivity.lightTheme);
			editor.apply();

			// TaskStackBuilder starts MainActivity in a cleared new task, so the activity is
			// recreated and picks up the new theme.
			TaskStackBuilder.create(MainActivity.appContext)
					.addNextIntent(new Intent(MainActivity.appContext, MainActivity.class))
					.startActivities();
		}
		else if (key.equals("light_notification"))
		{
			MainActivity.lightNotification = (AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "light_notification", AppSettingsDefaults.lightNotification ? 1 : 0) == 1);

			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putBoolean("light_notification", MainActivity.lightNotification);
			editor.apply();

			// Only the status bar is refreshed; no activity restart is needed for notification
			// styling.
			MainService.refreshStatusBar();
		}
		else if (key.equals("transparent_notification"))
		{
			MainActivity.transparentNotification = (AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "transparent_notification", AppSettingsDefaults.transparentNotification ? 1 : 0) == 1);

			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putBoolean("transparent_notification", MainActivity.transparentNotification);
			editor.apply();

			MainService.refreshStatusBar();
		}
		else if (key.equals("statusbar_change_color"))
		{
			MainActivity.statusbarChangeColor = (AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "statusbar_change_color", AppSettingsDefaults.statusbarChangeColor ? 1 : 0) == 1);

			SharedPreferences.Editor editor = MainActivity.preferences.edit();
			editor.putBoolean("statusbar_change_color", MainActivity.statusbarChangeColor);
			editor.apply();

			// The status bar colour is applied when the activity is created, so the task is
			// relaunched as for the theme change.
			TaskStackBuilder.create(MainActivity.appContext)
					.addNextIntent(new Intent(MainActivity.appContext, MainActivity.class))
					.startActivities();
		}
		else if (key.equals("toast_run_mifit"))
		{
			MainService.settings.toastRunMifit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "toast_run_mifit", AppSettingsDefaults.toastRunMifit);
			SettingsDb.updateSettings();
		}
		else if (key.equals("toast_auth_ok"))
		{
			MainService.settings.toastAuthOk = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "toast_auth_ok", AppSettingsDefaults.toastAuthOk);
			SettingsDb.updateSettings();
		}

		// Every handled change ends by reloading all widgets from the stored state.
		onDialogResult(false);
		onDialogCancel();
	}

	@Override
	public void initPreferences(Bundle state)
	{
		// Registers this activity to receive onPreferenceChanged and onDialogResult, and sets the
		// key of the preference set to display.
		setListener(this);
		setTitle(getString(R.string.ui_settings));
		setPreferenceKey("ui_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}

	@Override
	public void onDialogResult(boolean remove)
	{
		// Resyncs the screen. It exits early if the settings or the content fragment are not
		// available yet.
		if (MainService.settings == null)
		{
			AppUtils.logError("UiSettingsActivity.onCreatePreferences MainService.settings == null");
			return;
		}

		PreferenceHolder preferenceHolder = getContentFragment();
		if (preferenceHolder == null) return;

		ListPreference hr_chart_period = (ListPreference) preferenceHolder.findPreference("hr_chart_period");
		// The stored hrChartPeriod is used directly as the entry position; for example, a value of
		// 2 selects the third entry.
		hr_chart_period.setValueIndex(MainService.settings.hrChartPeriod);

		CheckBoxPreference home_block_distance = (CheckBoxPreference) preferenceHolder.findPreference("home_block_distance");
		home_block_distance.setChecked(MainService.settings.homeBlockDistance == 1);

		CheckBoxPreference light_theme = (CheckBoxPreference) preferenceHolder.findPreference("light_theme");
		light_theme.setChecked(MainActivity.lightTheme);

		// The click listener is swapped on each resync. When authenticate fails, a click shows the
		// popup and unticks the box. Returning false lets normal handling continue.
		if (BandController.authenticate())
		{
			light_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					return false;
				}
			});
		}
		else
		{
			light_theme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					BandController.showBuyPopup(appContext, R.string.light_theme_limit);
					CheckBoxPreference target = (CheckBoxPreference) preference;
					target.setChecked(false);
					return false;
				}
			});
		}

		CheckBoxPreference light_notification = (CheckBoxPreference) preferenceHolder.findPreference("light_notification");
		light_notification.setChecked(MainActivity.lightNotification);

		CheckBoxPreference transparent_notification = (CheckBoxPreference) preferenceHolder.findPreference("transparent_notification");
		transparent_notification.setChecked(MainActivity.transparentNotification);

		ListPreference priority = (ListPreference) preferenceHolder.findPreference("priority");
		String[] priorityValues = getResources().getStringArray(R.array.priority_values);
		// The stored int is matched as text against the array values. For example, a priority of 1
		// selects the entry whose value is "1". If nothing matches, the current selection is left
		// as it is.
		for (int i = 0; i < priorityValues.length; i++)
		{
			if (priorityValues[i].equals(String.valueOf(MainService.settings.priority)))
			{
				priority.setValueIndex(i);
				break;
			}
		}

		ListPreference notification_data_type = (ListPreference) preferenceHolder.findPreference("notification_data_type");
		String[] dataTypeValues = getResources().getStringArray(R.array.notification_data_type_values);
		for (int i = 0; i < dataTypeValues.length; i++)
		{
			if (dataTypeValues[i].equals(String.valueOf(MainService.settings.notificationDataType)))
			{
				notification_data_type.setValueIndex(i);
				break;
			}
		}

		CheckBoxPreference statusbar_change_color = (CheckBoxPreference) preferenceHolder.findPreference("statusbar_change_color");
		statusbar_change_color.setChecked(MainActivity.statusbarChangeColor);

		CheckBoxPreference toast_run_mifit = (CheckBoxPreference) preferenceHolder.findPreference("toast_run_mifit");
		toast_run_mifit.setChecked(MainService.settings.toastRunMifit == 1);

		CheckBoxPreference toast_auth_ok = (CheckBoxPreference) preferenceHolder.findPreference("toast_auth_ok");
		toast_auth_ok.setChecked(MainService.settings.toastAuthOk == 1);
	}

	@Override
	public void onDialogCancel() { }
}
