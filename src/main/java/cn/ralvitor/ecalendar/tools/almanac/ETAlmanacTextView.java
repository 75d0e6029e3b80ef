package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for lunar dates in the almanac pages and cards.
 */
public class ETAlmanacTextView extends TextView {

	public ETAlmanacTextView(Context context) {
		super(context);
	}

	public ETAlmanacTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ETAlmanacTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
