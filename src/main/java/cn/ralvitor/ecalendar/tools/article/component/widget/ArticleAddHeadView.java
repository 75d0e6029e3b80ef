/*
 * Title header for the article edit page: it inflates its layout into itself and exposes the title
 * EditText. Both setters ignore null or empty input and place the cursor after the inserted text.
 * getArticleTitle returns the title with surrounding whitespace trimmed.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * description:
 * 编辑页Item头部View
 */
public class ArticleAddHeadView extends LinearLayout {
    private Context context;
    private EditText titleEdit;

    public ArticleAddHeadView(Context context) {
        this(context, null);
    }

    public ArticleAddHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Attaching to this LinearLayout means the inflated layout becomes its child and the
        // returned view is this view itself.
        View localView = LayoutInflater.from(this.context).inflate(R.layout.layout_add_article_head_view, this, true);
        titleEdit = (EditText) localView.findViewById(R.id.article_title_edit);
    }

    /**
     * Despite the name, returns the EditText so callers can attach watchers or focus it directly.
     */
    public EditText getTextView() {
        return this.titleEdit;
    }

    public void setEditTxtContent(String text) {
        // Null or empty text leaves the current title as it is, so this cannot be used to clear
        // the field.
        if (!StringUtils.isEmptyOrNull(text)) {
            titleEdit.setText(text);
            titleEdit.setSelection(text.length());
        }
    }

    /**
     * 填充文章Title时采用SpannableStringBuilder，可保留文本中的格式
     */
    public void setEditTxtContent(CharSequence spannableStringBuilder) {
        // Unlike the String overload, a null argument reaches toString() and throws a
        // NullPointerException.
        if (!StringUtils.isEmptyOrNull(spannableStringBuilder.toString())) {
            titleEdit.setText(spannableStringBuilder);
            // Puts the cursor at the end; the plain-text length equals the length of the styled
            // text, so the selection stays within bounds.
            titleEdit.setSelection(spannableStringBuilder.toString().length());
        }
    }

    public String getArticleTitle() {
        String title = titleEdit.getText().toString();

        // Only leading and trailing whitespace is dropped, so "  Day one  " becomes "Day one"
        // while inner spaces stay.
        return title.trim();
    }

}
