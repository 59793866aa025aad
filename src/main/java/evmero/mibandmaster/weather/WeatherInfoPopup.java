/*
 * Shows the current weather text in a dialog-themed activity. The static refreshWeatherInfo lets
 * other code update the shown text while the screen exists.
 */
package evmero.mibandmaster.weather;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster2.R;

import unnamed.WeatherUtil;

public class WeatherInfoPopup extends AppCompatActivity
{
	public static Context appContext;
	/**
	 * Null until onCreate, and refreshWeatherInfo does nothing while it is null.
	 */
	static TextView infoView;

	public static void refreshWeatherInfo()
	{
		if (infoView == null) return;

		// An empty text is replaced by the localized "no data" string, and that string is written
		// back into WeatherUtil.weatherText.
		if (WeatherUtil.weatherText.isEmpty())
			WeatherUtil.weatherText = appContext.getString(R.string.no_data);

		infoView.setText(WeatherUtil.weatherText);
	}

	public void JloLLIaPa()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate to take effect.
		setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Dialog : R.style.AppThemeDark_Dialog);
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.weather));

		setContentView(R.layout.weather_info_popup);

		appContext = this.getApplicationContext();

		infoView = (TextView) findViewById(R.id.weather_info_text);

		refreshWeatherInfo();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
