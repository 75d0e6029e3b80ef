/*
 * Sends a local file as a multipart POST to ApiUrls.UPLOAD_PHOTOS_URL and parses the reply as
 * JSON. Each public entry point fixes the "type" field and hands the path to uploadMedia.
 * uploadMedia builds the form from NetworkManager's common parameters, signs them, and then
 * appends the file part. The music upload also checks the reply's status, stores the returned url
 * on the bean, saves the bean through CalendarDatabase and reports to the callback. Every call
 * blocks for up to the connect and read timeouts.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads local media (pictures, voice, files, music) as multipart form data to the upload
 * service. Blocking: run it off the main thread. The service answers JSON whose "status" is
 * "1000" on success, with the file's "url" and "media_id".
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    private final Context context;

    /**
     * Keeps the application context instead of the caller's, so a held uploader does not keep an
     * activity alive.
     */
    public ImageUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A picture; null when it could not be sent. */
    public JSONObject upload(String path) {
        return uploadMedia(path, "image");
    }

    public JSONObject uploadVoice(String path) {
        return uploadMedia(path, "voice");
    }

    public JSONObject uploadFile(String path) {
        return uploadMedia(path, "file");
    }

    /**
     * A local piece of music (its path in localPath), reported to callback; a missing file throws.
     * Once sent, it takes the service's url and is kept among the uploaded music.
     */
    public void upload(MusicBean music, UploadCallback callback) throws JSONException, IOException {
        // A missing music file throws here, whereas uploadMedia would just return null for it, so
        // callers must handle IOException.
        if (TextUtils.isEmpty(music.getLocalPath()) || !new File(music.getLocalPath()).isFile()) {
            throw new IOException("no music file: " + music.getLocalPath());
        }
        JSONObject result = uploadMedia(music.getLocalPath(), "music");
        // A null reply (no file, no stream, network or parse failure) and any status other than
        // "1000" both count as failure. Only on success is the bean's url set and the bean saved;
        // the reply's "media_id" is not used here.
        if (result != null && "1000".equals(result.optString("status"))) {
            music.setMusicUrl(result.optString("url"));
            CalendarDatabase.getInstance(context).saveUploadMusic(music);
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    /**
     * Returns the parsed reply, or null when the path is empty or not a file, when the response
     * has no stream, or when any step throws (the path and error are logged).
     */
    private JSONObject uploadMedia(String path, String type) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", type);
            NetworkManager.addCommonParams(context, params);
            // Signing comes after the common parameters and before the parts are built, so
            // app_sign covers every string field, including "type", but not the file part.
            NetworkManager.signParams(context, params);
            ProgressMultipartEntity entity = new ProgressMultipartEntity(null);
            for (Map.Entry<String, String> e : params.entrySet()) {
                entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
            }
            entity.addPart("file", new FileBody(new File(path)));

            conn = (HttpURLConnection) new URL(ApiUrls.UPLOAD_PHOTOS_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The Content-Type has to carry the multipart boundary the entity writes, which is why
            // it is taken from the entity.
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            // For status 400 or above the error body is read instead. A JSON error body is still
            // returned, for the caller to judge by its status, while a non-JSON body makes the
            // JSONObject constructor throw, giving null.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            CalendarUtils.log("ImageUploader", "upload " + path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
