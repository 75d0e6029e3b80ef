package cn.ralvitor.ecalendar.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.module.weather.ui.WeatherPageFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** W1: the weather tab shows the saved city's page with the weather the server sends, and shares it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageFragmentTest {
    private static final String KEY = "101010100";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cn.ralvitor.ecalendar.ButterKnifeClicks.enable();
        for (Class<?> c : new Class<?>[] {AppSettings.class, AppPreferences.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + StubServer.start(0));
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        CalendarDatabase.getInstance(context).saveWeatherCache(KEY, "北京", "", 0L, 0);
        AppSettings.getInstance(context).setCustomPair("北京", KEY);
    }

    @After
    public void tearDown() {
        CalendarDatabase.getInstance(context).close();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @Test
    public void savedCityPageShowsTheServersWeather() throws Exception {
        EFragmentActivity activity = Robolectric.buildActivity(EFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new WeatherPageFragment()).commitNow();
        TextView temp = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // The page's own condition card (the share view holds another, filled only to share).
            android.view.View page = activity.findViewById(R.id.fl_content);
            temp = page == null ? null : (TextView) page.findViewById(R.id.tv_nowtemp);
            if (temp != null && "0".equals(temp.getText().toString())) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("北京", ((TextView) activity.findViewById(R.id.weather_city_txt)).getText().toString());
        assertEquals("0", temp.getText().toString());

        activity.findViewById(R.id.weather_share_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
