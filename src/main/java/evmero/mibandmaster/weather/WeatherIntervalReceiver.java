/*
 * Handles the periodic weather alarm. It checks in turn for settings, weather enabled, a band
 * controller, pairing, connection and authentication, and logs and stops at the first check that
 * fails. Disabled weather also cancels the alarm. When every check passes, it schedules the next
 * alarm and runs the weather update on a new thread.
 */
package evmero.mibandmaster.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import evmero.mibandmaster.MainService;

import unnamed.AppUtils;
import unnamed.WeatherUtil;

public class WeatherIntervalReceiver extends BroadcastReceiver
{
	public void onNoOp()
	{
	}

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		Log.d("MBM", "WeatherIntervalReceiver onReceive");

		if (MainService.settings == null)
		{
			Log.e("MBM", "WeatherIntervalReceiver mSettingsInfo == null");
			return;
		}

		if (MainService.settings.weatherEnabled == 0)
		{
			Log.e("MBM", "WeatherIntervalReceiver weather_enabled == 0");

			// Cancels the alarm so no further ticks arrive while weather is off.
			AppUtils.cancelAlarm(MainService.context, WeatherIntervalReceiver.class);
			return;
		}

		if (MainService.bandController == null)
		{
			Log.e("MBM", "WeatherIntervalReceiver mMiBandApi == null");
			return;
		}

		if (MainService.settings.isPaired == 0)
		{
			Log.e("MBM", "WeatherIntervalReceiver is_paired == 0)");
			return;
		}

		if (!MainService.bandController.isConnected())
		{
			Log.e("MBM", "WeatherIntervalReceiver !IsConnected()");
			return;
		}

		if (!MainService.bandController.isAuthenticated())
		{
			Log.e("MBM", "WeatherIntervalReceiver !IsAuth()");
			return;
		}

		// The next tick is scheduled only once every check has passed. An interval of 30 minutes
		// gives 30·60·1000 = 1,800,000 ms, and the largest interval the settings screen saves,
		// 1440, gives 86,400,000 ms, which still fits in an int.
		AppUtils.scheduleAlarm(MainService.context, WeatherIntervalReceiver.class,
				System.currentTimeMillis() + MainService.settings.weatherInterval * 60 * 1000);

		// onReceive runs on the main thread, so the update runs on a separate thread.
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
	}
}
