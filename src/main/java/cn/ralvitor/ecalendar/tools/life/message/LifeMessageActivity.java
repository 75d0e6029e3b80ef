/*
 * Fetches the user's message list from the server with the common request parameters, parses the
 * JSON reply into LifeMessageBean objects and shows them in a ListView with two row layouts. The
 * activity owns the message list; the network callbacks replace its contents and then call show,
 * and the adapter reads it directly. Tapping a row changes only the bean in memory and redraws; no
 * request is sent from here.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeMessageBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's messages: comments and replies on the user's posts (with what they quote), and
 * notices from the life circle and the app. Opening a message marks it read.
 */
public class LifeMessageActivity extends Activity {
    /**
     * Final and shared with the adapter; a load clears and refills it rather than replacing it.
     */
    private final ArrayList<LifeMessageBean> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_message_activity);
        findViewById(R.id.life_message_back).setOnClickListener(v -> finish());
        ListView listView = (ListView) findViewById(R.id.life_message_list);
        emptyText = (TextView) findViewById(R.id.life_message_empty);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Called after the adapter is set, since the callbacks end in show, which uses the
        // adapter.
        load();
    }

    private void load() {
        HashMap<String, String> params = new HashMap<>();
        NetworkManager.addCommonParams(this, params);
        // onCacheHit does nothing, so only a network reply fills the list.
        ApiRequest.requestText("LifeMessageActivity", this, ApiUrls.MESSAGE_LIST, params, new ApiRequest.TextListener() {
            @Override
            public void onCacheHit(String cached) {
            }

            @Override
            public void onSuccess(String result) {
                // Clearing first makes each reply replace the list; a reply that fails to parse
                // leaves it empty and shows the empty text.
                messages.clear();
                messages.addAll(parse(result));
                show();
            }

            @Override
            public void onError(VolleyError error) {
                // On error the list keeps what it had, so the empty text appears only if nothing
                // was loaded before.
                show();
            }
        });
    }

    private void show() {
        // The reply can arrive after the screen is closing; then nothing is updated.
        if (isFinishing()) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The messages of a reply {"status":1000,"data":{"list":[...]}}; none for anything else. */
    static ArrayList<LifeMessageBean> parse(String result) {
        ArrayList<LifeMessageBean> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            // The list is read only when status is exactly 1000 and "data" is an object;
            // {"status":1001,"data":{...}} leaves array null, so no messages are added.
            JSONArray array = json.optInt("status") == 1000 && data != null ? data.optJSONArray("list") : null;
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // Elements that are not objects are skipped rather than added as empty messages.
                if (o == null) {
                    continue;
                }
                LifeMessageBean bean = new LifeMessageBean();
                // Missing keys: id becomes -1, readStatus 1 and displayContent falls back to
                // content.
                bean.id = o.optInt("id", -1);
                bean.category = o.optInt("category");
                bean.msgType = o.optInt("msg_type");
                bean.readStatus = o.optInt("read_status", 1);
                bean.sourceType = o.optString("source_type");
                bean.title = o.optString("title");
                bean.content = o.optString("content");
                bean.displayContent = o.optString("display_content", bean.content);
                bean.desc = o.optString("desc");
                bean.tagName = o.optString("tag_name");
                bean.timeStr = o.optString("time_str");
                bean.userKey = o.optString("user_key");
                bean.userName = o.optString("user_name");
                bean.avatarUrl = o.optString("avatar");
                bean.postTitle = o.optString("post_title");
                bean.postImageUrl = o.optString("post_image");
                bean.quoteUserName = o.optString("quote_user_name");
                bean.quoteContent = o.optString("quote_content");
                bean.quotePics = strings(o.optJSONArray("quote_pics"));
                bean.replyPics = strings(o.optJSONArray("reply_pics"));
                list.add(bean);
            }
        } catch (Exception e) {
            // Text that is not JSON throws before the loop, so the result is an empty list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null array gives an empty list, so quotePics and replyPics are never null.
     */
    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Comments and replies (msgType 1 and 2) show with what they answer; the rest as notices. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType must stay within 0 and 1 to match this count, or row recycling
            // breaks.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int type = messages.get(position).msgType;
            // msgType 1 or 2 gives type 1 and a SelfMessageItemView; any other value, such as 0 or
            // 3, gives type 0 and an OtherMessageItemView.
            return type == 1 || type == 2 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseMessageItemView itemView;
            if (convertView == null) {
                itemView = getItemViewType(position) == 1
                        ? new SelfMessageItemView(LifeMessageActivity.this)
                        : new OtherMessageItemView(LifeMessageActivity.this);
                convertView = itemView.getView();
                convertView.setTag(itemView);
            } else {
                // A recycled view always comes from the same view type, so the tag holds the
                // matching row class.
                itemView = (BaseMessageItemView) convertView.getTag();
            }
            final LifeMessageBean bean = messages.get(position);
            // checkable is false here, so check circles never show in this list.
            itemView.bindData(bean, false);
            // A new listener on each bind captures this position's bean, so a recycled row never
            // marks the message it showed before; there is no long-click handler.
            itemView.setItemClickListeners(v -> {
                bean.readStatus = 2;
                notifyDataSetChanged();
            }, null);
            return convertView;
        }
    }
}
