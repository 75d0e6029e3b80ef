/*
 * A local HTTP server on a free port serves one small PNG for any path, except paths ending in
 * missing.png, which get a 404. It counts every request in hits. Each test loads a URL through
 * ETNetImageView and polls the main looper until the listener fills an AtomicReference. A second
 * view loading the same URL must not reach the server again, and the 404 must come back to the
 * listener as a failure that carries the URL.
 */
package cn.ralvitor.eloader.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A network image view downloads its picture into the disk cache, decodes it and shows it; a
 * missing picture reaches the listener as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ETNetImageViewTest {

    private HttpServer server;
    /**
     * Counts the requests the server has answered, so the tests can tell a network load from a
     * cached one.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * PNG bytes encoded once per test from a blank 4 x 3 bitmap.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // Port 0 lets the system pick a free port, and url reads back the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestURI().getPath().endsWith("missing.png")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Lets callbacks posted to the main looper run, sleeping 20 ms between rounds, and gives up
     * after 250 rounds (about five seconds) without failing; the caller's assertions then report a
     * load that never finished.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aPictureIsDownloadedCachedAndShown() throws Exception {
        ETNetImageView view = new ETNetImageView(RuntimeEnvironment.getApplication());
        final AtomicReference<ETNetImageView> loaded = new AtomicReference<>();
        // The nanoTime suffix gives each run a new URL, so an entry cached by an earlier run
        // cannot answer the first load and hits starts from the network.
        String url = url("a" + System.nanoTime() + ".png");

        view.loadImage(url, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView v) {
                loaded.set(v);
            }

            @Override
            public void onLoadFailed(ETNetImageView v, String failedUrl) {
            }
        });
        waitFor(loaded);

        assertNotNull(view.getImageBitmap());
        assertEquals(1, hits.get());

        ETNetImageView again = new ETNetImageView(RuntimeEnvironment.getApplication());
        final AtomicReference<ETNetImageView> loadedAgain = new AtomicReference<>();
        again.loadImage(url, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView v) {
                loadedAgain.set(v);
            }

            @Override
            public void onLoadFailed(ETNetImageView v, String failedUrl) {
            }
        });
        waitFor(loadedAgain);

        assertNotNull(again.getImageBitmap());
        // Still one request: the second view got the picture from the cache that the first load
        // filled.
        assertEquals(1, hits.get());
    }

    @Test
    public void aMissingPictureIsAFailure() throws Exception {
        ETNetImageView view = new ETNetImageView(RuntimeEnvironment.getApplication());
        final AtomicReference<String> failed = new AtomicReference<>();
        String url = url("missing.png");

        view.loadImage(url, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView v) {
            }

            @Override
            public void onLoadFailed(ETNetImageView v, String failedUrl) {
                failed.set(failedUrl);
            }
        });
        waitFor(failed);

        // The failure reports exactly the URL that was requested.
        assertEquals(url, failed.get());
    }
}
