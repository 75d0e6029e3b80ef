/*
 * Robolectric tests that open the home-card edit screen against a stub server, change the cards
 * and reopen the screen to check the change was kept. Each test runs between startServer and
 * stopServer, which bracket it with the stub server's start and stop. The open helper builds a new
 * activity and polls until its adapter holds cards; waitForServer only lets time pass after a
 * finish. The order the tests need is: open, toggle edit with the toolbar's right button, change a
 * card, toggle again to finish, wait, then open a new screen.
 */
package cn.ralvitor.ecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.ecalendar.bean.net.calendar.CardConfigBean;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarCardAdapter;
import cn.ralvitor.ecalendar.module.calendar.ui.CalendarCardEditActivity;
import cn.ralvitor.ecalendar.play.R;

/** C3: editing the home cards (hide one, finish) is kept by the server and shown again next time. */
@RunWith(RobolectricTestRunner.class)
public class CalendarCardEditTest {

    @Before
    public void startServer() throws Exception {
        StubScreens.startServer();
    }

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    /** Opens the screen and waits (the cards come from the server on a worker thread). */
    private static List<CardConfigBean> open(CalendarCardEditActivity[] out) throws Exception {
        CalendarCardEditActivity edit = Robolectric.buildActivity(CalendarCardEditActivity.class).setup().get();
        CalendarCardAdapter adapter = (CalendarCardAdapter) StubScreens.findView(edit.getWindow().getDecorView(), RecyclerView.class).getAdapter();
        // The loop stops as soon as cards arrive or after 100 rounds, at most about 5 s of real
        // sleep. The real sleep lets the worker thread run, and idleFor runs what it posted to the
        // main looper. If nothing arrives the loop still ends, and the caller's assertions fail
        // rather than the test hanging.
        for (int i = 0; i < 100 && adapter.getData().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The activity is handed back through the one-element array because the method's return
        // value is already the card list.
        out[0] = edit;
        return adapter.getData();
    }

    /** Lets the changed list reach the server and its answer come back. */
    private static void waitForServer() throws Exception {
        // There is no condition to stop on here, so it always spends all 40 rounds: about 2 s of
        // real sleep and 4 s of looper time.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void hidingACardIsKept() throws Exception {
        CalendarCardEditActivity[] edit = new CalendarCardEditActivity[1];
        List<CardConfigBean> cards = open(edit);
        // Keeps the index of the last "festival" card, or -1 if there is none, which the assertion
        // below rejects along with an already hidden card.
        int festival = -1;
        for (int i = 0; i < cards.size(); i++) {
            if ("festival".equals(cards.get(i).module_type)) {
                festival = i;
            }
        }
        assertTrue(festival >= 0 && !cards.get(festival).isHide());

        edit[0].onToolBarRightClick(); // edit
        edit[0].onCardClick(cards.get(festival), festival);
        edit[0].onToolBarRightClick(); // finish: the changed list goes to the server
        waitForServer();

        // A new activity is built, so the list is read back from the server. The size check comes
        // first because the card is looked up again by the same index.
        List<CardConfigBean> again = open(edit);
        assertEquals(cards.size(), again.size());
        assertTrue(again.get(festival).isHide());
    }

    @Test
    public void draggingACardIsKeptAndResetBringsBackTheDefaultOrder() throws Exception {
        CalendarCardEditActivity[] edit = new CalendarCardEditActivity[1];
        List<CardConfigBean> cards = open(edit);
        // Positions 1 and 2 are swapped. Position 0 is left alone.
        String first = cards.get(1).module_type;
        String second = cards.get(2).module_type;

        edit[0].onToolBarRightClick(); // edit: every card is a row on screen, with its drag handle
        // Runs the layout the edit mode posted, so the rows exist; otherwise
        // findViewHolderForAdapterPosition would find no holder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = StubScreens.findView(edit[0].getWindow().getDecorView(), RecyclerView.class);
        CalendarCardAdapter adapter = (CalendarCardAdapter) list.getAdapter();
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(1);
        // The adapter's drag runs in three steps: the start, one move onto the holder at position
        // 2, then the end.
        adapter.onItemDragStart(dragged);
        adapter.onItemDragMoving(dragged, list.findViewHolderForAdapterPosition(2));
        adapter.onItemDragEnd(dragged);
        edit[0].onToolBarRightClick(); // finish
        waitForServer();

        List<CardConfigBean> again = open(edit);
        // Both type names are compared at once. For first "a" and second "b", the kept order reads
        // "ba".
        assertEquals(second + first, again.get(1).module_type + again.get(2).module_type);

        ButterKnifeClicks.enable();
        edit[0].findViewById(R.id.card_reset_txt).performClick();
        waitForServer();
        // The adapter is read from the same activity, so this checks the list the reset put on
        // screen without reopening it.
        List<CardConfigBean> reset = ((CalendarCardAdapter) StubScreens.findView(edit[0].getWindow().getDecorView(), RecyclerView.class).getAdapter()).getData();
        assertEquals(first + second, reset.get(1).module_type + reset.get(2).module_type);
    }
}
