/*
 * Night-mode settings screen. Any change reads the mode and both times, then writes all of them
 * together to the band with setHeartRateMode on a worker thread. The values are stored in
 * MainService.settings and SettingsDb only if the band accepts them. A main-thread post then calls
 * onDialogResult, which resets the views from the stored settings, so a failed write shows the old
 * values again. The updating flag drops changes made while a write is pending or while the views
 * are reset.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

public class NightModeConfigSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * Set while a write and its view reset are pending; onPreferenceChanged ignores changes while
	 * it is true.
	 */
	boolean updating;
	Context appContext;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
	}

	@Override
	public void initPreferences(Bundle savedInstanceState)
	{
		setListener(this);
		setTitle(getString(R.string.nightmode));
		setPreferenceKey("nightmode_config_settings_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}

	@Override
	public void onPreferenceChanged(final SharedPreferences preferences, String key)
	{
		if (updating) return;

		// Without the Mi Band 3 API there is nothing to write to. The views are reloaded from
		// stored settings instead, when they exist.
		if (MainService.settings == null || MainService.bandController == null || MainService.bandController.miBand2Util == null)
		{
			AppUtils.logError("NightModeConfigSettingsActivity.onPreferenceSettingsChanged MainService.settings == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
			if (MainService.settings != null) onDialogResult(false);
			return;
		}

		// While the band is disconnected, the change is discarded by reloading the views from the
		// stored values.
		if (!MainService.bandController.isConnected())
		{
			onDialogResult(false);
			return;
		}

		// All three values are read on every change, so the band always receives the full set.
		// Times are kept as hour-colon-minute strings, and the default is built the same way: if
		// the default hour were 22 and the minute 0, the string would be "22:0".
		final int nightModeMode = AppUtils.getIntPreference(preferences, "nightmode_config_mode", AppSettingsDefaults.nightmodeConfigMode);
		String nightStartTime = preferences.getString("nightmode_config_start_time", AppSettingsDefaults.nightmodeConfigStartTimeHour+":"+ AppSettingsDefaults.nightmodeConfigStartTimeMinute);
		final int nightStartHour = AppUtils.parseHour(nightStartTime);
		final int nightStartMinute = AppUtils.parseMinute(nightStartTime);
		String nightEndTime = preferences.getString("nightmode_config_end_time", AppSettingsDefaults.nightmodeConfigEndTimeHour+":"+AppSettingsDefaults.nightmodeConfigEndTimeMinute);
		final int nightEndHour = AppUtils.parseHour(nightEndTime);
		final int nightEndMinute = AppUtils.parseMinute(nightEndTime);

		updating = true;
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				// Each value is narrowed to a byte for the band. The five settings are updated
				// together only on success.
				if (MainService.bandController.miBand2Util.setHeartRateMode((byte)nightModeMode, (byte)nightStartHour, (byte)nightStartMinute, (byte)nightEndHour, (byte)nightEndMinute))
				{
					MainService.settings.nightmodeConfigMode = nightModeMode;
					MainService.settings.nightmodeConfigStartTimeHour = nightStartHour;
					MainService.settings.nightmodeConfigStartTimeMinute = nightStartMinute;
					MainService.settings.nightmodeConfigEndTimeHour = nightEndHour;
					MainService.settings.nightmodeConfigEndTimeMinute = nightEndMinute;
					SettingsDb.updateSettings();
				}
				else
				{
					AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
				}

				// The views are reset on the main thread, and only after that is updating cleared,
				// so changes made during the reset are ignored.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						onDialogResult(false);
						updating = false;
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Reads MainService.settings directly; each call made from onPreferenceChanged comes after
	 * settings were found to be non-null.
	 */
	@Override
	public void onDialogResult(boolean newNumber)
	{
		PreferenceHolder preferenceHolder = getContentFragment();
		if (preferenceHolder == null) return;

		ListPreference nightModeModePref = (ListPreference)preferenceHolder.findPreference("nightmode_config_mode");
		nightModeModePref.setValueIndex(MainService.settings.nightmodeConfigMode);
		TimePreference nightStartTimePref = (TimePreference)preferenceHolder.findPreference("nightmode_config_start_time");
		nightStartTimePref.setTime(MainService.settings.nightmodeConfigStartTimeHour, MainService.settings.nightmodeConfigStartTimeMinute);
		TimePreference nightEndTimePref = (TimePreference)preferenceHolder.findPreference("nightmode_config_end_time");
		nightEndTimePref.setTime(MainService.settings.nightmodeConfigEndTimeHour, MainService.settings.nightmodeConfigEndTimeMinute);
		// enable\disable timepickers by mode
		nightStartTimePref.setEnabled(true);
		nightEndTimePref.setEnabled(true);
		// The time pickers can be used only in mode 1; any other mode index greys them out but
		// keeps the stored times shown.
		if (MainService.settings.nightmodeConfigMode != 1)
		{
			nightStartTimePref.setEnabled(false);
			nightEndTimePref.setEnabled(false);
		}
	}

	@Override
	public void onDialogCancel()
	{
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
}
