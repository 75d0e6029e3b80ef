/*
 * Drives MyFlowViewHorizontal with three plain views and animation off. It checks that showNext
 * and showPrevious rotate which view is previous, current and next, and that the listener hears
 * one Boolean per move.
 */
package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar's page flow: moving to the next or the previous page rotates the three pages. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showingTheNextPageRotatesThePagesAndTellsTheListener() {
        MyFlowViewHorizontal flow = new MyFlowViewHorizontal(context);
        // With animation off, the rotated pages can be read right after each call.
        flow.setIsUseAnimationWhenScroll(false);
        View pre = new View(context);
        View now = new View(context);
        View next = new View(context);
        flow.setViews(pre, now, next);
        final ArrayList<Boolean> moves = new ArrayList<>();
        // The listener's Boolean argument is appended to the list, one entry per move.
        flow.setMyFlowViewHorizontalListener(moves::add);

        flow.showNext();

        // After showNext, next becomes current, now becomes previous, and pre wraps round to the
        // next slot.
        assertSame(next, flow.getNowSelectView());
        assertSame(now, flow.getPreView());
        assertSame(pre, flow.getNextView());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, now.getVisibility());

        flow.showPrevious();

        assertSame(now, flow.getNowSelectView());
        // showNext and showPrevious give two moves, and the second, the move back, is reported as
        // FALSE.
        assertEquals(2, moves.size());
        assertEquals(Boolean.FALSE, moves.get(1));
    }
}
