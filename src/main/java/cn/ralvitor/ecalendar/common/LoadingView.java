/*
 * Keeps one state (hidden, loading, error or empty) and shows it through a centred column of a
 * spinner, an image and a text. showLoading, showError, showEmpty and hideLoading each set the
 * state and the view's visibility together. The text setters store a text but repaint it only when
 * the current state uses it, so a text set for another state waits until that state is shown.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A cover over a page's content with three states: loading (a spinner and a text), error (a text;
 * a tap asks the {@link LoadingClickListener} to try again) and empty (a text). Hidden, the content
 * shows. The cover takes the taps while it shows.
 */
public class LoadingView extends RelativeLayout {

    public interface LoadingClickListener {
        void onRetry();
    }

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_EMPTY = 3;

    private LinearLayout box;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    private LoadingClickListener listener;
    /**
     * The state is kept apart from visibility, so the view can hold STATE_LOADING while it is
     * gone.
     */
    private int state = STATE_HIDDEN;
    private String loadingText = "加载中...";
    private String errorText = "加载失败，点击重试";
    private String emptyText = "暂无数据";
    /**
     * 0 means no image, and the message states then hide the image view.
     */
    private int emptyErrorImg = 0;
    private boolean autoAnim = true;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(getContext());
        imageView = new ImageView(getContext());
        textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        box.addView(progressBar);
        box.addView(imageView);
        box.addView(textView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, params);
        // Being clickable, the cover consumes every tap, so touches do not reach the content
        // beneath it. Only in the error state does a tap do more: it shows loading before calling
        // onRetry, so a second tap during the retry does nothing.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_ERROR && listener != null) {
                    showLoading();
                    listener.onRetry();
                }
            }
        });
        // Loading until the page says otherwise; whether it shows is the layout's choice.
        state = STATE_LOADING;
        imageView.setVisibility(GONE);
        textView.setText(loadingText);
    }

    public void setClicklistener(LoadingClickListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        state = STATE_LOADING;
        progressBar.setVisibility(autoAnim ? VISIBLE : GONE);
        imageView.setVisibility(GONE);
        textView.setText(loadingText);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        state = STATE_HIDDEN;
        setVisibility(GONE);
    }

    public boolean isLoading() {
        // This is false while the cover is left in its initial loading state but hidden by the
        // layout.
        return state == STATE_LOADING && getVisibility() == VISIBLE;
    }

    public void showError() {
        showMessage(STATE_ERROR, errorText);
    }

    public void showErrorWithImage(int imgId) {
        emptyErrorImg = imgId;
        showError();
    }

    public void showEmpty() {
        showMessage(STATE_EMPTY, emptyText);
    }

    private void showMessage(int newState, String text) {
        state = newState;
        progressBar.setVisibility(GONE);
        // An image set by showErrorWithImage or setEmptyErrorImg stays for both error and empty
        // until it is replaced.
        if (emptyErrorImg != 0) {
            imageView.setImageResource(emptyErrorImg);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    /** The text under the spinner. */
    public void setText(String text) {
        loadingText = text == null ? "" : text;
        if (state == STATE_LOADING) {
            textView.setText(loadingText);
        }
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setErrorText(String text) {
        errorText = text == null ? "" : text;
        if (state == STATE_ERROR) {
            textView.setText(errorText);
        }
    }

    public void setEmptyText(String text) {
        emptyText = text == null ? "" : text;
        if (state == STATE_EMPTY) {
            textView.setText(emptyText);
        }
    }

    public void setEmptyErrorImg(int resId) {
        emptyErrorImg = resId;
    }

    public void setEmptyErrorTopMargin(int topMargin) {
        // A positive margin swaps centring in the parent for horizontal centring plus that top
        // margin. Zero or a negative value leaves the layout as it is, and a later call with zero
        // does not bring the centring back.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        if (topMargin > 0) {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = topMargin;
        }
        box.setLayoutParams(params);
    }

    public void setEmptyErrorTxtColor(int color) {
        textView.setTextColor(color);
    }

    /** Whether the spinner shows while loading. */
    public void setAutoAnim(boolean autoAnim) {
        this.autoAnim = autoAnim;
        // Only the loading state shows the spinner, so outside it the flag waits for the next
        // showLoading.
        if (state == STATE_LOADING) {
            progressBar.setVisibility(autoAnim ? VISIBLE : GONE);
        }
    }
}
