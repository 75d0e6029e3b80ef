/*
 * Lists dream search results as plain text rows built in code, one per CodeTextPair, and uses each
 * pair's code as its row id.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CodeTextPair;

import java.util.ArrayList;

/**
 * One row per dream found: its name.
 */
public class DreamSearchAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<CodeTextPair> results;

	public DreamSearchAdapter(Activity activity, ArrayList<CodeTextPair> results) {
		this.activity = activity;
		// The list is copied, so later changes to the caller's list don't reach the adapter; a new
		// result set needs a new adapter.
		this.results = new ArrayList<CodeTextPair>(results);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public CodeTextPair getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The pair's code is the row id, so an item-click listener receives the code of the dream
		// that was picked.
		return results.get(position).code;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a TextView; padding, size and text are set again
		// on every call.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setTextSize(16);
		row.setText(results.get(position).text);
		return row;
	}
}
