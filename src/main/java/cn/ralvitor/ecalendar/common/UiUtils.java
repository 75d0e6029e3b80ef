/*
 * Builds the item menu afresh on every show call: it empties the popup, adds a delete entry only
 * when deletable is set, and opens it over the anchor only if an entry was added. The chosen
 * entry's id goes to the listener together with the item position captured for that call.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.view.View;

/** The menu of a list item: delete, when the item may be deleted. */
public class UiUtils {

    public interface ItemMenuListener {
        /** actionType 1 is delete. */
        void onMenuItemClick(int position, int actionType);
    }

    private final MenuPopup popup;
    private final ItemMenuListener listener;
    private boolean deletable;

    public UiUtils(Activity activity, ItemMenuListener listener) {
        this.popup = new MenuPopup(activity);
        this.listener = listener;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void show(View anchor, final int position) {
        popup.clear();
        if (deletable) {
            // Id 1 matches the delete action type that ItemMenuListener expects.
            popup.addItem("删除", 1, new MenuPopup.OnItem() {
                @Override
                public void onItem(int id) {
                    if (listener != null) {
                        listener.onMenuItemClick(position, id);
                    }
                }
            });
        }
        // With deletable false the popup stays empty and nothing is shown.
        if (popup.itemCount() > 0) {
            popup.showOver(anchor);
        }
    }
}
