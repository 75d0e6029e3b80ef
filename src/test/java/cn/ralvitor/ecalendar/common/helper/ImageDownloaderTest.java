/*
 * Round-trips a picture. A 1000-byte file is uploaded through ImageUploader to the stub server,
 * then the ImageDownloader singleton saves the returned url. The length of the saved file is read
 * in the onSaved callback.
 */
package cn.ralvitor.ecalendar.common.helper;

import static org.junit.Assert.assertEquals;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.manager.ImageUploader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving a picture of the image viewer: the file it reports holds the whole picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    @After
    public void tearDown() {
        // The stub server is stopped here, so it also stops when the test fails.
        StubScreens.stopServer();
    }

    @Test
    public void theSavedFileHoldsTheWholePicture() throws Exception {
        StubScreens.startServer();
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[1000]);
        }
        String url = new ImageUploader(RuntimeEnvironment.getApplication()).uploadFile(picture.getPath()).getString("url");
        // A one-element array lets the anonymous callback write the length. The -1 stays if
        // onSaved never runs.
        long[] saved = {-1};
        ImageDownloader.getInstance().setCallback(new ImageDownloader.DownloadCallback() {
            @Override
            public void onSaved(String path) {
                saved[0] = new File(path).length();
            }

            @Override
            public void onFailed() {
            }
        });
        ImageDownloader.getInstance().saveImage(url, "png");
        // The assertion follows saveImage directly, so it passes only if onSaved has already run
        // by the time saveImage returns.
        assertEquals(1000, saved[0]);
    }
}
