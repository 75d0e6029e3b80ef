/*
 * Checks that both punch bar views paint a marked part in the active colour. Each view gets the
 * same four-part data with parts 0 and 1 in the list, is laid out at 200 by 20, drawn into a
 * bitmap, and has one pixel read back. Native graphics mode makes the canvas paint real pixels
 * into the bitmap.
 */
package cn.ralvitor.ecalendar.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The punch bars: the parts they are given are drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicNoticePunchViewTest {

    @Test
    public void punchedPartsAreDrawn() {
        Context context = RuntimeEnvironment.getApplication();
        PublicNoticePunchView bar = new PublicNoticePunchView(context, null);
        // Both views get identical arguments, so the two assertions compare how each one draws the
        // same marked parts.
        bar.setData(4, 60000, 2, new ArrayList<>(Arrays.asList(0, 1)));
        PublicNoticePunchViewNew outline = new PublicNoticePunchViewNew(context, null);
        outline.setData(4, 60000, 2, new ArrayList<>(Arrays.asList(0, 1)));
        // In a 200 x 20 bar of four parts, the first part runs from x 10 to 50.
        int active = context.getResources().getColor(R.color.color_4bc91e);
        // Point (30, 10) is the middle of the first part's span from 10 to 50 and the vertical
        // middle of the 20-pixel height.
        assertEquals(active, colourAt(bar, 30, 10));
        assertEquals(active, colourAt(outline, 30, 10));
    }

    private static int colourAt(View view, int x, int y) {
        // The layout must come before the draw, because an unlaid view has zero size and paints
        // nothing.
        view.layout(0, 0, 200, 20);
        // An ARGB_8888 bitmap makes getPixel return a full ARGB int that compares directly with
        // the resource colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
