/*
 * Groups two callbacks for a vertical banner: one for item clicks with data index and adapter
 * position, one for binding an item view inside its container.
 */
package cn.ralvitor.ecalendar.common.customviews.verticalbanner;

import android.view.View;
import android.view.ViewGroup;

public interface BannerItemListeners {
    interface ItemClickListener {
        void onItemClick(View view, int dataIndex, int adapterPosition);
    }

    interface ItemBindListener {
        /**
         * effect when bind view
         */
        void onItemBind(final View view, final ViewGroup container, final int index);
    }
}
