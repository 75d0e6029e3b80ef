/*
 * Shows the tool-entry grid, where each item is either a built-in tool with a local icon or an ad
 * with a remote icon. Binding picks the icon source and, for ads, sets the ad layout's tracking
 * parameters. The click handler on the image then either starts an activity chosen by the item's
 * tool tag or asks the ad layout to open the ad. Each holder sizes its image to one third of the
 * screen width minus a fixed margin, with a height of 0.52 times that width.
 */
package cn.ralvitor.ecalendar.module.main.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.config.MainToolItem;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

public class ToolEnterAdapter extends BaseRecyclerAdapter<MainToolItem> {

    public ToolEnterAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnterHolder(inflater.inflate(R.layout.item_tool_enter_view, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EnterHolder) holder, getItems().get(position));
    }

    private void bindItem(final EnterHolder holder, final MainToolItem item) {
        if (null == holder || null == item) {
            return;
        }
        // type 0: built-in tool, type 1: ad
        if (item.getViewType() == 0) {
            holder.mImageView.setImageResource(item.getIconRes());
        } else if (item.getViewType() == 1) {
            // Ad items without a bean are not bound here and do nothing on click.
            if (item.getBean() != null) {
                holder.mImageView.loadImage(item.getBean().iconUrl, 0);
                holder.mAdLayout.setTongjiParams(item.getBean().adId, 2, item.getBean().limitHour);
                holder.mAdLayout.setTongjiParams("", 1, 0);
            }
        }
        // The lambda captures the current item, so each bind replaces the listener and a recycled
        // holder reacts to its current item. Any view type other than 0 goes to the ad branch, and
        // tool tags other than 1 or 2 do nothing.
        holder.mImageView.setOnClickListener(v -> {
            if (item.getViewType() == 0) {
                if (item.getViewType() == 0) {
                    // tag 1: add local data, tag 2: custom skin
                    if (1 == item.getToolTag()) {
                        Intent intent = new Intent(context, UGCDataAddActivity.class);
                        intent.putExtra("selectType", 4);
                        context.startActivity(intent);
                    } else if (2 == item.getToolTag()) {
                        Intent intent = new Intent(context, DiySkinActivity.class);
                        intent.putExtra("type", 0);
                        context.startActivity(intent);
                    }
                }
            } else {
                if (item.getBean() != null) {
                    holder.mAdLayout.openAd(item.getBean());
                }
            }
        });
    }

    class EnterHolder extends ItemViewHolder {
        @BindView(R.id.tool_img)
        ETNetworkImageView mImageView;
        @BindView(R.id.tool_ad_layout)
        ETADLayout mAdLayout;

        public EnterHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
            // Worked size: with a 1080 px screen and the dimension resolving to 120 px, width is
            // (1080 - 120) / 3 = 320 and height is (int)(320 * 0.52) = 166. Failures here, such as
            // params that are not RelativeLayout params, are logged and leave the size unchanged.
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                params.width = (ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_120px)) / 3;
                params.height =  (int) (params.width*0.52f);
                mImageView.setLayoutParams(params);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }
}
