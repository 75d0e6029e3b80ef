package cn.ralvitor.ecalendar.tools.almanac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job A3: the compass, opened from the almanac page, shows the day's god directions and turns with the heading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassJobTest {

    @Test
    public void compassShowsTheDaysGodsAndTurnsWithTheHeading() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlmanacView almanac = new AlmanacView(host);
        almanac.setDate(2024, 2, 10);
        almanac.findViewById(R.id.layout_compass).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), intent.getComponent().getClassName());

        SensorManager sensors = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        Activity compass = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 2024-02-10 is a 甲 day: 财神 and 喜神 both stand in the north-east
        assertEquals("财神方位:东北", ((TextView) compass.findViewById(R.id.tv_god_dirct)).getText().toString());
        compass.findViewById(R.id.iv_xi).performClick();
        assertEquals("喜神方位:东北", ((TextView) compass.findViewById(R.id.tv_god_dirct)).getText().toString());

        CompassDialView dial = (CompassDialView) ((ViewGroup) compass.findViewById(R.id.compass)).getChildAt(0);
        int pointer = 0xFFBB3718;
        // facing north, the pointer's tip stands up and to the right (north-east)
        assertEquals(pointer, tipColour(dial, 45));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {180f, 0f, 0f}).build());
        // facing south, the dial has turned half round: the tip stands down and to the left
        assertEquals(pointer, tipColour(dial, 225));
    }

    /** The colour where the pointer's tip is drawn when it points the given degrees clockwise from up. */
    private static int tipColour(CompassDialView dial, double degrees) {
        Bitmap bitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(bitmap));
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f;
        double r = Math.min(cx, cy) * 0.9 * 0.58;
        return bitmap.getPixel((int) (cx + r * Math.sin(Math.toRadians(degrees))), (int) (cy - r * Math.cos(Math.toRadians(degrees))));
    }
}
