/*
 * Shows recycle-bin items in a RecyclerView and fills each row from the item's
 * EcalendarTableDataBean according to its lineType. bindItem chooses the title, type label,
 * content line, thumbnail, picture count and voice icon for notes, schedule entries, tasks and
 * articles, then writes the date-time text last. Row clicks go through
 * UcgRecoveryViewHolder.onViewClicked, which finds the item by adapter position and passes its id
 * and position to the listener set with setOnItemClickListener.
 */
package cn.ralvitor.ecalendar.module.ugc.compent.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

public class UcgRecoveryAdapter extends BaseRecyclerAdapter<RecoveryUgcDataBean.RecoveryUgcItemData> {

    private Context mContext;
    /**
     * Receives row clicks. It is separate from the base adapter's onItemClickListener, which is
     * only handed to the holder's constructor.
     */
    private OnRecoveryItemClickListener mOnItemClickListener;

    public UcgRecoveryAdapter(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets the base adapter's onItemClickListener; clicks routed through
        // onViewClicked use mOnItemClickListener.
        return new UcgRecoveryViewHolder(inflater.inflate(R.layout.item_ucg_data_recovery, parent, false),
                onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Returns early, without touching the holder, when the item or its table bean is null or the
     * holder is another type, so such a row keeps the views from its previous binding.
     */
    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        final RecoveryUgcDataBean.RecoveryUgcItemData data = getItems().get(position);
        if (null == data || !(holder instanceof UcgRecoveryViewHolder)) {
            return;
        }
        final EcalendarTableDataBean EcalendarTableDataBean = data.getEcalendarTableDataBean();
        if (null == EcalendarTableDataBean) {
            return;
        }
        UcgRecoveryViewHolder ucgRecoveryViewHolder = (UcgRecoveryViewHolder) holder;
        String title = "";
//        笔记类型：1
//        行事历类型：2
//        任务类型：8
//        云记的类型：10
        if (EcalendarTableDataBean.lineType == 1) {
            if (EcalendarTableDataBean instanceof EcalendarTableDataRecordBean) {
                EcalendarTableDataRecordBean noteBean = (EcalendarTableDataRecordBean) EcalendarTableDataBean;
                String imagePath = noteBean.getFirstImagePath();

                // recordText, the formatted title, becomes the row's content line, while the note
                // text becomes the title.
                String recordText = CalendarUtils.formatText(EcalendarTableDataBean.title);
                int noteImgNum = noteBean.getPicCount();
                title = EcalendarTableDataBean.note;
                // When the note is empty the title falls back in order: the formatted title, then
                // a picture-note label if there are pictures but no voice, then a voice-note label
                // if there is voice but no pictures, else the untitled label. For example, an
                // empty note and title with 0 voices and 3 pictures shows the picture-note label.
                if (StringUtils.isEmptyOrNull(title)) {
                    String beautifulText = "";
                    boolean isBeautify = beautifulText.contains("<inputs");
                    if (!StringUtils.isEmptyOrNull(CalendarUtils.formatText(EcalendarTableDataBean.title))) {
                        title = CalendarUtils.formatText(EcalendarTableDataBean.title);
                    } else if (noteBean.getVoiceCount() <= 0 && noteImgNum > 0 && !isBeautify) {
                        title = context.getString(R.string.picNote);
                    } else if (noteBean.getVoiceCount() > 0 && noteImgNum <= 0 && !isBeautify) {
                        title = context.getString(R.string.voiceNote);
                    } else if (noteBean.getVoiceCount() <= 0 && noteImgNum <= 0 && isBeautify) {
                        title = context.getString(R.string.todoNote);
                    } else {
                        title = context.getString(R.string.notitleNote);
                    }
                }
                ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string.note_str));

                // Both views are hidden first and shown again below only if the image path or the
                // picture count calls for it.
                ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.GONE);
                ucgRecoveryViewHolder.mUcgImg.setVisibility(View.GONE);

                // The content line needs both a non-empty note and a non-empty formatted title; if
                // either is missing it is hidden.
                if (StringUtils.isEmptyOrNull(EcalendarTableDataBean.note)) {
                    ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.GONE);
                } else {
                    if (StringUtils.isEmptyOrNull(recordText)) {
                        ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.GONE);
                    } else {
                        ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.VISIBLE);
                    }
                }

                if (StringUtils.isEmptyOrNull(imagePath)) {
                    ucgRecoveryViewHolder.mUcgImg.setVisibility(View.GONE);
                } else {
                    ucgRecoveryViewHolder.mUcgImg.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(getContext(), ucgRecoveryViewHolder.mUcgImg, imagePath);
                }

                // For example, 3 pictures shows the count string formatted with "3", while 0 hides
                // the label.
                if (noteImgNum == 0) {
                    ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.GONE);
                } else {
                    ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.VISIBLE);
                    ucgRecoveryViewHolder.mUgcPicNumTv.setText(
                            mContext.getString(R.string.article_pic_count_title, String.valueOf(noteImgNum)));
                }

                // The voice icon is a tinted copy of a drawable that is decoded on every bind.
                if (noteBean.getVoiceCount() > 0) {
                    ucgRecoveryViewHolder.mIvVoice.setVisibility(View.VISIBLE);
                    ucgRecoveryViewHolder.mIvVoice.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory
                            .decodeResource(mContext.getResources(), R.drawable.skin_tab_accout),
                            ContextCompat.getColor(mContext, R.color.color_999999)));
                } else {
                    ucgRecoveryViewHolder.mIvVoice.setVisibility(View.GONE);
                }

                ucgRecoveryViewHolder.mUcgContentTv.setText(recordText);
                ucgRecoveryViewHolder.mUcgTitleTv.setText(title);
            }
        }
        else if (EcalendarTableDataBean.lineType == 2) {
            ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.GONE);
            ucgRecoveryViewHolder.mIvVoice.setVisibility(View.GONE);
            // A title that is blank after trimming falls back to the untitled label.
            title = StringUtils.isEmptyOrNull(EcalendarTableDataBean.title.trim())
                    ? context.getString(R.string.notitleNote) : EcalendarTableDataBean.title.trim();
            ucgRecoveryViewHolder.mUcgTitleTv.setText(title);
            ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.GONE);
            ucgRecoveryViewHolder.mUcgImg.setVisibility(View.GONE);

            // subCatId chooses the type label among three categories; any other value leaves the
            // type text unchanged.
            if (EcalendarTableDataBean.subCatId == 1003) {
                ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string.mine_bir_title));
            } else if (EcalendarTableDataBean.subCatId == 1004) {
                ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string.festival_jinianri));
            } else if (EcalendarTableDataBean.subCatId == 1005) {
                ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string.catid_name6));
            }


        }
        else if (EcalendarTableDataBean.lineType == 8) {
            // Tasks show only a title, the task label and the time.
            ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.GONE);
            ucgRecoveryViewHolder.mUcgTitleTv.setText(StringUtils.isEmptyOrNull(EcalendarTableDataBean.title.trim())
                    ? context.getString(R.string.notitleNote) : EcalendarTableDataBean.title.trim());
            ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string.task_str));
            ucgRecoveryViewHolder.mIvVoice.setVisibility(View.GONE);
            ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.GONE);
            ucgRecoveryViewHolder.mUcgImg.setVisibility(View.GONE);

        }
        else if (EcalendarTableDataBean.lineType == 10) {
            // Article content comes from the JSON in data. The first txt block is the content
            // line, the first img block is the thumbnail, and every img block adds to the picture
            // count. For example, blocks img a, txt t, img b give content t, thumbnail a and a
            // count of 2.
            if (EcalendarTableDataBean instanceof EcalendarTableDataRecordBean) {
                ECalendarTableArticleBean eCalendarTableArticleBean = new ECalendarTableArticleBean();
                String imagePath = "";
                String recordText = "";
                int articleImgNum = 0;

                ucgRecoveryViewHolder.mIvVoice.setVisibility(View.GONE);

                eCalendarTableArticleBean.fromArticleJson(EcalendarTableDataBean.data);
                for (ArticleBean articleBean : eCalendarTableArticleBean.articles) {
                    if (TextUtils.equals("txt", articleBean.type)) {
                        recordText = articleBean.data;
                        break;
                    }

                }
                // This second pass is kept apart from the txt search because that search stops at
                // its first match, while every image must be counted.
                for (ArticleBean articleBean : eCalendarTableArticleBean.articles) {
                    if (TextUtils.equals("img", articleBean.type)) {
                        if (StringUtils.isEmptyOrNull(imagePath)) {
                            imagePath = articleBean.data;
                        }
                        articleImgNum++;
                    }
                }

                // An empty article title shows the empty-article label instead.
                ucgRecoveryViewHolder.mUcgTitleTv.setText(StringUtils
                        .isEmptyOrNull(EcalendarTableDataBean.title) ? mContext.getString(R.string
                        .article_empty_title) : EcalendarTableDataBean.title);

                if (!StringUtils.isEmptyOrNull(recordText)) {
                    ucgRecoveryViewHolder.mUcgContentTv.setText(recordText);
                    ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.VISIBLE);
                } else {
                    ucgRecoveryViewHolder.mUcgContentTv.setVisibility(View.GONE);
                }

                if (StringUtils.isEmptyOrNull(imagePath)) {
                    ucgRecoveryViewHolder.mUcgImg.setVisibility(View.GONE);
                } else {
                    ucgRecoveryViewHolder.mUcgImg.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(getContext(), ucgRecoveryViewHolder.mUcgImg, imagePath);
                }

                if (articleImgNum == 0) {
                    ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.GONE);
                } else {
                    ucgRecoveryViewHolder.mUgcPicNumTv.setVisibility(View.VISIBLE);
                    ucgRecoveryViewHolder.mUgcPicNumTv.setText(mContext.getString(R.string
                            .article_pic_count_title, String.valueOf(articleImgNum)));
                }
                ucgRecoveryViewHolder.mUcgTypeTv.setText(mContext.getResources().getString(R.string
                        .article_new_str));
            }
        }

        // Runs for every item that got past the early returns, whatever its lineType.
        ucgRecoveryViewHolder.mUcgTimeTv.setText(EcalendarTableDataBean.dateTimeText);
    }

    /**
     * Holds one row's views, which ButterKnife binds in the constructor.
     */
    class UcgRecoveryViewHolder extends ItemViewHolder {

        @BindView(R.id.ucg_title_tv)
        TextView mUcgTitleTv;
        @BindView(R.id.ucg_content_tv)
        TextView mUcgContentTv;
        @BindView(R.id.ucg_time_tv)
        TextView mUcgTimeTv;
        @BindView(R.id.ucg_more_img)
        ImageView mUcgMoreImg;
        @BindView(R.id.ucg_img)
        ImageView mUcgImg;
        @BindView(R.id.ucg_type_tv)
        TextView mUcgTypeTv;
        @BindView(R.id.ugc_pic_num_tv)
        TextView mUgcPicNumTv;
        @BindView(R.id.iv_voice)
        ImageView mIvVoice;

        private UcgRecoveryViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);

            ButterKnife.bind(this, itemView);
        }

        /**
         * The row and the more icon lead to the same handling. The position check skips holders
         * that are not tied to an adapter position at the moment, and the item's id is read from
         * the adapter list at that position.
         */
        @OnClick({R.id.ucg_cl_parent, R.id.ucg_more_img })
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.ucg_cl_parent:
                case R.id.ucg_more_img:
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        long id = getItems().get(position).getId();
                        mOnItemClickListener.onItemClick(view,id, position);
                    }
                    break;
            }
        }
    }

    public void setOnItemClickListener(
            OnRecoveryItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Callback for row clicks; it receives the clicked view, the item id and the item's adapter
     * position.
     */
    public interface OnRecoveryItemClickListener {
        void onItemClick(View view, long id, int position);
    }
}
