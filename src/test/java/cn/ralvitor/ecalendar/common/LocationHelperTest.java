/*
 * Gives the shadow LocationManager location permissions, an enabled GPS provider and a current
 * last-known fix. It then opens LifePublishActivity with the intent the life-circle share channel
 * starts, and checks that the address view shows the findLocretry string.
 */
package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.ralvitor.ecalendar.tools.share.channel.LifeCircleShareChannel;

/** The post screen locates the phone: a known position that names no city ends the locating. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void aPositionWithNoCityEndsTheLocatingOnThePostScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // The fix is stamped with the current time, so its age is close to zero when the publish
        // screen reads it.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // A bare Activity hosts ShareHelper, and its shadow collects the intent the share starts.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper share = ShareHelper.getInstance(page);
        share.setShareContent("夜听", "今晚的故事", "", "http://127.0.0.1/night/1");
        share.registerChannel("life_circle", new LifeCircleShareChannel(share));
        share.share("life_circle");
        // The publish screen is not started by the share itself; its intent is taken from the
        // host's started-activity queue.
        Intent open = shadowOf(page).getNextStartedActivity();
        ShareHelper.clear();
        // Building with the captured intent hands the publish screen the extras the share channel
        // put in it.
        LifePublishActivity publish = Robolectric.buildActivity(LifePublishActivity.class, open).setup().get();

        // The expected text is read from resources, so the assertion holds in whatever locale the
        // resources resolve to.
        assertEquals(app.getString(R.string.findLocretry),
                ((TextView) publish.findViewById(R.id.text_address)).getText().toString());
    }
}
