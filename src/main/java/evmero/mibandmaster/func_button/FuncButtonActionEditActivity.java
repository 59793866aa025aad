/*
 * Lets the user edit one stored function-button action, loaded in onCreate from the "id" intent
 * extra, through a preference screen. Any preference change copies every value from the shared
 * preferences into actionInfo and raises vibration time and delay to their minimums. It then
 * writes the row back, reloads the widgets from the row (onDialogResult) and rebuilds the
 * summaries (onDialogCancel). onDialogResult must run first because it sets timerIndex, which the
 * summary step reads. The toolbar either deletes the row or plays the configured vibration pattern
 * on a connected, authenticated band.
 */
package evmero.mibandmaster.func_button;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.IntEditTextPreference;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmDatabase;
import unnamed.Alarm;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.DurationFormatter;
import unnamed.FuncButtonAction;
import unnamed.FuncButtonActionDb;
import unnamed.FuncButtonFragment;
import unnamed.PreferenceHolder;

public class FuncButtonActionEditActivity extends MaterialPreferenceActivity implements MaterialMainActivity.Listener
{
	/**
	 * Row being edited, loaded from FuncButtonActionDb in onCreate; the handlers below read and
	 * change it and save it back with updateRow.
	 */
	FuncButtonAction actionInfo;
	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Every field is re-read on each change, whatever the key, so the saved row mirrors the
		// whole screen and not just the entry that changed.
		actionInfo.action = AppUtils.getIntPreference(sharedPreferences, "action", AppSettingsDefaults.defaultAction);
		actionInfo.actionOnCall = AppUtils.getIntPreference(sharedPreferences, "action_on_call", AppSettingsDefaults.defaultActionOnCall);
		actionInfo.timerId = AppUtils.getIntPreference(sharedPreferences, "timer_id", AppSettingsDefaults.defaultTimerId);
		actionInfo.timerStateOnScreen = AppUtils.getBooleanPreferenceAsInt(sharedPreferences, "timer_state_on_screen", AppSettingsDefaults.defaultTimerStateOnScreen);
		actionInfo.vibrationTime = AppUtils.getIntPreference(sharedPreferences, "vibration_time", AppSettingsDefaults.defaultVibrationTime);
		// A value under the minimum is stored as the minimum and a toast names the limit;
		// onDialogResult then writes the raised value back into the text field, so the screen
		// shows what was saved.
		if(actionInfo.vibrationTime < AppSettingsDefaults.minVibrationTime)
		{
			actionInfo.vibrationTime = AppSettingsDefaults.minVibrationTime;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_time_min), AppSettingsDefaults.minVibrationTime), Toast.LENGTH_SHORT);
		}
		actionInfo.vibrationDelay = AppUtils.getIntPreference(sharedPreferences, "vibration_delay", AppSettingsDefaults.defaultVibrationDelay);
		if(actionInfo.vibrationDelay < AppSettingsDefaults.minVibrationDelay)
		{
			actionInfo.vibrationDelay = AppSettingsDefaults.minVibrationDelay;
			AppUtils.showToast(MainService.context, String.format(getString(R.string.vibration_delay_min), AppSettingsDefaults.minVibrationDelay), Toast.LENGTH_SHORT);
		}
		// The count has no lower bound here; 0 and 1 are used in onDialogResult to hide the time
		// and delay fields.
		actionInfo.vibrationCount = AppUtils.getIntPreference(sharedPreferences, "vibration_count", AppSettingsDefaults.defaultVibrationCount);
		// Saved before the widgets are refreshed, so they show the stored, clamped values.
		FuncButtonActionDb.updateRow(actionInfo);
		// onDialogResult sets timerIndex, which onDialogCancel needs for the timer summary, so
		// they run in this order.
		onDialogResult(false);
		onDialogCancel();
	}
	@Override
	public void initPreferences(Bundle savedInstanceState)
	{
		setListener(this);
		setTitle("--");
		setPreferenceKey("func_button_action_preferences");
		setPrimaryColor(MainActivity.toolbarColor);
	}
	@Override
	public void onDialogResult(boolean state)
	{
		// Nothing is updated while the content fragment is not available.
		PreferenceHolder preferenceManager = getContentFragment();
		if(preferenceManager == null)
			return;
		ListPreference actionPref = (ListPreference)preferenceManager.findPreference("action");
		// The stored int is used as a position in the list entries, so action and actionOnCall
		// must be valid indexes into their entry arrays.
		actionPref.setValueIndex(actionInfo.action);
		ListPreference actionOnCallPref = (ListPreference)preferenceManager.findPreference("action_on_call");
		actionOnCallPref.setValueIndex(actionInfo.actionOnCall);
		ListPreference timerIdPref = (ListPreference)preferenceManager.findPreference("timer_id");
		CheckBoxPreference timerStateOnScreenPref = (CheckBoxPreference)preferenceManager.findPreference("timer_state_on_screen");
		timerStateOnScreenPref.setChecked(actionInfo.timerStateOnScreen == 1);
		IntEditTextPreference vibrationCount = (IntEditTextPreference)preferenceManager.findPreference("vibration_count");
		vibrationCount.setText(String.valueOf(actionInfo.vibrationCount));
		IntEditTextPreference vibrationTimePref = (IntEditTextPreference)preferenceManager.findPreference("vibration_time");
		vibrationTimePref.setText(String.valueOf(actionInfo.vibrationTime));
		IntEditTextPreference vibrationDelayPref = (IntEditTextPreference)preferenceManager.findPreference("vibration_delay");
		vibrationDelayPref.setText(String.valueOf(actionInfo.vibrationDelay));
		// The delay only applies between pulses and the time only when there is a pulse: count 3
		// shows both, count 1 hides the delay, count 0 hides both.
		if(actionInfo.vibrationCount < 2)
			vibrationDelayPref.setVisible(false);
		else
			vibrationDelayPref.setVisible(true);
		if(actionInfo.vibrationCount == 0)
			vibrationTimePref.setVisible(false);
		else
			vibrationTimePref.setVisible(true);
		// action 4 works with a timer, so offer the existing timers
		if(actionInfo.action == 4)
		{
			timerIdPref.setVisible(true);
			timerStateOnScreenPref.setVisible(true);
			List<String> titles = new ArrayList<>();
			List<String> values = new ArrayList<>();
			boolean timersExists = false;
			ArrayList<Alarm> list = AlarmDatabase.getAllAlarms();
			if(list == null)
				return;
			for(int i = 0; i < list.size(); i++)
			{
				Alarm alarmInfo = list.get(i);
				// alarms of type 5 are timers
				if(alarmInfo.repeatMode == 5)
				{
					String timerName = alarmInfo.label;
					if(timerName.isEmpty())
						timerName = getString(R.string.alarm_no_label);
					// Each entry shows the label, or a placeholder when it is empty, followed by
					// the formatted duration. The entry value is the alarm id as a string, so it
					// can be matched against timerId below.
					titles.add(timerName + " " + DurationFormatter.format(alarmInfo.timerDuration));
					values.add(String.valueOf(alarmInfo.id));
					timersExists = true;
				}
			}
			if(!timersExists)
			{
				// -2 makes onDialogCancel disable the timer choice and show the "not created"
				// summary.
				timerIndex = -2;
			}
			else
			{
				// ListPreference takes CharSequence arrays; titles and values are always added in
				// pairs, so both have the same length.
				CharSequence[] titlesCharSequence = new CharSequence[titles.size()];
				CharSequence[] valuesCharSequence = new CharSequence[values.size()];
				for(int i = 0; i < titles.size(); i++)
				{
					titlesCharSequence[i] = titles.get(i);
					valuesCharSequence[i] = values.get(i);
				}
				timerIdPref.setEntries(titlesCharSequence);
				timerIdPref.setEntryValues(valuesCharSequence);
				timerIndex = -1;
				// timerIndex stays -1 when the stored timerId is not among the listed timers, and
				// the list then keeps no selected value.
				for(int i = 0; i < values.size(); i++)
				{
					String value = values.get(i);
					if(value.equals(String.valueOf(actionInfo.timerId)))
						timerIndex = i;
				}
				if(timerIndex != -1)
					timerIdPref.setValueIndex(timerIndex);
			}
		}
		else
		{
			// Actions other than the timer action hide both timer preferences.
			timerIdPref.setVisible(false);
			timerStateOnScreenPref.setVisible(false);
		}
	}
	// index of the chosen timer; -1 when none is chosen, -2 when no timers exist
	int timerIndex;
	/**
	 * Rebuilds summaries from the widgets. The numeric fields show their text followed by a unit
	 * string, e.g. vibration time text "200" becomes "200 " plus the ms string. A timerIndex of 0
	 * or more leaves the timer summary as the list preference sets it.
	 */
	@Override
	public void onDialogCancel()
	{
		PreferenceHolder preferenceManager = getContentFragment();
		if(preferenceManager == null)
			return;
		ListPreference timerIdPref = (ListPreference)preferenceManager.findPreference("timer_id");
		if(timerIndex == -1)
			timerIdPref.setSummary((CharSequence)getString(R.string.timer_not_set));
		else if(timerIndex == -2)
		{
			timerIdPref.setSummary((CharSequence)getString(R.string.timer_not_created));
			timerIdPref.setEnabled(false);
		}
		IntEditTextPreference vibrationCountPref = (IntEditTextPreference)preferenceManager.findPreference("vibration_count");
		vibrationCountPref.setSummary(vibrationCountPref.getText() + " " + getString(R.string.count));
		IntEditTextPreference vibrationTimePref = (IntEditTextPreference)preferenceManager.findPreference("vibration_time");
		vibrationTimePref.setSummary(vibrationTimePref.getText() + " " + getString(R.string.ms));
		IntEditTextPreference vibrationDelayPref = (IntEditTextPreference)preferenceManager.findPreference("vibration_delay");
		vibrationDelayPref.setSummary(vibrationDelayPref.getText() + " " + getString(R.string.ms));
	}
	Context appContext;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		Intent intent = getIntent();
		if(intent == null)
		{
			AppUtils.log("FuncButtonActionEditActivity.onCreate intent == null");
			return;
		}
		// Without an id (default -1), actionInfo stays unset and the title stays "--" from
		// initPreferences.
		int id = intent.getIntExtra("id", -1);
		if(id == -1)
			return;
		FuncButtonAction funcButtonActionDBInfo = FuncButtonActionDb.getRow(id);
		if(funcButtonActionDBInfo == null)
		{
			AppUtils.log("FuncButtonActionEditActivity.onCreate funcButtonActionDBInfo == null");
			return;
		}
		actionInfo = funcButtonActionDBInfo;
		if(actionInfo == null)
		{
			AppUtils.log("FuncButtonActionEditActivity.onCreate mFuncButtonDBInfo == null");
			return;
		}
		// The title is the tap count after an "x", e.g. tapCount 2 gives "x2".
		setTitle("x" + actionInfo.tapCount);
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
		int id = item.getItemId();
		if(id == R.id.toolbar_action_delete)
		{
			// Deletes the row, refreshes the action list and closes the editor.
			FuncButtonActionDb.removeRow(actionInfo.id);
			FuncButtonFragment.updateListView();
			finish();
		}
		else if(id == R.id.toolbar_action_check)
		{
			// The check item plays the pattern only when a band controller exists, is connected
			// and is authenticated; otherwise the tap does nothing.
			if(MainService.bandController == null || !MainService.bandController.isConnected())
				return true;
			if(MainService.bandController.isAuthenticated())
			{
				// The alert is sent on a new thread rather than the UI thread; a vibration count
				// of 0 sends nothing.
				new Thread(new Runnable()
				{
					public void onSettingsReset()
					{
						
					}
					@Override
					public void run()
					{
						if(actionInfo.vibrationCount > 0)
							MainService.bandController.alertUtil.sendCustomAlert(actionInfo.vibrationTime, actionInfo.vibrationDelay, actionInfo.vibrationCount);
					}
				}).start();
			}
		}
		else
			return super.onOptionsItemSelected(item);
		return true;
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
		// Refreshes the action list on close so the edits show there, but only while the fragment
		// has a context.
		if(FuncButtonFragment.context != null)
			FuncButtonFragment.updateListView();
	}
}
