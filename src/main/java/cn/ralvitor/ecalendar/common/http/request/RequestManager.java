/*
 * Builds the app's single Volley RequestQueue on the first getInstance call and returns the same
 * queue afterwards.
 */
package cn.ralvitor.ecalendar.common.http.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** Holds the one Volley request queue of the app. */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context keeps the long-lived queue from holding on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two first calls cannot build two queues; any context passed after the first
     * call is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
