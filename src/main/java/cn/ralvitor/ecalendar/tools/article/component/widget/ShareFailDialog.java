/*
 * Failure dialog with a message, detail text and two buttons, whose title and button labels come
 * from failType. Type 1 and type 2 use different string resources, type 2 also blocks back-press
 * and outside-tap cancelling, and any other value keeps the layout's own texts. showFailInfo fills
 * the description and content: with both keyword lists and non-empty content it highlights the
 * keywords in color_d03d3d; otherwise it shows plain text, relabels the OK button and marks that a
 * redo is needed. Either button acts only when a listener is set, then dismisses and reports:
 * cancel calls onGiveUp and OK calls onRetryChosen with the redo flag.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

public class ShareFailDialog extends Dialog {

    @BindView(R.id.title_txt)
    TextView mTitleTxt;
    @BindView(R.id.desc_txt)
    TextView mDescTxt;
    @BindView(R.id.content_txt)
    TextView mContentTxt;
    @BindView(R.id.cancel_btn)
    Button mCancelBtn;
    @BindView(R.id.ok_btn)
    Button mOkBtn;

    private ShareFailListener listener;
    /**
     * Kept so showFailInfo can resolve the highlight color.
     */
    private Context context;
    //是否需要重新生成

    private boolean reProduce;

    public ShareFailDialog(Context context, int failType) {
        super(context);
        // Runs before initViews because window features must be requested before setContentView.
        initWindow();
        initViews(context,failType);
    }
    public interface ShareFailListener{
        void onRetryChosen(boolean needReproduce);
        void onGiveUp();
    }
    private void initViews(Context context,int failType) {
        this.context=context;
        setContentView(R.layout.dialog_share_failed);
        ButterKnife.bind(this);
        mOkBtn.setTextColor(ThemeColors.themeColor);
        // The label calls below overwrite the layout texts, so a failType other than 1 or 2 shows
        // whatever the layout defines.
        if(1 == failType) {
            mTitleTxt.setText(R.string.article_share_failed_title);
            mCancelBtn.setText(R.string.article_share_give_up_title);
            mOkBtn.setText(R.string.article_share_adjust_title);
        }else if(2 == failType) {
            mTitleTxt.setText(R.string.album_fail_title);
            mCancelBtn.setText(R.string.album_abandonProduct);
            mOkBtn.setText(R.string.article_share_adjust_title);
            // Back press and outside taps no longer close the dialog, so for type 2 it closes only
            // through one of the two buttons.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        mCancelBtn.setOnClickListener(view -> {
            // With no listener the tap is ignored entirely and the dialog stays open.
            if(listener!=null){
                // Dismisses before reporting, so the callback may open other UI without this
                // dialog on top.
                dismiss();
                listener.onGiveUp();
            }
        });
        mOkBtn.setOnClickListener(view -> {
            if(listener!=null){
                dismiss();
                listener.onRetryChosen(reProduce);
            }
        });
    }

    public void showFailInfo(String desc, String content, List<String> descKeywords, List<String> contentKeywords){
        if(StringUtils.isEmptyOrNull(desc)){
            // Null or empty desc returns before touching any view, leaving texts and the redo flag
            // as they were.
            return;
        }
        // Example: non-null descKeywords with a null contentKeywords still takes this branch,
        // because both lists and the content are required for highlighting.
        if(descKeywords==null||contentKeywords==null||StringUtils.isEmptyOrNull(content)){
            reProduce=true;
            mDescTxt.setText(desc);
            mContentTxt.setText(content);
            // Overrides the OK label set in initViews, so after this the button reads as the redo
            // action.
            mOkBtn.setText(R.string.album_reProduct);
        }else{
            // highlightKeywords receives the color resolved from color_d03d3d for the keyword
            // matches.
            mDescTxt.setText(StringUtils.highlightKeywords(desc,descKeywords, ContextCompat.getColor(context, R.color.color_d03d3d)));
            mContentTxt.setText(StringUtils.highlightKeywords(content,contentKeywords, ContextCompat.getColor(context, R.color.color_d03d3d)));
        }
    }
    public void setListener(ShareFailListener listener){
        this.listener=listener;
    }
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            // Same sizing as the author dialog: 84% of the display width, so 1080 px gives 907 px.
            params.width = (int) (display.getWidth() * 0.84f);
            window.setAttributes(params);
        }
    }
}
