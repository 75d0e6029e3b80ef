/*
 * Each test signs in by phone code against the local server and builds a WishApi on top of that
 * login. Each call hands its result to a Result, and the test reads that result straight after the
 * call. The tests therefore depend on WishApi having run the callback by the time the call
 * returns. They cover posting and listing a wish, blessing and watering it, and refusing a second
 * watering on the same day.
 */
package cn.ralvitor.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.tools.astro.wishing.WishApi;
import cn.ralvitor.ecalendar.tools.astro.wishing.WishItem;
import cn.ralvitor.ecalendar.tools.astro.wishing.WishPage;

/**
 * The wishing garden against the server on this machine, through the app's WishApi: a made wish
 * is listed, grows when blessed and watered, and takes water once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class WishGardenTest {

    private static final String PHONE = "13700137000";
    private Context context;
    private WishApi api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = StubServer.start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
        Hashtable<String, String> params = new Hashtable<>();
        params.put("usr", Base64.encodeToString(PHONE.getBytes(), Base64.NO_WRAP));
        params.put("type", "sms");
        NetworkManager.getInstance().doPost(ApiUrls.SEND_IDENTIFY_CODE_URL, params);
        assertEquals("1000", AccountApi.phoneLogin(PHONE, Account.codeSentTo(PHONE), context).status);
        // The API is built only after login has succeeded.
        api = new WishApi(context);
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
    }

    /** The object a WishApi call hands its callback, or the failure message as an AssertionError. */
    private static final class Result implements ResultCallback {
        final AtomicReference<Object> value = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override
        public void onSuccess(Object obj) {
            value.set(obj);
        }

        @Override
        public void onFail(String msg) {
            failure.set(msg);
        }
    }

    @Test
    public void aWishIsListedAndGrowsWhenBlessedAndWatered() {
        Result posted = new Result();
        api.postWish(posted, "考试顺利");
        WishItem wish = (WishItem) posted.value.get();
        assertEquals("考试顺利", wish.content);

        Result page = new Result();
        // Loads page 1; the third argument is left null.
        api.loadWishPage(page, 1, null);
        WishPage list = (WishPage) page.value.get();
        assertEquals(1, list.items.size());
        assertEquals(wish.id, list.items.get(0).id);

        Result blessed = new Result();
        api.confirmWish(blessed, wish.id);
        // The blessing's value must be the Integer 1000, because assertEquals compares it as an
        // object.
        assertEquals(1000, blessed.value.get());
        Result watered = new Result();
        api.waterWish(watered, wish);
        assertEquals(1, ((WishItem) watered.value.get()).watered);

        Result again = new Result();
        api.loadWishPage(again, 1, null);
        WishItem grown = ((WishPage) again.value.get()).items.get(0);
        // One blessing and one watering leave the wish at growth 2, marked as praised.
        assertEquals(2, grown.growth);
        assertEquals(1, grown.praised);
    }

    @Test
    public void aWishTakesWaterOnceADay() {
        Result posted = new Result();
        api.postWish(posted, "早睡早起");
        WishItem wish = (WishItem) posted.value.get();
        // The first watering of the day; its result is not checked.
        api.waterWish(new Result(), wish);

        Result second = new Result();
        api.waterWish(second, wish);
        // A second watering the same day yields no value and a non-empty failure message.
        assertTrue(second.value.get() == null);
        assertTrue(second.failure.get().length() > 0);
    }
}
