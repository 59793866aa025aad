/*
 * Lets the user edit the function-button profile selected in settings, or create a new profile
 * when started with "new_profile". onCreate picks or inserts the profile. Any preference change
 * copies all values into profileInfo, saves it, gives it to the headset controller, refreshes the
 * profile spinner and title, then reloads widgets (onDialogResult) and summaries (onDialogCancel).
 * show_track_name and long_tap_end_call are forced back to 0 when BandController.authenticate()
 * fails. The player package is picked in PlayerPackageChooseActivity through its static fields.
 * The delete item removes the profile with its actions and selects another profile in settings.
 */
package evmero.mibandmaster.func_button;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.CustomEditTextPreference;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.FuncButtonAction;
import unnamed.FuncButtonActionDb;
import unnamed.FuncButtonFragment;
import unnamed.FuncButtonProfile;
import unnamed.IconUtils;
import unnamed.PreferenceHolder;
import unnamed.ProfileDatabase;
import unnamed.SettingsDb;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class FuncButtonProfileSettingsActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * Profile being edited. It stays null when onCreate returns early, which is why the handlers
	 * check it first.
	 */
	FuncButtonProfile profileInfo;
	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(profileInfo == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onPreferenceSettingsChanged mFuncButtonProfileDBInfo == null");
			return;
		}
		// If a gated option is changed while authenticate() fails, only that field is reset to 0
		// and saved. The widgets are then reloaded from the row, undoing the change on screen, and
		// the other fields are not read on this path.
		if(key.equals("show_track_name") && !BandController.authenticate())
		{
			profileInfo.showTrackName = 0;
			ProfileDatabase.updateRow(profileInfo);
			onDialogResult(false);
			onDialogCancel();
			return;
		}
		else if(key.equals("long_tap_end_call") && !BandController.authenticate())
		{
			profileInfo.longTapEndCall = 0;
			ProfileDatabase.updateRow(profileInfo);
			onDialogResult(false);
			onDialogCancel();
			return;
		}
		// Every field is read on each change, whatever the key, so the saved row mirrors the whole
		// screen.
		profileInfo.name = sharedPreferences.getString("name", AppSettingsDefaults.defaultProfileName);
		profileInfo.timeInterval = AppUtils.getIntPreference(sharedPreferences, "time_interval", AppSettingsDefaults.defaultTimeInterval);
		profileInfo.headsetConnect = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "headset_connect", AppSettingsDefaults.defaultHeadsetConnect);
		profileInfo.headsetDisconnect = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "headset_disconnect", AppSettingsDefaults.defaultHeadsetDisconnect);
		profileInfo.callConnect = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "call_connect", AppSettingsDefaults.defaultCallConnect);
		profileInfo.lowLatencyAlways = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "low_latency_always", AppSettingsDefaults.defaultLowLatencyAlways);
		profileInfo.showTrackName = AppUtils.getIntPreference(sharedPreferences, "show_track_name", AppSettingsDefaults.defaultShowTrackName);
		profileInfo.trackNameTranslit = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "track_name_translit", AppSettingsDefaults.defaultTrackNameTranslit);
		profileInfo.longTapEndCall = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "long_tap_end_call", AppSettingsDefaults.defaultLongTapEndCall);
		ProfileDatabase.updateRow(profileInfo);
		// The saved object becomes the headset controller's config, so the running controller sees
		// the new values without reloading the row.
		MainService.headsetController.config = profileInfo;
		FuncButtonFragment.updateProfileSpinner();
		updateTitle();
		onDialogResult(false);
		onDialogCancel();
	}
	@Override
	public void initPreferences(Bundle savedInstanceState)
	{
		setListener(this);
		setTitle(getString(R.string.func_button_profile_settings));
		setPreferenceKey("func_button_profile_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}
	@Override
	public void onDialogResult(boolean state)
	{
		if(profileInfo == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onCreatePreferences mFuncButtonProfileDBInfo == null");
			return;
		}
		PreferenceHolder preferenceManager = getContentFragment();
		if(preferenceManager == null)
			return;
		CustomEditTextPreference namePref = (CustomEditTextPreference)preferenceManager.findPreference("name");
		namePref.setText(profileInfo.name);
		Preference playerPackagePref = preferenceManager.findPreference("player_package");
		// A new listener is installed on each onDialogResult call and replaces the previous one.
		playerPackagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, PlayerPackageChooseActivity.class);
				// NEW_TASK is added because the chooser is started from the application context,
				// not from this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// forget an earlier choice so leaving the chooser without picking changes nothing
				PlayerPackageChooseActivity.chosenPackage = null;
				PlayerPackageChooseActivity.onPackageChosen = new Runnable()
				{
					public void onSettingsReset()
					{
						
					}
					@Override
					public void run()
					{
						if(PlayerPackageChooseActivity.chosenPackage != null)
						{
							profileInfo.playerPackage = PlayerPackageChooseActivity.chosenPackage;
							ProfileDatabase.updateRow(profileInfo);
							MainService.headsetController.config = profileInfo;
							onDialogCancel();
						}
					}
				};
				appContext.startActivity(intent);
				// Returning false reports the click as not handled by this listener.
				return false;
			}
		});
		CheckBoxPreference headsetConnectPref = (CheckBoxPreference)preferenceManager.findPreference("headset_connect");
		headsetConnectPref.setChecked(profileInfo.headsetConnect == 1);
		CheckBoxPreference headsetDisconnectPref = (CheckBoxPreference)preferenceManager.findPreference("headset_disconnect");
		headsetDisconnectPref.setChecked(profileInfo.headsetDisconnect == 1);
		CheckBoxPreference callConnectPref = (CheckBoxPreference)preferenceManager.findPreference("call_connect");
		callConnectPref.setChecked(profileInfo.callConnect == 1);
		IntEditTextPreference inervalPref = (IntEditTextPreference)preferenceManager.findPreference("time_interval");
		inervalPref.setText(String.valueOf(profileInfo.timeInterval));
		CheckBoxPreference lowLatencyAlwaysPref = (CheckBoxPreference)preferenceManager.findPreference("low_latency_always");
		lowLatencyAlwaysPref.setChecked(profileInfo.lowLatencyAlways == 1);
		CheckBoxPreference longTapEndCallPref = (CheckBoxPreference)preferenceManager.findPreference("long_tap_end_call");
		longTapEndCallPref.setChecked(profileInfo.longTapEndCall == 1);
		// When authentication fails, the summary is replaced by the unlock hint so the user sees
		// why the option will not stick.
		if(!BandController.authenticate())
			longTapEndCallPref.setSummary(BandController.getUnlockHint(appContext));
		ListPreference showTrackNamePref = (ListPreference)preferenceManager.findPreference("show_track_name");
		// showTrackName is used as a position in the list entries, so it must be a valid index.
		showTrackNamePref.setValueIndex(profileInfo.showTrackName);
		if(!BandController.authenticate())
			showTrackNamePref.setSummary(BandController.getUnlockHint(appContext));
		CheckBoxPreference trackNameTranslitPref = (CheckBoxPreference)preferenceManager.findPreference("track_name_translit");
		trackNameTranslitPref.setChecked(profileInfo.trackNameTranslit == 1);
	}
	void updateTitle()
	{
		setTitle(profileInfo.name);
	}
	@Override
	public void onDialogCancel()
	{
		if(profileInfo == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onPostInitSummary mFuncButtonProfileDBInfo == null");
			return;
		}
		PreferenceHolder preferenceManager = getContentFragment();
		if(preferenceManager == null)
			return;
		Preference playerPackagePref = preferenceManager.findPreference("player_package");
		String playerName;
		// The default package means nothing was chosen, so a generic note icon and the "not
		// chosen" text are shown. Otherwise the installed app's icon and name are used, and if the
		// icon cannot be loaded the previous icon stays.
		if(profileInfo.playerPackage.equals(AppSettingsDefaults.defaultPlayerPackage))
		{
			playerPackagePref.setIcon(IconUtils.prepareIconDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_music_note_white_36dp)));
			playerName = getString(R.string.no_choosen);
		}
		else
		{
			Drawable icon = AppUtils.getAppIcon(appContext, profileInfo.playerPackage);
			if(icon != null)
				playerPackagePref.setIcon(icon);
			playerName = AppUtils.getAppName(appContext, profileInfo.playerPackage);
		}
		playerPackagePref.setSummary(playerName);
		IntEditTextPreference intervalPref = (IntEditTextPreference)preferenceManager.findPreference("time_interval");
		// Shows the interval text followed by the ms string, e.g. "300" becomes "300 " plus that
		// string.
		intervalPref.setSummary(intervalPref.getText() + " " + getString(R.string.ms));
	}
	Context appContext;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		// Without a band controller nothing is loaded and profileInfo stays null.
		if(MainService.bandController == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onCreate MainService.mMiBandApi == null");
			return;
		}
		Intent intent = getIntent();
		if(intent == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onCreate intent == null");
			return;
		}
		// Only on a first start: on recreation savedInstanceState is set, so a rotation does not
		// insert a second profile.
		if(savedInstanceState == null && intent.getBooleanExtra("new_profile", false))
		{
			ArrayList<FuncButtonProfile> list = ProfileDatabase.getList();
			if(list == null)
			{
				AppUtils.log("FuncButtonProfileSettingsActivity.onCreate list == null");
				return;
			}
			// At the profile limit the screen closes at once with a toast giving the limit.
			if(list.size() == AppSettingsDefaults.maxFuncButtonProfiles)
			{
				finish();
				FuncButtonFragment.updateProfileSpinner();
				AppUtils.showToast(appContext, String.format(getString(R.string.func_button_profile_max_count_reached), AppSettingsDefaults.maxFuncButtonProfiles), Toast.LENGTH_SHORT);
				return;
			}
			String profileName = AppSettingsDefaults.defaultProfileName;
			// Takes the first free "Profile N" for N from 1 to the limit, e.g. with "Profile 1"
			// and "Profile 2" taken the new one is "Profile 3"; if all are taken the default name
			// is kept.
			for(int i = 1; i < AppSettingsDefaults.maxFuncButtonProfiles + 1; i++)
			{
				String name = "Profile " + i;
				if(!ProfileDatabase.isProfileNameExists(name))
				{
					profileName = name;
					break;
				}
			}
			// Built with id -1 and all default values; the real id comes from insertRow on the
			// next line.
			profileInfo = new FuncButtonProfile(-1, profileName, AppSettingsDefaults.defaultPlayerPackage, AppSettingsDefaults.defaultTimeInterval, AppSettingsDefaults.defaultHeadsetConnect, AppSettingsDefaults.defaultHeadsetDisconnect, AppSettingsDefaults.defaultCallConnect, AppSettingsDefaults.defaultLowLatencyAlways, AppSettingsDefaults.defaultShowTrackName, AppSettingsDefaults.defaultTrackNameTranslit, AppSettingsDefaults.defaultLongTapEndCall);
			profileInfo.id = ProfileDatabase.insertRow(profileInfo);
			// The new profile becomes the selected one and is saved in settings, so a recreation
			// reopens it through the else branch.
			MainService.settings.funcButtonProfileId = profileInfo.id;
			SettingsDb.updateSettings();
			FuncButtonFragment.updateProfileSpinner();
			FuncButtonFragment.updateListView();
		}
		else
		{
			// Otherwise, including on recreation, the profile currently selected in settings is edited.
			FuncButtonProfile funcButtonProfileDBInfo = ProfileDatabase.getRow(MainService.settings.funcButtonProfileId);
			if(funcButtonProfileDBInfo == null)
			{
				AppUtils.log("FuncButtonProfileSettingsActivity.onCreate FuncButtonProfileDBInfo == null");
				return;
			}
			profileInfo = funcButtonProfileDBInfo;
		}
		if(profileInfo == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onCreate funcButtonInfo == null");
			return;
		}
		updateTitle();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_menu_delete, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(profileInfo == null)
		{
			AppUtils.log("FuncButtonProfileSettingsActivity.onOptionsItemSelected mFuncButtonProfileDBInfo == null");
			return super.onOptionsItemSelected(item);
		}
		int id = item.getItemId();
		if(id == R.id.toolbar_action_delete)
		{
			ArrayList<FuncButtonProfile> list = ProfileDatabase.getList();
			int size = list.size();
			// Fallback id, used only if the loop below finds no profile with a different id.
			int newCurrentProfile = AppSettingsDefaults.funcButtonProfileId;
			// The last remaining profile cannot be deleted.
			if(size == 1)
			{
				AppUtils.showToast(appContext, getString(R.string.cannot_delete_last_profile), Toast.LENGTH_SHORT);
				return true;
			}
			// Actions are looked up by the settings' selected profile id, which is this profile's
			// id whether it was loaded from settings or just created.
			ArrayList<FuncButtonAction> actionsList = FuncButtonActionDb.getListByProfile(MainService.settings.funcButtonProfileId);
			if(actionsList == null)
			{
				AppUtils.log("FuncButtonProfileSettingsActivity.onOptionsItemSelected actionsList == null");
				return true;
			}
			for(int i = 0; i < actionsList.size(); i++)
				FuncButtonActionDb.removeRow(actionsList.get(i).id);
			// switch to the first profile other than the deleted one
			for(int i = 0; i < size; i++)
			{
				FuncButtonProfile p = list.get(i);
				if(p.id != profileInfo.id)
				{
					newCurrentProfile = p.id;
					break;
				}
			}
			// The profile row is removed only after its actions, and the new selection is saved
			// before the spinner is refreshed.
			ProfileDatabase.removeRow(profileInfo.id);
			MainService.settings.funcButtonProfileId = newCurrentProfile;
			SettingsDb.updateSettings();
			FuncButtonFragment.updateProfileSpinner();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
}
