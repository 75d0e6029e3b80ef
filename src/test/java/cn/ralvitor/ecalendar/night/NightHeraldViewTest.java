/*
 * Robolectric test that fills a NightHeraldView with three programmes, sets the third as its
 * herald item and records every position its ActionListener reports. Clicking list row 1 and then
 * the herald play button must report 1 and then 2, the herald's index in the list.
 */
package cn.ralvitor.ecalendar.night;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The night radio's front page lists the programmes and reports the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class NightHeraldViewTest {
    @Test
    public void choosingAProgrammeOrPlayingTheHeraldReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NightHeraldView view = new NightHeraldView(activity);
        ArrayList<RadioItemBean> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            RadioItemBean bean = new RadioItemBean();
            bean.id = i;
            // Titles run from 第1期 to 第3期, so the herald title check can tell which bean was set.
            bean.title = "第" + i + "期";
            list.add(bean);
        }
        final ArrayList<Integer> chosen = new ArrayList<>();
        view.setOnActionListener(new ActionListener() {
            @Override
            public void onItemSelected(int position) {
                chosen.add(position);
            }
        });

        view.setListData(list);
        // The herald is the third bean, at index 2, which the play button's report below must
        // match.
        view.setHeraldItem(list.get(2));
        ListView listView = view.findViewById(R.id.lv_radio_list);
        // A null view with position 1 and id 1 stands for a tap on the second row.
        listView.performItemClick(null, 1, 1);
        view.findViewById(R.id.btn_herald_play).performClick();

        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("第3期", ((TextView) view.findViewById(R.id.tv_herald_title)).getText().toString());
        // The list order matters: the row click must be reported before the play button's.
        assertEquals(java.util.List.of(1, 2), chosen);
    }
}
