/*
 * Builds one position-based forecast request, reads its JSON into ForecastDay entries and sends
 * the result to the band. fetchCurrentWeather calls WeatherClient.requestForecast, which downloads
 * buildForecastUrl on a worker thread and calls parseForecastList. The listener then builds a
 * CurrentWeather from entry 0 and a DayForecast for each later entry. It writes them on another
 * new thread, and only when the band is connected and authenticated. The other URL builders and
 * parsers return null.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yandex Weather (API v2 forecast, by position only; PRO only, chosen in WeatherSettingsActivity).
 * One request gives the current condition ("fact") and the days ("forecasts"); entry 0 of the
 * parsed list is the current weather with today's range, the following entries are the next days.
 */
public class YandexWeatherProvider implements WeatherProvider {
    /**
     * Already holds a query string, so buildForecastUrl appends its parameters with &.
     */
    private static String forecastUrl = "https://api.weather.yandex.ru/v2/forecast?limit=7";
    /**
     * Set by the WeatherClient constructor through setWeatherClient. buildForecastUrl reads the
     * language through it.
     */
    WeatherClient weatherClient;

    // Maps a Yandex condition to the band's weather icon code (as the other providers' tables do).
    public static byte getConditionIcon(String condition) {
        if (condition == null) {
            return 0;
        }
        // Several names share a code, e.g. "cloudy" and "partly-cloudy" both give 1. Any unlisted
        // name falls to 0, just like null.
        switch (condition) {
            case "partly-cloudy":
            case "cloudy":
                return 1;
            case "overcast":
                return 2;
            case "thunderstorm":
            case "thunderstorm-with-rain":
            case "thunderstorm-with-hail":
                return 4;
            case "hail":
                return 5;
            case "wet-snow":
                return 6;
            case "light-rain":
                return 7;
            case "rain":
            case "moderate-rain":
            case "showers":
                return 8;
            case "heavy-rain":
                return 9;
            case "continuous-heavy-rain":
                return 10;
            case "light-snow":
                return 14;
            case "snow":
                return 15;
            case "snow-showers":
                return 16;
            case "drizzle":
                return 19;
            default:
                return 0;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void setWeatherClient(WeatherClient weatherClient) {
        this.weatherClient = weatherClient;
    }

    @Override
    public String[] getRequestHeader() {
        return new String[]{"X-Yandex-API-Key", "YOUR_YANDEX_WEATHER_API_KEY"};
    }

    @Override
    public String buildCurrentUrl(WeatherRequest request) {
        // The current condition comes from the forecast answer's "fact", so there is no separate
        // URL. A null here makes getCurrentCondition report a connection error.
        return null;
    }

    @Override
    public String buildDailyUrl(WeatherRequest request) {
        return null;
    }

    @Override
    public String buildForecastUrl(WeatherRequest request) {
        // Yandex knows no city ids: only a position is asked.
        return request.getCityId() != null ? null :
                forecastUrl + "&lat=" + request.getLatitude() + "&lon=" + request.getLongitude() + "&lang=" + weatherClient.getLanguage();
    }

    @Override
    public String buildFindUrl(String query) {
        return null;
    }

    /**
     * buildFindUrl returns null, so searchCity fails before it would reach this parser.
     */
    @Override
    public ArrayList<City> parseCityList(String json) {
        return null;
    }

    @Override
    public CurrentCondition parseCurrentCondition(String json) {
        return null;
    }

    @Override
    public ArrayList<ForecastDay> parseHourForecast(String json) {
        return null;
    }

    @Override
    public ArrayList<ForecastDay> parseForecastList(String jsonString) throws WeatherException {
        // A missing key or wrong type anywhere throws JSONException, which is wrapped. One bad
        // entry fails the whole list rather than being skipped.
        ArrayList<ForecastDay> days = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            // The locality name is copied onto every entry, and an answer without
            // geo_object.locality.name fails the parse.
            String city = json.getJSONObject("geo_object").getJSONObject("locality").getString("name");
            JSONObject fact = json.getJSONObject("fact");
            JSONArray forecasts = json.getJSONArray("forecasts");
            for (int i = 0; i < forecasts.length(); i++) {
                JSONObject forecast = forecasts.getJSONObject(i);
                // Min and max always come from each day's daytime part.
                JSONObject dayPart = forecast.getJSONObject("parts").getJSONObject("day");
                ForecastDay day = new ForecastDay();
                // optLong gives 0 when date_ts is absent instead of failing.
                day.timestamp = forecast.optLong("date_ts");
                day.weather.setCity(city);
                day.weather.setTempMin((float) dayPart.getDouble("temp_min"));
                day.weather.setTempMax((float) dayPart.getDouble("temp_max"));
                // Entry 0 takes its condition from "fact" but keeps the day part's min and max,
                // e.g. overcast now with a day range of 2 to 8.
                String condition = i == 0 ? fact.getString("condition") : dayPart.getString("condition");
                day.weather.setCondition(condition);
                // Dashes become spaces, so "light-rain" is described as "light rain".
                day.weather.setDescription(condition.replace('-', ' '));
                if (i == 0) {
                    // Only entry 0 gets a current temperature set.
                    day.weather.setTemperature((float) fact.getDouble("temp"));
                }
                days.add(day);
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return days;
    }

    @Override
    public void fetchCurrentWeather(WeatherRequest request) {
        // Uses the forecast path because there is no separate current URL. Errors are only logged,
        // and nothing is written to the band.
        weatherClient.requestForecast(request, new WeatherClient.ForecastEventListener() {
            @Override
            public void reset() {
            }

            @Override
            public void onConnectionError(Throwable t) {
                AppUtils.log("YandexWeatherProvider.GetForecastWeather onConnectionError " + (t != null ? t.getMessage() : ""));
            }

            @Override
            public void onWeatherError(WeatherException wException) {
                AppUtils.log("YandexWeatherProvider.GetForecastWeather onWeatherError " + (wException != null ? wException.getMessage() : ""));
            }

            @Override
            public void onForecast(ArrayList<ForecastDay> days) {
                // An answer with no forecasts sends nothing.
                if (days.isEmpty()) {
                    return;
                }
                ForecastDay today = days.get(0);
                // The range is widened to hold the current temperature. For example, current 9.6
                // rounds to 10 and a day range of 3.4 to 8.5 rounds to 3 and 9, so max becomes 10
                // and min stays 3.
                final int temp = Math.round(today.weather.getTemperature());
                final int min = Math.min(Math.round(today.weather.getTempMin()), temp);
                final int max = Math.max(Math.round(today.weather.getTempMax()), temp);
                final String condition = AppUtils.formatCondition(today.weather.getConditionName());
                final String location = today.weather.getCity();
                // Send time in Unix seconds, used as the weather's timestamp and in the summary
                // text.
                final int ts = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
                Log.d("MBM", "current: location=" + location + ",min=" + min + ",max=" + max + ",condition=" + condition + ",temp=" + temp);
                final CurrentWeather current = new CurrentWeather(ts, location, temp, today.weather.getCondition(), condition, 0, max, min);

                // Starts at 1 because entry 0 is today and already sits in current.
                for (int i = 1; i < days.size(); i++) {
                    // When BandController.authenticate() is false, each later day becomes an entry
                    // with zero temperatures and the text "Only in PRO". The number of entries
                    // stays the same.
                    if (!BandController.authenticate()) {
                        current.forecasts.add(new DayForecast(0, 0, "", "Only in PRO", 0));
                        continue;
                    }
                    ForecastDay day = days.get(i);
                    String text = AppUtils.formatCondition(day.weather.getConditionName());
                    current.forecasts.add(new DayForecast(Math.round(day.weather.getTempMin()), Math.round(day.weather.getTempMax()),
                            day.weather.getCondition(), text, 0));
                }

                // Checked once on the callback thread, while the write runs on another new thread.
                // The connection can therefore change before the write happens.
                if (MainService.bandController.isConnected() && MainService.bandController.isAuthenticated()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The summary text and the change notice follow only when writeWeather
                            // returns true.
                            if (MainService.bandController.miBand2Util.writeWeather(current)) {
                                String text = MainService.context.getString(R.string.time) + ": " + AppUtils.formatDateTime(ts) + "\n";
                                text += MainService.context.getString(R.string.weather_provider) + ": Yandex\n";
                                text += MainService.context.getString(R.string.city) + ": " + location + "\n";
                                text += MainService.context.getString(R.string.current_temp) + " " + current.temperature + "º\n";
                                // cal starts at the send time and moves one day per forecast. The
                                // first forecast is labelled tomorrow, the next the day after, and
                                // so on, using the clock rather than date_ts.
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(ts * 1000L);
                                // Today's line lists max before min, as the forecast lines do.
                                text += AppUtils.formatDate(ts) + " " + current.maxTemperature + "º / " + current.minTemperature + "º (" + current.condition + ")\n";
                                for (DayForecast forecast : current.forecasts) {
                                    cal.add(Calendar.DATE, 1);
                                    text += AppUtils.formatDate((int) (cal.getTimeInMillis() / 1000L)) + " " + forecast.maxTemperature + "º / " + forecast.minTemperature + "º (" + forecast.text + ")\n";
                                }
                                // The text is stored before notifyWeatherChanged, so whatever that
                                // call triggers can already read it.
                                WeatherUtil.weatherText = text;
                                WeatherUtil.notifyWeatherChanged(ts);
                            }
                        }
                    }).start();
                }
            }
        });
    }
}
