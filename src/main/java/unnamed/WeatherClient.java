/*
 * Turns a weather request into a provider URL, downloads it on a new thread and hands the text to
 * the provider's matching parser, whose result goes to the listener. Each public request pairs one
 * provider URL builder with one parser. get starts the thread and download performs the HTTP GET.
 * A null URL, a network failure or a non-200 status goes to onConnectionError, and an unreadable
 * answer goes to onWeatherError. The constructor registers itself with the provider so the
 * provider can call back into it, as YandexWeatherProvider does through requestForecast.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks a weather provider over HTTP on a worker thread and hands the parsed answer to a listener,
 * on that worker thread. The "Settings" preference weather_base_url (absent by default) points all
 * providers at another server: https://host/path becomes {weather_base_url}/host/path.
 */
public class WeatherClient {
    public static final String BASE_URL_PREFERENCE = "weather_base_url";

    /**
     * Used only to read the base-URL preference in download.
     */
    private final Context context;
    private final WeatherProvider provider;

    /**
     * Registers with the provider at once. URL builders such as YandexWeatherProvider's read the
     * language through this client, so they need it set before any request.
     */
    public WeatherClient(Context context, WeatherProvider provider) {
        this.context = context;
        this.provider = provider;
        provider.setWeatherClient(this);
    }

    public interface WeatherEventListener {
        void reset();

        void onConnectionError(Throwable t);

        void onWeatherError(WeatherException wException);
    }

    public interface CurrentWeatherEventListener extends WeatherEventListener {
        void onCurrentWeather(CurrentCondition weather);
    }

    public interface ForecastEventListener extends WeatherEventListener {
        void onForecast(ArrayList<ForecastDay> forecast);
    }

    public interface CityEventListener extends WeatherEventListener {
        void onCitiesFound(ArrayList<City> cities);
    }

    /** Metric units unless the app is set to imperial (distance unit 1). */
    public boolean isMetric() {
        // Null settings count as metric, so calls made before the service has loaded its settings
        // return true.
        return MainService.settings == null || MainService.settings.distanceUnit != 1;
    }

    /**
     * Temperature unit follows the distance unit; there is no separate setting.
     */
    public boolean isCelsius() {
        return isMetric();
    }

    /**
     * Lowercase ISO language code of the device locale, e.g. "en", which providers append to their
     * URLs.
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void getCurrentCondition(final WeatherRequest request, final CurrentWeatherEventListener listener) {
        get(provider.buildCurrentUrl(request), listener, new Parser() {
            @Override
            public void parse(String json) throws WeatherException {
                listener.onCurrentWeather(provider.parseCurrentCondition(json));
            }
        });
    }

    /**
     * Downloads the same URL as requestForecast but parses the answer as 3-hour slots.
     */
    public void getHourForecast(final WeatherRequest request, final ForecastEventListener listener) {
        get(provider.buildForecastUrl(request), listener, new Parser() {
            @Override
            public void parse(String json) throws WeatherException {
                listener.onForecast(provider.parseHourForecast(json));
            }
        });
    }

    public void requestForecast(final WeatherRequest request, final ForecastEventListener listener) {
        get(provider.buildForecastUrl(request), listener, new Parser() {
            @Override
            public void parse(String json) throws WeatherException {
                listener.onForecast(provider.parseForecastList(json));
            }
        });
    }

    public void searchCity(String query, final CityEventListener listener) {
        String encoded;
        try {
            // URLEncoder uses form encoding, where a space becomes "+". Replacing that with %20
            // gives URL encoding, so "New York" becomes New%20York.
            encoded = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        get(provider.buildFindUrl(encoded), listener, new Parser() {
            @Override
            public void parse(String json) throws WeatherException {
                listener.onCitiesFound(provider.parseCityList(json));
            }
        });
    }

    /**
     * Hands the whole round to the provider, which builds its own requests and decides what
     * reaches the band.
     */
    public void fetchWeather(WeatherRequest request) {
        provider.fetchCurrentWeather(request);
    }

    private interface Parser {
        void parse(String json) throws WeatherException;
    }

    /**
     * One new thread per request, with no pooling or cancellation. A download failure returns
     * before parsing, so the parse path never follows onConnectionError.
     */
    private void get(final String url, final WeatherEventListener listener, final Parser parser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json;
                try {
                    json = download(url);
                } catch (IOException e) {
                    listener.onConnectionError(e);
                    return;
                }
                // Only WeatherException is caught here. A runtime exception from a parser or
                // listener ends the thread uncaught.
                try {
                    parser.parse(json);
                } catch (WeatherException e) {
                    listener.onWeatherError(e);
                }
            }
        }, "WeatherClient").start();
    }

    private String download(String url) throws IOException {
        // Providers return null for requests they do not serve, e.g. YandexWeatherProvider for
        // city search. That null surfaces as a connection error.
        if (url == null) {
            throw new IOException("no URL for this request");
        }
        String baseUrl = AppUtils.getBaseUrl(context, BASE_URL_PREFERENCE, null);
        if (baseUrl != null && !baseUrl.isEmpty()) {
            // The anchored pattern replaces only the leading scheme. An empty or absent preference
            // leaves the URL unchanged.
            url = url.replaceFirst("^https?://", baseUrl + "/");
        }
        // As Android's URL connection does, characters a URL may not hold raw are sent encoded.
        url = url.replace("\"", "%22");
        Log.d("MBM", "WeatherClient GET " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s each for connecting and reading. A timeout is an IOException and so reaches
            // onConnectionError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // At most one extra header, given as {name, value}.
            String[] header = provider.getRequestHeader();
            if (header != null) {
                connection.setRequestProperty(header[0], header[1]);
            }
            int code = connection.getResponseCode();
            // Any status other than 200 is reported as a connection error, other 2xx codes
            // included.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not above zero.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the throw for a bad status.
            connection.disconnect();
        }
    }
}
