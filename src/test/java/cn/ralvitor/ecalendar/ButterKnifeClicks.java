package cn.ralvitor.ecalendar;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * ButterKnife's click debouncer turns clicks back on from a message on the main looper. Robolectric
 * drops the messages a test leaves pending, so a click at the end of one test would swallow the
 * next test's first click; tests that click bound views call {@link #enable()} first.
 */
public final class ButterKnifeClicks {
    private ButterKnifeClicks() {
    }

    public static void enable() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }
}
