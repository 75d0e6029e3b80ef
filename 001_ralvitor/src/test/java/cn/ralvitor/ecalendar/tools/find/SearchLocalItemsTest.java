package cn.ralvitor.ecalendar.tools.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.find.model.SearchRepository;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** L4: search finds the user's own notes by a word of their text, and only those. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalItemsTest {
    @Test
    public void searchFindsTheNoteHoldingTheWord() throws Exception {
        CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);
        db.insertTableData(note("傍晚去江边看晚霞"));
        db.insertTableData(note("买菜"));
        final List<?>[] found = new List<?>[1];

        new SearchRepository().searchItems("晚霞", new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object result) {
                found[0] = (List<?>) result;
            }
        });
        for (int i = 0; i < 100 && found[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(found[0]);
        assertEquals(1, found[0].size());
        assertEquals("傍晚去江边看晚霞", ((AlbumItem) found[0].get(0)).getTitle());
    }

    private static EcalendarTableDataBean note(String text) {
        EcalendarTableDataBean bean = new EcalendarTableDataBean();
        bean.lineType = 1;
        bean.note = text;
        bean.time = System.currentTimeMillis();
        return bean;
    }
}
