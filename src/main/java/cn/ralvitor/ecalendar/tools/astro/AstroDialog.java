/*
 * Shows the sign names from R.array.astro in a four-column grid inside a dialog, with the cell at
 * selectedIndex drawn highlighted. A tap stores the index, dismisses the dialog and then calls the
 * callback. SelectListener lets a caller implement onSelected instead of onAstroSelect.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/**
 * Picks one of the twelve signs: a grid of the signs with the current one marked; a tap hands the
 * sign's index to the callback and closes the dialog.
 */
public class AstroDialog extends Dialog {

	public interface AstroDialogCallback {
		void onAstroSelect(int index);
	}

	/**
	 * Its default onAstroSelect forwards to onSelected, so a SelectListener can be passed wherever
	 * an AstroDialogCallback is expected.
	 */
	public interface SelectListener extends AstroDialogCallback {
		void onSelected(int position);

		@Override
		default void onAstroSelect(int index) {
			onSelected(index);
		}
	}

	private final String[] names;
	/**
	 * Starts at 0, so the first sign is highlighted until setSelectedIndex or a tap changes it.
	 */
	private int selectedIndex;

	public AstroDialog(Activity activity, final AstroDialogCallback callback) {
		super(activity);
		names = activity.getResources().getStringArray(R.array.astro);
		setTitle("选择星座");
		// Final so the adapter's getView can reuse the same padding.
		final int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		GridView grid = new GridView(activity);
		grid.setNumColumns(4);
		grid.setPadding(padding, padding, padding, padding);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, padding, 0, padding);
				cell.setText(names[position]);
				// Colours are set for both states because recycled cells may carry the other
				// state.
				boolean selected = position == selectedIndex;
				cell.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
				cell.setBackgroundColor(selected ? 0xFF5C6BC0 : 0x00000000);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				// Dismisses before the callback, so the callback may open another dialog without
				// this one on screen.
				dismiss();
				callback.onAstroSelect(position);
			}
		});
		setContentView(grid);
	}

	/**
	 * Read when cells are bound, so it shows when the grid is next drawn, e.g. on show.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
