/*
 * Runs an in-process HTTP server on a loopback port that the system picks, and routes every
 * request to one Answer callback. Each request's query and form body are merged into one map,
 * stored per path in received, and passed with the path to the Answer. The Answer's string is sent
 * back as a 200 response. The constructor points the app's API base URL at this server through a
 * system property and stop undoes that, so tests call stop in their teardown.
 */
package cn.ralvitor.ecalendar.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.ralvitor.ecalendar.common.api.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A local HTTP server the tests answer from; the app's server setting points at it. */
public class TestServer {
    public interface Answer {
        String answer(String path, Map<String, String> form);
    }

    private final HttpServer server;
    /**
     * Holds only the latest form for each path; a second request to the same path replaces the
     * first.
     */
    final Map<String, Map<String, String>> received = new java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>();

    public TestServer(final Answer answer) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
                    // Body fields are added after query fields, so a key present in both keeps the
                    // body value.
                    form.putAll(parse(read(exchange.getRequestBody())));
                    received.put(path, form);
                    byte[] body = answer.answer(path, form).getBytes(StandardCharsets.UTF_8);
                    // The length sent is the byte count of the UTF-8 body, not the character
                    // count, so replies with non-ASCII text keep their full length.
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        // The property is set only after start, once the real port is known. Resetting and
        // refreshing ApiUrls then makes the app use the new address.
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    public void stop() {
        server.stop(0);
        // Clearing the property and refreshing ApiUrls again stops later tests from calling a
        // server that is no longer running.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Copies 4096-byte chunks until read reports no more bytes, then decodes the whole body as
        // UTF-8.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs without '=' and pairs with an empty name, and URL-decodes the rest. For
            // example, a=1&b&=2&c=x%20y gives a=1 and c="x y". A repeated name keeps its last
            // value.
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
