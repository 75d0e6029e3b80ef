/*
 * Pins the rules of StringUtils for blank and null text, null-safe equality, keyword highlighting
 * with ForegroundColorSpan, and containsAny with empty words. Robolectric supplies the Android
 * classes Spanned and the span types.
 */
package cn.ralvitor.ecalendar.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void emptyOrNullCoversBlankAndTheWordNull() {
        assertTrue(StringUtils.isEmptyOrNull(null));
        assertTrue(StringUtils.isEmptyOrNull("  "));
        // The literal word "null" counts as empty, but a word that only starts with it does not.
        assertTrue(StringUtils.isEmptyOrNull("null"));
        assertFalse(StringUtils.isEmptyOrNull("nullable"));
    }

    @Test
    public void equalityIsNullSafe() {
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual(null, "a"));
        assertFalse(StringUtils.isEqual("a", null));
        assertTrue(StringUtils.isEqual("a", "a"));
    }

    @Test
    public void everyOccurrenceOfEveryWordIsColoured() {
        // "坏词" sits at 0 and 3 and "错字" at 7, and the empty keyword adds no span, giving three
        // spans. The second span starting at 3 shows that every occurrence is coloured, not only
        // the first.
        CharSequence text = StringUtils.highlightKeywords("坏词和坏词还有错字", Arrays.asList("坏词", "错字", ""), 0xffd03d3d);

        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        assertEquals(3, ((Spanned) text).getSpanStart(spans[1]));
    }

    @Test
    public void containsAnyIgnoresEmptyWords() {
        // An empty word does not match, even though String.contains would find "" in any text.
        assertFalse(StringUtils.containsAny("正文", Collections.singletonList("")));
        assertTrue(StringUtils.containsAny("正文", Arrays.asList("x", "文")));
        // Null text gives false.
        assertFalse(StringUtils.containsAny(null, Arrays.asList("文")));
    }
}
