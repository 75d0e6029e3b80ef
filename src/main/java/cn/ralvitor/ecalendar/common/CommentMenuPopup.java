/*
 * Rebuilds the popup on each show with a report item, plus a delete item when setMyComment(true)
 * was last called. The pick goes to the listener together with the row position given to show. The
 * flag stays set between shows, so set it for each comment.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.view.View;

/** The menu of a comment: report it, and delete it when it is the user's own. */
public class CommentMenuPopup {

    public interface CommentMenuListener {
        /** which: 0 report, 1 delete. */
        void onItemClick(int position, int which);
    }

    private final MenuPopup popup;
    private final CommentMenuListener listener;
    private boolean myComment;

    public CommentMenuPopup(Activity activity, CommentMenuListener listener) {
        this.popup = new MenuPopup(activity);
        this.listener = listener;
    }

    public void setMyComment(boolean myComment) {
        this.myComment = myComment;
    }

    public void show(View anchor, final int position) {
        popup.clear();
        // Captures this call's position, so each show reports its own row.
        MenuPopup.OnItem onItem = new MenuPopup.OnItem() {
            @Override
            public void onItem(int id) {
                if (listener != null) {
                    listener.onItemClick(position, id);
                }
            }
        };
        popup.addItem("举报", 0, onItem);
        if (myComment) {
            popup.addItem("删除", 1, onItem);
        }
        popup.showOver(anchor);
    }
}
