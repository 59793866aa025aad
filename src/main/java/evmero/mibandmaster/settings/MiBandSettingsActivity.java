/*
 * Shows the band settings screen and sends each changed option to the connected band on a worker
 * thread, saving it to MainService.settings and SettingsDb only when the write succeeds.
 * onPreferenceChanged picks the write by key. After the write, a post to the main thread calls
 * onDialogResult, which reloads every view from MainService.settings, and then onDialogCancel,
 * which rewrites the sync-interval summary. The updating flag makes changes that arrive during a
 * write, or during that view reload, be ignored. onDialogResult also enables or disables options
 * by band model and wires the entries that open the sub-screens.
 */
package evmero.mibandmaster.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster.view.material_preference.MenuItemsMB3Preference;
import evmero.mibandmaster.view.material_preference.MenuItemsPreference;
import evmero.mibandmaster.weather.WeatherSettingsActivity;
import evmero.mibandmaster2.R;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

public class MiBandSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * True from the moment a band write starts until its main-thread post has reset the views;
	 * while it is set, onPreferenceChanged returns at once.
	 */
	boolean updating;
	/**
	 * Application context taken in onCreate, used from worker threads for toasts and to start the
	 * sub-screens with FLAG_ACTIVITY_NEW_TASK.
	 */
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
		setTitle(getString(R.string.bracelet));
		setPreferenceKey("miband_settings_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}

	@Override
	public void onPreferenceChanged(final SharedPreferences preferences, String key)
	{
		// Drops changes made while a write is pending or while onDialogResult rewrites the views
		// from the stored settings.
		if (updating) return;
		Thread t = null;
		// Without the service's settings or band controller nothing is written; control falls
		// through to the reset at the end of the method.
		if (MainService.settings == null || MainService.bandController == null)
		{
			AppUtils.logError("MiBandSettingsActivity.onPreferenceSettingsChanged MainService.mSettingsInfo == null || MainService.mMiBandApi == null");
		}
		else
		{
			// The three keys tested first change only app-side state, so they are handled even
			// while the band is disconnected. Every other key needs a connection; a band option
			// changed while disconnected skips to the reset at the end, which puts the view back
			// to its stored value.
			if (key.equals("emoticons") ||
			key.equals("interval_sync") ||
			key.equals("mute_method") ||
			MainService.bandController.isConnected())
			{
				// Set before any worker starts so that changes arriving during the write are
				// ignored; each band branch clears it again in its main-thread post.
				updating = true;
				if (key.equals("lift_wrist_bright"))
				{
					// The checkbox is read as 1 or 0. The stored setting changes only if the band
					// accepts the write, so a failed write keeps the old value, and the reset
					// shows that value again. Every band branch below follows this pattern.
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "lift_wrist_bright", AppSettingsDefaults.liftWristBright);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setOption5(value == 1))
							{
								MainService.settings.liftWristBright = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							// The views are reset on the main thread because this runs on the
							// worker. Each band branch ends with the same post: reload the views,
							// redraw the summary, then clear updating.
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("flip_wrist"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "flip_wrist", AppSettingsDefaults.flipWrist);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setOption13(value == 1))
							{
								MainService.settings.flipWrist = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("anti_lost"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "anti_lost", AppSettingsDefaults.antiLost);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setOption12(value == 1))
							{
								MainService.settings.antiLost = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("hour_format24"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "hour_format24", AppSettingsDefaults.hourFormat24);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setOption2(value == 1))
							{
								MainService.settings.hourFormat24 = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("goal_remind"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "goal_remind", AppSettingsDefaults.goalRemind);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setOption6(value == 1))
							{
								MainService.settings.goalRemind = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("time_type"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "time_type", AppSettingsDefaults.timeType);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							// The checkbox is sent as a flag byte: 0x03 when checked, 0x00 when
							// not; the setting itself is stored as 1 or 0.
							if (MainService.bandController.miBand2Util.setBandFlag((byte)(value == 1 ? 0x03 : 0x00)))
							{
								MainService.settings.timeType = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("lock_screen"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "lock_screen", AppSettingsDefaults.lockScreen);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.resetControlPoint(value == 1))
							{
								MainService.settings.lockScreen = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("menu_items"))
				{
					final int value = AppUtils.getIntPreference(preferences, "menu_items", AppSettingsDefaults.menuItems);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							// The menu value is stored as an int but sent as a single byte, so
							// only its low 8 bits reach the band.
							if (MainService.bandController.miBand2Util.setScreenMode((byte)value))
							{
								MainService.settings.menuItems = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("menu_items_mb3_str"))
				{
					// The menu string is sent as the user set it; onDialogResult later adds or
					// removes its F entry to match the band model.
					final String value = preferences.getString("menu_items_mb3_str", AppSettingsDefaults.menuItemsMb3Str);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setFeatureList(value))
							{
								MainService.settings.menuItemsMb3Str = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("language_miband"))
				{
					// The stored string must match an entry of miband3_languages_values for
					// onDialogResult to select it again.
					final String value = preferences.getString("language_miband", AppSettingsDefaults.languageMiband);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							if (MainService.bandController.miBand2Util.setLanguage(value))
							{
								MainService.settings.languageMiband = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("emoticons"))
				{
					// emoticons is saved at once on the calling thread with no worker, so updating
					// is cleared here rather than in a post.
					updating = false;
					MainService.settings.emoticons = AppUtils.getIntPreference(preferences, "emoticons", AppSettingsDefaults.emoticons);
					// If authenticate() fails, the choice is put back to the default before
					// saving, so the reset below shows the default.
					if (!BandController.authenticate())
						MainService.settings.emoticons = AppSettingsDefaults.emoticons;
					SettingsDb.updateSettings();
					onDialogResult(false);
					onDialogCancel();
					return;
				}
				else if (key.equals("mute_method"))
				{
					// mute_method is kept app-side only: it is saved directly without a band
					// write, then the views are reset.
					updating = false;
					MainService.settings.muteMethod = AppUtils.getIntPreference(preferences, "mute_method", AppSettingsDefaults.muteMethod);
					SettingsDb.updateSettings();
					onDialogResult(false);
					onDialogCancel();
					return;
				}
				else if (key.equals("connected_broadcast"))
				{
					final int value = AppUtils.getBooleanPreferenceAsInt(preferences, "connected_broadcast", AppSettingsDefaults.connectedBroadcast);
					t = new Thread(new Runnable()
					{
						public void run()
						{
							boolean result;
							// Mi Band 2 and 3 take this option through setOption1; other models
							// take it through the Mi Band 1 device-name flag.
							if (MainService.bandController.isMiBand2Or3())
								result = MainService.bandController.miBand2Util.setOption1(value == 1);
							else
								result = MainService.bandController.miBand1Util.setDeviceNameFlag(value == 1);

							if (result)
							{
								MainService.settings.connectedBroadcast = value;
								SettingsDb.updateSettings();
							}
							else
							{
								AppUtils.showToast(appContext, appContext.getString(R.string.write_error), Toast.LENGTH_SHORT);
							}

							new Handler(Looper.getMainLooper()).post(new Runnable()
							{

								@Override
								public void run()
								{
									onDialogResult(false);
									onDialogCancel();
									updating = false;
								}
							});
						}
					});
				}
				else if (key.equals("interval_sync"))
				{
					// Runs on the calling thread. If authenticate() fails, the interval is forced
					// to 0, saved, and the schedule is still rebuilt, so periodic sync stops.
					updating = false;
					if (!BandController.authenticate())
					{
						MainService.settings.intervalSync = 0;
						SettingsDb.updateSettings();
						MainService.bandController.scheduleIntervalSync();
						onDialogResult(false);
						onDialogCancel();
						return;
					}
					// The value is clamped to the range 0 to 1440 minutes: for example, -5 is
					// stored as 0 and 2000 as 1440. The schedule is rebuilt from the stored value,
					// and only the summary is redrawn.
					int v = AppUtils.getIntPreference(preferences, "interval_sync", AppSettingsDefaults.intervalSync);
					if (v < 0) v = 0;
					if (v > 1440) v = 1440;
					MainService.settings.intervalSync = v;
					SettingsDb.updateSettings();
					MainService.bandController.scheduleIntervalSync();
					onDialogCancel();
					return;
				}
				// Only the band-write branches reach here with a worker. Returning skips the reset
				// below, because the worker's own post does it.
				if (t != null)
					t.start();
				return;
			}
		}
		// Reached when the service is missing or a band option changed while disconnected; the
		// views go back to the stored settings.
		if (t == null)
		{
			onDialogResult(false);
			onDialogCancel();
		}
	}

	/**
	 * Rebuilds every view from MainService.settings, which is how a rejected or skipped change is
	 * undone on screen. Each findPreference result is cast to a fixed type and used directly, so
	 * each key looked up here must exist in the screen with that type.
	 */
	@Override
	public void onDialogResult(boolean newNumber)
	{
		if (MainService.settings == null || MainService.bandController == null)
		{
			AppUtils.logError("MiBandSettingsActivity.onCreate MainService.mSettingsInfo == null");
			return;
		}
		// Nothing is updated until the content fragment exists.
		PreferenceHolder preferenceHolder = getContentFragment();
		if (preferenceHolder == null) return;

		CheckBoxPreference liftWristPref = (CheckBoxPreference)preferenceHolder.findPreference("lift_wrist_bright");
		liftWristPref.setChecked(MainService.settings.liftWristBright == 1);
		CheckBoxPreference flipWristPref = (CheckBoxPreference)preferenceHolder.findPreference("flip_wrist");
		flipWristPref.setChecked(MainService.settings.flipWrist == 1);
		CheckBoxPreference antiLostPref = (CheckBoxPreference)preferenceHolder.findPreference("anti_lost");
		antiLostPref.setChecked(MainService.settings.antiLost == 1);
		CheckBoxPreference hourFormatPref = (CheckBoxPreference)preferenceHolder.findPreference("hour_format24");
		hourFormatPref.setChecked(MainService.settings.hourFormat24 == 1);
		CheckBoxPreference goalRemindPref = (CheckBoxPreference)preferenceHolder.findPreference("goal_remind");
		goalRemindPref.setChecked(MainService.settings.goalRemind == 1);
		CheckBoxPreference timeTypePref = (CheckBoxPreference)preferenceHolder.findPreference("time_type");
		timeTypePref.setChecked(MainService.settings.timeType == 1);
		MenuItemsPreference menuItemsPref = (MenuItemsPreference)preferenceHolder.findPreference("menu_items");
		// The menu value is narrowed to a byte of flags, as it is when written to the band.
		menuItemsPref.setFlags((byte)MainService.settings.menuItems);
		MenuItemsMB3Preference menuItemsMb3Pref = (MenuItemsMB3Preference)preferenceHolder.findPreference("menu_items_mb3_str");
		// add or remove the "F" menu item depending on the band model
		boolean fwMenuEnabled = MainService.settings.menuItemsMb3Str.toLowerCase().contains("f");
		// For example, "ABC" becomes "ABCF" on a Mi Band 3 NFC, and "AfB" becomes "AB" on a Mi
		// Band 2; other models keep the string. The edit is made in MainService.settings itself,
		// not only in the view.
		if (MainService.bandController.isMiBand3Nfc())
		{
			if (!fwMenuEnabled)
				MainService.settings.menuItemsMb3Str += "F";
		}
		else if (MainService.bandController.isMiBand2())
		{
			if (fwMenuEnabled)
				MainService.settings.menuItemsMb3Str = MainService.settings.menuItemsMb3Str.replaceAll("[fF]", "");
		}
		menuItemsMb3Pref.setValue(MainService.settings.menuItemsMb3Str);
		CheckBoxPreference connectedBroadcastPref = (CheckBoxPreference)preferenceHolder.findPreference("connected_broadcast");
		connectedBroadcastPref.setChecked(MainService.settings.connectedBroadcast == 1);
		CheckBoxPreference lockScreenPref = (CheckBoxPreference)preferenceHolder.findPreference("lock_screen");
		lockScreenPref.setChecked(MainService.settings.lockScreen == 1);
		ListPreference languagePref = (ListPreference)preferenceHolder.findPreference("language_miband");
		String[] values = getResources().getStringArray(R.array.miband3_languages_values);
		// Selects the first entry whose value equals the stored language; if none matches, the
		// list keeps whatever it showed before.
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].equals(MainService.settings.languageMiband))
			{
				languagePref.setValueIndex(i);
				break;
			}
		}
		ListPreference emoticonsPref = (ListPreference)preferenceHolder.findPreference("emoticons");
		// emoticons and mute_method are stored as list positions, so the stored number selects the
		// entry by index.
		emoticonsPref.setValueIndex(MainService.settings.emoticons);
		if (!BandController.authenticate())
		{
			emoticonsPref.setSummary(BandController.getUnlockHint(appContext));
		}

		ListPreference muteMethodPref = (ListPreference)preferenceHolder.findPreference("mute_method");
		muteMethodPref.setValueIndex(MainService.settings.muteMethod);

		// Each sub-screen is opened from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK; returning false leaves the click for the preference's default
		// handling.
		final Preference updateFwPref = preferenceHolder.findPreference("update_fw");
		updateFwPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, UpdateFwActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		final Preference silentConfigPref = preferenceHolder.findPreference("silent_config");
		silentConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, SilentConfigSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		final Preference sedentaryConfigPref = preferenceHolder.findPreference("sedentary_config");
		sedentaryConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, SedentaryConfigSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		final Preference nightModeConfigPref = preferenceHolder.findPreference("nightmode_config");
		nightModeConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, NightModeConfigSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		final Preference weatherPref = preferenceHolder.findPreference("weather");
		weatherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, WeatherSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});

		IntEditTextPreference intervalSyncPref = (IntEditTextPreference)preferenceHolder.findPreference("interval_sync");
		// Shows the stored, clamped interval rather than the text the user typed.
		intervalSyncPref.setText(String.valueOf(MainService.settings.intervalSync));
		// When authenticate() fails, the summary is replaced by the text from getUnlockHint,
		// as for emoticons above.
		if (!BandController.authenticate())
		{
			intervalSyncPref.setSummary(BandController.getUnlockHint(appContext));
		}

		// The model checks below only ever disable options. An option turned off by any one of
		// them stays off.
		if (MainService.bandController.isMiBand1Series())
		{
			liftWristPref.setEnabled(false);
			flipWristPref.setEnabled(false);
			antiLostPref.setEnabled(false);
			hourFormatPref.setEnabled(false);
			goalRemindPref.setEnabled(false);
			timeTypePref.setEnabled(false);
			menuItemsPref.setEnabled(false);
			silentConfigPref.setEnabled(false);
			sedentaryConfigPref.setEnabled(false);
			muteMethodPref.setEnabled(false);
		}

		// The Mi Band 3 series loses the Mi Band 2 options; every other model, Mi Band 1 included,
		// loses the Mi Band 3 options.
		if (MainService.bandController.isMiBand3Series())
		{
			menuItemsPref.setEnabled(false);
			timeTypePref.setEnabled(false);
			flipWristPref.setEnabled(false);
			antiLostPref.setEnabled(false);
		}
		else
		{
			menuItemsMb3Pref.setEnabled(false);
			weatherPref.setEnabled(false);
			lockScreenPref.setEnabled(false);
			nightModeConfigPref.setEnabled(false);
			languagePref.setEnabled(false);
			emoticonsPref.setEnabled(false);
		}

		if (MainService.bandController.isMiBand3Nfc())
		{
			// The language is not written to a Mi Band 3 NFC (MiBandApi.onTestAuthOk), so it is
			// not offered for it.
			languagePref.setEnabled(false);
		}
	}

	/**
	 * Rewrites only the sync-interval summary. Above 0 it fills every_minutes with the number
	 * parsed from the field's text; for example, 30 gives the thirty-minute text. At 0 it shows
	 * off. Because each reset calls this after onDialogResult, this text replaces the unlock hint
	 * that onDialogResult may have set.
	 */
	@Override
	public void onDialogCancel()
	{
		if (MainService.settings == null) return;
		PreferenceHolder preferenceHolder = getContentFragment();
		if (preferenceHolder == null) return;

		IntEditTextPreference intervalSyncPref = (IntEditTextPreference)preferenceHolder.findPreference("interval_sync");
		intervalSyncPref.setSummary(MainService.settings.intervalSync > 0 ?
		String.format(getString(R.string.every_minutes), Integer.parseInt(intervalSyncPref.getText())) :
		getString(R.string.off));
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	public void stub() { }
}
