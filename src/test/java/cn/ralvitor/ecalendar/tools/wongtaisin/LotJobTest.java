/*
 * Follows the daily lot flow end to end. A sign card bound to the sign module must be visible, and
 * clicking it must open the Wong Tai Sin page. That page's 求签 button must start the result page
 * with a lot id from 1 to 100 that is already written to the history table. The result page must
 * then show that lot's number and reading. The card's click only runs after ButterKnifeClicks is
 * enabled.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import static cn.ralvitor.ecalendar.StubScreens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarSignCard;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job A4: from the home lot card, drawing a Wong Tai Sin lot keeps it in the history and opens its reading. */
@RunWith(RobolectricTestRunner.class)
public class LotJobTest {

    @Test
    public void theHomeLotCardOpensTheDrawWhichRecordsTheLotAndShowsItsReading() throws Exception {
        // the calendar page's 每日一签 card (module god_lot) shows today's lot from the shipped table
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Only module_type and module_name are set, and the card must still become visible from
        // them alone.
        CalendarCardBean bean = new CalendarCardBean();
        bean.parseData(new JSONObject().put("module_type", CalendarCardBean.SIGN).put("module_name", "每日一签"));
        CalendarSignCard card = new CalendarSignCard(home);
        card.setBindData(bean);
        assertEquals(View.VISIBLE, card.getVisibility());
        ButterKnifeClicks.enable();
        card.findViewById(R.id.calendar_sign_body).performClick();
        // The plain host activity records the card's started intent, which must target the Wong
        // Tai Sin page and is reused to build that page.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WongTaiSinActivity.class.getName(), open.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(WongTaiSinActivity.class, open).setup().get();
        // shownText finds the view in the decor view that shows the 求签 text, and clicking it draws
        // a lot.
        shownText(activity.getWindow().getDecorView(), "求签").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        int qianId = next.getIntExtra("qianId", -1);
        assertTrue(qianId >= 1 && qianId <= 100);
        // The history record for the drawn id must exist before the result page opens, and its
        // qianNum must be the id written as text.
        assertEquals(String.valueOf(qianId), CalendarDatabase.getInstance(activity).getWongTaiSinRecord(qianId).qianNum);

        Activity result = Robolectric.buildActivity(ResultActivity.class, next).setup().get();
        TextView number = result.findViewById(R.id.tv_qian_number);
        // The result page fills its number in later, so the test polls up to 100 times at 50 ms,
        // idling the main looper, until the number text is not empty.
        for (int i = 0; i < 100 && number.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the shipped lots are numbered as their ids
        assertEquals("第" + qianId + "签", number.getText().toString());
        String content = ((TextView) result.findViewById(R.id.tv_content)).getText().toString();
        // The reading must start with the 签题： heading and contain a 流年： section; the content
        // itself is used as the failure message.
        assertTrue(content, content.startsWith("签题：") && content.contains("流年："));
    }
}
