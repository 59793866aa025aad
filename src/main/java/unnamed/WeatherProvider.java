/*
 * Contract between WeatherClient and one weather service. The client calls a build*Url method,
 * downloads the result and passes the text to the matching parse* method, while
 * fetchCurrentWeather runs a whole round itself. The WeatherClient constructor calls
 * setWeatherClient before any request. A null URL makes the client report a connection error
 * instead of downloading.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A weather service: the URLs it is asked, the parsers of its answers, and the fetch that turns
 * them into the weather sent to the band. A provider leaves null the URLs and parsers it has no
 * use for.
 */
public interface WeatherProvider {
    /**
     * Nothing in WeatherClient calls this, and YandexWeatherProvider leaves it empty.
     */
    void reset();

    void setWeatherClient(WeatherClient weatherClient);

    /** Current condition. */
    String buildCurrentUrl(WeatherRequest request);

    /** Daily forecast (a provider that has its forecast under buildForecastUrl gives null). */
    String buildDailyUrl(WeatherRequest request);

    /** The provider's forecast (3-hourly or daily, as its parsers read it). */
    String buildForecastUrl(WeatherRequest request);

    /** City search by name. */
    String buildFindUrl(String query);

    /**
     * The parsers throw WeatherException for an unreadable answer, which the client passes to
     * onWeatherError.
     */
    ArrayList<City> parseCityList(String json) throws WeatherException;

    CurrentCondition parseCurrentCondition(String json) throws WeatherException;

    /** Forecast days (WeatherClient.requestForecast). */
    ArrayList<ForecastDay> parseForecastList(String json) throws WeatherException;

    /** 3-hour forecast slots (WeatherClient.getHourForecast). */
    ArrayList<ForecastDay> parseHourForecast(String json) throws WeatherException;

    /** A header every request carries ({name, value}), e.g. an API key; null for none. */
    default String[] getRequestHeader() {
        return null;
    }

    /** Fetches the weather for the request and sends it to the band. */
    void fetchCurrentWeather(WeatherRequest request);
}
