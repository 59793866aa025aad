// Stands in for the app's placeholder web hosts (update check, discount, licence verification):
// a com.sun.net.httpserver server on 127.0.0.1 answering fixed texts per path. point() writes the
// "Settings" preference that sends one host's URLs here.
package evmero.mibandmaster;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalHttpServer {

    final HttpServer server;
    final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    /** Requests answered so far. */
    public final AtomicInteger hits = new AtomicInteger();

    public LocalHttpServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Object[] answer = answers.get(exchange.getRequestURI().getPath());
                int code = answer == null ? 404 : (Integer) answer[0];
                byte[] body = (answer == null ? "" : (String) answer[1]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
                hits.incrementAndGet();
            }
        });
        server.start();
    }

    public LocalHttpServer answer(String path, int code, String body) {
        answers.put(path, new Object[]{code, body});
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the host named by a "Settings" key (update_base_url, discount_base_url, licence_base_url) here. */
    public LocalHttpServer point(String settingKey) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .edit().putString(settingKey, url()).commit();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The licence-verification server: it refuses every request. */
    public static LocalHttpServer licenceServer() throws Exception {
        return new LocalHttpServer().answer("/verify", 403, "refused").point("licence_base_url");
    }
}
