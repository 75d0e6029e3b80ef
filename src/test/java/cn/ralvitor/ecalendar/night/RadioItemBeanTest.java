/*
 * Parses one night radio programme from server JSON and checks the mapped fields, equality by id
 * and the null case.
 */
package cn.ralvitor.ecalendar.night;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.ralvitor.ecalendar.night.bean.RadioItemBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A programme of the night radio as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class RadioItemBeanTest {
    @Test
    public void parsesAProgrammeAndKnowsItById() throws Exception {
        // The JSON keys differ from the field names: title is read into playTitle, cover_url into
        // imageUrl, and the number zaned 1 into a true boolean.
        RadioItemBean bean = RadioItemBean.parse(new JSONObject(
                "{\"id\":7,\"title\":\"晚安\",\"audio_url\":\"http://127.0.0.1/a.mp3\",\"cover_url\":\"http://127.0.0.1/c.png\",\"zaned\":1,\"zan_count\":3}"));

        assertEquals(7, bean.id);
        assertEquals("晚安", bean.playTitle);
        assertEquals("http://127.0.0.1/c.png", bean.imageUrl);
        assertTrue(bean.zaned);
        // A bean parsed from nothing but the same id 7 equals the full one, so equality depends on
        // the id and not on the title or the URLs.
        assertEquals(bean, RadioItemBean.parse(new JSONObject("{\"id\":7}")));
        assertNull(RadioItemBean.parse(null));
    }
}
