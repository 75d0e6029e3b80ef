/*
 * Exercises the static address fields of ApiUrls. A system property names the server,
 * resetBaseUrls rebuilds the base addresses from it, and refresh rebuilds every derived address
 * from those bases. The fields are static and shared by every test in the run, so tearDown puts
 * the default addresses back.
 */
package cn.ralvitor.ecalendar.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every server address comes from one setting, and a replaced base address reaches its users. */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    @After
    public void tearDown() {
        // The steps go in this order: clear the property, reset the bases, then refresh. Only
        // resetBaseUrls undoes a base that a test replaced, because refresh keeps the bases as
        // they stand.
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();
    }

    @Test
    public void theServerSettingPointsEveryAddressAtThisMachine() {
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9999/");
        ApiUrls.resetBaseUrls();
        ApiUrls.refresh();

        assertEquals("http://127.0.0.1:9999", ApiUrls.BASE_URL);
        assertTrue(ApiUrls.WEATHER_URL.startsWith("http://127.0.0.1:9999/"));
        assertTrue(ApiUrls.POST_DETAIL_URL.startsWith("http://127.0.0.1:9999/"));
        assertTrue(ApiUrls.VIDEO_LIST_URL.startsWith("http://127.0.0.1:9999/"));
        assertTrue(ApiUrls.knowTopicUrl.startsWith("http://127.0.0.1:9999/"));
    }

    @Test
    public void withoutTheSettingTheDefaultIsLocal() {
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        assertEquals(ApiUrls.DEFAULT_SERVER, ApiUrls.getServer());
    }

    @Test
    public void aReplacedBaseAddressReachesItsAddressesAfterRefresh() {
        // Only one base is replaced. Refresh derives COMMENT_LIST_URL from it, while BASE_URL
        // stays equal to ZHWNL_BASE_URL, which shows that the other bases are untouched.
        ApiUrls.LIZHI_BASE_URL = "http://127.0.0.1:7000/feed";
        ApiUrls.refresh();

        assertEquals("http://127.0.0.1:7000/feed/comment/list", ApiUrls.COMMENT_LIST_URL);
        assertEquals(ApiUrls.ZHWNL_BASE_URL, ApiUrls.BASE_URL);
    }

    @Test
    public void formatAddressesTakeTheirArguments() {
        // The %s placeholders are filled in order: "42" gives ".../pay/order/42/result", and "u1"
        // then "7" fill the user and the item.
        assertTrue(String.format(ApiUrls.PAY_RESULT_URL, "42").endsWith("/pay/order/42/result"));
        assertTrue(String.format(ApiUrls.NOVEL_COLLECT_REMOVE_URL, "u1", "7").endsWith("/users/u1/novel_collects/7/remove"));
    }
}
