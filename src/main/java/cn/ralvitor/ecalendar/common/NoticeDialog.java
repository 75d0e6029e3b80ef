/*
 * Builds a notice dialog from an inflated layout with a title, a message, a sub-message and up to
 * two buttons, and narrows its window once attached. Fluent setters fill the text and reveal
 * buttons. Each button click goes through onClick, which calls the stored listener and then
 * dismisses when dismissOnClick is set. Touches that fall outside the decor view, widened by the
 * window touch slop, dismiss the dialog when cancelOnTouch is set and then notify dismissListener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/**
 * 通用的提示对话框控件
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * Both buttons start hidden, and each shows only once its setter is called.
     */
    private LinearLayout contentView;
    private TextView titleView;
    private TextView messageView;
    private TextView subMessageView;
    private Button positiveButton;
    private UmengPreferences helper;
    private Button negativeButton;
    /**
     * Called only after an outside touch has already dismissed the dialog; when it is null,
     * nothing is notified.
     */
    private OnTouchOutsideListener dismissListener;
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;
    private boolean cancelOnOutside = false;
    /**
     * When true, every click handled by onClick dismisses the dialog after that button's listener
     * runs.
     */
    private boolean dismissOnClick = true;
    /**
     * Gates the outside-touch dismissal in onTouchEvent.
     */
    private boolean cancelOnTouch = true;
    /**
     * Kept for the string lookups in the Res setters and for the touch slop in isOutside.
     */
    private Context context;

    public NoticeDialog(Context context) {
        this(context, R.layout.notice_data_dialog2);
    }

    public NoticeDialog(Context context, int layoutId) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        helper = new UmengPreferences(context);
        // The layout is inflated without a parent, so its root XML layout params are dropped. The
        // explicit full-width params below replace them, and onAttachedToWindow then narrows the
        // window.
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
        titleView = contentView
                .findViewById(R.id.textView1);
        messageView = contentView
                .findViewById(R.id.textView2);
        subMessageView = contentView
                .findViewById(R.id.textView3);

        positiveButton = contentView.findViewById(
                R.id.button1);
        // Only the positive button takes the theme color; the negative one keeps its layout color.
        positiveButton.setTextColor(ThemeColors.themeColor);
        negativeButton = contentView.findViewById(
                R.id.button2);

        // Default title, which setTitle(int) can replace later.
        titleView.setText(R.string.notice);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width is the full screen in pixels, for example 1080, until onAttachedToWindow
        // narrows the window.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        setContentView(contentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // With no window, the width is left as the constructor set it.
        if (window != null) {
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Uses 84% of the display width; for example, 1080 px gives 907.
            p.width = (int) (d.getWidth() * 0.84f);
            window.setAttributes(p);
        }
    }

    /**
     * Writes into titleView instead of the window title. setTitle(CharSequence) is not overridden.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public NoticeDialog setMessage(String message) {
        // A null message keeps the previous text; null button labels instead become empty text.
        if (message != null)
            messageView.setText(message);
        return this;
    }

    public NoticeDialog setSubMessage(String message) {
        if (message != null)
            subMessageView.setText(message);
        return this;
    }

    /**
     * Calling this again replaces the listener. Clicks pass through onClick, which may dismiss
     * afterwards.
     */
    public NoticeDialog setPositiveButton(String message, View.OnClickListener listener) {
        positiveListener = listener;
        positiveButton.setVisibility(View.VISIBLE);
        // A null label shows as empty text.
        positiveButton.setText(message == null ? "" : message);
        positiveButton.setOnClickListener(this);
        return this;
    }

    public NoticeDialog setNegativeButton(String message, View.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(message == null ? "" : message);
        negativeButton.setOnClickListener(this);
        return this;
    }

    public NoticeDialog setPositiveButtonRes(int resId, View.OnClickListener listener) {
        // getString throws Resources.NotFoundException for an unknown id, before any listener or
        // visibility is changed.
        setPositiveButton(context.getResources().getString(resId), listener);
        return this;
    }

    public NoticeDialog setNegativeButtonRes(int resId, View.OnClickListener listener) {
        setNegativeButton(context.getResources().getString(resId), listener);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Matches by identity, so a view other than the two buttons runs no listener but still
        // dismisses when dismissOnClick is set.
        if (v == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
        } else if (v == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
        // Dismissal comes after the listener, so the listener still runs while the dialog is
        // showing.
        if (dismissOnClick) {
            dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog receives only touches that no child view consumed. It is dismissed before the
        // outside-touch listener runs.
        if (cancelOnTouch && isOutside(event)) {
            dismiss();
            if (dismissListener != null) {
                dismissListener.onOutsideTouch();
            }
        }
        // The base Dialog handling runs after this check either way, and its result is returned
        // unchanged.
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        // ACTION_OUTSIDE counts as outside without looking at coordinates.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        View decor = window.getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // For example, with a slop of 16 and a decor width of 907, x = -10 is still inside, while
        // x = 930 is outside because it exceeds 923.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        return x < -slop || y < -slop
                || x > decor.getWidth() + slop || y > decor.getHeight() + slop;
    }

    /**
     * Implemented by callers that need to react after an outside touch has closed the dialog.
     */
    public interface OnTouchOutsideListener {
        void onOutsideTouch();
    }
}
