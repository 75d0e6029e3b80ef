/*
 * Puts a LoadingView into its error, loading and empty states, taps it in each, and counts retries
 * through its click listener. hideLoading is also checked to make the view GONE and clear the
 * loading state.
 */
package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loading cover: a tap on an error asks for a retry and shows loading; a tap elsewhere does not. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void aTapOnTheErrorRetries() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        // An AtomicInteger serves as a counter the method reference can change; the value
        // incrementAndGet returns is ignored.
        final AtomicInteger retries = new AtomicInteger();
        view.setClicklistener(retries::incrementAndGet);

        view.showError();
        // A tap in the error state calls the listener once and moves the view into loading.
        view.performClick();

        assertEquals(1, retries.get());
        assertTrue(view.isLoading());
    }

    @Test
    public void aTapWhileLoadingOrEmptyDoesNotRetry() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        final AtomicInteger retries = new AtomicInteger();
        view.setClicklistener(retries::incrementAndGet);

        view.showLoading();
        // Taps in the loading state and the empty state both leave the count at 0.
        view.performClick();
        view.showEmpty();
        view.performClick();

        assertEquals(0, retries.get());
    }

    @Test
    public void hidingShowsTheContent() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        view.showLoading();

        // Hiding makes the view GONE, which uncovers the content, and clears the loading flag.
        view.hideLoading();

        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isLoading());
    }
}
