/*
 * Builds the long-press popup anew on each show, from the comment and listener set before it, and
 * hands the chosen item's id to the listener. Without a comment the menu shows only the plain
 * praise item and the report item.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.view.View;

import cn.ralvitor.ecalendar.bean.net.CommentBean;

/** The long-press menu of a reply: praise or take the praise back, report, and delete one's own. */
public class CommentLongPressMenu {

    public interface MenuItemListener {
        /** itemId: 0 praise, 1 report, 2 delete. */
        void onMenuItemClick(int itemId);
    }

    private final MenuPopup popup;
    private CommentBean comment;
    private MenuItemListener listener;

    public CommentLongPressMenu(Context context) {
        popup = new MenuPopup(context);
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public void setItemListener(MenuItemListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Cleared first, so items from an earlier show do not pile up.
        popup.clear();
        MenuPopup.OnItem onItem = new MenuPopup.OnItem() {
            @Override
            public void onItem(int id) {
                if (listener != null) {
                    listener.onMenuItemClick(id);
                }
            }
        };
        // Praise and take-back share id 0, so the listener reads has_praised itself to tell them
        // apart.
        popup.addItem(comment != null && comment.has_praised == 1 ? "取消赞" : "赞", 0, onItem);
        popup.addItem("举报", 1, onItem);
        if (comment != null && comment.is_my_commont == 1) {
            popup.addItem("删除", 2, onItem);
        }
        popup.showOver(anchor);
    }
}
