/*
 * Static helpers for the night-talk screens: starting or stopping a GIF view's animation, picking
 * the newest background entry that starts before the end of today, and sending a praise request.
 * sendLatestBackground does its fetch on a background runnable and reports only through the given
 * Handler, posting message 0 with the chosen LifeTimeMainBgBean. Nothing is posted when the
 * fetched list is null or empty, or when no entry qualifies. requestZan builds form parameters,
 * adds the shared common parameters and posts them to the praise endpoint, handing the reply to
 * the caller's listener.
 */
package cn.ralvitor.ecalendar.night;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import cn.ralvitor.ecalendar.bean.DateBean;
import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.life.request.LifeCircleRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

public class NightTalkHelper {

    /**
     * Does nothing when the view is null or its drawable is not Animatable.
     */
    public static void setGifAnimating(GifImageView view, boolean animating) {
        if (view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof Animatable) {
                if (!animating) {
                    ((Animatable) drawable).stop();
                } else {
                    ((Animatable) drawable).start();
                }
            }
        }
    }

    /**
     * The result arrives as a Message with what 0 and obj set to the bean, on whatever thread the
     * handler is bound to.
     */
    public static void sendLatestBackground(final Context context, final Handler handler) {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                LifeCircleRequest request = new LifeCircleRequest(PlayQueue.class.getName());
                ArrayList<LifeTimeMainBgBean> list = request.getMainBgList(context);
                if (list != null && list.size() > 0) {
                    ArrayList<LifeTimeMainBgBean> result = new ArrayList<>();
                    ArrayList<Long> timestamps = new ArrayList<>();
                    Calendar calendar = Calendar.getInstance();
                    // Sets the date to today and the time to 23:59. Seconds and milliseconds keep
                    // their current values, and MONTH + 1 - 1 leaves the month unchanged. Entries
                    // whose startTime falls after this limit are skipped.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 - 1, calendar.get(Calendar.DAY_OF_MONTH), 23, 59);
                    long timeLimit = calendar.getTimeInMillis();
                    for (int i = 0; i < list.size(); i++) {
                        LifeTimeMainBgBean element = list.get(i);
                        if (element.startTime > timeLimit) {
                            continue;
                        }
                        // An entry spanning several days is copied once per day through
                        // toJson/fromJson, so each copy carries its own date. A single-day entry
                        // is changed in place.
                        ArrayList<DateBean> dates = CalendarUtils.getDatesBetween(element.startTime, element.stopTime);
                        // For a single-day entry, the entry itself gets the first returned date
                        // and goes into the result.
                        if (dates.size() > 1) {
                            for (int j = 0; j < dates.size(); j++) {
                                LifeTimeMainBgBean theme = new LifeTimeMainBgBean();
                                theme.fromJson(element.toJson());
                                theme.date = dates.get(j);
                                // Deduplicates by day timestamp, and the first entry seen for a
                                // day wins. Example: if entry A covers days 1 to 3 and a later
                                // entry B covers day 2, B's day-2 copy is dropped.
                                if (!timestamps.contains(theme.date.time)) {
                                    timestamps.add(theme.date.time);
                                    // Items are inserted at the front, but the sort below sets the
                                    // final order.
                                    result.add(0, theme);
                                }
                            }
                        } else {
                            element.date = dates.get(0);
                            if (!timestamps.contains(element.date.time)) {
                                timestamps.add(element.date.time);
                                result.add(0, element);
                            }
                        }
                    }
                    if (result.size() > 0) {
                        // Sorts in ascending order of date.time. Collections.sort is stable, so
                        // beans with equal or null dates keep their relative order.
                        Collections.sort(result, new Comparator() {
                            @Override
                            public int compare(Object obj1, Object obj2) {
                                return compareByDate((LifeTimeMainBgBean) obj1, (LifeTimeMainBgBean) obj2);
                            }

                            /**
                             * @param obj1 the first object to be compared.
                             * @param obj2 the second object to be compared.
                             * @return a negative integer, zero, or a positive integer as the first
                             *         argument is less than, equal to, or greater than the
                             *         second.
                             */
                            public int compareByDate(LifeTimeMainBgBean obj1, LifeTimeMainBgBean obj2) {
                                if (obj1.date != null && obj2.date != null) {
                                    if (obj1.date.time < obj2.date.time)
                                        return -1;
                                    if (obj1.date.time > obj2.date.time)
                                        return 1;
                                }
                                return 0;
                            }
                        });
                        // After the ascending sort, the last element holds the greatest date
                        // timestamp.
                        LifeTimeMainBgBean latest = result.get(result.size() - 1);
                        handler.obtainMessage(0, latest).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Praises (add) or takes back the praise of a programme, on the post that holds its praises.
     */
    public static void requestZan(String tag, long neighbourId, boolean add, ApiRequest.ObjectListener listener) {
        // Uses the application context, so the request keeps no Activity reference.
        Context context = ApplicationManager.appContext;
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", String.valueOf(neighbourId));
        // The action is "add" to praise and "cancel" to take the praise back. post_id is the
        // neighbourId passed in.
        params.put("action", add ? "add" : "cancel");
        NetworkManager.addCommonParams(context, params);
        // The reply is parsed as NetResponse, and the tag is passed through to ApiRequest with the
        // request.
        ApiRequest.postJson(tag, context, ApiUrls.LIZHI_BASE_URL + "/post/praise", params, NetResponse.class, listener);
    }
}
