/*
 * Exercises the pair screen after each test has set the device to no active network, seeding state
 * only through the screen's defaults or a CacheManager entry. Tapping btn_pair or a listed pair
 * starts AstroPairNextActivity with the two signs in aHoroscope and bHoroscope; a listed pair also
 * sends aName and bName. The head buttons run a chain of for-result screens: first a picture pick,
 * then a crop.
 */
package cn.ralvitor.ecalendar.tools.astro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.play.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job A2: zodiac pairing, from the pair screen to the result page of the two signs. */
@RunWith(RobolectricTestRunner.class)
public class AstroPairJobTest {

    @Before
    public void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity manager report no connection for every
        // test in the class.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void pairingTwoSignsOpensTheirResultPage() {
        Activity activity = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        activity.findViewById(R.id.btn_pair).performClick();
        // The signs travel as keys such as scorpio and virgo, while the result page shows the
        // Chinese names, so both the intent and the page are checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // with no saved pair the wheels stand on 天蝎座 (left) and 处女座 (right)
        assertEquals("scorpio", next.getStringExtra("aHoroscope"));
        assertEquals("virgo", next.getStringExtra("bHoroscope"));
        Activity result = Robolectric.buildActivity(AstroPairNextActivity.class, next).setup().get();
        assertEquals("天蝎座", ((TextView) result.findViewById(R.id.tv_astro_name_left)).getText().toString());
        assertEquals("处女座", ((TextView) result.findViewById(R.id.tv_astro_name_right)).getText().toString());
    }

    @Test
    public void aListedPairShowsItsNamesAndOpensItsOwnSigns() {
        // The entry is stored under the key AstroPairActivity with the current time and holds one
        // pair in a status 1000 reply; its a side is expected on the left and b on the right.
        CacheManager.getInstance(RuntimeEnvironment.getApplication()).saveCache("AstroPairActivity",
                "{\"status\":1000,\"data\":[{\"a\":{\"sex\":\"1\",\"name\":\"阿明\",\"horoscope\":\"leo\",\"avatar\":\"\"},"
                        + "\"b\":{\"sex\":\"0\",\"name\":\"小红\",\"horoscope\":\"pisces\",\"avatar\":\"\"}}]}",
                System.currentTimeMillis());
        Activity activity = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        // Idling runs the posted work that fills layout_pair, whose first child is then the cached
        // pair's row.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.layout_pair)).getChildAt(0);
        assertEquals("阿明", ((TextView) row.findViewById(R.id.tv_pair_name_left)).getText().toString());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("leo", next.getStringExtra("aHoroscope"));
        assertEquals("阿明", next.getStringExtra("aName"));
        assertEquals("pisces", next.getStringExtra("bHoroscope"));
        assertEquals("小红", next.getStringExtra("bName"));
    }

    @Test
    public void aPictureChosenForAHeadIsSentToTheCropScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        activity.findViewById(R.id.rl_left_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // a picture from the device's storage
        File picture = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        // createNewFile makes the picture really exist on the emulated external storage before its
        // path is returned as the pick result.
        picture.createNewFile();
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture.getPath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures", pictures));
        // the picture is shared with the cropper through the app's file provider
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The cropper gets the CROP action and a content URI under the app's file provider
        // authority rather than a raw file path.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("cn.ralvitor.ecalendar.fileprovider", crop.intent.getData().getAuthority());
    }
}
