/*
 * Dialog for entering an article's author name, with a toggle for the "not shown" flag. The
 * constructor prepares the window, sets the content, binds the views, colors the OK button with
 * the theme color and resets the flag to false, which also draws the unchecked icon. OK trims the
 * text and, if it is empty, shows a toast and keeps the dialog open; otherwise it hides the
 * keyboard, dismisses and passes the trimmed name with the flag to the listener. Cancel hides the
 * keyboard and dismisses without a callback. The window is 84% of the display width.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class ArticleAuthorDialog extends Dialog {
    @BindView(R.id.author_edit)
    EditText mAuthorEdit;
    @BindView(R.id.author_not_show_img)
    ImageView mAuthorNotShowImg;
    @BindView(R.id.btn_ok)
    Button mBtnOk;

    /**
     * Optional; while it is null, OK still validates and closes but reports nothing.
     */
    private AuthorConfirmListener listener;

    public void setAuthorListener(AuthorConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Current toggle state; also decides whether setAuthorText fills in the edit field.
     */
    private boolean notShown;

    private Context context;

    public interface AuthorConfirmListener {
        void onAuthorConfirmed(String author, boolean notShown);
    }

    public ArticleAuthorDialog(Context context) {
        super(context);
        this.context = context;
        // Window features must be requested before setContentView, or Android throws.
        initWindow();
        setContentView(R.layout.dialog_article_author);
        ButterKnife.bind(this);

        mBtnOk.setTextColor(ThemeColors.themeColor);
        // Must follow ButterKnife.bind, because setNotShown draws into mAuthorNotShowImg, which is
        // null before binding.
        setNotShown(false);
    }

    public void setAuthorText(String author) {
        // Fills the field only for non-empty text while the flag is off, so calling this after
        // setNotShown(true) leaves the field unchanged.
        if (!StringUtils.isEmptyOrNull(author) && !notShown) {
            mAuthorEdit.setText(author);
            mAuthorEdit.setSelection(author.length());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: a 1080 px wide display gives 1080 × 0.84 = 907.2, truncated to 907 px.
            params.width = (int) (display.getWidth() * 0.84f);
            window.setAttributes(params);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setNotShown(boolean notShown) {
        this.notShown = notShown;
        // Checked state uses icon_choose tinted with the theme color, unchecked uses icon_unchoose
        // tinted with color_999999; the resource is decoded again on every call.
        mAuthorNotShowImg.setImageBitmap(notShown ? CalendarUtils.tintBitmap(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_choose), ThemeColors.themeColor) : CalendarUtils.tintBitmap(BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_unchoose), ContextCompat.getColor(context, R.color.color_999999)));
    }

    @OnClick
    public void onCancelClick() {
        CalendarUtils.hideSoftKeyboard(mAuthorEdit);
        dismiss();
    }

    @OnClick
    public void onOkClick() {
        String authorSting = mAuthorEdit.getText().toString().trim();
        // Whitespace-only input trims to empty, so it is rejected with the same toast and the
        // dialog stays open.
        if (StringUtils.isEmptyOrNull(authorSting)) {
            CalendarUtils.showToast(context, R.string.article_author_edit_hint_title);
            return;
        }

        CalendarUtils.hideSoftKeyboard(mAuthorEdit);
        // The dialog is dismissed before the callback, which reads the edit text again, trims it
        // and passes the same value checked above.
        dismiss();
        if (listener != null) {
            listener.onAuthorConfirmed(mAuthorEdit.getText().toString().trim(), notShown);
        }
    }

    @OnClick
    public void onNotShowChange() {
        // Flips the flag and redraws the icon; the flag is read only when OK is pressed.
        setNotShown(!notShown);
    }

}
