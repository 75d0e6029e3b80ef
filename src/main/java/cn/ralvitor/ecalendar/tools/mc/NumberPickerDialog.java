/*
 * Shows a list of string options in a dialog that spans the screen width and marks the option
 * whose text equals a given TextView's current text. On a tap it hands the tapped position to a
 * listener and closes. The TextView is only read here, so the caller updates it from the listener.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

public class NumberPickerDialog extends Dialog {

    private Context context;
    /**
     * Must be set through setOnNumberSelectedListener before the list is tapped, because the click
     * handler calls it without a null check.
     */
    private OnNumberSelectedListener listener;
    private ListView listView;
    private String[] items;
    private TextView selectedText;
    /**
     * Index found by selectCurrentItem; it keeps its previous value, 0 at first, when no option
     * matches.
     */
    private int selectedIndex;

    public NumberPickerDialog(Context context, String[] items,
                              TextView selectedText) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.items = items;

        this.selectedText = selectedText;
        LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.choose_number_dialog, null);
        listView = (ListView) dialog_layout.findViewById(R.id.lv_chose);
        listView.setAdapter(new NumberAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener runs before dismiss, so the dialog is still showing while it runs.
                listener.onSelected(position);
                NumberPickerDialog.this.dismiss();
            }

        });

        // The content width is the full screen width in pixels; the height wraps the list.
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dm.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_layout.setLayoutParams(lp);
        this.setContentView(dialog_layout);

    }

    public void setOnNumberSelectedListener(
            OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNumberSelectedListener {
        public void onSelected(int position);
    }

    private class NumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {

            return items[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder stored in the tag; the check mark is
            // recomputed on every bind because a recycled row may have shown another option.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.choose_number_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tvNumber = (TextView) convertView
                        .findViewById(R.id.tv_number);
                viewHolder.radioSelect = (ImageView) convertView.findViewById(R.id.radioButton_select);
                viewHolder.imgBomLine = (ImageView) convertView.findViewById(R.id.img_bom_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvNumber.setText(items[position]);
            if (selectedText.getText().equals(items[position])) {
                viewHolder.radioSelect.setVisibility(View.VISIBLE);
            } else {
                viewHolder.radioSelect.setVisibility(View.INVISIBLE);
            }

            // The last row hides its bottom divider line.
            if (position == items.length - 1) {
                viewHolder.imgBomLine.setVisibility(View.GONE);
            } else {
                viewHolder.imgBomLine.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {

            public TextView tvNumber;
            public ImageView radioSelect;
            public ImageView imgBomLine;

        }

    }

    /**
     * Scrolls the list so that the option equal to selectedText's text is at the top; call it
     * after the TextView holds the current value.
     */
    public void selectCurrentItem() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(selectedText.getText())) {
                selectedIndex = i;
                break;
            }
        }
        listView.setSelection(selectedIndex);
    }

}
