/*
 * Opens the pair result page from the pair screen's default pair while the StubScreens server
 * runs. It waits until the reading text fills, then checks the score text, the reading block's
 * visibility, and that the reading names both signs sent.
 */
package cn.ralvitor.ecalendar.tools.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.play.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job A2: the pair result page shows the server's reading of the two signs, scores first. */
@RunWith(RobolectricTestRunner.class)
public class AstroPairResultTest {

    @After
    public void stopServer() {
        StubScreens.stopServer();
    }

    @Test
    public void theResultPageShowsTheScoresAndTheReadingOfThePair() throws Exception {
        StubScreens.startServer();
        Activity pair = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        pair.findViewById(R.id.btn_pair).performClick();
        Intent next = shadowOf(pair).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(AstroPairNextActivity.class, next).setup().get();
        TextView reading = result.findViewById(R.id.tv_astro_zhenyan);
        // waitFor needs a non-null result, so the lambda returns the view only once its text is
        // non-empty.
        StubScreens.waitFor(() -> reading.getText().length() > 0 ? reading : null);
        // the stand-in's scores are 0 and its texts are placeholders naming the pair sent
        assertEquals(".0%", ((TextView) result.findViewById(R.id.tv_yuanfen)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_astro_zhenyan).getVisibility());
        // The reading must contain both horoscope keys from the intent that opened the page, tying
        // the text to the pair actually sent.
        String text = reading.getText().toString();
        assertTrue(text, text.contains(next.getStringExtra("aHoroscope")) && text.contains(next.getStringExtra("bHoroscope")));
    }
}
