/*
 * Shows and applies the weather settings. onPreferenceChanged copies the preference values into
 * MainService.settings, clamping the interval, clearing the city when the provider changes and
 * forcing location use for the third provider. It then saves them, may ask for location access,
 * starts a background update and reschedules the band sync. onDialogResult and onDialogCancel then
 * bring the widgets, visibility and summaries back in line with the settings. The static
 * appContext and preferenceScreen let other screens call updateSummaries after they change
 * settings.
 */
package evmero.mibandmaster.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;
import unnamed.WeatherUtil;

public class WeatherSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * Set in onCreate. The city search screen checks it before asking for a summary refresh.
	 */
	public static Context appContext;
	/**
	 * Recorded by onDialogResult, and updateSummaries does nothing while it is null.
	 */
	static PreferenceHolder preferenceScreen = null;

	public static void updateSummaries()
	{
		if (appContext == null || preferenceScreen == null || MainService.settings == null) return;

		{
			Preference pref = preferenceScreen.findPreference("weather_last_time");
			if (pref != null)
			{
				// A last time of 0 means no weather has been fetched yet and shows "---".
				String srt = MainService.settings.weatherLastTime != 0 ?
						AppUtils.formatDateTime(MainService.settings.weatherLastTime)
						: "---";

				pref.setSummary(srt);
				// The listener is set again on every refresh. The popup is started from the
				// application context, which requires FLAG_ACTIVITY_NEW_TASK.
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public void JloLLIaPa() {
					}

					@Override
					public boolean onPreferenceClick(Preference preference) {
						try
						{
							Intent intent = new Intent(appContext, WeatherInfoPopup.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       						appContext.startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return false;
					}
				});
			}
		}

		{
			EditTextPreference pref = (EditTextPreference) preferenceScreen.findPreference("weather_city");
			if (pref != null)
			{
				// City "Paris" with id 42 shows "Paris (42)". The field is disabled because the
				// city is chosen through the find_city screen.
				pref.setSummary(MainService.settings.weatherCity + " ("+MainService.settings.weatherCityId +")");
				pref.setEnabled(false);
			}
		}

		{
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("weather_use_cached_location");

			if (checkBoxPreference != null)
			{
				// A cached latitude of 0 is treated as no stored location.
				checkBoxPreference.setSummary(MainService.settings.weatherCachedLat != 0 ?
						MainService.settings.weatherCachedLat + ", " + MainService.settings.weatherCachedLon
						: "---");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();

		requestLocationIfNeeded();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	public void JloLLIaPa() {
	}

	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Without service state nothing is saved, and the widgets are reset from settings.
		// onDialogResult itself returns early if settings are null.
		if (MainService.settings == null || MainService.bandController == null || MainService.bandController.miBand2Util == null) {
			AppUtils.logError("LiftWristBrightSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null || MainService.mMiBandApi.mMiBand2Util == null");
			onDialogResult(false);
			return;
		}

		int weatherProvider = AppUtils.getIntPreference(sharedPreferences, "weather_provider", AppSettingsDefaults.weatherProvider);

		// This only applies when the provider itself changed to the third provider and
		// BandController.authenticate() returns false. The popup is shown, the widgets are reset
		// from the unchanged settings, and nothing is saved.
		if (key.equals("weather_provider") && !BandController.authenticate() && weatherProvider == WeatherUtil.providerIdThird)
		{
			BandController.showBuyPopup(appContext, R.string.func_limit);

			onDialogResult(false);
			onDialogCancel();
			return;
		}

		// The interval is clamped to 10 to 1440 minutes, so 5 becomes 10 and 2000 becomes 1440.
		int newInterval = AppUtils.getIntPreference(sharedPreferences, "weather_interval", AppSettingsDefaults.weatherInterval);
		if (newInterval < 10)
			newInterval = 10;
		if (newInterval > 24 * 60)
			newInterval = 24 * 60;

		MainService.settings.weatherInterval = newInterval;
		MainService.settings.weatherEnabled = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weather_enabled", AppSettingsDefaults.weatherEnabled);

		// The stored provider is compared before it is overwritten below, so a provider switch
		// clears the city and an id of 0 marks it unset.
		if (MainService.settings.weatherProvider != weatherProvider)
		{
			MainService.settings.weatherCity = "No set";
			MainService.settings.weatherCityId = 0;
		}

		MainService.settings.weatherProvider = weatherProvider;
		// With the third provider, location use is forced to 1 whatever the checkbox says.
		MainService.settings.weatherUseLocation = MainService.settings.weatherProvider == WeatherUtil.providerIdThird ?
				1
				: AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weather_use_location", AppSettingsDefaults.weatherUseLocation);

		MainService.settings.weatherUseCachedLocation = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "weather_use_cached_location", AppSettingsDefaults.weatherUseCachedLocation);

		// Saved once every field is assigned, and requestLocationIfNeeded then reads these
		// in-memory values.
		SettingsDb.updateSettings();

		requestLocationIfNeeded();

		Thread thread = new Thread(new Runnable()
		{
			public void onNoOp()
			{
			}

			@Override
			public void run()
			{
				WeatherUtil.updateWeather();
			}
		});

		thread.start();

		MainService.bandController.scheduleWeatherSync();

		// Resyncing the widgets shows the clamped interval and the forced location flag instead of
		// what was typed or ticked.
		onDialogResult(false);
		onDialogCancel();
	}

	@Override
	public void initPreferences(Bundle savedInstanceState) {
		// Registers this activity to receive preference changes and dialog callbacks.
		setListener(this);
		setTitle(getString(R.string.weather));
		setPreferenceKey("weather_settings_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}

	@Override
	public void onDialogResult(boolean selected) {
		PreferenceHolder preferenceScreen = getContentFragment();

		if (preferenceScreen == null || MainService.settings == null)
			return;

		// Recorded for the static updateSummaries.
		WeatherSettingsActivity.preferenceScreen = preferenceScreen;

		{
			// The lookups here are cast and used without null checks, so the screen must define
			// every key read in this method.
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preferenceScreen.findPreference("weather_enabled");

			checkBoxPreference.setChecked(MainService.settings.weatherEnabled == 1);
		}

		ListPreference providerPreference = ((ListPreference) preferenceScreen.findPreference("weather_provider"));
		// The provider number is used as the list entry index, so provider n selects entry n.
		providerPreference.setValueIndex(MainService.settings.weatherProvider);

		CheckBoxPreference useLocationPreference = ((CheckBoxPreference) preferenceScreen.findPreference("weather_use_location"));
		useLocationPreference.setChecked(MainService.settings.weatherUseLocation == 1);

		CheckBoxPreference useCachedLocationPreference = ((CheckBoxPreference) preferenceScreen.findPreference("weather_use_cached_location"));
		useCachedLocationPreference.setChecked(MainService.settings.weatherUseCachedLocation == 1);

		Preference findcity = preferenceScreen.findPreference("find_city");
		findcity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public void JloLLIaPa() {
			}

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(appContext, FindWeatherCitySettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		Preference cityPreference = (EditTextPreference) preferenceScreen.findPreference("weather_city");

		// The location checkbox is locked for the third provider because onPreferenceChanged
		// forces it on.
		if (MainService.settings.weatherProvider == WeatherUtil.providerIdThird)
			useLocationPreference.setEnabled(false);
		else
			useLocationPreference.setEnabled(true);

		// Location mode hides the manual city fields and shows the cached-location option, and
		// city mode does the reverse.
		if (MainService.settings.weatherUseLocation == 1)
		{
			cityPreference.setVisible(false);
			findcity.setVisible(false);
			useCachedLocationPreference.setVisible(true);
		}
		else
		{
			cityPreference.setVisible(true);
			findcity.setVisible(true);
			useCachedLocationPreference.setVisible(false);
		}

		IntEditTextPreference intervalPreference = (IntEditTextPreference) preferenceScreen.findPreference("weather_interval");
		final String text = String.valueOf(MainService.settings.weatherInterval);
		intervalPreference.setText(text);

		// With weather off, city search, provider and interval are greyed out, while the location
		// checkboxes stay enabled.
		if (MainService.settings.weatherEnabled == 0)
		{
			findcity.setEnabled(false);
			providerPreference.setEnabled(false);
			intervalPreference.setEnabled(false);
		}
		else
		{
			findcity.setEnabled(true);
			providerPreference.setEnabled(true);
			intervalPreference.setEnabled(true);
		}
	}

	void requestLocationIfNeeded()
	{
		// Location is only needed while weather is enabled in location mode.
		if (MainService.settings != null && MainService.settings.weatherEnabled == 1 && MainService.settings.weatherUseLocation == 1)
		{
			// a fresh location is needed when the cached one is not used or not stored yet
			if (MainService.settings.weatherUseCachedLocation == 0 || MainService.settings.weatherCachedLat == 0)
			{
				// Both fine and coarse permission are required. If either is missing, both are
				// requested with request code 1.
				if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					LocationManager lManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

					if (lManager != null)
					{
						boolean gps_enabled = false;
						try {
							// A failure here leaves gps_enabled false, which sends the user to the
							// location settings.
							gps_enabled = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						} catch(Exception e) {
							e.printStackTrace();
						}

						if (!gps_enabled)
						{
							// Opens the system location settings from this activity so the user
							// can turn GPS on.
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}
				}
				else
				{
					ActivityCompat.requestPermissions(WeatherSettingsActivity.this,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION},
							1);
				}
			}
		}
	}

	@Override
	public void onDialogCancel() {
		PreferenceHolder preferenceScreen = getContentFragment();
		if (preferenceScreen == null)
			return;

		{
			IntEditTextPreference intervalPreference = (IntEditTextPreference) preferenceScreen.findPreference("weather_interval");
			// The interval summary is the getText() text followed by a space and the minutes string.
			final String text = intervalPreference.getText() + " " + getString(R.string.minutes);
			intervalPreference.setSummary(text);
		}

		// Refreshes the other summaries after the interval summary is set.
		updateSummaries();
	}
}
