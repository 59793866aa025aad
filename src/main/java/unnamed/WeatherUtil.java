/*
 * Routes weather work to the provider chosen by a numeric setting, with one matching branch per
 * provider in the code-conversion and client-creation helpers. updateWeather checks the settings
 * and the band state, builds a WeatherRequest from the saved city id, the cached position or the
 * system location, and hands it to a new WeatherClient. Sending to the band and the later call to
 * notifyWeatherChanged happen in the provider's listener. fetchCityList runs a city search and
 * posts the results to the search screen. The callbacks and location handlers post screen
 * refreshes to the main looper, because Android views may only be updated on that thread.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weather.FindWeatherCitySettingsActivity;
import evmero.mibandmaster.weather.WeatherInfoPopup;
import evmero.mibandmaster.weather.WeatherSettingsActivity;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

/**
 * Static helpers that pick the weather provider from MainService.settings.weatherProvider and
 * drive city search and weather updates. weatherText holds the summary built after the last
 * successful send to the band.
 */
public class WeatherUtil {
    /**
     * These values are compared with MainService.settings.weatherProvider, so the three branches
     * in convertToHmWeatherCode and createWeatherClient must stay in step with them.
     */
    public static int providerIdFirst = 0; //openweathermap
    public static int providerIdSecond = 1; //yahoo
    public static int providerIdThird = 2; //yandex
    public static String weatherText = "";

    //----------------------------------------------------------------------------------------------
    public static byte convertToHmWeatherCode(int condition_code, String condition_name) {
        // Stays 0 when the setting matches none of the three ids.
        byte code = 0;

        if (MainService.settings.weatherProvider == providerIdFirst) {
            code = OpenWeatherMapProvider.convertOwmCode(condition_code);
        } else if (MainService.settings.weatherProvider == providerIdSecond) {
            code = YahooWeatherProvider.mapConditionCode(condition_code);
        } else if (MainService.settings.weatherProvider == providerIdThird) {
            // Yandex maps by condition name; the other two providers map by numeric code.
            code = YandexWeatherProvider.getConditionIcon(condition_name);
        }

        Log.d("MBM", "WeatherUtil.ConvertToHMWeatherCode conditionCode=" + condition_code + ", condition=" + condition_name + ", code=" + code);

        return code;
    }

    //----------------------------------------------------------------------------------------------
    static WeatherClient createWeatherClient() {
        WeatherProvider weatherProvider;

        if (MainService.settings.weatherProvider == providerIdFirst) {
            weatherProvider = new OpenWeatherMapProvider();
        } else if (MainService.settings.weatherProvider == providerIdSecond) {
            weatherProvider = new YahooWeatherProvider();
        } else if (MainService.settings.weatherProvider == providerIdThird) {
            weatherProvider = new YandexWeatherProvider();
        } else {
            // An unknown provider setting gives null, and every caller here checks for that and
            // stops.
            return null;
        }

        // A new client and a new provider are made on every call.
        WeatherClient weatherClient = new WeatherClient(MainService.context, weatherProvider);

        return weatherClient;
    }

