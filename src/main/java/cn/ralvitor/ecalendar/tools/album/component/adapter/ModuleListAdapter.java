/*
 * Lists selectable modules, each row with a use control. convert forwards to bindModule, which
 * shows either a special match row, with a fixed title and description and no cover, or the
 * module's own name, description and cover. A theme-tinted check icon replaces the use text on a
 * selected module. Taps on the use area go to the ModuleSelectListener given to setListener,
 * carrying the bean bound to that row; selection flags are only read from the beans, never changed
 * here.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ModuleListAdapter extends BaseQuickAdapter<ModuleBean, ModuleListAdapter.ModuleViewHolder> {

    /**
     * May stay null, in which case clicks are dropped; it is read at click time, so setting it
     * after rows are bound still takes effect.
     */
    private ModuleSelectListener listener;

    public ModuleListAdapter(List<ModuleBean> data) {
        super(R.layout.item_album_module_view, data);
    }

    @Override
    protected void convert(ModuleViewHolder holder, ModuleBean item) {
        bindModule(holder, item);
    }

    protected void bindModule(ModuleViewHolder holder, ModuleBean bean) {
        if (holder == null || bean == null) {
            return;
        }
        // The check icon is decoded from resources and tinted with the theme color on every bind,
        // whether or not it ends up visible.
        holder.useImg
                .setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.publish_icon_choose), ThemeColors.themeColor));
        // Both branches set padding, image visibility and both texts, so a recycled row never
        // keeps the other kind's layout.
        if (bean.isMatch()) {
            holder.imgParentLayout.setVisibility(View.GONE);
            holder.playImg.setVisibility(View.GONE);
            holder.titleText.setText(R.string.album_module_match_title);
            holder.contentText.setText(R.string.album_module_match_desc_title);
            // The match row gets the same common_len_40px padding above and below, while normal
            // rows have none.
            holder.itemView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_40px), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.common_len_40px));
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
            holder.imgParentLayout.setVisibility(View.VISIBLE);
            holder.playImg.setVisibility(View.VISIBLE);
            holder.titleText.setText(bean.getName());
            holder.contentText.setText(bean.getDesc());
            holder.moduleImg.loadImage(bean.getCover(), R.drawable.shape_album_picture_add);
        }

        // Exactly one of the check icon and the use text is visible, decided only by the bean's
        // selected flag.
        if (bean.isSelected()) {
            holder.useImg.setVisibility(View.VISIBLE);
            holder.useText.setVisibility(View.GONE);
        } else {
            holder.useImg.setVisibility(View.GONE);
            holder.useText.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind so a tap reports the bean now in this row, not
        // one it showed before recycling.
        holder.useLayout.setOnClickListener(new ModuleClickListener(bean));

    }

    public void setListener(ModuleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the bean of one row; onClick looks up the adapter's current listener rather than a
     * copy taken at bind time.
     */
    public class ModuleClickListener implements View.OnClickListener {

        private ModuleBean module;

        public ModuleClickListener(ModuleBean module) {
            this.module = module;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onModuleSelected(module);
            }
        }
    }

    public interface ModuleSelectListener {
        void onModuleSelected(ModuleBean module);
    }

    /**
     * Looks up the row's views once by id when the row is created, so every later bind reuses
     * these references.
     */
    class ModuleViewHolder extends BaseViewHolder {
        RelativeLayout imgParentLayout;
        ETNetworkImageView moduleImg;
        TextView titleText;
        TextView contentText;
        RelativeLayout useLayout;
        TextView useText;
        ImageView useImg;
        ImageView playImg;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            imgParentLayout = itemView.findViewById(R.id.module_img_parent_layout);
            moduleImg = itemView.findViewById(R.id.module_img);
            titleText = itemView.findViewById(R.id.module_title_txt);
            contentText = itemView.findViewById(R.id.module_content_txt);
            useLayout = itemView.findViewById(R.id.module_use_layout);
            useText = itemView.findViewById(R.id.module_use_txt);
            useImg = itemView.findViewById(R.id.module_use_img);
            playImg = itemView.findViewById(R.id.module_play_img);
        }
    }

}
