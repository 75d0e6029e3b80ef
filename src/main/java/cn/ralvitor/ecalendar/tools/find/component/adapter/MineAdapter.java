/*
 * Shows a multi-type list of FindItemEntity rows, each drawn by one of six holder classes chosen
 * by view type 0 to 5. The constructor registers a layout for each type. onCreateViewHolder builds
 * the matching holder subclass. convert forwards every bind to bindItem, which casts the holder
 * back to that subclass, fills it and hands it the shared ActionListener. The type numbers in the
 * constructor, onCreateViewHolder and bindItem must stay in step, because bindItem's casts rely on
 * the holder that was built for the same number.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineAlarmHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineBirHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineMemorialHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineNoteHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTaskHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineToDoHolder;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MineAdapter extends BaseMultiItemQuickAdapter<FindItemEntity, BaseViewHolder> {
    /**
     * Shared by all rows. It reaches a holder only when that holder is bound, so a listener set
     * later reaches existing rows only after they are bound again.
     */
    private ActionListener listener;

    @Override
    protected void convert(BaseViewHolder helper, FindItemEntity item) {
        bindItem(helper, item);
    }

    /**
     * The list is raw. The library reads each entity's item type to pick among the layouts
     * registered below.
     */
    public MineAdapter(List data) {
        super(data);
        addItemType(0, R.layout.item_mine_type_note);
        addItemType(1, R.layout.item_mine_type_task);
        addItemType(2, R.layout.item_mine_type_bir);
        addItemType(3, R.layout.item_mine_type_memorial);
        addItemType(4, R.layout.item_mine_type_alarm);
        addItemType(5, R.layout.item_mine_type_todo);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each known type gets its own holder subclass instead of a plain BaseViewHolder, which is
        // what lets the casts in bindItem succeed. Any other type falls back to the base holder.
        switch (viewType) {
            case 0:
                return new MineNoteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_note, parent, false));
            case 1:
                return new MineTaskHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_task, parent, false));
            case 2:
                return new MineBirHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_bir, parent, false));
            case 3:
                return new MineMemorialHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_memorial, parent, false));
            case 4:
                return new MineAlarmHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_alarm, parent, false));
            case 5:
                return new MineToDoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_type_todo, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    protected void bindItem(BaseViewHolder holder, FindItemEntity bean) {
        // Types outside 0 to 5 match no case, so such rows are left unbound. Type 4 is the only
        // one whose holder is filled through bindAlarms rather than bind.
        switch (holder.getItemViewType()) {
            case 0:
                MineNoteHolder noteHolder = (MineNoteHolder) holder;
                noteHolder.bind(bean);
                noteHolder.setListener(listener);
                break;
            case 1:
                MineTaskHolder taskHolder = (MineTaskHolder) holder;
                taskHolder.bind(bean);
                taskHolder.setListener(listener);
                break;
            case 2:
                MineBirHolder birHolder = (MineBirHolder) holder;
                birHolder.bind(bean);
                birHolder.setListener(listener);
                break;
            case 3:
                MineMemorialHolder memorialHolder = (MineMemorialHolder) holder;
                memorialHolder.bind(bean);
                memorialHolder.setListener(listener);
                break;
            case 4:
                MineAlarmHolder alarmHolder = (MineAlarmHolder) holder;
                alarmHolder.bindAlarms(bean);
                alarmHolder.setListener(listener);
                break;
            case 5:
                MineToDoHolder toDoHolder = (MineToDoHolder) holder;
                toDoHolder.bind(bean);
                toDoHolder.setListener(listener);
                break;
        }
    }

    /**
     * Carries callbacks from the rows back to their user. The adapter only passes this one
     * instance to each holder; the holders decide when each method fires.
     */
    public interface ActionListener {
        /**
         * 处理条目点击
         *
         * @param position 点击的位置
         */
        void onPositionClick(int position);

        /**
         * 处理普通事件的点击
         *
         * @param dataBean 事件的数据
         */
        void onDataClick(EcalendarTableDataBean dataBean);

        /**
         * 处理条目长按
         *
         * @param position 长按的位置
         */
        void onPositionLongClick(int position);

        /**
         * 刷新列表
         */
        void onRefresh();
    }
}