    //----------------------------------------------------------------------------------------------
    public static void notifyWeatherChanged(int updateTimestamp) {
        // The time is written to settings and saved first. The screen refresh is then posted to
        // the main looper, because this method is called from the provider's worker thread.
        MainService.settings.weatherLastTime = updateTimestamp;
        SettingsDb.updateSettings();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each screen is refreshed only while its static appContext is set.
                if (WeatherSettingsActivity.appContext != null) {
                    WeatherSettingsActivity.updateSummaries();
                }
                if (WeatherInfoPopup.appContext != null) {
                    WeatherInfoPopup.refreshWeatherInfo();
                }
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    public static void fetchCityList(String q) {
        WeatherClient weatherClient = createWeatherClient();

        if (weatherClient == null) {
            AppUtils.log("WeatherUtil.GetCityList weatherClient == null");
            return;
        }

        weatherClient.searchCity(q, new WeatherClient.CityEventListener() {
            @Override
            public void reset() {
            }

            @Override
            public void onConnectionError(Throwable t) {
                AppUtils.log("WeatherUtil.GetCityList onConnectionError Exception: " + (t != null ? t.getMessage() : ""));
                AppUtils.showToast(MainService.context, R.string.parsing_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCitiesFound(final ArrayList<City> cities) {
                // An empty list shows the not_found toast but is still posted, so the search
                // screen also receives the empty result.
                if (cities.size() == 0) {
                    AppUtils.showToast(MainService.context, R.string.not_found, Toast.LENGTH_SHORT);
                }

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FindWeatherCitySettingsActivity.activityInstance != null) {
                            FindWeatherCitySettingsActivity.showResults(cities);
                        }
                    }
                });
            }

            @Override
            public void onWeatherError(WeatherException wException) {
                AppUtils.log("WeatherUtil.GetCityList onWeatherError Exception: " + (wException != null ? wException.getMessage() : ""));
                AppUtils.showToast(MainService.context, R.string.parsing_error, Toast.LENGTH_SHORT);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    public static void updateWeather() {
        // Stops when weather is off, or when there is neither a saved city id (0 means none) nor
        // location use.
        if (MainService.settings.weatherEnabled == 0 || (MainService.settings.weatherCityId == 0 && MainService.settings.weatherUseLocation == 0)) {
            Log.e("MBM", "WeatherUtil.Update weather_enabled == 0 || (weather_city_id == 0 && weather_use_location == 0)");
            return;
        }

        // The band must be connected and authenticated before anything is fetched.
        if (!MainService.bandController.isConnected()) {
            AppUtils.log("WeatherUtil.Update !IsConnected");
            return;
        }

        if (!MainService.bandController.isAuthenticated()) {
            AppUtils.log("WeatherUtil.Update !IsAuth");
            return;
        }

        final WeatherClient weatherClient = createWeatherClient();

        if (weatherClient == null) {
            AppUtils.log("WeatherUtil.Update weatherClient == null");
            return;
        }

        WeatherRequest weatherRequest;

        // In city mode the id is sent as text together with the name; OpenWeatherMapProvider then
        // prefers the id when both are present.
        if (MainService.settings.weatherUseLocation == 0) { //use weather_city_id
            String cityName = MainService.settings.weatherCity;
            String cityId = String.valueOf(MainService.settings.weatherCityId);
            weatherRequest = new WeatherRequest(cityId, cityName);

        } else { //use weather location
            double lat;
            double lon;

            if (MainService.settings.weatherUseCachedLocation == 0) { //use system location
                // Both location permissions are needed. Either one missing stops
                // the update.
                if (ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainService.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.log("WeatherUtil.Update !ACCESS_FINE_LOCATION or !ACCESS_COARSE_LOCATION");
                    return;
                }

                LocationManager locationManager = (LocationManager) MainService.context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null) {
                    AppUtils.log("WeatherUtil.Update locationManager == null");
                    return;
                }

                // Asks for the best enabled provider with low power, coarse accuracy and no cost.
                // getBestProvider returns null when none is enabled.
                Criteria locationCriteria = new Criteria();
                locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
                locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
                locationCriteria.setCostAllowed(false);
                String locationProvider = locationManager.getBestProvider(locationCriteria, true);
                if (locationProvider == null) {
                    AppUtils.log("WeatherUtil.Update locationProvider == null");
                    return;
                }

                Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);

                // With no last fix, a one-shot update is requested on the main looper and this
                // call returns at once. The fetch then happens inside onLocationChanged, using the
                // fresh fix.
                if (lastKnownLocation == null) {
                    AppUtils.log("WeatherUtil.Update lastKnownLocation == null, requestSingleUpdate");

                    locationManager.requestSingleUpdate(locationProvider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();

                            // The fix is cached as floats so that cached-location mode can reuse
                            // it later.
                            MainService.settings.weatherCachedLon = (float) longitude;
                            MainService.settings.weatherCachedLat = (float) latitude;

                            SettingsDb.updateSettings();

                            final Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (WeatherSettingsActivity.appContext != null) {
                                        WeatherSettingsActivity.updateSummaries();
                                    }
                                }
                            });

                            Log.d("MBM", "WeatherUtil.Update onLocationChanged provider=" + location.getProvider() + ", latitude=" + latitude + ", longitude=" + longitude);

                            // Same argument order as the request built below: longitude first,
                            // then latitude.
                            weatherClient.fetchWeather(new WeatherRequest(longitude, latitude));
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            Log.d("MBM", "WeatherUtil.Update onStatusChanged " + provider + " " + status);
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            Log.d("MBM", "WeatherUtil.Update onProviderEnabled " + provider);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.d("MBM", "WeatherUtil.Update onProviderDisabled " + provider);
                        }
                    }, Looper.getMainLooper());

                    return;
                } else {
                    lon = lastKnownLocation.getLongitude();
                    lat = lastKnownLocation.getLatitude();

                    // Caches the last known fix in the same way as onLocationChanged, before the
                    // request is built below.
                    MainService.settings.weatherCachedLon = (float) lon;
                    MainService.settings.weatherCachedLat = (float) lat;

                    SettingsDb.updateSettings();

                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (WeatherSettingsActivity.appContext != null) {
                                WeatherSettingsActivity.updateSummaries();
                            }
                        }
                    });

                    Log.d("MBM", "WeatherUtil.Update lastKnownLocation provider=" + lastKnownLocation.getProvider() + ", latitude=" + lat + ", longitude=" + lon);
                }

            } else { //use cached location
                // A cached latitude of exactly 0.0 is treated as no cached position and stops the
                // update.
                if (MainService.settings.weatherCachedLat == 0.0F) {
                    return;
                } else {
                    lat = MainService.settings.weatherCachedLat;
                    lon = MainService.settings.weatherCachedLon;
                    Log.d("MBM", "WeatherUtil.Update use cached latitude=" + lat + ", longitude=" + lon);
                }
            }

            // WeatherRequest takes longitude before latitude.
            weatherRequest = new WeatherRequest(lon, lat);
        }

        weatherClient.fetchWeather(weatherRequest);
    }
}
