/*
 * Shows a bottom-anchored, full-width action sheet for an article with music, author, category,
 * time, delete and cancel rows. The constructor prepares the window first and only then sets the
 * content, because Android requires window features to be requested before content is added.
 * ButterKnife.bind then fills the TextView fields and routes every row's click into onViewClicked
 * through ArticleActionDialog_ViewBinding. Each option calls the matching ActionListener method,
 * if a listener is set, and then dismisses the dialog, so a single tap both reports the choice and
 * closes the sheet. setAuthorVisible also calls show(), so callers use it as the display call.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class ArticleActionDialog extends Dialog {
    @BindView(R.id.music_txt)
    TextView mMusicTxt;
    @BindView(R.id.author_txt)
    TextView mAuthorTxt;
    @BindView(R.id.delete_txt)
    TextView mDeleteTxt;
    @BindView(R.id.cancel_txt)
    TextView mCancelTxt;

    /**
     * Optional receiver of the option taps; while it is null, tapping an option only dismisses the
     * dialog.
     */
    private ActionListener listener;

    /**
     * One callback per option row; cate_txt and time_txt have no fields here and are reached only
     * through their click bindings.
     */
    public interface ActionListener {
        void onMusicClicked();

        void onAuthorClicked();

        void onCateClicked();

        void onTimeClicked();

        void onDeleteClicked();
    }

    public ArticleActionDialog(Context context) {
        super(context);
        // Must run before initViews, since requestWindowFeature after setContentView throws an
        // AndroidRuntimeException.
        initWindow();
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_article_action);
        // Fills the four fields and attaches the debounced click listeners; the fields are null
        // until this returns, so the background calls below depend on this order.
        ButterKnife.bind(this);

        // Only the music, author and delete rows get this background built from white and
        // color_FCFCFC; the cancel row keeps what the layout gives it.
        CalendarUtils.setRoundBackground(mMusicTxt, 0, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_FCFCFC));
        CalendarUtils.setRoundBackground(mAuthorTxt, 0, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_FCFCFC));
        CalendarUtils.setRoundBackground(mDeleteTxt, 0, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.color_FCFCFC));

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    /**
     * GONE removes the author row from the layout instead of leaving a blank gap, and the trailing
     * show() makes this the call that displays the sheet.
     */
    public void setAuthorVisible(boolean visible) {
        mAuthorTxt.setVisibility(visible ? View.VISIBLE : View.GONE);
        show();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * The annotation carries no ids; the binding class decides which views call this, and the
     * switch tells them apart by id.
     */
    @OnClick
    public void onViewClicked(View view) {
        // Ids with no case fall through silently, so a view wired in the binding but missing here
        // does nothing and leaves the dialog open.
        switch (view.getId()) {
            case R.id.music_txt:
                if (listener != null) {
                    listener.onMusicClicked();
                }
                dismiss();
                break;
            case R.id.author_txt:
                if (listener != null) {
                    listener.onAuthorClicked();
                }
                dismiss();
                break;
            case R.id.cate_txt:
                if (listener != null) {
                    listener.onCateClicked();
                }
                dismiss();
                break;
            case R.id.time_txt:
                if (listener != null) {
                    listener.onTimeClicked();
                }
                dismiss();
                break;
            case R.id.delete_txt:
                if (listener != null) {
                    listener.onDeleteClicked();
                }
                dismiss();
                break;
            // Cancel has no callback and only closes the sheet.
            case R.id.cancel_txt:
                dismiss();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Width is set here rather than in the constructor, once the window is attached; on a 1080
        // px wide display the sheet becomes 1080 px wide, edge to edge.
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = display.getWidth();
            window.setAttributes(params);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the layout's own background show, while
            // the dim flag darkens the screen behind the sheet.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Anchors the sheet to the bottom of the screen; together with the full width from
            // onAttachedToWindow this gives the action-sheet look.
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
