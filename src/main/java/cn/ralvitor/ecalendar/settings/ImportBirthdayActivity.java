/*
 * Shows a CalendarImportBirthdayView under a title bar with a back button. onCreate inflates the
 * layout, builds the birthday view in code and adds it full-size into the content container, then
 * applies the title theme to the back button and title text. The back button and the back key both
 * finish the activity. When it was launched with isFromHome set, onDestroy reports a return event
 * built from the intent's md, c_id and pos extras.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class ImportBirthdayActivity extends EFragmentActivity implements
		View.OnClickListener {

	private Context context;
	/**
	 * Built in onCreate rather than inflated from the layout, so it exists only after
	 * contentLayout.addView has run.
	 */
	private CalendarImportBirthdayView birthdayView;
	private LinearLayout contentLayout;
	private RelativeLayout rootLayout;
	private ETIconButtonTextView backButton;
	private boolean isFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag decides in onDestroy whether a return event is tracked.
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		setContentView(R.layout.import_birthday_activity_new);
		context = this;
		rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
		setupRootView(rootLayout);
		birthdayView = new CalendarImportBirthdayView(context, false);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout0);
		backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		// MATCH_PARENT on both axes makes the birthday view fill the whole container.
		contentLayout.addView(birthdayView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		CalendarUtils.applyTitleTheme(backButton, this);
		CalendarUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and in onCreate only backButton is given this listener.
		if (v == backButton) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because this always returns true. Back finishes the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The intent extras are read only here, after super.onDestroy, and only for launches that
		// came from home.
		if (isFromHome) {
			// Missing extras fall back to md 1 and c_id -2. A null or empty pos is sent as an
			// empty string.
			int md = getIntent().getIntExtra("md", 1);
			int c_id = getIntent().getIntExtra("c_id", -2);
			String pos = getIntent().getStringExtra("pos");
			AdEventTracker.trackEvent("return", c_id, md, 0, TextUtils.isEmpty(pos) ? "" : pos, "");
		}
	}

}
