package cn.ralvitor.ecalendar.module.video;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.module.video.component.adapter.VideoListAdapter;
import cn.ralvitor.ecalendar.play.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L2: the video list shows each video post with its title. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    @Test
    public void aVideoPostShowsWithItsTitle() {
        EFragmentActivity activity = Robolectric.buildActivity(EFragmentActivity.class).setup().get();
        VideoBean video = new VideoBean();
        video.action_type = "post";
        video.title = "江边日落";
        video.play_url = "http://127.0.0.1/v.mp4";
        VideoListAdapter adapter = new VideoListAdapter(activity);
        adapter.setItems(Arrays.asList(video));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);

        assertEquals(1, adapter.getItemViewType(0));
        assertEquals("江边日落", ((TextView) holder.itemView.findViewById(R.id.video_title_txt)).getText().toString());
    }
}
