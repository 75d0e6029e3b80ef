/*
 * Draggable RecyclerView adapter for the UGC tab bar, with each tab's width fixed at the screen
 * width divided by 5.5. bindTab fills each holder and gives the theme-colour style to the tab
 * whose id equals selectedPosition and the white style to all others. Edit mode shows or hides
 * each tab's sort handle, and getSortOrder turns the current list order into comma-joined tab ids.
 */
package cn.ralvitor.ecalendar.tools.ugc.component.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.UgcTabItem;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class UgcTabAdapter extends BaseItemDraggableAdapter<UgcTabItem, UgcTabAdapter.TabHolder> {
    /**
     * Holds a tab id, not an adapter index: bindTab compares it against getTabId().
     */
    private int selectedPosition;
    private boolean editMode = false;
    /**
     * Kept so setEditMode can reach holders that are already bound and change them in place.
     */
    private RecyclerView recyclerView;
    private int tabWidth;


    public UgcTabAdapter(List<UgcTabItem> data, RecyclerView recyclerView) {
        super(R.layout.item_ugc_tab_view, data);
        this.recyclerView = recyclerView;
        // With a 1080-pixel screen this gives (int) 196.36 = 196 pixels per tab.
        tabWidth = (int) (ThemeColors.screenWidth / 5.5F);
    }

    protected void convert(TabHolder tabHolder, @Nullable UgcTabItem ugcTabItem) {
        bindTab(tabHolder, ugcTabItem);
    }

    /**
     * Rebinds every item, because both the old and the new selected tab must change style.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    /**
     * Only holders currently bound are updated here. Any holder not found gets the new flag from
     * bindTab when it is next bound, and any exception is logged instead of thrown.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        try {
            for (int i = 0; i < getData().size(); i++) {
                TabHolder holder = (TabHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (holder.sortImage != null) {
                        holder.sortImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Tabs with ids 3, 1, 2 in that order give "3,1,2", and an empty list gives "".
     */
    public String getSortOrder() {
        StringBuilder sortBuilder = new StringBuilder();
        for (int i = 0; i < getData().size(); i++) {
            sortBuilder.append(getData().get(i).getTabId());
            if (i != getData().size() - 1) {
                sortBuilder.append(",");
            }
        }
        Logger.info("get ugc tab sort list is [" + sortBuilder.toString() + "]");
        return sortBuilder.toString();
    }

    /**
     * 绑定tab
     */
    protected void bindTab(TabHolder holder, UgcTabItem item) {
        if (holder != null && item != null) {
            //设置名称
            holder.textView.setText(item.getName());
            //获取主题色，并设置背景、图标、名称
            int colorPrimary = ThemeColors.themeColor;
            if (item.getTabId() == selectedPosition) {
                //当前被选中，设置为主题色
                setCheckedTabStyle(holder.bgView, holder.imageView, item.getCheckedIconRes(), holder.txtBgView, holder.textView, colorPrimary);
            } else {
                //未被选中，设置背景白色
                setUncheckedTabStyle(holder.bgView, holder.imageView, item.getUncheckedIconRes(), holder.txtBgView, holder.textView, colorPrimary);
            }
            //设置排序视图
            holder.sortImage.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    private void setCheckedTabStyle(View bgView, ImageView iconView, int iconId, View txtBgView, TextView txtView, int colorPrimary) {
        bgView.setBackgroundColor(colorPrimary);
        // Alpha 45 out of 255 gives the text background a faint tint of the theme colour.
        setDrawableColor(txtBgView, blendColor(colorPrimary, 45));
        iconView.setImageResource(iconId);
        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txtView.setTextColor(ThemeColors.themeColor);
    }

    private void setUncheckedTabStyle(View bgView, ImageView iconView, int iconId, View txtBgView, TextView txtView, int colorPrimary) {
        int backgroundColor = ContextCompat.getColor(mContext, R.color.white);
        bgView.setBackgroundColor(backgroundColor);
        setDrawableColor(txtBgView, backgroundColor);
        iconView.setImageResource(iconId);
        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        int grayTextColor = ContextCompat.getColor(mContext, R.color.color_666666);
        // Grey text drawn at alpha 153, about 60% opacity.
        txtView.setTextColor(blendColor(grayTextColor, 153));
    }

    /**
     * Keeps the colour's red, green and blue and replaces its alpha with the given value.
     */
    private int blendColor(int color, int alpha) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private void setDrawableColor(View view, int color) {
        // Assumes the view's background is a GradientDrawable. Calling mutate before setColor
        // stops the colour change from reaching other views that share the same drawable state.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        if (gradientDrawable != null) {
            gradientDrawable.mutate();
            gradientDrawable.setColor(color);
        }
    }

    /**
     * 获取每个 tab item 的宽度
    */
    public int getTabWidth() {
        return tabWidth;
    }

    public class TabHolder extends BaseViewHolder {
        public View bgView;
        public ImageView imageView;
        public View txtBgView;
        public TextView textView;
        public RelativeLayout layout;
        public ImageView sortImage;

        public TabHolder(View itemView) {
            super(itemView);
            this.bgView = itemView.findViewById(R.id.ugc_tab_bg_view);
            this.imageView = itemView.findViewById(R.id.ugc_tab_img);
            this.txtBgView = itemView.findViewById(R.id.ugc_tab_txt_bg_view);
            this.textView = itemView.findViewById(R.id.ugc_tab_txt);
            this.layout = itemView.findViewById(R.id.ugc_tab_layout);
            this.sortImage = itemView.findViewById(R.id.ugc_tab_sort_img);

            ViewGroup.LayoutParams layoutParams = this.layout.getLayoutParams();
            // Fixes each tab's width to the value computed in the adapter constructor.
            layoutParams.width = tabWidth;
            layout.setLayoutParams(layoutParams);
            // Holders are never recycled, so each one keeps its fixed width and its sort-handle
            // state.
            setIsRecyclable(false);
        }
    }
}
