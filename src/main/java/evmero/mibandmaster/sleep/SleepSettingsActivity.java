/*
 * Hosts the sleep preference screen. initPreferences configures the shared material preference
 * base with this activity as listener, a title, the "sleep_preferences" key and the sleep module
 * colour. Whenever a preference changes, onDialogResult re-attaches click handlers to two entries
 * of the content fragment. One asks for confirmation, rebuilds sleep data on a worker thread, then
 * refreshes the progress notifier and home chart on the main thread. The other opens the screen
 * for restoring deleted sleep records, and the application context stored in onCreate is used for
 * toasts and for starting that screen.
 */
package evmero.mibandmaster.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.MaterialPreferenceActivity;
import evmero.mibandmaster2.R;

import android.support.v7.app.AlertDialog;
import unnamed.AppUtils;
import unnamed.HomeFragment;
import unnamed.SleepDatabase;
import unnamed.ProgressNotifier;
import unnamed.PreferenceHolder;

public class SleepSettingsActivity
	extends MaterialPreferenceActivity
	implements MaterialMainActivity.Listener
{
	/**
	 * Application context captured in onCreate; the click handlers use it for toasts and to launch
	 * the restore screen, so it must be set before any preference is clicked.
	 */
	Context appContext;

	@Override
	public void initPreferences(Bundle savedInstanceState)
	{
		super.setListener(this);
		super.setTitle(getString(R.string.sleep_settings));
		super.setPreferenceKey("sleep_preferences");
		super.setPrimaryColor(MainActivity.moduleSleep);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any preference change goes through the same path as a dialog result, so the click
		// handlers are bound again on the current fragment.
		onDialogResult(false);
	}

	@Override
	public void onDialogResult(boolean result)
	{
		// Nothing is bound until the service has loaded its settings, so in that case the
		// preferences keep whatever handlers they had.
		if (MainService.settings == null)
		{
			AppUtils.logError("SleepSettingsActivity.onCreatePreferences MainService.settings == null");
			return;
		}

		PreferenceHolder holder = getContentFragment();
		// The content fragment may not exist yet; binding is skipped and happens on a later call.
		if (holder == null) return;

		Preference recalcSleep = holder.findPreference("recalc_sleep");
		recalcSleep.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// both dialog buttons share this listener; only the positive one recalculates
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							AppUtils.showToast(appContext, R.string.recalc_sleep_in_process, Toast.LENGTH_SHORT);

							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// The database rebuild runs on this worker thread so the UI
									// thread is not blocked while it works.
									SleepDatabase.updateSleepData(true);

									// UI refreshes are posted to the main looper; each target is a
									// static instance checked for null because the screen it
									// belongs to may not be open.
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override
										public void run()
										{
											if (ProgressNotifier.instance != null) ProgressNotifier.refresh();
											if (HomeFragment.instance != null) HomeFragment.updateSleepChart();
										}
									});

									// This toast is requested right after the refresh is posted,
									// not after the refresh has run.
									AppUtils.showToast(appContext, R.string.done, Toast.LENGTH_SHORT);
								}
							}).start();
						}
					}
				};

				new AlertDialog.Builder(SleepSettingsActivity.this)
					.setTitle(getString(R.string.confirm))
					.setMessage(getString(R.string.recalc_sleep_hint))
					.setPositiveButton(getString(R.string.recalc_sleep), listener)
					.setNegativeButton(getString(R.string.close), listener)
					.show();

				// Returning false leaves the click unconsumed, so the default preference handling
				// still runs.
				return false;
			}
		});

		Preference restoreDeletedSleep = holder.findPreference("restore_deleted_sleep");
		restoreDeletedSleep.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Intent intent = new Intent(appContext, RestoreDeletedSleepActivity.class);
				// Starting an activity from the application context rather than from an activity
				// requires the new task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return false;
			}
		});
	}

	@Override
	public void onDialogCancel()
	{
	}
}
