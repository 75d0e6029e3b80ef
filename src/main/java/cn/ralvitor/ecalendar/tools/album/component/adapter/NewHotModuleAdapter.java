/*
 * Shows the same rows as HotModuleAdapter, a cover and name from each ModuleBean with taps through
 * the base adapter's onItemClickListener, but with the item_album_hot_module_new layout. Each bind
 * also reports a view event for the module through AdEventTracker. Because that happens in
 * bindHolder, a row scrolled back into view or rebound reports again.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONObject;

public class NewHotModuleAdapter extends BaseRecyclerAdapter<ModuleBean> {

    public NewHotModuleAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotModuleHolder(inflater.inflate(R.layout.item_album_hot_module_new, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotModuleHolder) holder, getItems().get(position), position);
    }

    private void bindHolder(HotModuleHolder holder, ModuleBean item, int position) {
        // A null item returns before tracking, so it neither changes the row nor reports an event.
        if (holder == null || item == null) {
            return;
        }
        holder.mHotModuleImg.loadImage(item.getCover(), R.drawable.shape_album_picture_add);
        holder.mHotModuleTxt.setText(item.getName());

        // The extra data is a JSON object with from set to 1, sent as its string form; the
        // arguments 50, 1 and the empty string are passed as they stand.
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", 1);
            AdEventTracker.trackEvent("view", item.getId(), 50, 1, "", obj.toString());
        }catch (Exception e){
            Logger.error(e.getMessage());
        }

    }

    /**
     * ButterKnife.bind fills both annotated fields by id in the constructor, before any bind runs.
     */
    class HotModuleHolder extends ItemViewHolder {
        @BindView(R.id.hot_module_img)
        ETNetworkImageView mHotModuleImg;
        @BindView(R.id.hot_module_txt)
        TextView mHotModuleTxt;

        public HotModuleHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
        }
    }
}
