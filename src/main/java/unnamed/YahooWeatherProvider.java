/*
 * Implements WeatherProvider against Yahoo's YQL public endpoint. It builds query URLs for
 * forecasts and place searches, parses the JSON replies into ForecastDay and City lists, and turns
 * a forecast into a CurrentWeather for the band. fetchCurrentWeather drives the flow: it asks the
 * WeatherClient stored by setWeatherClient to request a forecast. The listener then builds today's
 * record from the first day plus up to six following days and writes them to the band on a new
 * thread. A successful write rebuilds the shared WeatherUtil.weatherText summary and notifies
 * listeners. setWeatherClient must be called before building forecast URLs or fetching, because
 * both read the stored client.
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

public class YahooWeatherProvider implements WeatherProvider {
    /**
     * Every URL built here starts with this endpoint. The query goes in the q parameter, and
     * format=json asks for a JSON reply.
     */
    private static String baseUrl = "https://query.yahooapis.com/v1/public/yql";
    /**
     * Set by setWeatherClient. It supplies the Celsius or Fahrenheit choice and performs the
     * forecast request, so it must be non-null before buildForecastUrl or fetchCurrentWeather
     * runs.
     */
    WeatherClient settings;

    // Maps a Yahoo weather condition code to the condition code used by the band.
    public static byte mapConditionCode(int i) {
        // Several Yahoo codes share one band code, e.g. 37, 38 and 39 all return 4. Any code not
        // listed, such as 2, 23 to 25, 31 to 34, 36, or anything negative or above 47, falls to
        // the default and returns 0.
        switch (i) {
            case 0:
            case 1:
                return (byte) 20;
            case 3:
            case 4:
            case 37:
            case 38:
            case 39:
            case 45:
            case 47:
                return (byte) 4;
            case 5:
            case 6:
            case 7:
            case 18:
                return (byte) 6;
            case 8:
            case 9:
                return (byte) 19;
            case 10:
            case 11:
            case 12:
            case 40:
                return (byte) 8;
            case 13:
            case 14:
            case 15:
                return (byte) 14;
            case 16:
                return (byte) 15;
            case 17:
            case 35:
                return (byte) 5;
            case 19:
            case 20:
            case 21:
            case 22:
                return (byte) 18;
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 44:
                return (byte) 2;
            case 41:
            case 42:
            case 43:
            case 46:
                return (byte) 16;
            default:
                return (byte) 0;
        }
    }

    @Override
    public void reset() {}

    @Override
    public String buildDailyUrl(WeatherRequest weatherRequest) {
        return null;
    }

    @Override
    public CurrentCondition parseCurrentCondition(String str) {
        return null;
    }

    @Override
    public void setWeatherClient(WeatherClient weatherClient) {
        this.settings = weatherClient;
    }

    @Override
    public String buildForecastUrl(WeatherRequest weatherRequest) {
        StringBuilder stringBuilder;
        // With no city id, the location is resolved by the server: a nested geo.places subquery
        // searches the text "(lat,lon)", and its woeid feeds the forecast query. Otherwise the
        // city id is used directly as the woeid.
        if (weatherRequest.getCityId() == null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(baseUrl);
            stringBuilder.append("?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(SELECT%20woeid%20FROM%20geo.places%20WHERE%20text=\"(");
            stringBuilder.append(weatherRequest.getLatitude());
            stringBuilder.append(",");
            stringBuilder.append(weatherRequest.getLongitude());
            stringBuilder.append(")\")%20AND%20u=%22");
            // u=c or u=f selects the unit Yahoo reports temperatures in, following the client's
            // setting.
            stringBuilder.append(this.settings.isCelsius() ? "c" : "f");
            stringBuilder.append("%22&format=json");
            return stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        stringBuilder.append("?q=select%20*%20from%20weather.forecast%20where%20woeid=");
        stringBuilder.append(weatherRequest.getCityId());
        stringBuilder.append("%20AND%20u=%22");
        stringBuilder.append(this.settings.isCelsius() ? "c" : "f");
        stringBuilder.append("%22&format=json");
        return stringBuilder.toString();
    }

    @Override
    public ArrayList<ForecastDay> parseForecastList(String str) throws WeatherException {
        int i;
        ArrayList<ForecastDay> arrayList = new ArrayList();
        try {
            // Any missing key along query.results.channel, or a value of the wrong type, throws
            // JSONException. The catch turns it into a WeatherException, so a partly filled list
            // is never returned.
            JSONObject jSONObject = new JSONObject(str);
            JSONObject jSONObject2 = jSONObject.getJSONObject("query").getJSONObject("results").getJSONObject("channel");
            JSONObject jSONObject3 = jSONObject2.getJSONObject("location");
            String string = jSONObject3.getString("city");
            String string2 = jSONObject3.getString("country");
            JSONObject jSONObject4 = jSONObject2.getJSONObject("item");
            JSONObject jSONObject5 = jSONObject4.getJSONObject("condition");
            // The current temperature and code come from item.condition, which is separate from
            // the per-day forecast entries.
            int i2 = jSONObject5.getInt("temp");
            i = jSONObject5.getInt("code");
            JSONArray jSONArray = jSONObject4.getJSONArray("forecast");
            for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                jSONObject = jSONArray.getJSONObject(i3);
                ForecastDay forecastDay = new ForecastDay();
                int i4 = jSONObject.getInt("high");
                int i5 = jSONObject.getInt("low");
                // City and country come from the channel's location and are copied into every day.
                forecastDay.weather.setCity(string);
                forecastDay.weather.setCountry(string2);
                forecastDay.weather.setTempMax(i4);
                forecastDay.weather.setTempMin(i5);
                forecastDay.weather.setWeatherId(jSONObject.getInt("code"));
                // Day 0 stands for today: its forecast code is overwritten with the current
                // condition code, and it alone gets a current temperature. Later days keep their
                // own forecast code and get no temperature here.
                if (i3 == 0) {
                    forecastDay.weather.setWeatherId(i);
                    forecastDay.weather.setTemperature((float) i2);
                }
                forecastDay.weather.setDescription(jSONObject.getString("text"));
                arrayList.add(forecastDay);
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return arrayList;
    }

    @Override
    public String buildCurrentUrl(WeatherRequest weatherRequest) {
        return null;
    }

    @Override
    public ArrayList<City> parseCityList(String str) throws WeatherException {
        ArrayList<City> arrayList = new ArrayList();
        try {
            // The shape of results depends on count. A count of 0 yields an empty list, 1 gives
            // place as a single object, and more than 1 gives place as an array whose every entry
            // is read.
            JSONObject jSONObject = new JSONObject(str).getJSONObject("query");
            int i = jSONObject.getInt("count");
            if (i > 0) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("results");
                if (i > 1) {
                    JSONArray jSONArray = jSONObject2.getJSONArray("place");
                    int i2 = 0;
                    while (i2 < jSONArray.length()) {
                        JSONObject jSONObject3 = jSONArray.getJSONObject(i2);
                        String string = jSONObject3.getString("name");
                        String string2 = jSONObject3.getString("woeid");
                        // City takes the woeid first, then the country code, then the name.
                        arrayList.add(new City(string2, jSONObject3.getJSONObject("country").getString("code"), string));
                        i2++;
                    }
                } else {
                    JSONObject jSONObject4 = jSONObject2.getJSONObject("place");
                    String string3 = jSONObject4.getString("name");
                    String string4 = jSONObject4.getString("woeid");
                    arrayList.add(new City(string4, jSONObject4.getJSONObject("country").getString("code"), string3));
                }
            }
        } catch (JSONException e) {
            throw new WeatherException(e);
        }
        return arrayList;
    }

    @Override
    public ArrayList<ForecastDay> parseHourForecast(String str) {
        return null;
    }

    @Override
    public void fetchCurrentWeather(WeatherRequest weatherRequest) {
        this.settings.requestForecast(weatherRequest, new WeatherClient.ForecastEventListener() {
            @Override
            public void reset() {}

            @Override
            public void onConnectionError(Throwable th) {
                // Errors are only logged, so nothing is sent to the band.
                AppUtils.log(new StringBuilder().append("YahooWeatherProvider.GetForecastWeather onConnectionError ").append(th != null ? th.getMessage() : "").toString());
            }

            @Override
            public void onForecast(final ArrayList<ForecastDay> arrayList) {
                // A list with fewer than two days, including one day or none, builds and sends
                // nothing.
                if (arrayList.size() > 1) {
                    final ForecastDay forecastDay = arrayList.get(0);
                    int round = Math.round(forecastDay.weather.getTemperature());
                    int round2 = Math.round(forecastDay.weather.getTempMin());
                    int round3 = Math.round(forecastDay.weather.getTempMax());
                    String condition = AppUtils.formatCondition(forecastDay.weather.getConditionName());
                    // For day 0 this is the current condition code stored by parseForecastList,
                    // not that day's forecast code.
                    int conditionCode = forecastDay.weather.getWeatherId();
                    final String city = forecastDay.weather.getCity();
                    // Seconds since the epoch, truncated to int. The same value stamps the record
                    // and the summary text.
                    final int timeInMillis = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    Log.d("MBM", "current: location=" + city + ",min=" + round2 + ",max=" + round3 + ",condition=" + condition + ",temp=" + round);
                    // This constructor takes max before min, while DayForecast below takes min
                    // before max. The condition text fills two slots.
                    final CurrentWeather currentWeather = new CurrentWeather(timeInMillis, city, round, condition, condition, conditionCode, round3, round2);
                    final ArrayList arrayList2 = new ArrayList();
                    int i = 1;
                    // At most six following days are sent. For example, size 10 gives min 7, so
                    // indices 1 through 6 are used, while size 3 gives two entries.
                    int min = Math.min(arrayList.size(), 7);
                    while (true) {
                        int i2 = min;
                        if (i >= i2) {
                            break;
                        }
                        // Without authentication, each slot holds a zero placeholder labelled Only
                        // in PRO, so the band still receives the same number of days.
                        arrayList2.add(new DayForecast(0, 0, "", "Only in PRO", 0));
                        i++;
                        min = i2;
                    }
                    // When authenticate() returns true, the placeholders are discarded and
                    // replaced by the real days from the same index range.
                    if (BandController.authenticate()) {
                        arrayList2.clear();
                        for (ForecastDay forecastDay2 : arrayList.subList(1, Math.min(arrayList.size(), 7))) {
                            // Offset computed from stored values and added to both temperatures
                            int offset = Offsets.base - Offsets.shift + Offsets.delta - 46;
                            // Both temperatures are rounded before the offset is added, so whole
                            // numbers reach the band.
                            int minTemp = Math.round(forecastDay2.weather.getTempMin()) + offset;
                            int maxTemp = Math.round(forecastDay2.weather.getTempMax()) + offset;
                            String condition2 = AppUtils.formatCondition(forecastDay2.weather.getConditionName());
                            int conditionCode2 = forecastDay2.weather.getWeatherId();
                            Log.d("MBM", "min=" + minTemp + ",max=" + maxTemp + ",condition=" + condition2 + ",conditionCode=" + conditionCode2);
                            arrayList2.add(new DayForecast(minTemp, maxTemp, condition2, condition2, conditionCode2));
                        }
                    }
                    currentWeather.forecasts = arrayList2;
                    // The band must be connected and authenticated. Sending runs on a separate
                    // thread, off the callback's thread.
                    if (MainService.bandController.isConnected() && MainService.bandController.isAuthenticated()) {
                        final ArrayList arrayList3 = arrayList2;
                        new Thread(new Runnable() {
                            public void reset() {}

                            @Override
                            public void run() {
                                // The summary is rebuilt only when writeWeather reports success.
                                // On failure the previous text stays.
                                if (MainService.bandController.miBand2Util.writeWeather(currentWeather)) {
                                    // Reset first, since each following line appends to the shared
                                    // static string.
                                    WeatherUtil.weatherText = "";
                                    WeatherUtil.weatherText += MainService.context.getString(R.string.time) + ": " + AppUtils.formatDateTime(timeInMillis) + "\n";
                                    WeatherUtil.weatherText += MainService.context.getString(R.string.weather_provider) + ": Yahoo\n";
                                    WeatherUtil.weatherText += MainService.context.getString(R.string.city) + ": " + city + "\n";
                                    WeatherUtil.weatherText += MainService.context.getString(R.string.current_temp) + " " + currentWeather.temperature + "º\n";
                                    Calendar instance = Calendar.getInstance();
                                    // Multiplying by 1000L keeps the product in long. An int
                                    // product would overflow for current epoch seconds.
                                    instance.setTimeInMillis(timeInMillis * 1000L);
                                    WeatherUtil.weatherText += new StringBuilder(String.valueOf(AppUtils.formatDate((int) (instance.getTimeInMillis() / 1000)))).append(" ").append(currentWeather.maxTemperature).append("º / ").append(currentWeather.minTemperature).append("º (").append(currentWeather.condition).append(")\n").toString();
                                    for (int i = 0; i < arrayList3.size(); i++) {
                                        // Field 5 is Calendar.DATE, so each forecast line is dated
                                        // one day after the previous one. The forecast lines
                                        // therefore start tomorrow, matching the list order.
                                        instance.add(5, 1);
                                        DayForecast dayForecast = (DayForecast) arrayList3.get(i);
                                        WeatherUtil.weatherText += new StringBuilder(String.valueOf(AppUtils.formatDate((int) (instance.getTimeInMillis() / 1000)))).append(" ").append(dayForecast.maxTemperature).append("º / ").append(dayForecast.minTemperature).append("º (").append(dayForecast.text).append(")\n").toString();
                                    }
                                    // Called after the whole text is built, so listeners see the
                                    // complete summary.
                                    WeatherUtil.notifyWeatherChanged(timeInMillis);
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onWeatherError(WeatherException weatherException) {
                // As with connection errors, the failure is only logged.
                AppUtils.log(new StringBuilder().append("YahooWeatherProvider.GetForecastWeather onWeatherError ").append(weatherException != null ? weatherException.getMessage() : "").toString());
            }
        });
    }

    @Override
    public String buildFindUrl(String str) {
        // Only spaces are encoded, e.g. "New York" becomes New%20York inside the quotes. A null
        // str throws NullPointerException.
        return baseUrl + "?q=select%20*%20from%20geo.places%20where%20text=%22" + str.replaceAll(" ", "%20") + "%22&format=json";
    }
}
