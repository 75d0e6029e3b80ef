package cn.ralvitor.ecalendar.tools.notice.festival;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FestivalDataTest {

    @Test
    public void sectionsFromJsonOrPlainText() {
        FestivalData data = FestivalData.parse("[{\"title\":\"由来\",\"content\":\"正月初一\"},{\"title\":\"习俗\",\"content\":\"拜年\"}]");
        assertEquals(2, data.items.size());
        assertEquals("习俗", data.items.get(1).title);
        assertEquals("拜年", data.items.get(1).content);

        assertEquals(1, FestivalData.parse("{\"items\":[{\"content\":\"赏月\"}]}").items.size());

        data = FestivalData.parse("农历正月十五，赏花灯、吃元宵。");
        assertEquals(1, data.items.size());
        assertEquals("农历正月十五，赏花灯、吃元宵。", data.items.get(0).content);

        assertEquals(0, FestivalData.parse("").items.size());
    }
}
