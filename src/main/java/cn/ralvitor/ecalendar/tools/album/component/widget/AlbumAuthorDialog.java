/*
 * Shows a modal dialog for editing an author name, with a toggle that marks the name as hidden.
 * The caller fills the field through setAuthorText, which can highlight sensitive words in red and
 * remembers them. The OK button rejects, with a toast, any text that still contains one of those
 * words, unless the toggle is on. Cancel and OK both hide the soft keyboard and dismiss the
 * dialog. Only OK reports the trimmed text and the toggle state to the AuthorConfirmListener.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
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

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class AlbumAuthorDialog extends Dialog {

    @BindView(R.id.author_edit)
    EditText mAuthorEdit;
    @BindView(R.id.author_not_show_img)
    ImageView mAuthorNotShowImg;
    @BindView(R.id.btn_ok)
    Button mBtnOk;

    private Context context;
    private boolean noShow;
    private AuthorConfirmListener listener;
    /**
     * Kept from the last setAuthorText call whose hits were non-null, and checked again when OK is
     * pressed.
     */
    private AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean sensitiveContent;

    public void setListener(AuthorConfirmListener listener) {
        this.listener = listener;
    }

    public AlbumAuthorDialog(Context context) {
        super(context);
        this.context = context;
        // initWindow requests FEATURE_NO_TITLE, which Android accepts only before content is set,
        // so it must run before setContentView.
        initWindow();

        setContentView(R.layout.dialog_album_author);
        // The views must be bound before setNoShow, because setNoShow sets the image on
        // mAuthorNotShowImg.
        ButterKnife.bind(this);
        // Back presses and outside touches do not close the dialog; only the buttons do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mBtnOk.setTextColor(ThemeColors.themeColor);
        setNoShow(false);
    }

    public void setAuthorText(String authorText, AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean sensitiveContent) {
        // Nothing is filled in when the text is empty or the toggle is already on, so call
        // setNoShow(true) only after this if the text should still appear.
        if (!StringUtils.isEmptyOrNull(authorText) && !noShow) {
            if (null != sensitiveContent && null != sensitiveContent.hits) {
                this.sensitiveContent = sensitiveContent;
                mAuthorEdit.setText(StringUtils.highlightKeywords(authorText, sensitiveContent.hits,
                        ContextCompat.getColor(context, R.color.color_d03d3d)));
            } else {
                mAuthorEdit.setText(authorText);
            }

            // Places the cursor after the last character.
            mAuthorEdit.setSelection(authorText.length());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (null != window) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 84 percent of the display; for example, 1080 pixels gives 907.
            lp.width = (int) (display.getWidth() * 0.84f);
            window.setAttributes(lp);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (null != window) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setNoShow(boolean noShow) {
        this.noShow = noShow;
        // The on state shows icon_choose tinted with the theme color. The off state shows
        // icon_unchoose tinted with color_999999.
        mAuthorNotShowImg.setImageBitmap(noShow ? CalendarUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_choose), ThemeColors.themeColor) :
                CalendarUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_unchoose), ContextCompat.getColor(context, R.color.color_999999)));
    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        CalendarUtils.hideSoftKeyboard(mAuthorEdit);
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onOkClick() {
        // With the toggle on, the sensitive-word check is skipped and any text is accepted.
        if (!noShow && null != sensitiveContent && null != sensitiveContent.hits && !sensitiveContent.hits.isEmpty() &&
                StringUtils.containsAny(mAuthorEdit.getText().toString().trim(), sensitiveContent.hits)) {
            CalendarUtils.showToast(context, R.string.article_error_title);
            return;
        }

        CalendarUtils.hideSoftKeyboard(mAuthorEdit);
        // The dialog is dismissed before the listener runs.
        dismiss();
        if (null != listener) {
            listener.onConfirm(mAuthorEdit.getText().toString().trim(), noShow);
        }
    }

    @OnClick(R.id.author_not_show_layout)
    public void onNotShowChange() {
        setNoShow(!noShow);
    }

    public interface AuthorConfirmListener {

        void onConfirm(String author, boolean noShow);
    }
}
