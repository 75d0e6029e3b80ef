/*
 * Builds a dialog with no title whose only content is a white list of the given strings, one plain
 * row per string, and passes row taps straight to the caller's listener.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** A dialog that lists choices; a tap on one goes to the listener (which dismisses it). */
public class ListDialog extends Dialog {

    public ListDialog(Context context, String[] items, AdapterView.OnItemClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(listener);
        // The list is four fifths of ThemeColors.screenWidth wide and only as tall as its rows.
        // The window's own background is swapped for a transparent one, so only the list's white
        // shows.
        setContentView(listView, new ViewGroup.LayoutParams(ThemeColors.screenWidth * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside the list cancels the dialog.
        setCanceledOnTouchOutside(true);
    }
}
