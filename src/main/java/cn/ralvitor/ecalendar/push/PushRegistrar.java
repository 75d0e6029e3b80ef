package cn.ralvitor.ecalendar.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push-message service (an outside service this app does not rebuild): it keeps
 * the topics the app subscribes to, and no message ever arrives.
 */
public class PushRegistrar {

    private static PushRegistrar instance;
    private static final List<String> topics = new ArrayList<>();

    public static synchronized PushRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    /** Subscribes to these topics instead of the earlier ones. */
    public static synchronized void setTopics(Context context, List<String> newTopics) {
        topics.clear();
        if (newTopics != null) {
            topics.addAll(newTopics);
        }
    }

    /** Leaves the service: no topic is kept. */
    public void unregister() {
        setTopics(null, null);
    }
}
