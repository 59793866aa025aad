/*
 * Lets the user search for a weather city by name and pick one from the results. The find button
 * passes the typed text to WeatherUtil.fetchCityList, and results come back through the static
 * showResults, which fills the list. Tapping a result stores that city's id and name in
 * MainService.settings, saves them, starts a weather update, closes this screen and refreshes the
 * weather settings summaries. The static fields let showResults reach the live screen, so it needs
 * onCreate to have run first.
 */
package evmero.mibandmaster.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import unnamed.City;
import unnamed.CityAdapter;
import unnamed.SettingsDb;
import unnamed.WeatherUtil;

public class FindWeatherCitySettingsActivity extends AppCompatActivity
{
	/**
	 * Application context kept statically, so the static showResults can build its adapter without
	 * an activity.
	 */
	public static Context appContext;
	EditText cityInput;
	/**
	 * Static so that showResults can fill it. It stays set from the last onCreate.
	 */
	static ListView resultList;
	/**
	 * Lets the static item handler close the screen, and is cleared in onDestroy.
	 */
	public static Activity activityInstance = null;

	public void JloLLIaPa()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate so the window is created with it.
		setTheme(MainActivity.lightTheme ?
				R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_weather_city_activity);

		appContext = getApplicationContext();
		activityInstance = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(appContext.getString(R.string.city));
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
			toolbar.setTitleTextColor(0xFFFFFFFF);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				public void onNoOp()
				{
				}

				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer is not null-checked, so the layout must contain it.
		drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);

		cityInput = (EditText) findViewById(R.id.city);
		resultList = (ListView) findViewById(R.id.result);

		Button findButton = (Button)findViewById(R.id.find_city);
		if (findButton != null)
			findButton.setOnClickListener(new View.OnClickListener()
			{
				public void onNoOp()
				{
				}

				@Override
				public void onClick(View v)
				{
					// The text is passed exactly as typed, with no trimming.
					if (cityInput != null)
						WeatherUtil.fetchCityList(cityInput.getText().toString());
				}
			});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only clears the reference if it still points to this instance, so a newer instance is
		// not cleared when an older one is destroyed.
		if (activityInstance == this)
			activityInstance = null;
	}

	public static void showResults(final ArrayList<City> cities)
	{
		CityAdapter cityAdapter = new CityAdapter(appContext, cities);
		resultList.setAdapter(cityAdapter);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onNoOp()
			{
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The position indexes into the same list the adapter was built from.
				City city = cities.get(i);

				// The id is stored as text and parsed here. A non-numeric id throws
				// NumberFormatException.
				MainService.settings.weatherCityId = Integer.parseInt(city.id);
				MainService.settings.weatherCity = city.name;

				SettingsDb.updateSettings();

				WeatherUtil.updateWeather();

				if (activityInstance != null)
					activityInstance.finish();

				// Posting to the main looper runs the summary refresh on the UI thread after this
				// click has been handled, and only when the weather settings screen has recorded a
				// context.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void onNoOp()
					{
					}

					@Override
					public void run()
					{
						if (WeatherSettingsActivity.appContext != null)
							WeatherSettingsActivity.updateSummaries();
					}
				});
			}
		});
	}
}
