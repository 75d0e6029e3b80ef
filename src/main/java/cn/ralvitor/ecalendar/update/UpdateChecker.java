/*
 * Sends a GET to the update-check address with the channel and the app's package name, and parses
 * the JSON body with Gson into the UpdateResult this checker holds. check blocks until the request
 * ends, so getResult should be read after it returns. A non-200 reply keeps whatever result was
 * there before.
 */
package cn.ralvitor.ecalendar.update;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.ralvitor.ecalendar.common.api.ApiUrls;

/**
 * Asks the server which version is current. Runs on the caller's thread, so call it from a worker
 * thread; any failure leaves a result with resultCode 0.
 */
public class UpdateChecker {

    private UpdateResult result = new UpdateResult();

    public void check(Context context, String channel) {
        HttpURLConnection connection = null;
        try {
            String url = Uri.parse(ApiUrls.UPDATE_CHECK_URL).buildUpon()
                    .appendQueryParameter("channel", channel == null ? "" : channel)
                    .appendQueryParameter("package", context.getPackageName()).build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; a timeout is thrown and caught
            // below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return;
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole stream a single token; an empty stream gives
                // "".
                String body = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                UpdateResult parsed = new Gson().fromJson(body, UpdateResult.class);
                // Gson yields null for an empty body, and the earlier result is kept in that case.
                if (parsed != null) {
                    result = parsed;
                }
            }
        } catch (Exception e) {
            // Any failure, parse errors included, resets to a fresh result with resultCode 0.
            result = new UpdateResult();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public UpdateResult getResult() {
        return result;
    }
}
