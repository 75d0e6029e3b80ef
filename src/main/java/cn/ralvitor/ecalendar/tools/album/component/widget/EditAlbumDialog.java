/*
 * Bottom menu for a made album, built in code with one centred row per ITEMS entry. Tapping a row
 * dismisses the dialog, then calls the EditActionListener method for that row. onAttachedToWindow
 * stretches the window to full width and pins it to the bottom.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom menu of a made album: edit the title, the story or the cover, or delete it.
 */
public class EditAlbumDialog extends Dialog {

    public interface EditActionListener {
        void onEditTitle();

        void onEditStory();

        void onEditCover();

        void onDelete();
    }

    /**
     * Order matters: onItem maps index 0 to title, 1 to story, 2 to cover and 3 to delete, and
     * index 3 is drawn in red. Index 4, the cancel row, only closes the menu.
     */
    private static final String[] ITEMS = {"修改标题", "修改故事", "修改封面", "删除相册", "取消"};
    private EditActionListener listener;

    public EditAlbumDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < ITEMS.length; i++) {
            // A final copy of the loop index is captured by the click listener.
            final int index = i;
            TextView item = new TextView(context);
            item.setText(ITEMS[i]);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(i == 3 ? 0xFFD03D3D : 0xFF333333);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the callback, so it is already gone if the listener
                    // shows another dialog.
                    dismiss();
                    onItem(index);
                }
            });
            root.addView(item);
        }
        setContentView(root);
    }

    private void onItem(int index) {
        // With no listener set, every row just closes the menu.
        if (listener == null) {
            return;
        }
        if (index == 0) {
            listener.onEditTitle();
        } else if (index == 1) {
            listener.onEditStory();
        } else if (index == 2) {
            listener.onEditCover();
        } else if (index == 3) {
            listener.onDelete();
        }
    }

    public void setEditActionListener(EditActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width plus bottom gravity makes the menu sit along the bottom edge of the
            // screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
