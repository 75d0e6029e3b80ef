/*
 * A notice dialog built from an inflated layout: the constructor looks up the title, message and
 * two buttons, hides both buttons and the checkbox, and shows the default notice title with an
 * empty message. Callers chain the setters, each returning the dialog, to fill in text and reveal
 * buttons before showing it. Both buttons route to onClick, which calls the matching stored
 * listener and then dismisses. Long-pressing the message copies it when copying is enabled, and a
 * touch passed to onTouchEvent dismisses the dialog while dismissOnTouch holds.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

public class NoticeDialog2 extends Dialog implements View.OnClickListener {
	private LinearLayout rootView;
	private TextView titleView, messageView;
	private Button firstButton, secondButton;
	private View.OnClickListener firstClickListener = null;
	private View.OnClickListener secondClickListener = null;
	private UmengPreferences deviceInfo;
	private ScrollView scrollView;
	private boolean copyEnabled = false;
	private Context context;
	
	private boolean dismissOnClick = true;
	private boolean dismissOnTouch = true;
	
	private OnOutsideTouchListener outsideTouchListener;
	
	public NoticeDialog2(Context context) {
		this(context, R.layout.notice_data_dialog);
	}
	
	public NoticeDialog2(Context context, int resId) {
		// Any layout passed in must contain textView1, textView2, button1, button2,
		// ckb_notice_dialog_set and scroll_view, or a lookup below returns null and the following
		// call fails.
		super(context, R.style.no_background_dialog);
		this.context = context;
		
		deviceInfo = new UmengPreferences(context);
		// Inflated without a parent, so the root gets its layout params from the setLayoutParams
		// call below.
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(resId, null);
		titleView = (TextView) rootView.findViewById(R.id.textView1);
		messageView = (TextView) rootView.findViewById(R.id.textView2);
		firstButton = (Button) rootView.findViewById(R.id.button1);
		
		firstButton.setTextColor(ThemeColors.themeColor);
		secondButton = (Button) rootView.findViewById(R.id.button2);
		titleView.setText(R.string.notice);
		messageView.setText("");
		messageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (copyEnabled) {
					// API 11 and later use android.content.ClipboardManager, while older devices
					// only have the android.text one; both copy the trimmed message followed by a
					// new line and the device token.
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(messageView.getText().toString().trim()+"\nDevicetoken:"+deviceInfo.getUmengPushDeviceToken());
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(messageView.getText().toString().trim()+"\nDevicetoken:"+deviceInfo.getUmengPushDeviceToken());
					}
					// Returning true consumes the long press; with copying off it falls through to
					// default handling.
					return true;
				}
				return false;
			}
		});
		firstButton.setVisibility(View.GONE);
		secondButton.setVisibility(View.GONE);
		rootView.findViewById(R.id.ckb_notice_dialog_set).setVisibility(View.GONE);
		scrollView=(ScrollView) rootView.findViewById(R.id.scroll_view);		
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		rootView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(rootView);
	}
	
	public void setCopyEnabled(boolean copyEnabled) {
		this.copyEnabled = copyEnabled;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window dialogWindow = getWindow();
		if (null != dialogWindow) {
			Display d = dialogWindow.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The window width is 84% of the display, truncated: a 1080 px wide display gives 907
			// px, which replaces the full screen width given to the root view.
			p.width = (int) (d.getWidth() * 0.84F); // 宽度设置为屏幕的0.84
			dialogWindow.setAttributes(p);
		}
	}
	
	public NoticeDialog2 setTitleText(String title) {
		// A null title or message keeps the current text rather than clearing it.
		if (title != null) {
			titleView.setText(title);
		}
		return this;
	}
	
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public NoticeDialog2 setTitleRes(int resId) {
		this.setTitle(resId);
		return this;
	}
	
	public NoticeDialog2 setMessage(String message) {
		if (message != null) {
			messageView.setText(message);
		}
		return this;
	}
	
	public NoticeDialog2 setTitleBold(boolean bold) {
		// Only the non-bold branch also changes size and alignment, so passing false gives a
		// left-aligned title sized common_len_34px.
		if (bold) {
			titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.common_len_34px));
			titleView.setGravity(Gravity.LEFT);
		}
		return this;
	}
	
	public NoticeDialog2 hideScrollView() {
		scrollView.setVisibility(View.GONE);
		return this;
	}
	
	public NoticeDialog2 setMessageGravity(int gravity) {
		if (messageView != null) {
			messageView.setGravity(gravity);
		}
		return this;
	}
	
	public void centerMessage() {
		messageView.setGravity(Gravity.CENTER);
	}
	
	public NoticeDialog2 setMessageRes(int resId) {
		messageView.setText(resId);
		return this;
	}
	
	public NoticeDialog2 setFirstButton(String text, View.OnClickListener listener) {
		firstClickListener = listener;
		firstButton.setVisibility(View.VISIBLE);
		// A null label shows an empty button that still dispatches to its listener.
		if (text == null) {
			text = "";
		}
		firstButton.setText(text);
		firstButton.setOnClickListener(this);
		return this;
	}
	
	public NoticeDialog2 setSecondButton(String text, View.OnClickListener listener) {
		secondClickListener = listener;
		secondButton.setVisibility(View.VISIBLE);
		if (text == null) {
			text = "";
		}
		secondButton.setText(text);
		secondButton.setOnClickListener(this);
		return this;
	}
	
	public NoticeDialog2 setFirstButton(int resId, View.OnClickListener listener) {
		// The resource overloads resolve the string and delegate, so they behave the same as the
		// text versions.
		Resources res = context.getResources();
		String text = res.getString(resId);
		setFirstButton(text, listener);
		return this;
	}
	
	public NoticeDialog2 setSecondButton(int resId, View.OnClickListener listener) {
		Resources res = context.getResources();
		String text = res.getString(resId);
		setSecondButton(text, listener);
		return this;
	}
	
	@Override
	public void onClick(View view) {
		if (view == firstButton) {
			if (firstClickListener != null) {
				firstClickListener.onClick(view);
			}
		} else if (view == secondButton) {
			if (secondClickListener != null) {
				secondClickListener.onClick(view);
			}
		}
		// The dialog dismisses after either button's listener runs, even when no listener was
		// given.
		if (dismissOnClick) {
			dismiss();
		}
	}
	
	public void setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dismissal happens before the outside-touch listener is told, and the event still goes to
		// Dialog's own handling.
		if (dismissOnTouch) {
			dismiss();
			if (outsideTouchListener != null) {
				outsideTouchListener.onOutsideTouch();
			}
		}
		return super.onTouchEvent(event);
	}
	
	public interface OnOutsideTouchListener {
		void onOutsideTouch();
	}

}
