package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.ralvitor.ecalendar.ButterKnifeClicks;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Where the account jobs start: the tab host's mine tab, and the screens a tap there (and on the
 * screens it opens) asks the system to start.
 */
public final class MineTab {
    private MineTab() {
    }

    /** The tab host with the mine tab selected, as a tap on its tab does. */
    public static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_MINE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Taps a view of the screen and starts the screen that the tap asked for, which must be of the given class. */
    public static <T extends Activity> T tap(Activity screen, int viewId, Class<T> opens) throws Exception {
        tap(screen.findViewById(viewId));
        return next(opens);
    }

    /** Taps a view, after dropping the screens and services that earlier screens asked to start. */
    public static void tap(View view) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // Drops what earlier screens started.
        }
        ButterKnifeClicks.enable();
        view.performClick();
    }

    /** Starts the screen that was last asked for, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> opens) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", started);
        assertEquals(opens.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(opens, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }
}
