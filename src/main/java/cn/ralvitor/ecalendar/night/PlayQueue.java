package cn.ralvitor.ecalendar.night;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The night radio's programmes, shared by its screens and its service:
 * itemList the programmes on the list, playList the queue that the service plays (the list itself,
 * so a position on the list is one in the queue, until the new story's queue replaces it;
 * currentIndex and currentItem the one playing or shown, lastItem its end), countdownList the queue
 * that the next new story starts, history the programmes already on air (newest first), and the
 * sleep timer.
 */
public class PlayQueue {
    public static ArrayList<RadioItemBean> itemList;
    public static ArrayList<RadioItemBean> playList;
    public static ArrayList<RadioItemBean> countdownList;
    public static ArrayList<RadioItemBean> history;
    public static ArrayList<RadioItemBean> recentItems;
    public static RadioItemBean defaultItem;
    public static RadioItemBean currentItem;
    public static RadioItemBean lastItem;
    public static RadioItemBean fetchedItem;
    public static int currentIndex = -1;

    private static boolean highlight;
    private static int timerMinutes = -1;
    private static long timerStart;

    /**
     * Loads the list from the server. listener.onStart comes with the reply; then onCache once the
     * lists here are filled, or onFail with the error.
     *
     * @param id a programme to put first, or null
     */
    public static void fetchList(Activity activity, String id, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        NetworkManager.addCommonParams(activity, params);
        ApiRequest.requestText(PlayQueue.class.getName(), activity, ApiUrls.RADIO_DETAIL_URL, params, new ApiRequest.TextListener() {
            @Override
            public void onCacheHit(String cached) {
            }

            @Override
            public void onSuccess(String result) {
                listener.onStart();
                if (parseList(result)) {
                    listener.onCache(itemList);
                    listener.onSuccess(itemList);
                } else {
                    listener.onFail(result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onStart();
                listener.onFail(error);
            }
        });
    }

    /**
     * Fills the lists from a reply {"status":1000,"data":{"list":[...],"default":{...},
     * "recent":[...],"history":[...]}}; false when the reply is not a success.
     */
    static boolean parseList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("status") != 1000) {
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return false;
            }
            boolean queueIsList = playList == null || playList.isEmpty() || playList == itemList;
            itemList = parseArray(data.optJSONArray("list"));
            recentItems = parseArray(data.optJSONArray("recent"));
            history = data.has("history") ? parseArray(data.optJSONArray("history")) : new ArrayList<>(itemList);
            defaultItem = RadioItemBean.parse(data.optJSONObject("default"));
            countdownList = new ArrayList<>(itemList);
            if (queueIsList) {
                playList = itemList;
            }
            lastItem = playList.isEmpty() ? null : playList.get(playList.size() - 1);
            highlight = !history.isEmpty();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static ArrayList<RadioItemBean> parseArray(JSONArray array) {
        ArrayList<RadioItemBean> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                RadioItemBean bean = RadioItemBean.parse(array.optJSONObject(i));
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public static long getCurrentId() {
        return currentItem == null ? 0 : currentItem.id;
    }

    /** After a programme ended: it goes into the history and the next one becomes current. */
    public static void advance() {
        if (currentItem != null) {
            if (history == null) {
                history = new ArrayList<>();
            }
            history.remove(currentItem);
            history.add(0, currentItem);
            highlight = true;
        }
        if (playList != null && currentIndex + 1 < playList.size()) {
            currentIndex++;
            currentItem = playList.get(currentIndex);
        }
    }

    /** "Later": the new story waits; the queue plays on from where it is. */
    public static void postpone() {
        if (countdownList != null && currentItem != null) {
            countdownList.remove(currentItem);
        }
        highlight = true;
    }

    public static void clearHighlight() {
        highlight = false;
    }

    public static void switchToCountdownList() {
        if (countdownList != null && !countdownList.isEmpty()) {
            playList = new ArrayList<>(countdownList);
            lastItem = playList.get(playList.size() - 1);
            currentIndex = -1;
        }
    }

    /** minutes -1 turns the timer off; otherwise it counts from now. */
    public static void setTimer(int minutes) {
        timerMinutes = minutes;
        timerStart = minutes == -1 ? 0 : System.currentTimeMillis();
    }

    public static int getSavedTimer() {
        return timerMinutes;
    }

    public static long getTimerStart() {
        return timerStart;
    }

    public static void release() {
        playList = null;
        currentItem = null;
        currentIndex = -1;
        lastItem = null;
        setTimer(-1);
    }
}
