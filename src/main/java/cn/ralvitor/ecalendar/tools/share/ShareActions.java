package cn.ralvitor.ecalendar.tools.share;

import android.util.SparseIntArray;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

/**
 * The extra actions that a share panel can offer beside the share targets, each with its icon and
 * label: 1 report, 2 delete, 3 save as a note, 4 move to a group, 5 add to the home screen,
 * 6 pin to top, 7 unpin, 10 share elsewhere, 11 text size.
 */
public final class ShareActions {
    public static final SparseIntArray iconMap = new SparseIntArray();
    public static final SparseIntArray labelMap = new SparseIntArray();

    static {
        put(1, R.drawable.ic_share_action_report, R.string.share_action_report);
        put(2, R.drawable.ic_share_action_delete, R.string.share_action_delete);
        put(3, R.drawable.ic_share_action_note, R.string.share_action_note);
        put(4, R.drawable.ic_share_action_group, R.string.share_action_group);
        put(5, R.drawable.ic_share_action_shortcut, R.string.share_action_shortcut);
        put(6, R.drawable.ic_share_action_top, R.string.share_action_top);
        put(7, R.drawable.ic_share_action_untop, R.string.share_action_untop);
        put(10, R.drawable.ic_share_action_other, R.string.share_action_other);
        put(11, R.drawable.ic_share_action_font, R.string.share_action_font);
    }

    private ShareActions() {
    }

    private static void put(int type, int icon, int label) {
        iconMap.put(type, icon);
        labelMap.put(type, label);
    }

    public interface ShareItemListener {
        void onItemClick(View view, int type);
    }
}
