package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog listing choices with the current one checked; a tap reports the index to the
 * caller's listener, which stores it and cancels the dialog.
 */
public class CycleChooserDialog extends Dialog {
    private final ListView listView;

    public CycleChooserDialog(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setContentView(listView);
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener listener, int selectedIndex) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        if (selectedIndex >= 0 && selectedIndex < items.length) {
            listView.setItemChecked(selectedIndex, true);
        }
        listView.setOnItemClickListener(listener);
    }
}
