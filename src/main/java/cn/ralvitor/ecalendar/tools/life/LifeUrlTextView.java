/*
 * Shows text whose UrlClickableSpan links react to touch: a press on a span highlights it, lifting
 * the finger over it clicks it after handing it the listener set through setCustomClickListener,
 * and moving off it or cancelling drops the press. The pressed span is kept in pressedSpan between
 * the events of one gesture, and the result of the down event decides what every later event of
 * that gesture returns. When passThrough is true all of this is skipped and the plain TextView
 * touch handling runs instead.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

public class LifeUrlTextView extends TextView {

    /**
     * Span under the current press; it is set on down and cleared on up, on cancel or when a move
     * leaves it, and null means no press is active.
     */
    public UrlClickableSpan pressedSpan;
    private UrlClickableSpan.LinkOpenedListener clickListener;
    /**
     * Value every touch event returns. It is fixed at down, so a gesture that starts off a link
     * returns false and, by the usual Android dispatch, gets no further events.
     */
    private boolean handled = false;
    private boolean passThrough = false;


    public LifeUrlTextView(Context context) {
        super(context);
        initFont();
    }

    public LifeUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public LifeUrlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont();
    }

    /**
     * Loads a typeface from the app assets for every device brand except one, which is matched
     * case-insensitively.
     */
    private void initFont() {
        if (!Build.BRAND.toLowerCase().equals("smartisan")) {
            setTypeface(Typeface.createFromAsset(getResources().getAssets(), "icomoon.ttf"));
        }
    }

    /**
     * Replaces the text with the pieces of resList joined in order; a null or empty list leaves
     * the view empty.
     */
    public void setText(ArrayList<CharSequence> resList) {
        setText("");
        int len = resList == null ? 0 : resList.size();
        for (int i = 0; i < len; i++) {
            append(resList.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (passThrough) { return super.onTouchEvent(event);}
        CharSequence text = getText();

        Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedSpan = findSpanAt(this, stext, event);

                if (pressedSpan != null) {
                    pressedSpan.setHighlighted(true);
                    Selection.setSelection(stext, stext.getSpanStart(pressedSpan), stext.getSpanEnd(pressedSpan));
                    handled = true;
                } else {
                    handled = false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (pressedSpan != null) {
                    pressedSpan.setHighlighted(false);
                    if (action == MotionEvent.ACTION_UP) {
                        // The listener is attached right before the click, so the span uses the
                        // current one even if it changed since the press.
                        pressedSpan.setOnLinkOpenedListener(clickListener);
                        pressedSpan.onClick(this);
                    }
                }
                pressedSpan = null;
                Selection.removeSelection(stext);
                break;
            case MotionEvent.ACTION_MOVE:
                // Drop the press once the finger leaves the pressed span
                UrlClickableSpan touchedSpan = findSpanAt(this, stext, event);
                // touchedSpan is null when the finger is over plain text, which also ends the
                // press.
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setHighlighted(false);
                    pressedSpan = null;
                    Selection.removeSelection(stext);
                }
                break;
        }

        return handled;
    }

    /**
     * Maps the touch point into layout coordinates by removing the total padding and adding the
     * scroll offset, finds the character offset at that line and x, and returns the first
     * UrlClickableSpan covering it, or null. For example, a touch at x=50 with 16 px left padding
     * and no scroll looks up x=34.
     */
    private UrlClickableSpan findSpanAt(TextView textView, Spannable text, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        UrlClickableSpan[] spans = text.getSpans(offset, offset, UrlClickableSpan.class);
        if (spans.length > 0) {
            return spans[0];
        }
        return null;
    }

    public void setCustomClickListener(UrlClickableSpan.LinkOpenedListener listener) {
        this.clickListener = listener;
    }
}
