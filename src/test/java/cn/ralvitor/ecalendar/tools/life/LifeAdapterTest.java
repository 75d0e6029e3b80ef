/*
 * Gives a LifeAdapter one LifeItem of type 23 with an empty LifeItemBean. The adapter is set on a
 * ListView shown in a bare activity. Once the main looper idles, the list must hold exactly one
 * child, so a row of a type the adapter does not show is still laid out.
 */
package cn.ralvitor.ecalendar.tools.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The special subject list's adapter lays out every row, also one of a card type it does not show. */
@RunWith(RobolectricTestRunner.class)
public class LifeAdapterTest {

    @Test
    public void aRowOfACardTypeItDoesNotShowIsLaidOutEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeItem item = new LifeItem();
        item.type = 23;
        item.data = new LifeItemBean();
        ArrayList<LifeItem> items = new ArrayList<>();
        items.add(item);
        LifeAdapter adapter = new LifeAdapter(activity, "subject", "1");
        adapter.setItems(items);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the list lay out its rows before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }
}
