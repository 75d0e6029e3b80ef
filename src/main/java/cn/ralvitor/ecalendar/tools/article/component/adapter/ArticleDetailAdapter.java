/*
 * Read-only adapter that displays a finished article as image rows, text rows and rows listing the
 * people who viewed it. onCreateViewHolder builds one of the three inner holder classes for each
 * view type. convert passes each item to bindItem, which casts the holder back to that class to
 * fill it. Image rows are resized from the width and height stored on the item, and viewer rows
 * expect the item to be a watcher list entry.
 */
package cn.ralvitor.ecalendar.tools.article.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class ArticleDetailAdapter extends BaseMultiItemQuickAdapter<ArticleBean, BaseViewHolder> {

    private Context context;

    public ArticleDetailAdapter(Context context) {
        super(new ArrayList<ArticleBean>());
        this.context = context;
        // view type 2: image, 1: text, 3: watcher info
        addItemType(2, R.layout.item_article_detail_img);
        addItemType(1, R.layout.item_article_detail_txt);
        addItemType(3, R.layout.item_article_wx_info);

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_article_detail_img, parent, false));
            case 1:
                return new TextHolder(LayoutInflater.from(context).inflate(R.layout.item_article_detail_txt, parent, false));
            case 3:
                return new WxInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_article_wx_info, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, ArticleBean item) {
        if (holder == null || item == null) {
            return;
        }
        if (2 == holder.getItemViewType()) {
            ImageHolder imageHolder = (ImageHolder) holder;
            // Scaling runs only when both sizes are known, which also keeps the division below
            // from dividing by zero; otherwise the view keeps whatever layout size it already has.
            // The cast to RecyclerView.LayoutParams requires the image view to be the row's root
            // view.
            if (item.w != 0 && item.h != 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) imageHolder.image.getLayoutParams();
                // Width is the screen width minus a fixed margin, and height keeps the picture's
                // ratio, truncated by integer division: on a 1080px screen with an 80px margin, an
                // 800x600 picture gives a width of 1000 and a height of 1000*600/800 = 750.
                layoutParams.width = ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_80px);
                layoutParams.height = layoutParams.width * item.h / item.w;
                imageHolder.image.setLayoutParams(layoutParams);
            }
            imageHolder.image.loadImage(item.data, R.drawable.shape_album_picture_add);
        } else if (1 == holder.getItemViewType()) {
            TextHolder textHolder = (TextHolder) holder;
            textHolder.text.setText(item.data);
        } else if (3 == holder.getItemViewType()) {
            WxInfoHolder wxInfoHolder = (WxInfoHolder) holder;
            // A type 3 row must be an AlbumWatchersBean.DataBean.ListBean, or this cast throws
            // ClassCastException.
            AlbumWatchersBean.DataBean.ListBean bean = (AlbumWatchersBean.DataBean.ListBean) item;

            wxInfoHolder.headImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
            // Only the entry flagged first shows the header with the total count. The others hide
            // it explicitly, because a recycled holder may still show the header from an earlier
            // row.
            if (bean.isFirst()) {
                wxInfoHolder.headerLayout.setVisibility(View.VISIBLE);
                wxInfoHolder.watchNumberText.setText(context.getString(R.string.article_wx_title, String.valueOf(bean.getCount())));
            } else {
                wxInfoHolder.headerLayout.setVisibility(View.GONE);
            }
            wxInfoHolder.headImage.loadImage(bean.getAvatar(), R.drawable.person_default);
            wxInfoHolder.nameText.setText(bean.getNick());
            wxInfoHolder.timeText.setText(CalendarUtils.formatTime(bean.getCreate_time()));

        }
    }


    /**
     * Views of a watcher row: an optional header with the viewer count, then avatar, nickname and
     * time.
     */
    class WxInfoHolder extends BaseViewHolder {
        private LinearLayout headerLayout;
        private TextView watchNumberText;
        private ETNetworkImageView headImage;
        private TextView nameText;
        private TextView timeText;

        public WxInfoHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            watchNumberText = itemView.findViewById(R.id.watch_number_txt);
            headImage = itemView.findViewById(R.id.head_img);
            nameText = itemView.findViewById(R.id.name_txt);
            timeText = itemView.findViewById(R.id.time_txt);

        }
    }
    /**
     * Holds the single text view of a text row.
     */
    class TextHolder extends BaseViewHolder {
        TextView text;

        public TextHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.article_txt);
        }
    }

    /**
     * Holds the image view whose layout size bindItem adjusts.
     */
    class ImageHolder extends BaseViewHolder {
        private ETNetworkImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.article_img);
        }
    }


}
