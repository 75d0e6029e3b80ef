package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A title-bar button drawn as text. {@link #setButtonType(int)} picks what it shows; the app ships
 * no icon font, so each type shows a short word.
 */
public class ETIconButtonTextView extends TextView {

    public ETIconButtonTextView(Context context) {
        super(context);
        init();
    }

    public ETIconButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ETIconButtonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    /** The word shown for a button type, or null for a type with none. */
    static String wordFor(int type) {
        switch (type) {
            case 2:
            case 12:
                return "返回";
            case 6:
                return "提醒";
            case 7:
                return "已提醒";
            case 13:
                return "日历";
            case 15:
                return "编辑";
            case 16:
                return "完成";
            default:
                return null;
        }
    }

    public void setButtonType(int type) {
        String word = wordFor(type);
        if (word != null) {
            setText(word);
        }
    }

    /** Shows the picture to the left of the text. */
    public void setImageBitmap(android.graphics.Bitmap bitmap) {
        setCompoundDrawablesWithIntrinsicBounds(
                new android.graphics.drawable.BitmapDrawable(getResources(), bitmap), null, null, null);
    }

    /** Shows the image to the left of the text; 0 removes it. */
    public void setImageResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
