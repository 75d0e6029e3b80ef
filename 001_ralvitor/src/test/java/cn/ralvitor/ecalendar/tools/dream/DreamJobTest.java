package cn.ralvitor.ecalendar.tools.dream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.CodeTextPair;
import cn.ralvitor.ecalendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job A4: searching the dream book lists the matches and opens the reading of one. */
@RunWith(RobolectricTestRunner.class)
public class DreamJobTest {

    @Test
    public void searchListsMatchingDreamsAndOpensTheReading() throws Exception {
        Activity activity = Robolectric.buildActivity(DreamActivity.class, new Intent().putExtra("searchKey", "蛇")).setup().get();
        ListView list = activity.findViewById(R.id.lv_search_result);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("蛇", ((CodeTextPair) list.getAdapter().getItem(0)).text);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DreamResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("secondId", 0));
    }
}
