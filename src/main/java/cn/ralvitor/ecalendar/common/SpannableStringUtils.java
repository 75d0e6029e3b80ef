/*
 * Chains appends and styles over one SpannableStringBuilder. The start field marks where the last
 * appended piece begins, so each style covers only that piece.
 */
package cn.ralvitor.ecalendar.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtils {

    /** Builds a text piece by piece; each style applies to the piece appended last. */
    public static class SpannableBuilder {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private int start;

        public SpannableBuilder append(CharSequence text) {
            // Example: after appending "ab" then "cd", start is 2 and a colour set now covers
            // positions 2 to 4.
            start = builder.length();
            builder.append(text);
            return this;
        }

        public SpannableBuilder setForegroundColor(int color) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableBuilder setClickSpan(ClickableSpan span) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpannableStringBuilder create() {
            // Returns the builder itself, so later appends still change the returned text.
            return builder;
        }
    }
}
