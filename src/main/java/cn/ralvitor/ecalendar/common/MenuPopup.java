/*
 * Wraps a horizontal, dark, semi-transparent row of white text items in a PopupWindow. Callers
 * clear it, add items with their ids and listeners, and then show it centred above an anchor view.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A row of text items over a view; a tap on an item closes the row and reports the item's id. */
class MenuPopup {

    interface OnItem {
        void onItem(int id);
    }

    private final PopupWindow window;
    private final LinearLayout row;
    private final Context context;

    MenuPopup(Context context) {
        this.context = context;
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(0xEE333333);
        // The last argument makes the window focusable, and together with the transparent
        // background and outside touches, a tap outside closes it.
        window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    void clear() {
        row.removeAllViews();
    }

    void addItem(String text, final int id, final OnItem listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding / 2, padding, padding / 2);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is already dismissed when the listener runs.
                window.dismiss();
                if (listener != null) {
                    listener.onItem(id);
                }
            }
        });
        row.addView(item);
    }

    int itemCount() {
        return row.getChildCount();
    }

    void showOver(View anchor) {
        // The row has not been laid out yet, so it is measured without limits to learn its width
        // and height.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - row.getMeasuredWidth()) / 2;
        // showAsDropDown puts the row below the anchor, so shifting it up by the anchor's height
        // plus the row's height makes it sit just above the anchor. x centres it: a 200 px anchor
        // and a 120 px row give x = 40.
        window.showAsDropDown(anchor, x, -anchor.getHeight() - row.getMeasuredHeight());
    }
}
