/*
 * A save-image confirmation dialog whose two option rows, date and text, toggle boolean
 * preferences in AppPreferences. Each tap writes the preference at once, so the choice persists
 * whichever button ends the dialog. Positive and negative buttons become visible and clickable
 * only through their setters. A click on either runs its listener and then dismisses. When
 * touchDismissEnabled is true, a touch the dialog's views do not consume dismisses it and notifies
 * the optional OnOutsideTouchListener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class SaveImageDialog extends Dialog implements
		android.view.View.OnClickListener {

	private LinearLayout root;
	private TextView titleView;
	private Button positiveButton, negativeButton;
	private View.OnClickListener positiveListener = null;
	private View.OnClickListener negativeListener = null;
	private boolean touchDismissEnabled = true;
	private Context context;
	private OnOutsideTouchListener touchCallback;
	private LinearLayout dateLayout;
	private ImageView dateCheck;
	private LinearLayout textLayout;
	private ImageView textCheck;
	private AppPreferences settings;

	public interface OnOutsideTouchListener {
		void onOutsideTouch();
	}

	public SaveImageDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		settings=AppPreferences.getInstance(this.context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		root = (LinearLayout) mInflater.inflate(R.layout.save_image_dialog,
				null);
		titleView = (TextView) this.root.findViewById(R.id.textView1);
        titleView.setTextColor(ThemeColors.THEME_COLOR);
		positiveButton = (Button) this.root.findViewById(R.id.button1);
        positiveButton.setTextColor(ThemeColors.THEME_COLOR);
		negativeButton = (Button) this.root.findViewById(R.id.button2);
		titleView.setText(R.string.notice);

		dateLayout = (LinearLayout) this.root.findViewById(R.id.ll_date);
		dateCheck = (ImageView) root.findViewById(R.id.iv_check_date);
		textLayout = (LinearLayout)this.root. findViewById(R.id.ll_text);
		textCheck = (ImageView) root.findViewById(R.id.iv_check_text);

		dateLayout.setOnClickListener(this);
		textLayout.setOnClickListener(this);
		
		// The check icons are drawn from the stored preferences before the dialog is first shown.
		updateDateCheck();
		updateTextCheck();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// The root takes the full screen width in pixels and wraps its height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.root.setLayoutParams(params);
		this.setContentView(this.root);
	}

	/**
	 * A checked state uses the true icon on a rounded background (radius argument 8) tinted with
	 * CHECK_COLOR. An unchecked state shows the false icon and removes the background.
	 * setBackground exists only from API 16, so older versions use setBackgroundDrawable.
	 */
	private void updateDateCheck() {
		if (settings.isSaveImageDate()) {
			dateCheck.setImageResource(R.drawable.multiple_true);
			CalendarUtils.setBackgroundWithColor(dateCheck, CalendarUtils.createRoundDrawable(context, 8.0F), ThemeColors.CHECK_COLOR, ThemeColors.CHECK_COLOR);
		} else {
			dateCheck.setImageResource(R.drawable.multiple_false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                dateCheck.setBackgroundDrawable(null);
            } else {
                dateCheck.setBackground(null);
            }
		}
	}
	
	private void updateTextCheck() {
		if (settings.isSaveImageText()) {
			textCheck.setImageResource(R.drawable.multiple_true);
			CalendarUtils.setBackgroundWithColor(textCheck, CalendarUtils.createRoundDrawable(context, 8.0F), ThemeColors.CHECK_COLOR, ThemeColors.CHECK_COLOR);
		} else {
			textCheck.setImageResource(R.drawable.multiple_false);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				textCheck.setBackgroundDrawable(null);
			} else {
				textCheck.setBackground(null);
			}
		}
	}

	@Override
	public void setTitle(int titleID) {
		titleView.setText(titleID);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveListener = listener;
		// The setter is what reveals the button and routes its clicks through onClick.
		positiveButton.setVisibility(Button.VISIBLE);
		// Null text is shown as an empty label rather than passed to setText.
		positiveButton.setText(text == null ? "" : text);
		positiveButton.setOnClickListener(this);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeListener = listener;
		negativeButton.setVisibility(Button.VISIBLE);
		negativeButton.setText(text == null ? "" : text);
		negativeButton.setOnClickListener(this);
	}

	/**
	 * The resource-id overloads resolve the string and then delegate to the String versions.
	 */
	public void setPositiveButton(int textID, View.OnClickListener listener) {
		this.setPositiveButton(context.getResources().getString(textID),
				listener);
	}

	public void setNegativeButton(int textID, View.OnClickListener listener) {
		this.setNegativeButton(context.getResources().getString(textID),
				listener);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss(), so it can still read the dialog's state.
		if (v == positiveButton) {
			if (positiveListener != null) {
				positiveListener.onClick(v);
			}
			this.dismiss();
		} else if (v == negativeButton) {
			if (negativeListener != null) {
				negativeListener.onClick(v);
			}
			this.dismiss();
		}else if(v==dateLayout){
			// The preference is flipped first and the icon is redrawn from it, so the icon always
			// matches the stored value.
			settings.setSaveImageDate(!settings.isSaveImageDate());
			updateDateCheck();
		}else if (v==textLayout) {
			settings.setSaveImageText(!settings.isSaveImageText());
			updateTextCheck();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog.onTouchEvent receives touches no view in the window handled; the event is still
		// passed to super afterwards.
		if (touchDismissEnabled) {
			this.dismiss();
			if (touchCallback != null)
				touchCallback.onOutsideTouch();

		}
		return super.onTouchEvent(event);
	}
}
