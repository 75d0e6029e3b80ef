/*
 * Looks up the menu, input and counter views by id and assigns them straight into
 * EditStoryActivity's fields. No listeners are added here, so initViews attaches the text watcher
 * after binding.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Connects EditStoryActivity's menu, input and counter fields to the layout. unbind clears them
 * once and throws if called again.
 */
public class EditStoryActivity_ViewBinding implements Unbinder {
	/**
	 * Null once unbind has run.
	 */
	private EditStoryActivity target;

	public EditStoryActivity_ViewBinding(EditStoryActivity target, View source) {
		this.target = target;

		target.tvMenu = Utils.findRequiredViewAsType(source, R.id.tool_bar_menu_txt, "field 'tvMenu'", TextView.class);
		target.edInput = Utils.findRequiredViewAsType(source, R.id.ed_input, "field 'edInput'", EditText.class);
		target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
	}

	@Override
	public void unbind() {
		EditStoryActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Cleared before the fields, so a second unbind stops at the null check above.
		this.target = null;

		target.tvMenu = null;
		target.edInput = null;
		target.tvCount = null;
	}
}
