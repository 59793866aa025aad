/*
 * Implements the OpenWeatherMap side of the weather provider interface. It builds request URLs
 * from a WeatherRequest plus the client's unit and language settings, parses the JSON replies into
 * City, CurrentCondition and ForecastDay objects, and maps condition ids to band icon codes.
 * fetchCurrentWeather chains two requests through the shared weatherClient: the current condition
 * first, then the forecast for the same request. From both replies it derives today's min and max
 * and the following days' forecasts, then writes the result to the band on a new thread. When that
 * write succeeds it rebuilds WeatherUtil.weatherText and records the update time. setWeatherClient
 * must be called before fetchCurrentWeather or the current and forecast URL builders, because they
 * read weatherClient.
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

public class OpenWeatherMapProvider implements WeatherProvider {
    /**
     * Supplies the units, the language and the request methods; it stays null until
     * setWeatherClient is called.
     */
    WeatherClient weatherClient;
    /**
     * Each base URL already carries a query string with mode=json, so the builders append every
     * further parameter starting with '&'.
     */
    private static String currentUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json";
    /**
     * The search text is appended straight after q= by buildFindUrl.
     */
    private static String findUrl = "https://api.openweathermap.org/data/2.5/find?mode=json&type=like&q=";

    private static String currentByIdUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json&id=";
    private static String forecastByIdUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json&id=";
    private static String forecastByQueryUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json&q=";
    private static String forecastUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json";

    @Override
    public void setWeatherClient(WeatherClient weatherClient) {
        this.weatherClient = weatherClient;
    }

    //----------------------------------------------------------------------------------------------
    // Maps an OpenWeatherMap condition id to the band's weather icon code
    public static byte convertOwmCode(int weatherId) {
        // Listed ids map in groups. Every listed 2xx id gives 4, every listed 3xx id gives 19, and
        // the 7xx ids except 781 give 18. The 5xx and 6xx ids map one by one or in small groups.
        // Examples: 801 gives 1 and 502 gives 9. An unlisted id such as 999 takes the default 0.
        switch (weatherId) {
            case 200:
            case 201:
            case 202:
            case 210:
            case 211:
            case 212:
            case 221:
            case 230:
            case 231:
            case 232:
                return 4;

            case 300:
            case 301:
            case 302:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 321:
                return 19;

            case 500: return 7;
            case 501: return 8;
            case 502: return 9;
            case 503: return 10;
            case 504: return 12;
            case 511: return 8;
            case 520: return 7;
            case 521: return 8;
            case 522: return 9;
            case 531: return 8;

            case 600: return 14;
            case 601: return 15;
            case 602: return 16;
            case 611:
            case 612:
            case 615:
            case 616:
            case 620:
            case 621:
            case 622:
                return 6;

            case 701:
            case 711:
            case 721:
            case 731:
            case 741:
            case 751:
            case 761:
            case 762:
            case 771:
                return 18;

            case 781:
            case 900:
            case 901:
                return 20;

            case 800: return 0;
            case 801:
            case 802:
            case 803:
                return 1;
            case 804: return 2;

            case 903:
            case 904:
            case 905:
                return 0;

            case 906: return 5;

            // Unlisted ids share code 0 with 800, so they show as the same icon.
            default: return 0;
        }
    }

    /**
     * Appended last to every built URL, and it starts with '&' like the other parameters.
     */
    private String getApiKeyParam() {
        return "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
    }

    @Override
    public void reset() {
    }

    @Override
    public String buildCurrentUrl(WeatherRequest request) {
        // A city id wins over coordinates, and the request's city name is not used here. Units are
        // imperial only when isMetric() is false; for example, isMetric() true gives
        // '&units=metric'.
        return request.getCityId() != null ?
                currentByIdUrl + request.getCityId() + "&units=" + (!weatherClient.isMetric() ? "imperial" : "metric") + "&lang=" + weatherClient.getLanguage() + getApiKeyParam() :
                currentUrl + "&lat=" + request.getLatitude() + "&lon=" + request.getLongitude() + "&units=" + (!weatherClient.isMetric() ? "imperial" : "metric") + "&lang=" + weatherClient.getLanguage() + getApiKeyParam();
    }

    @Override
    public String buildDailyUrl(WeatherRequest request) {
        return null;
    }

    @Override
    public String buildFindUrl(String q) {
        return findUrl + q + getApiKeyParam();
    }

    @Override
    public String buildForecastUrl(WeatherRequest request) {
        // Three cases, checked in order: the city id if set; otherwise coordinates when no city
        // name is set; otherwise a query by city name. Language and units are chosen as in
        // buildCurrentUrl.
        return request.getCityId() != null ?
                forecastByIdUrl + request.getCityId() + "&lang=" + weatherClient.getLanguage() + "&units=" + (!weatherClient.isMetric() ? "imperial" : "metric") + getApiKeyParam() :
                (request.getCityName() == null ?
                forecastUrl + "&lat=" + request.getLatitude() + "&lon=" + request.getLongitude() + "&units=" + (!weatherClient.isMetric() ? "imperial" : "metric") + "&lang=" + weatherClient.getLanguage() + getApiKeyParam()
                :
                forecastByQueryUrl + request.getCityName() + "&lang=" + weatherClient.getLanguage() + "&units=" + (!weatherClient.isMetric() ? "imperial" : "metric") + getApiKeyParam());
    }

    @Override
    public ArrayList<City> parseCityList(String jsonString) throws WeatherException {
        ArrayList<City> cities = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            // Each element of 'list' becomes one City. If an element lacks name, id or
            // sys.country, getString throws, and the whole parse fails as a WeatherException
            // instead of skipping that element.
            JSONArray citiesArray = json.getJSONArray("list");
            for (int i = 0; i < citiesArray.length(); i++) {
                JSONObject cityJson = citiesArray.getJSONObject(i);
                String cityName = cityJson.getString("name");
                // The id is read as text, even though the URL builders use it as a string too, so
                // no number conversion happens anywhere on this path.
                String id = cityJson.getString("id");
                String country = cityJson.getJSONObject("sys").getString("country");
                cities.add(new City(id, country, cityName));
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return cities;
    }

    @Override
    public CurrentCondition parseCurrentCondition(String jsonString) throws WeatherException {
        Log.d("MBM", "OpenWeatherMap GetCurrentCondition=" + jsonString);

        CurrentCondition currentCondition = new CurrentCondition();
        try {
            JSONObject json = new JSONObject(jsonString);

            // Inside coord, sys and main, a missing number comes back from optDouble as NaN and a
            // missing string from optString as empty. The 'weather' array is read with
            // getJSONArray, so it is required.
            JSONObject coordinatesJsonObject = json.optJSONObject("coord");
            currentCondition.setLatitude((float) coordinatesJsonObject.optDouble("lat"));
            currentCondition.setLongitude((float) coordinatesJsonObject.optDouble("lon"));

            JSONObject sysJsonObject = json.optJSONObject("sys");
            currentCondition.setCountry(sysJsonObject.optString("country"));

            currentCondition.setCity(json.optString("name")); //Gets city name

            //Current weather
            JSONArray detailsJsonArray = json.getJSONArray("weather"); //Gives an array of weather details such as description, icon, etc
            // Only the first weather entry supplies the id, description and main condition.
            JSONObject detailsJsonObject = detailsJsonArray.getJSONObject(0);

            currentCondition.setWeatherId(detailsJsonObject.optInt("id"));
            currentCondition.setDescription(detailsJsonObject.optString("description"));
            currentCondition.setCondition(detailsJsonObject.optString("main"));

            JSONObject tempJsonObject = json.optJSONObject("main"); //Gives the rest of the details
            currentCondition.setTempMax((float) tempJsonObject.optDouble("temp_max"));
            currentCondition.setTempMin((float) tempJsonObject.optDouble("temp_min"));
            currentCondition.setTemperature((float) tempJsonObject.optDouble("temp"));

        } catch (JSONException e) {
            e.printStackTrace();
            throw new WeatherException(e);
        }
        return currentCondition;
    }

    @Override
    public ArrayList<ForecastDay> parseForecastList(String jsonString) {
        return null;
    }

    @Override
    public ArrayList<ForecastDay> parseHourForecast(String jsonString) throws WeatherException {
        Log.d("MBM", "OpenWeatherMap GetHourForecastWeather=" + jsonString);

        ArrayList<ForecastDay> hours = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(jsonString);

            // Each entry of 'list' becomes one ForecastDay, kept in the same order. 'main' and
            // 'weather' are read with required getters, so one malformed entry fails the whole
            // list.
            JSONArray hourJsonArray = json.getJSONArray("list");
            for (int i = 0; i < hourJsonArray.length(); i++) {
                JSONObject hourJsonObject = hourJsonArray.getJSONObject(i);

                ForecastDay hour = new ForecastDay();
                // dt is in seconds; the forecast listener below multiplies it by 1000 before
                // giving it to Calendar.
                hour.timestamp = hourJsonObject.optLong("dt"); //Gets the timestamp of the forecast entry

                JSONObject tempJsonObject = hourJsonObject.getJSONObject("main"); //Gives the rest of the details
                hour.weather.setTemperature((float) tempJsonObject.optDouble("temp"));
                hour.weather.setTempMin((float) tempJsonObject.optDouble("temp_min"));
                hour.weather.setTempMax((float) tempJsonObject.optDouble("temp_max"));

                JSONArray weatherJsonArray = hourJsonObject.getJSONArray("weather"); //Gives an array of weatherJsonObject details such as description, icon, etc
                JSONObject weatherJsonObject = weatherJsonArray.getJSONObject(0); //Gets the 1st object

                hour.weather.setWeatherId(weatherJsonObject.optInt("id"));
                hour.weather.setDescription(weatherJsonObject.optString("description"));
                hour.weather.setCondition(weatherJsonObject.optString("main"));

                hours.add(hour);
            }

        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return hours;
    }

    @Override
    public void fetchCurrentWeather(final WeatherRequest request) {
        // First request, for the current condition. Errors on either request are only logged, so a
        // failure leaves the band and weatherText unchanged.
        weatherClient.getCurrentCondition(request, new WeatherClient.CurrentWeatherEventListener() {
            @Override
            public void reset() {
            }

            @Override
            public void onConnectionError(Throwable t) {
                AppUtils.log("OpenweathermapProvider.GetCurrentCondition onConnectionError " + (t != null ? t.getMessage() : ""));
            }

            @Override
            public void onWeatherError(WeatherException wException) {
                AppUtils.log("OpenweathermapProvider.GetCurrentCondition onWeatherError " + (wException != null ? wException.getMessage() : ""));
            }

            @Override
            public void onCurrentWeather(CurrentCondition weather) {
                // The values are captured as finals for the nested listener. Math.round rounds
                // half up, e.g. 21.5 becomes 22 and -2.5 becomes -2.
                final int temp = Math.round(weather.getTemperature());
                final int min = Math.round(weather.getTempMin());
                final int max = Math.round(weather.getTempMax());
                final int code = weather.getWeatherId();
                final String condition = AppUtils.formatCondition(weather.getConditionName());
                final String location = weather.getCity();

                // The second request starts only after the current condition has arrived, and it
                // reuses the same request so both replies describe the same place.
                weatherClient.getHourForecast(request, new WeatherClient.ForecastEventListener() {
                    @Override
                    public void reset() {
                    }

                    @Override
                    public void onConnectionError(Throwable t) {
                        AppUtils.log("OpenweathermapProvider.GetHourForecastWeather onConnectionError " + (t != null ? t.getMessage() : ""));
                    }

                    @Override
                    public void onWeatherError(WeatherException wException) {
                        AppUtils.log("OpenweathermapProvider.GetHourForecastWeather onWeatherError " + (wException != null ? wException.getMessage() : ""));
                    }

                    //----------------------------------------------------------------------------------------------
                    @Override
                    public void onForecast(ArrayList<ForecastDay> forecast) {
                        // Nothing is built or sent unless the forecast has more than 8 entries.
                        if (forecast.size() > 8) {
                            // Both arrays are indexed by day of month, 1 to 31, and slot 0 is
                            // unused. MAX_VALUE and MIN_VALUE act as sentinels for days with no
                            // entries.
                            final int[] daily_min = new int[32];
                            final int[] daily_max = new int[32];

                            for (int j = 1; j <= 31; j++) {
                                daily_min[j] = Integer.MAX_VALUE;
                                daily_max[j] = Integer.MIN_VALUE;
                            }

                            // Folds every entry into its day of month in the device's default time
                            // zone. Example: two entries on the 14th, with min 12 and 15 and max
                            // 18 and 20, give daily_min[14] = 12 and daily_max[14] = 20.
                            for (int k = 0; k < forecast.size(); k++) {
                                ForecastDay forecastItem = forecast.get(k);

                                int unixTimestamp = (int)(forecastItem.timestamp);
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(unixTimestamp* 1000L);
                                int day = cal.get(Calendar.DAY_OF_MONTH);

                                int mn = Math.round(forecastItem.weather.getTempMin());
                                int mx = Math.round(forecastItem.weather.getTempMax());

                                if (mn < daily_min[day]) {
                                    daily_min[day] = mn;
                                }
                                if (mx > daily_max[day]) {
                                    daily_max[day] = mx;
                                }
                            }

                            // If no entry landed on today, today's range falls back to the current
                            // condition's min and max. The range is then widened to include the
                            // current temperature: min_ 12, max_ 20 and temp 22 give max_ 22.
                            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                            int min_ = daily_min[today];
                            int max_ = daily_max[today];

                            if (min_ == Integer.MAX_VALUE) {
                                min_ = min;
                            }
                            if (max_ == Integer.MIN_VALUE) {
                                max_ = max;
                            }

                            if (temp > max_) {
                                max_ = temp;
                            }
                            if (temp < min_) {
                                min_ = temp;
                            }

                            // The update time in seconds, used for the band record, for
                            // weatherText and for notifyWeatherChanged.
                            int ts = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);

                            Log.d("MBM", "current: location=" + location + ",min=" + min_ + ",max=" + max_ + ",condition=" + condition + ",temp=" + temp);
                            final CurrentWeather current = new CurrentWeather(ts, location, temp, condition, condition, code, max_, min_);

                            final ArrayList<DayForecast> daily_forecast = new ArrayList<>();

                            // Adds one placeholder day for each eighth entry after the first
                            // eight. For example, 40 entries give i = 8, 16, 24 and 32, so four
                            // days. These placeholders are what gets sent unless
                            // BandController.authenticate() returns true.
                            for (int i = 8; i < forecast.size(); i += 8) {
                                daily_forecast.add(new DayForecast(0, 0, "", "Only in PRO", 0));
                            }

                            if (BandController.authenticate()) {
                                daily_forecast.clear();

                                // Uses the same indices as the placeholder loop, so the day count
                                // does not change. Each sampled entry's day picks the folded min
                                // and max. If that slot is still a sentinel, the entry's own
                                // rounded values are used instead.
                                for (int i = 8; i < forecast.size(); i += 8) {
                                    ForecastDay forecastItem = forecast.get(i);

                                    int unixTimestamp2 = (int) (forecastItem.timestamp);
                                    Calendar cal2 = Calendar.getInstance();
                                    cal2.setTimeInMillis((long) unixTimestamp2 * (TimeFactors.base * 5 + TimeFactors.offset * 6 + TimeFactors.scale * 6 + 7));
                                    int day = cal2.get(Calendar.DAY_OF_MONTH);

                                    int mn = daily_min[day];
                                    int mx = daily_max[day];

                                    if (mn == Integer.MAX_VALUE) {
                                        mn = Math.round(forecastItem.weather.getTempMin());
                                    }
                                    if (mx == Integer.MIN_VALUE) {
                                        mx = Math.round(forecastItem.weather.getTempMax());
                                    }

                                    String cond = AppUtils.formatCondition(forecastItem.weather.getConditionName());
                                    int co = forecastItem.weather.getWeatherId();

                                    Log.d("MBM", AppUtils.formatDateTime((int) forecastItem.timestamp) + " min=" + mn + ",max=" + mx + ",condition=" + cond);

                                    DayForecast dayForecast = new DayForecast(mn, mx, cond, cond, co);

                                    daily_forecast.add(dayForecast);
                                }
                            }

                            // The forecasts are attached before the send, so the band record and
                            // the weatherText loop below read the same list.
                            current.forecasts = daily_forecast;

                            // The band state is checked again at this point; if the band is no
                            // longer connected and authenticated, the built data is dropped.
                            if (MainService.bandController.isConnected() && MainService.bandController.isAuthenticated()) {
                                // writeWeather runs on its own thread rather than on the
                                // listener's callback thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // weatherText is rebuilt and the update time stored only
                                        // when writeWeather succeeds. The text is cleared first so
                                        // repeated updates don't accumulate.
                                        if (MainService.bandController.miBand2Util.writeWeather(current)) {
                                            WeatherUtil.weatherText = "";
                                            WeatherUtil.weatherText += MainService.context.getString(R.string.time) + ": " + AppUtils.formatDateTime(ts) + "\n";
                                            WeatherUtil.weatherText += MainService.context.getString(R.string.weather_provider) + ": OpenWeatherMap\n";
                                            WeatherUtil.weatherText += MainService.context.getString(R.string.city) + ": " + location + "\n";
                                            WeatherUtil.weatherText += MainService.context.getString(R.string.current_temp) + " " + current.temperature + "º\n";

                                            // Day labels start from ts, and the calendar advances
                                            // one day before each forecast entry, so entry i is
                                            // labeled with the date ts plus i+1 days.
                                            Calendar cal = Calendar.getInstance();
                                            cal.setTimeInMillis(ts* 1000L);

                                            String ds = AppUtils.formatDate((int)(cal.getTimeInMillis() / 1000L));

                                            WeatherUtil.weatherText += ds + " " + current.maxTemperature + "º / " + current.minTemperature + "º (" + current.condition + ")\n";

                                            for (int i = 0; i < daily_forecast.size(); i++) {
                                                cal.add(Calendar.DATE, 1); // next day
                                                DayForecast forecast = daily_forecast.get(i);
                                                ds = AppUtils.formatDate((int)(cal.getTimeInMillis() / 1000L));

                                                WeatherUtil.weatherText += ds + " " + forecast.maxTemperature + "º / " + forecast.minTemperature + "º (" + forecast.text + ")\n";
                                            }

                                            // Saves ts as the last update time and refreshes any
                                            // open weather screens on the main thread.
                                            WeatherUtil.notifyWeatherChanged(ts);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
            }
        });
    }
}
