/*
 * Checks that FestivalData.parse reads festival sections from JSON or plain text, and that
 * FestivalDetailWebActivity loads a stored festival's sections into a scrollable list.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;

@RunWith(RobolectricTestRunner.class)
public class FestivalDataTest {

    @Test
    public void sectionsFromJsonOrPlainText() {
        // A JSON array of title/content objects becomes items in the same order.
        FestivalData data = FestivalData.parse("[{\"title\":\"由来\",\"content\":\"正月初一\"},{\"title\":\"习俗\",\"content\":\"拜年\"}]");
        assertEquals(2, data.items.size());
        assertEquals("习俗", data.items.get(1).title);
        assertEquals("拜年", data.items.get(1).content);

        // An object holding an items array is read too, and a section may have no title.
        assertEquals(1, FestivalData.parse("{\"items\":[{\"content\":\"赏月\"}]}").items.size());

        // Text that is not JSON becomes one section holding the whole string.
        data = FestivalData.parse("农历正月十五，赏花灯、吃元宵。");
        assertEquals(1, data.items.size());
        assertEquals("农历正月十五，赏花灯、吃元宵。", data.items.get(0).content);

        // An empty string yields no sections rather than one empty section.
        assertEquals(0, FestivalData.parse("").items.size());
    }

    /** A festival's long details scroll in the page's list, under its title bar. */
    @Test
    public void longDetailsScrollInTheList() throws Exception {
        // Builds a JSON array of 30 sections, putting a comma before every one but the first.
        StringBuilder sections = new StringBuilder("[");
        for (int i = 0; i < 30; i++) {
            sections.append(i == 0 ? "" : ",").append("{\"title\":\"习俗").append(i).append("\",\"content\":\"拜年\"}");
        }
        EcalendarTableDataBean festival = new EcalendarTableDataBean();
        festival.title = "家乡节";
        // The sections go into data as a JSON string under festival_details, so quote escapes them
        // inside the outer object.
        festival.data = "{\"festival_details\":" + org.json.JSONObject.quote(sections + "]") + "}";
        // The row id from the insert is what the page is opened with, narrowed to int as the
        // dataId extra.
        long id = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTableData(festival);

        FestivalDetailWebActivity page = Robolectric.buildActivity(FestivalDetailWebActivity.class,
                new Intent().putExtra("dataId", (int) id)).setup().get();
        ListView list = page.findViewById(R.id.listView);
        // The list fills after setup, so the test waits until more than 20 rows are in it.
        StubScreens.waitUntil(() -> list.getCount() > 20);

        // Being able to scroll down shows the rows overflow the list rather than being cut off.
        assertTrue(list.canScrollList(1));
    }
}
