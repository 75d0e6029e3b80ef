/*
 * Shows a list of novel ranking boards, each as a card with a colored header and up to three
 * books. onCreateViewHolder inflates the row and passes the shared item click listener to the
 * holder; onBindViewHolder hands the item at the position to bindNovelItem. That method sets the
 * title and the more text, colors header and body in a cycle of four set by position, then fills
 * each book slot that has data and hides the rest. Tapping a book opens its URL, and tapping the
 * book area reports the board's position to onItemClickListener.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardNovelBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class CalendarCardNovelAdapter extends BaseRecyclerAdapter<CalendarCardNovelBean.NovelBangsBean> {

    /**
     * headColors and parentColors are paired by index and read with position % 4, so each must
     * keep at least four entries.
     */
    private int[] headColors = new int[]{R.color.color_99856a, R.color.color_A17062, R.color.color_90A162, R.color.color_6282A1};
    private int[] parentColors = new int[]{R.color.color_FFFAF3, R.color.color_FFF2EE, R.color.color_F5F7F0, R.color.color_F0F7FD};

    public CalendarCardNovelAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets whatever onItemClickListener holds when it is created.
        return new CalendarCardNovelHolder(LayoutInflater.from(context).inflate(R.layout.item_wlnovel_content_layout, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same position also drives the color cycle and the value given to the item click
        // callback.
        bindNovelItem((CalendarCardNovelHolder) holder, getItems().get(position), position);
    }

    private void bindNovelItem(CalendarCardNovelHolder holder, CalendarCardNovelBean.NovelBangsBean novelBangsBean, int position) {
        holder.calendarNovelTitle.setText(novelBangsBean.getBang_name());
        // Falls back to the R.string.more text when the action name is null or empty.
        holder.tvMore.setText(!StringUtils.isEmptyOrNull(novelBangsBean.getAction_name()) ? novelBangsBean.getAction_name() : context.getResources().getString(R.string.more));
        // Colors repeat every four rows: position 5 gives 5 % 4 = 1, the second entry of each
        // array, the same as position 1.
        int parentColor = context.getResources().getColor(parentColors[position % 4]);
        int headColor = context.getResources().getColor(headColors[position % 4]);
        // Header and body pass the common_len_8px radius in opposite argument slots of
        // setRoundBackground, so each rounds a different pair of corners.
        CalendarUtils.setRoundBackground(holder.calendarNovelHead, 0, headColor, headColor, headColor, headColor, context.getResources().getDimensionPixelSize(R.dimen.common_len_8px),
                context.getResources().getDimensionPixelSize(R.dimen.common_len_8px), 0, 0);
        CalendarUtils.setRoundBackground(holder.calendarNovelParent, 0, parentColor, parentColor, parentColor, parentColor, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.common_len_8px),
                context.getResources().getDimensionPixelSize(R.dimen.common_len_8px));
        // Slot 1 is shown when the book list has a non-null first entry; otherwise the whole
        // calendarWlnovelParent is hidden, not only llParent1. getBooks() must return a non-null
        // list or size() throws.
        if (novelBangsBean.getBooks().size() > 0 && novelBangsBean.getBooks().get(0) != null) {
            holder.calendarWlnovelParent.setVisibility(View.VISIBLE);
            CalendarCardNovelBean.NovelBangsBean.BooksBean booksBean = novelBangsBean.getBooks().get(0);
            // The rank shown is the fixed slot number, not a value from the book.
            holder.tvNumber1.setText(String.valueOf(1));
            ImageLoader.getInstance().loadImage(context, holder.imgBookCover1, booksBean.getCover());
            holder.tvBookName1.setText(booksBean.getBook_name());
            holder.tvAuther1.setText(booksBean.getAuthor());
            // A book without a URL does nothing on tap; otherwise CalendarUtils.handleUrl gets the
            // first try, and only when it returns false is WebViewActivity started with the URL
            // under the webUrl extra.
            holder.llParent1.setOnClickListener(view -> {
                if (StringUtils.isEmptyOrNull(booksBean.getBook_url())) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (!CalendarUtils.handleUrl(context, booksBean.getBook_url())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", booksBean.getBook_url());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.calendarWlnovelParent.setVisibility(View.GONE);
        }

        // Slots 2 and 3 repeat slot 1's steps for indices 1 and 2, but a missing book there hides
        // only its own llParent view.
        if (novelBangsBean.getBooks().size() > 1 && novelBangsBean.getBooks().get(1) != null) {
            holder.llParent2.setVisibility(View.VISIBLE);
            CalendarCardNovelBean.NovelBangsBean.BooksBean booksBean2 = novelBangsBean.getBooks().get(1);
            holder.tvNumber2.setText(String.valueOf(2));
            ImageLoader.getInstance().loadImage(context, holder.imgBookCover2, booksBean2.getCover());
            holder.tvBookName2.setText(booksBean2.getBook_name());
            holder.tvAuther2.setText(booksBean2.getAuthor());
            holder.llParent2.setOnClickListener(view -> {
                if (StringUtils.isEmptyOrNull(booksBean2.getBook_url())) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (!CalendarUtils.handleUrl(context, booksBean2.getBook_url())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", booksBean2.getBook_url());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.llParent2.setVisibility(View.GONE);
        }
        // Example: a board with two books shows slots 1 and 2 and hides llParent3.
        if (novelBangsBean.getBooks().size() > 2 && novelBangsBean.getBooks().get(2) != null) {
            holder.llParent3.setVisibility(View.VISIBLE);
            CalendarCardNovelBean.NovelBangsBean.BooksBean booksBean3 = novelBangsBean.getBooks().get(2);
            holder.tvNumber3.setText(String.valueOf(3));
            ImageLoader.getInstance().loadImage(context, holder.imgBookCover3, booksBean3.getCover());
            holder.tvBookName3.setText(booksBean3.getBook_name());
            holder.tvAuther3.setText(booksBean3.getAuthor());
            holder.llParent3.setOnClickListener(view -> {
                if (StringUtils.isEmptyOrNull(booksBean3.getBook_url())) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (!CalendarUtils.handleUrl(context, booksBean3.getBook_url())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", booksBean3.getBook_url());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.llParent3.setVisibility(View.GONE);
        }
        // Clicks on the book area go to onItemClick with the bound position. onItemClickListener
        // is called without a null check, so it must be set before the user can click.
        holder.calendarWlnovelParent.setOnClickListener(view -> {
            onItemClickListener.onItemClick(holder.calendarWlnovelParent, position);
        });
    }

    class CalendarCardNovelHolder extends ItemViewHolder {
        @BindView(R.id.calendar_novel_title)
        TextView calendarNovelTitle;
        @BindView(R.id.tv_more)
        TextView tvMore;
        @BindView(R.id.calendar_novel_head)
        RelativeLayout calendarNovelHead;
        @BindView(R.id.tv_number1)
        TextView tvNumber1;
        @BindView(R.id.img_book_cover1)
        RoundedImageView imgBookCover1;
        @BindView(R.id.tv_book_name1)
        TextView tvBookName1;
        @BindView(R.id.tv_auther1)
        TextView tvAuther1;
        @BindView(R.id.ll_parent1)
        LinearLayout llParent1;
        @BindView(R.id.tv_number2)
        TextView tvNumber2;
        @BindView(R.id.img_book_cover2)
        RoundedImageView imgBookCover2;
        @BindView(R.id.tv_book_name2)
        TextView tvBookName2;
        @BindView(R.id.tv_auther2)
        TextView tvAuther2;
        @BindView(R.id.ll_parent2)
        LinearLayout llParent2;
        @BindView(R.id.tv_number3)
        TextView tvNumber3;
        @BindView(R.id.img_book_cover3)
        RoundedImageView imgBookCover3;
        @BindView(R.id.tv_book_name3)
        TextView tvBookName3;
        @BindView(R.id.tv_auther3)
        TextView tvAuther3;
        @BindView(R.id.ll_parent3)
        LinearLayout llParent3;
        @BindView(R.id.calendar_novel_parent)
        LinearLayout calendarNovelParent;
        @BindView(R.id.calendar_wlnovel_parent)
        LinearLayout calendarWlnovelParent;

        private CalendarCardNovelHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }
}
