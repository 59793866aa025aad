// Stand-in for the update host's firmware folder (FirmwareChecker, "Settings" preference
// update_base_url): a local HTTP server on 127.0.0.1 serving the version texts ("<prefix>.php": version=, crc32=, font_crc32=) and files.
package fakeband;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirmwareServer implements AutoCloseable {
    /** Path below /firmware/ (e.g. "Mili_pro.php", "Mili_pro_1.0.1.81.fw") and its content. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = files.get(exchange.getRequestURI().getPath().substring("/firmware/".length()));
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    /** The value for the update_base_url preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
