/*
 * Hooks the channel grid into ItemTouchHelper: only followed channel rows can be dragged, in all
 * four directions, and no row can be swiped. Each drop over another followed row goes to the
 * adapter's moveFollowed. When the dragged view is released, the adapter is told the drag ended.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import cn.ralvitor.ecalendar.tools.tag.ChannelAdapter;

/**
 * Lets the followed channels be reordered by dragging; other rows do not move. The adapter is
 * told of each move and of the end of a drag.
 */
public class ChannelTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getItemViewType() != ChannelAdapter.TYPE_FOLLOWED) {
            // Zero flags make title rows and other channels impossible to drag.
            return 0;
        }
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Moves onto a title or an other channel are refused, so a dragged channel stays inside
        // the followed block.
        if (to.getItemViewType() != ChannelAdapter.TYPE_FOLLOWED || !(recyclerView.getAdapter() instanceof ChannelAdapter)) {
            return false;
        }
        return ((ChannelAdapter) recyclerView.getAdapter()).moveFollowed(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when a drag ends, so the adapter can report a changed order once.
        if (recyclerView.getAdapter() instanceof ChannelAdapter) {
            ((ChannelAdapter) recyclerView.getAdapter()).onDragFinished();
        }
    }
}
