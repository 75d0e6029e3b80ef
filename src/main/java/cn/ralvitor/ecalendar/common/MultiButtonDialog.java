/*
 * Builds a dialog from one inflated layout holding four buttons, each forwarding a fixed number to
 * whichever click listener is currently registered. The constructor does all the wiring, so the
 * visibility setters and the listener setter can be called in any order before or after showing.
 * The visibility setters change what shows without changing the numbers, and touches that no
 * button consumes can close the dialog.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.play.R;

/**
 * 封装多个按钮的dialog
 */
public class MultiButtonDialog extends Dialog {
    /**
     * Dialog with four buttons that report their position (1 to 4) to a single listener. Clicks
     * never close it, so the listener must dismiss it.
     */
    private LinearLayout rootView;
    private Button firstButton, secondButton, thirdButton, fourthButton;
    private boolean dismissOnTouch = true;
    private Context context;
    /**
     * Read at click time rather than captured, so a listener set after construction still receives
     * every later click.
     */
    private OnButtonClickListener buttonListener = null;

    public MultiButtonDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;

        // Inflating with no parent drops the layout root's own size attributes, which is why width
        // and height are assigned explicitly below.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notice_data_dialog_new, null);
        firstButton = (Button) rootView.findViewById(R.id.button1_zxl);
        secondButton = (Button) rootView.findViewById(R.id.button2_zxl);
        thirdButton = (Button) rootView.findViewById(R.id.button3_zxl);
        fourthButton = (Button) rootView.findViewById(R.id.button4_zxl);

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Asks for the full display width in pixels, for example 1080 on a 1080-pixel-wide screen,
        // with height wrapping the visible buttons.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Positions are fixed by button, whatever is visible. With no listener set, clicks are
        // ignored.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(1);
                }
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(2);
                }
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(3);
                }
            }
        });
        fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onButtonClick(4);
                }
            }
        });
        setContentView(rootView);
    }

    /**
     * Always makes the first and fourth buttons visible again. It overrides an earlier
     * setFirstButtonVisible(false), so call that afterwards if the first button should stay
     * hidden.
     */
    public void setMiddleButtonsVisible(boolean secondVisible,boolean thirdVisible){
        // GONE rather than INVISIBLE, so a hidden button also gives up its space and the dialog
        // shrinks.
        secondButton.setVisibility(secondVisible ? View.VISIBLE : View.GONE);
        thirdButton.setVisibility(thirdVisible ? View.VISIBLE : View.GONE);
        firstButton.setVisibility(View.VISIBLE);
        fourthButton.setVisibility(View.VISIBLE);
    }

    public void setFirstButtonVisible(boolean isVisible){
        if(isVisible){
            firstButton.setVisibility(View.VISIBLE);
        }else{
            firstButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed arrive here, so taps on the buttons never
        // dismiss, while taps on empty areas do.
        if (dismissOnTouch) {
            dismiss();
        }
        // The base handling still runs after dismissal, and its result is returned unchanged.
        return super.onTouchEvent(event);
    }
    /**
     * which is 1 to 4, matching the button order in the constructor.
     */
    public interface OnButtonClickListener {
        public void onButtonClick(int which);
    }

    /**
     * Replaces any earlier listener; passing null makes every button ignore clicks.
     */
    public void setButtonClickListener(OnButtonClickListener listener){
        buttonListener = listener;
    }
}
