package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L1: the life feed lists a post as a card with its text and its counts. */
@RunWith(RobolectricTestRunner.class)
public class LifeFeedTest {
    @Test
    public void aPostOfTheFeedShowsAsACard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeItemBean post = new LifeItemBean();
        post.parse(new JSONObject("{\"id\":5,\"card_type\":117,\"title\":\"今天的晚霞\",\"comment_count\":3,\"zan_count\":2}"));
        LifeItem row = new LifeItem();
        row.type = 18;
        row.data = post;
        ArrayList<LifeItem> rows = new ArrayList<>();
        rows.add(row);
        LifeRecAdapter adapter = new LifeRecAdapter(activity, "", 0, "1");
        adapter.setItems(rows);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        int position = 0;
        while (adapter.getItemViewType(position) != 18) {
            position++;
        }
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 18);
        adapter.onBindViewHolder(holder, position);

        assertEquals("今天的晚霞", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(CalendarUtils.formatCount(3L), ((TextView) holder.itemView.findViewById(R.id.tv_pinglun)).getText().toString());
    }
}
