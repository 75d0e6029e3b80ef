package cn.ralvitor.ecalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.HolidayDatabase;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.widget.myWidget_weather;
import cn.ralvitor.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** Screens against the stub server: start it for the app, and wait for what the answers show. */
public final class StubScreens {

    private StubScreens() {
    }

    /** Starts the stub server on a free port and points the app at it (stop: StubServer.stop()). */
    public static void startServer() throws Exception {
        pointTheAppAt("http://127.0.0.1:" + StubServer.start(0));
    }

    /** Points the app's requests at the given server. */
    public static void pointTheAppAt(String server) {
        System.setProperty(ApiUrls.SERVER_PROPERTY, server);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    /** Stops the stub server and points the app back at its default server. */
    public static void stopServer() {
        // What the app's worker threads still post back runs in this test, not in the next one.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        StubServer.stop();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    /**
     * Drops the holidays a start fetched (days off, the festivals as calendar items of sub_catid
     * 998 and 999) and the marks of that fetch, so the next start fetches them again.
     */
    public static void forgetHolidays() {
        Application app = RuntimeEnvironment.getApplication();
        HolidayDatabase db = HolidayDatabase.getInstance(app);
        db.deleteHolidays();
        db.deleteNationalHolidays();
        db.saveUpdateInfo("update", "0");
        CalendarDatabase.getInstance(app).getDatabase().delete("ecalendarTableData", "sub_catid = 998 or sub_catid = 999", null);
        AppPreferences.getInstance(app).setFestivalsData("");
        AppPreferences.getInstance(app).setString("holiday_refresh_time", "");
        AppPreferences.getInstance(app).setTodayInfo("");
    }

    /**
     * Places a weather widget on the home screen and sends it the update broadcast; the widget
     * computes its data on a thread of its own and posts the views back, which this waits for.
     */
    public static View weatherWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget_weather.class, R.layout.widget_weather);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, myWidget_weather.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // the widget computes its views on threads of its own, each posting to its handler last
        awaitThreadsOf(myWidget_weather.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return widgets.getViewFor(id);
    }

    /** Waits for the threads now running code of owner (or its inner classes) to end. */
    public static void awaitThreadsOf(Class<?> owner) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(owner.getName())) {
                    try {
                        thread.join(20000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                }
            }
        }
    }

    /** The requests run on other threads: waits in real time as well as on the looper, up to ~5 s. */
    public static View waitFor(Supplier<View> found) throws Exception {
        waitUntil(() -> found.get() != null);
        return found.get();
    }

    /** As waitFor, until done holds. */
    public static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs the main looper and draws the window, as the screen does frame by frame. */
    public static void frames(View decor) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The list scrolled to its end and settled, as its scroll listener hears it. */
    public static void scrollToTheEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScroll(list, list.getCount() - 3, 3, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The first shown text view under view whose text starts with prefix. */
    public static TextView textStarting(View view, String prefix) {
        return find(view, text -> text.startsWith(prefix));
    }

    /** The first shown text view under view whose text is text. */
    public static TextView shownText(View view, String text) {
        return find(view, text::equals);
    }

    /** The first view under view (itself included) of the given class. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, Predicate<String> match) {
        if (view instanceof TextView && view.isShown() && match.test(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = find(((ViewGroup) view).getChildAt(i), match);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
