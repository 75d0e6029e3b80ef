/*
 * Lists pictures, each with an editable subtitle. bindItem points the holder at its bean, loads
 * the image from the net or local path, and fills the EditText, highlighting flagged words when
 * the bean has text hits. The holder's TextWatcher writes the trimmed text back into the bean and
 * posts AlbumEditedEvent on every change. For flagged beans it re-sets the highlighted text and
 * uses ignoreNextChange to skip the change that this setText causes.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import de.greenrobot.event.EventBus;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumEditedEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SubPicAdapter extends BaseQuickAdapter<PictureBean, SubPicAdapter.SubPicHolder> {

    public SubPicAdapter(List<PictureBean> data) {
        super(R.layout.item_album_sub_pic_view, data);
    }

    @Override
    protected void convert(SubPicHolder helper, PictureBean item) {
        bindItem(helper, item);
    }


    protected void bindItem(SubPicHolder holder, PictureBean bean) {
        if (holder == null || bean == null) {
            return;
        }
        // Must come before setText: setText fires the holder's watcher synchronously, which writes
        // into whatever bean the holder currently holds and posts an edit event.
        holder.setBean(bean);
        if (bean.sensitiveContent != null && bean.sensitiveContent.txt != null) {
            // Each hit is highlighted in the red color resource.
            holder.subTitleEdit.setText(StringUtils.highlightKeywords(bean.getSubTitle(),bean.sensitiveContent.txt.hits,ContextCompat.getColor(mContext,R.color.color_d03d3d)));
        }else {
            holder.subTitleEdit.setText(bean.getSubTitle());
        }

        // Other from values load nothing, so a recycled view keeps its old image.
        if (1==bean.getFrom()) {
            holder.pictureView.loadImage(bean.getNetPath(), R.drawable.shape_album_picture_add);
        } else if (bean.getFrom() == 0) {
            holder.pictureView.loadImage(bean.getLocalPath(), R.drawable.shape_album_picture_add);
        }
    }

    class SubPicHolder extends BaseViewHolder {
        ETNetworkImageView pictureView;
        EditText subTitleEdit;
        /**
         * Replaced on every bind; the watcher always writes into the bean bound last.
         */
        private PictureBean bean;
        /**
         * Set just before the watcher's own setText, so the nested change event is skipped once.
         */
        private boolean ignoreNextChange = false;

        public SubPicHolder(View itemView) {
            super(itemView);
            pictureView = (ETNetworkImageView) itemView.findViewById(R.id.picture_img);
            subTitleEdit = (EditText) itemView.findViewById(R.id.picture_sub_title_edit);
            subTitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Consumes the flag during the nested call made from setText below, then
                    // returns without writing or posting.
                    if (ignoreNextChange){
                        ignoreNextChange = false;
                        return;
                    }
                    String text = subTitleEdit.getText().toString();
                    // The bean gets the trimmed text, while the field keeps the untrimmed text.
                    bean.setSubTitle(text.trim());
                    if (bean.sensitiveContent != null && bean.sensitiveContent.txt != null) {
                        ignoreNextChange = true;
                        // Re-applying the highlight updates the colors as the user types, at the
                        // cost of replacing the text and cursor.
                        subTitleEdit.setText(StringUtils.highlightKeywords(text, bean.sensitiveContent.txt.hits, ContextCompat.getColor(mContext, R.color.color_d03d3d)));
                        // Puts the cursor at the end of the edited range, clamped to the text
                        // length. Example: inserting 1 character at 5 puts it at 6.
                        subTitleEdit.setSelection(Math.min(start+count, subTitleEdit.getText().length()));
                    }
                    // Posted for every change that is not skipped, including the setText done
                    // during bindItem.
                    EventBus.getDefault().post(new AlbumEditedEvent());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        public void setBean(PictureBean bean) {
            this.bean = bean;
        }
    }
}
