/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is logged as the text "null". A helper also reads a stream into a string.
 */
package cn.ralvitor.ecalendar.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** The app's log, under one tag. */
public class MLog {

    public static final String TAG = "ECalendar";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Exception e) {
        // The message is the exception's toString, and passing the exception as the throwable also
        // adds its stack trace to the entry.
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String convertStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Every line, the last included, gets a trailing newline, and CR LF endings come back as
        // LF. The try block closes the reader and, with it, the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }
}
