/*
 * Starts a local HttpServer on a free port and points ApiUrls at it through the server property.
 * JsonRequest, BodyRequest and TextRequest objects then go through the shared Volley queue of
 * RequestManager. The handler records every hit, its method and its body. It answers one fixed
 * JSON object for every path except one ending in /broken, and it adds a ten-minute Cache-Control
 * header when the query contains "cache". Volley delivers answers on the main looper, so waitFor
 * keeps idling that looper until a callback fills its reference.
 */
package cn.ralvitor.ecalendar.common.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The app's requests go to the server named by the setting, through the shared Volley queue; the
 * JSON answer arrives as an object, a cached answer first through the cache listener.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    /**
     * The parsed JSON fills the inherited status field (asserted as 1000) and the "city" field
     * declared here.
     */
    public static class WeatherAnswer extends NetResponse {
        public String city;
    }

    /**
     * The cache test counts hits to prove that its second request never reached the server.
     */
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * These references are written on the server's thread and read on the test thread, so they are
     * atomic.
     */
    private final AtomicReference<String> lastMethod = new AtomicReference<>();
    private final AtomicReference<String> lastBody = new AtomicReference<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            lastMethod.set(exchange.getRequestMethod());
            // The body is read for every request, so the POST test can compare the text it sent. A
            // GET records an empty string.
            lastBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body;
            if (exchange.getRequestURI().getPath().endsWith("/broken")) {
                body = "not json".getBytes(StandardCharsets.UTF_8);
            } else {
                body = "{\"status\":1000,\"desc\":\"ok\",\"city\":\"北京\"}".getBytes(StandardCharsets.UTF_8);
            }
            // getQuery is null for a URL without a query, so it is checked before contains.
            if (exchange.getRequestURI().getQuery() != null && exchange.getRequestURI().getQuery().contains("cache")) {
                // A max-age of 600 seconds lets Volley keep the answer, so a repeat request for
                // the same url can be served from the cache.
                exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The length is declared up front and matches the bytes written just below.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // After the property is set, the bases are rebuilt and then every derived address, so
        // WEATHER_URL and the others point at this server.
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        // Waits at most 200 rounds of 20 ms, about four seconds. Each round idles the main looper,
        // so delivered callbacks run, and the loop ends early once the reference is set.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop runs anything posted after the last check, whether the
        // reference was set or the time ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> Request<T> send(Context context, Request<T> request) {
        // Caching is switched on for every request, so the cache test's second request can find
        // the first answer.
        request.setShouldCache(true);
        RequestManager.getInstance(context).getRequestQueue().add(request);
        return request;
    }

    @Test
    public void aWeatherRequestReachesTheServerAndReturnsTheObject() throws Exception {
        final AtomicReference<WeatherAnswer> answer = new AtomicReference<>();
        // The last three arguments are the listener, the error listener and the cache listener, as
        // the other tests show.
        send(context, new JsonRequest<>(Request.Method.GET, new HashMap<String, String>(), ApiUrls.WEATHER_URL + "?city=1",
                WeatherAnswer.class, answer::set, null, null));

        waitFor(answer);

        assertNotNull(answer.get());
        assertEquals(1000, answer.get().status);
        assertEquals("北京", answer.get().city);
        assertEquals("GET", lastMethod.get());
    }

    @Test
    public void aCachedAnswerGoesToTheCacheListenerAndThenToTheListener() throws Exception {
        String url = ApiUrls.WEATHER_URL + "?cache=1";
        final AtomicReference<WeatherAnswer> first = new AtomicReference<>();
        // The first request fills the cache. Only after its answer arrives is the second one sent.
        send(context, new JsonRequest<>(Request.Method.GET, null, url, WeatherAnswer.class, first::set, null, null));
        waitFor(first);

        final AtomicReference<WeatherAnswer> cached = new AtomicReference<>();
        final AtomicReference<WeatherAnswer> second = new AtomicReference<>();
        // The second request passes cached::set as its cache listener. Both it and the normal
        // listener must receive an object.
        send(context, new JsonRequest<>(Request.Method.GET, null, url, WeatherAnswer.class, second::set, null,
                cached::set));
        waitFor(second);

        assertNotNull(cached.get());
        assertNotNull(second.get());
        // A single hit proves that the second answer came from the cache and not from the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void anAnswerThatIsNoJsonIsAnError() throws Exception {
        final AtomicReference<VolleyError> error = new AtomicReference<>();
        final AtomicReference<WeatherAnswer> answer = new AtomicReference<>();
        // The /broken path makes the handler return text that is not JSON. The error listener must
        // fire, and the answer listener must never receive anything.
        send(context, new JsonRequest<>(Request.Method.GET, null, ApiUrls.BASE_URL + "/broken", WeatherAnswer.class,
                answer::set, error::set, null));

        waitFor(error);

        assertNotNull(error.get());
        assertNull(answer.get());
    }

    @Test
    public void aBodyRequestPostsItsJson() throws Exception {
        final AtomicReference<NetResponse> answer = new AtomicReference<>();
        Map<String, String> headers = new HashMap<>();
        // The text after the class argument is the body. The server must receive it unchanged as a
        // POST.
        send(context, new BodyRequest<>(Request.Method.POST, headers, ApiUrls.CUSTOM_TAGS, NetResponse.class,
                "[\"天气\"]", answer::set, null, null));

        waitFor(answer);

        assertEquals(1000, answer.get().status);
        assertEquals("POST", lastMethod.get());
        assertEquals("[\"天气\"]", lastBody.get());
    }

    @Test
    public void aTextRequestReturnsTheBody() throws Exception {
        final AtomicReference<String> text = new AtomicReference<>();
        // TextRequest takes no class. Its listener receives the raw body string.
        send(context, new TextRequest(Request.Method.GET, null, ApiUrls.LIFE_CIRCLE, null,
                text::set, null, null));

        waitFor(text);

        assertTrue(text.get().contains("\"city\":\"北京\""));
    }
}
