/*
 * Shows a bottom-anchored, full-width dialog with three radio buttons that pick one of three font
 * sizes (100, 120, 150). Callers build it with a listener and then call setFontSize, which marks
 * the current size, attaches the handlers and shows the dialog. Each new choice restyles the
 * buttons, logs a click event and reports the size to the listener at once, so the OK button only
 * closes the dialog. The fontSize field holds the current choice and is shared by the check
 * handler and the background styling.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AdjustFontDialog extends BaseDialog {
    /**
     * The three sizes are compared by value against fontSize; any other value is shown as the
     * medium button being checked.
     */
    public static int SMALL_SIZE = 100;
    public static int NORMAL_SIZE = 120;
    public static int BIG_SIZE = 150;

    private RadioGroup radioGroup;
    private RadioButton bigRadio, mediumRadio, smallRadio;
    private TextView okButton;
    /**
     * May be null, and the check handler tests it before each call.
     */
    private OnFontSizeChangedListener listener;
    private int fontSize;

    public AdjustFontDialog(Context context, OnFontSizeChangedListener listener) {
        this(context, R.style.Theme_Translucent, listener);
    }

    /**
     * The theme argument is not passed on, so only the single-argument base constructor receives
     * the context.
     */
    public AdjustFontDialog(Context context, int theme, OnFontSizeChangedListener listener) {
        super(context);
        // Must run before setContentView, because Android only accepts requestWindowFeature before
        // content is added.
        setupWindow();
        setContentView(R.layout.dialog_adjust_font);
        this.listener = listener;
        initViews();
    }

    private void setupWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent background lets the layout's own shapes show, with the flag
            // added next dimming the activity behind the dialog.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Width is set here, once the window is attached, so the dialog spans the whole display width;
     * together with bottom gravity this anchors it to the bottom edge across the screen.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            dialogWindow.setAttributes(p);
        }
    }

    /**
     * Entry point for opening the dialog: it styles the buttons, checks the button that matches
     * the size, then calls show(). initViews must already have run, which the constructor ensures.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        updateRadioBackgrounds(this.fontSize);
        bindEvents();
        show();
    }

    private void bindEvents() {
        int checkId;
        // An unknown size such as 130 still checks rb_medium, but fontSize stays 130 and
        // updateRadioBackgrounds matches no branch, so the button backgrounds are left unchanged.
        if (fontSize == SMALL_SIZE)
            checkId = R.id.rb_small;
        else if (fontSize == NORMAL_SIZE)
            checkId = R.id.rb_medium;
        else if (fontSize == BIG_SIZE)
            checkId = R.id.rb_big;
        else
            checkId = R.id.rb_medium;
        // The check happens before a listener is attached, so on the first call this preset
        // selection is not reported back to the listener or logged.
        radioGroup.check(checkId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the new size and logs a click event whose JSON payload has a
                // single "number" key naming the choice; a failure while building or sending it is
                // only printed and does not stop the size change.
                switch (checkedId) {
                    case R.id.rb_small:
                        fontSize = SMALL_SIZE;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("number", "small");
                            AdEventTracker.trackEvent("click", -212L, 28, 0, "", jo.toString());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    case R.id.rb_medium:
                        fontSize = NORMAL_SIZE;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("number", "normal");
                            AdEventTracker.trackEvent("click", -212L, 28, 0, "", jo.toString());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                    case R.id.rb_big:
                        fontSize = BIG_SIZE;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("number", "big");
                            AdEventTracker.trackEvent("click", -212L, 28, 0, "", jo.toString());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        break;
                }
                // Runs for every check change, so the new styling and the listener callback happen
                // live, before OK is pressed.
                updateRadioBackgrounds(fontSize);
                if (listener != null)
                    listener.onFontSizeChanged(fontSize);
            }
        });

        // OK only dismisses; by this point any change has already been delivered through
        // onFontSizeChanged.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks up the views from dialog_adjust_font, so it has to follow setContentView in the
     * constructor.
     */
    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_adjust_font);
        bigRadio = (RadioButton) findViewById(R.id.rb_big);
        mediumRadio = (RadioButton) findViewById(R.id.rb_medium);
        smallRadio = (RadioButton) findViewById(R.id.rb_small);
        okButton = (TextView) findViewById(R.id.btn_ok);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    /**
     * Gives the selected button a solid fill and the other two an outlined look. The selected one
     * gets zeros for the first three arguments and the theme primary color for the next two; the
     * others get a 2px dimension, the primary color twice and white twice. The 6px values always
     * go to the small button's first and last of the final four arguments and the big button's
     * middle two, and medium gets none. A size matching none of the three constants changes
     * nothing, and any exception here is swallowed.
     */
    private void updateRadioBackgrounds(int fontSize) {
        try {
            if (fontSize == SMALL_SIZE) {
                CalendarUtils.setRoundBackground(smallRadio, 0, 0, 0, ThemeColors.primaryColor, ThemeColors.primaryColor, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0, 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px));
                CalendarUtils.setRoundBackground(mediumRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), 0, 0, 0, 0);
                CalendarUtils.setRoundBackground(bigRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0);
            } else if (fontSize == NORMAL_SIZE) {
                CalendarUtils.setRoundBackground(smallRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0, 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px));
                CalendarUtils.setRoundBackground(mediumRadio, 0, 0, 0, ThemeColors.primaryColor, ThemeColors.primaryColor, 0, 0, 0, 0);
                CalendarUtils.setRoundBackground(bigRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0);
            } else if (fontSize == BIG_SIZE) {
                CalendarUtils.setRoundBackground(smallRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0, 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px));
                CalendarUtils.setRoundBackground(bigRadio, 0, 0, 0, ThemeColors.primaryColor, ThemeColors.primaryColor, 0, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_6px), 0);
                CalendarUtils.setRoundBackground(mediumRadio, getContext().getResources()
                        .getDimensionPixelSize(R.dimen.common_len_2px), ThemeColors.primaryColor, ThemeColors.primaryColor,
                        ContextCompat.getColor(getContext(), R.color.white), ContextCompat.getColor(getContext(), R.color.white), 0, 0, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the newly chosen size, one of the three size constants, each time the checked
     * button changes.
     */
    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int fontSize);
    }


}
