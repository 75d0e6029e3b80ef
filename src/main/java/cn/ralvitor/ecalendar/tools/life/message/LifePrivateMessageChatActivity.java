/*
 * Opens a chat with one user. It reads the uid, user key and name from the Intent, wires a list
 * adapter to the shared items list, and asks the loader for the first page. The loader writes into
 * info, and its callbacks pass info.data.list or an empty list to show. show rebuilds items
 * through toItems and refreshes the adapter. The adapter holds this same items list object, so
 * show must change it in place rather than replace it.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageInfoBean;
import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * The private messages between the user and another user ("uid", "name"), oldest first, with a
 * time line where more than five minutes lie between two messages.
 */
public class LifePrivateMessageChatActivity extends Activity {
    /**
     * Five minutes in milliseconds, the same unit as the message times compared in toItems.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * Shared with the loader, which writes the loaded page into it; the callbacks read it back
     * from here.
     */
    private final PrivateMessageInfoBean info = new PrivateMessageInfoBean();
    private final ArrayList<MessageItem> items = new ArrayList<>();
    private PrivateMessageAdapter adapter;
    private PrivateMessageLoader loader;
    private long uid;
    private String userKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_private_chat_activity);
        try {
            // A missing or non-numeric uid extra makes parseLong throw, so uid falls back to 0.
            uid = Long.parseLong(getIntent().getStringExtra("uid"));
        } catch (Exception e) {
            uid = 0;
        }
        // May be null; toItems treats a null or empty key as no key, which makes every row type 3.
        userKey = getIntent().getStringExtra("userKey");
        ((TextView) findViewById(R.id.chat_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.chat_back).setOnClickListener(v -> finish());
        ListView listView = (ListView) findViewById(R.id.chat_list);
        adapter = new PrivateMessageAdapter(this);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        loader = new PrivateMessageLoader(this, info);
        loader.setCallback(new Callbacks.FullListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
            }

            // a page of messages is in info
            @Override
            public void onFailure(Object result) {
                show(info.data.list);
            }

            // no messages
            @Override
            public void onPause(Object result) {
                show(new ArrayList<>());
            }

            @Override
            public void onCancel(Object result) {
            }

            @Override
            public void onResume(Object result) {
            }

            @Override
            public void onRetry(Object result) {
            }

            @Override
            public void onProgress(Object progress) {
            }

            @Override
            public void onFinish(Object result) {
            }
        });
        // Requests page 1 for the parsed uid; rows appear only when one of the callbacks above
        // calls show.
        loader.loadPage(1, uid, -1);
    }

    private void show(ArrayList<PrivateMessageItemBean> list) {
        // Cleared and refilled in place because the adapter was given this exact list.
        items.clear();
        items.addAll(toItems(list, userKey));
        adapter.notifyDataSetChanged();
    }

    /** The rows of the messages, oldest first: own messages right, the other's left, time lines between. */
    static ArrayList<MessageItem> toItems(ArrayList<PrivateMessageItemBean> list, String otherUserKey) {
        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<PrivateMessageItemBean> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> Long.compare(a.time, b.time));
        ArrayList<MessageItem> rows = new ArrayList<>();
        // last starts at 0, so the first message gets a time line whenever its time is more than
        // five minutes after the epoch. Example: times 1,000,000 and 1,200,000 differ by 200,000
        // ms, which is under 300,000, so only one line comes before both messages.
        long last = 0;
        for (PrivateMessageItemBean message : sorted) {
            if (message.time - last > TIME_GAP) {
                MessageItem line = new MessageItem();
                line.type = 0;
                line.time = message.time;
                rows.add(line);
            }
            last = message.time;
            MessageItem row = new MessageItem();
            // Type 2 when the message's from_user_key equals the given key, otherwise type 3; type
            // 0 is the time line added above.
            row.type = !TextUtils.isEmpty(otherUserKey) && otherUserKey.equals(message.from_user_key) ? 2 : 3;
            row.message = message;
            rows.add(row);
        }
        return rows;
    }
}
