package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Not interested" for a post that came from the feed: the user picks a reason (the post's own
 * dislike tags and reasons, comma separated, or a plain "not interested"); the choice is
 * recorded for the feed and the post closes.
 */
public class PublishDialog {
    private final Activity activity;
    private final ArrayList<String> reasons = new ArrayList<>();
    private long itemId;

    public PublishDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param dislikeJson the post's tags, as LifeJsonBean.toJson writes them
     * @param itemId      the feed item of the post
     */
    public void setData(String dislikeJson, long itemId) {
        this.itemId = itemId;
        reasons.clear();
        LifeJsonBean bean = TextUtils.isEmpty(dislikeJson) ? null : LifeJsonBean.fromJson(dislikeJson);
        if (bean != null) {
            addAll(bean.dislikeReasons);
            addAll(bean.dislikeTags);
        }
        if (reasons.isEmpty()) {
            reasons.add(activity.getString(R.string.not_interested));
        }
    }

    private void addAll(String list) {
        if (TextUtils.isEmpty(list)) {
            return;
        }
        for (String reason : list.split(",")) {
            if (!TextUtils.isEmpty(reason.trim()) && !reasons.contains(reason.trim())) {
                reasons.add(reason.trim());
            }
        }
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.not_interested)
                .setItems(reasons.toArray(new String[0]), (dialog, which) -> {
                    JSONObject args = new JSONObject();
                    try {
                        args.put("reason", reasons.get(which));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdEventTracker.trackEvent("dislike", itemId, 28, 0, "", args.toString());
                    Toast.makeText(activity, R.string.str_del_item_toast, Toast.LENGTH_SHORT).show();
                    activity.finish();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
