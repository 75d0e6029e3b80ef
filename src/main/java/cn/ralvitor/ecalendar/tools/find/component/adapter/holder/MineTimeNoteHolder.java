/*
 * Shows a note card with a title, the formatted base time, a text excerpt and at most one image.
 * An empty title falls back to a fixed string. lineType 1 reads the content and picture list
 * straight from the bean, while lineType 10 scans an article list for its first text part and
 * first image part. In both cases a present image limits the text to three lines and a missing one
 * allows six, ellipsized at the end.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeNoteBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseViewHolder;

public class MineTimeNoteHolder extends BaseViewHolder {

    private Context context;
    private View itemView;
    private TextView titleTxt;
    private TextView timeTxt;
    private TextView contentTxt;
    private ETNetworkImageView noteImg;

    public MineTimeNoteHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        this.itemView = itemView;
        titleTxt = (TextView) itemView.findViewById(R.id.note_title_txt);
        timeTxt = (TextView) itemView.findViewById(R.id.note_time_txt);
        contentTxt = (TextView) itemView.findViewById(R.id.note_content_txt);
        noteImg = (ETNetworkImageView) itemView.findViewById(R.id.mine_note_img);
    }

    public View getItemView() {
        return itemView;
    }

    public void bind(MineTimeNoteBean entity) {
        titleTxt.setText(StringUtils.isEmptyOrNull(entity.getTitle()) ? context.getString(R.string.article_empty_title) : entity.getTitle());
        timeTxt.setText(DateUtil.formatTime(entity.getBaseTime(), "yyyy年MM月dd日 HH:mm"));
        // Any lineType other than 1 or 10 leaves the content and image views as an earlier bind
        // set them.
        if (1 == entity.getLineType()) {
            contentTxt.setText(entity.getContent());
            contentTxt.setVisibility(StringUtils.isEmptyOrNull(entity.getContent()) ? View.GONE : View.VISIBLE);
            if (entity.getPicCount() > 0) {
                noteImg.setVisibility(View.VISIBLE);
                // Only the first picture's path is shown. The list must contain an element
                // whenever getPicCount() is above zero, or get(0) throws.
                noteImg.loadImage(entity.getPicList().get(0).path, R.drawable.shape_album_picture_add);
                contentTxt.setMaxLines(3);
                contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                noteImg.setVisibility(View.GONE);
                contentTxt.setMaxLines(6);
                contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else if (10 == entity.getLineType()) {
            // The first part typed "txt" becomes the excerpt; parts [img, txt A, txt B] give A.
            // With no text part the content stays empty and the text view is hidden.
            String content = "";
            for (ArticleBean articleBean : entity.getArticleList()) {
                if (TextUtils.equals("txt", articleBean.type)) {
                    content = articleBean.data;
                    break;
                }
            }
            contentTxt.setText(content);
            contentTxt.setVisibility(StringUtils.isEmptyOrNull(content) ? View.GONE : View.VISIBLE);
            // The same scan picks the first "img" part and uses its data as the image URL. An
            // empty or missing URL hides the image and allows six lines of text.
            String imgUrl = "";
            for (ArticleBean articleBean : entity.getArticleList()) {
                if (TextUtils.equals("img", articleBean.type)) {
                    imgUrl = articleBean.data;
                    break;
                }
            }
            if (StringUtils.isEmptyOrNull(imgUrl)) {
                noteImg.setVisibility(View.GONE);
                contentTxt.setMaxLines(6);
                contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                noteImg.setVisibility(View.VISIBLE);
                noteImg.loadImage(imgUrl, R.drawable.shape_album_picture_add);
                contentTxt.setMaxLines(3);
                contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
