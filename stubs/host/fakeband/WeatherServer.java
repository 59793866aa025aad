// Stand-in for the weather services (api.openweathermap.org, query.yahooapis.com,
// api.weather.yandex.ru): a local HTTP server on 127.0.0.1 answering the requests the app's
// weather providers make, at /<host>/<path>, with the JSON fields they parse. Set the app's
// "Settings" preference weather_base_url to url() to point the providers here.
package fakeband;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherServer implements AutoCloseable, HttpHandler {
    /** Cities known to the server: id (OWM id = Yahoo woeid), name, country code, temperature. */
    public static final Object[][] CITIES = {
            {524901, "Moscow", "RU", 12.4}, {2643743, "London", "GB", 8.0}, {3458449, "Londrina", "BR", 27.0}};
    /** Non-zero: every request is answered with this HTTP status and no body. */
    public volatile int failWith;

    private final HttpServer server;

    public WeatherServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The value for the app's weather_base_url preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        query = query == null ? "" : query;
        // No API key, units or language parameter is checked, so temperatures are always the
        // table's values unchanged. The real OpenWeatherMap API rejects requests without a key and
        // gives Kelvin unless metric units are asked for.
        String body = failWith != 0 ? null : answer(path, query);
        byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(bytes == null ? (failWith != 0 ? failWith : 404) : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static Object[] city(String query) {
        String id = param(query, "id");
        if (id == null) id = param(query, "woeid");
        for (Object[] c : CITIES) if (String.valueOf(c[0]).equals(id)) return c;
        // An unknown or missing id falls back to the first city instead of the not-found error
        // that the real OpenWeatherMap service returns.
        return CITIES[0];
    }

    private String answer(String path, String query) {
        long now = System.currentTimeMillis() / 1000L;
        switch (path) {
            case "/api.openweathermap.org/data/2.5/weather": {
                Object[] c = city(query);
                // Every city gets the same fixed coordinates here, unlike the real service, which
                // returns each city's own.
                return String.format(Locale.US, "{\"coord\":{\"lat\":55.75,\"lon\":37.62},\"sys\":{\"country\":\"%s\"},\"name\":\"%s\","
                        + "\"weather\":[{\"id\":803,\"main\":\"Clouds\",\"description\":\"broken clouds\"}],"
                        + "\"main\":{\"temp\":%.1f,\"temp_min\":%.1f,\"temp_max\":%.1f}}", c[2], c[1], c[3], (Double) c[3] - 2, (Double) c[3] + 2);
            }
            case "/api.openweathermap.org/data/2.5/forecast": {
                Object[] c = city(query);
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < 40; i++) {
                    double t = (Double) c[3] + (i % 8) - 4;
                    list.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"dt\":%d,\"main\":{\"temp\":%.1f,\"temp_min\":%.1f,\"temp_max\":%.1f},"
                            + "\"weather\":[{\"id\":%d,\"main\":\"Rain\",\"description\":\"light rain\"}]}", now + i * 3 * 3600, t, t - 1, t + 1, 500));
                }
                return "{\"cnt\":40,\"list\":[" + list + "]}";
            }
            case "/api.openweathermap.org/data/2.5/find": {
                StringBuilder list = new StringBuilder();
                String q = param(query, "q");
                for (Object[] c : CITIES) {
                    if (q != null && ((String) c[1]).toLowerCase(Locale.US).startsWith(q.toLowerCase(Locale.US))) {
                        list.append(list.length() == 0 ? "" : ",").append(String.format("{\"id\":%d,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}", c[0], c[1], c[2]));
                    }
                }
                return "{\"list\":[" + list + "]}";
            }
            case "/query.yahooapis.com/v1/public/yql": {
                String q = param(query, "q");
                if (q != null && q.contains("from geo.places where text=")) {
                    String text = q.substring(q.indexOf('"') + 1, q.lastIndexOf('"')).toLowerCase(Locale.US);
                    List<String> places = new ArrayList<>();
                    for (Object[] c : CITIES) {
                        if (((String) c[1]).toLowerCase(Locale.US).startsWith(text)) {
                            places.add(String.format("{\"name\":\"%s\",\"woeid\":\"%d\",\"country\":{\"code\":\"%s\"}}", c[1], c[0], c[2]));
                        }
                    }
                    String results = places.isEmpty() ? "null" : "{\"place\":" + (places.size() == 1 ? places.get(0) : places.toString()) + "}";
                    return "{\"query\":{\"count\":" + places.size() + ",\"results\":" + results + "}}";
                }
                Object[] c = CITIES[0];
                for (Object[] x : CITIES) if (q != null && q.contains("woeid=" + x[0] + " ")) c = x;
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    int t = (int) Math.round((Double) c[3]) + i;
                    days.append(i == 0 ? "" : ",").append(String.format("{\"high\":\"%d\",\"low\":\"%d\",\"code\":\"%d\",\"text\":\"Showers\"}", t + 3, t - 3, 11));
                }
                return String.format("{\"query\":{\"count\":1,\"results\":{\"channel\":{\"location\":{\"city\":\"%s\",\"country\":\"%s\"},"
                        + "\"item\":{\"condition\":{\"temp\":\"%d\",\"code\":\"26\"},\"forecast\":[%s]}}}}}", c[1], c[2], Math.round((Double) c[3]), days);
            }
            case "/api.weather.yandex.ru/v2/forecast": {
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < 7; i++) {
                    days.append(i == 0 ? "" : ",").append(String.format("{\"date_ts\":%d,\"parts\":{\"day\":{\"temp_min\":%d,\"temp_max\":%d,\"condition\":\"light-snow\"}}}",
                            now + i * 86400, -5 + i, 1 + i));
                }
                // Query parameters are ignored, so the forecast always names one fixed locality,
                // while the real service answers for the latitude and longitude requested.
                return "{\"now\":" + now + ",\"geo_object\":{\"locality\":{\"name\":\"Moscow\"}},\"fact\":{\"temp\":-2,\"condition\":\"overcast\"},\"forecasts\":[" + days + "]}";
            }
            default:
                return null;
        }
    }
}
