/*
 * Shows the user's time albums in a BaseQuickAdapter list built on the item_mine_time_album
 * layout. Each bean is handed to MineTimeAlbumHolder.bind, which fills the row's views.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTimeAlbumHolder;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class MineAlbumAdapter extends BaseQuickAdapter<MineTimeAlbumBean, MineTimeAlbumHolder> {

    public MineAlbumAdapter(List<MineTimeAlbumBean> data) {
        super(R.layout.item_mine_time_album, data);
    }

    @Override
    protected void convert(MineTimeAlbumHolder holder, MineTimeAlbumBean item) {
        bindAlbum(holder, item);
    }

    /**
     * Overridable by subclasses; a null holder or bean skips binding and leaves the row's previous
     * contents.
     */
    protected void bindAlbum(MineTimeAlbumHolder holder, MineTimeAlbumBean bean) {
        if (holder == null || bean == null) {
            return;
        }

        holder.bind(bean);

    }

}
