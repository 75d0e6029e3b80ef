/*
 * Shows whether the notebook gesture lock is on and lets the user turn it on, turn it off or
 * change it. initViews reads the lock state from the application's locked manager to choose which
 * rows, label and check mark to show. onClick opens the unlock screen when a password exists, or
 * prepares a new password and opens the create screen; both are started for a result.
 * onActivityResult then updates the same widgets and the shared SettingsState.lockEnabled flag and
 * posts an EventBus event, so the screen follows the change without asking the manager again.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;
import cn.ralvitor.ecalendar.tools.locked.UnlockGesturePasswordActivity;

public class NoteBookLockedActivity  extends EFragmentActivity implements View.OnClickListener{
	
	private LinearLayout contentLayout;
	private LinearLayout lockedSetLayout;
	private LinearLayout lockedEditLayout;
	private ETIconButtonTextView backButton;
	private TextView statusText;
	private CheckBox lockedCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notebook_locked_activity);
		
		initViews();
		setupRootView(contentLayout);
	}
	
	public void initViews() {
		contentLayout = (LinearLayout)findViewById(R.id.LinearLayout01);
		backButton = (ETIconButtonTextView)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		lockedSetLayout = (LinearLayout)findViewById(R.id.ll_locked_set);
		lockedEditLayout = (LinearLayout)findViewById(R.id.ll_locked_edit);
		lockedSetLayout.setOnClickListener(this);
		lockedEditLayout.setOnClickListener(this);
		statusText = (TextView)findViewById(R.id.textView3);
		lockedCheckBox = (CheckBox)findViewById(R.id.checkBox_locked);
		
		// The edit row is visible only while a password exists, and the label and check box mirror
		// that state; onActivityResult must set these same three widgets whenever the state
		// changes.
		if(ApplicationManager.getInstance().getLockedManager().isLocked()) {
			lockedEditLayout.setVisibility(View.VISIBLE);
			statusText.setText("关闭手势密码");
			lockedCheckBox.setChecked(true);
		}else {
			lockedEditLayout.setVisibility(View.GONE);
			statusText.setText("开启手势密码");
			lockedCheckBox.setChecked(false);
		}
		
		CalendarUtils.applyTitleTheme(backButton, this);
		CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reports RESULT_OK to the caller before finishing, while the title
		// back button finishes without setting any result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_locked_set:
			// Request code 2 must match the branch in onActivityResult: with a password already
			// set, getting through the unlock screen is the step that turns the lock off.
			if(ApplicationManager.getInstance().getLockedManager().isLocked()) {//已设置密码
				Intent intent = new Intent(NoteBookLockedActivity.this,UnlockGesturePasswordActivity.class);
				startActivityForResult(intent, 2);
			}else {//没有设置密码
				// The locked manager is prepared before the create screen opens, and the outcome
				// returns under request code 3.
				ApplicationManager.getInstance().getLockedManager().prepareNewPassword();
				Intent intent = new Intent(NoteBookLockedActivity.this,CreateGesturePasswordActivity.class);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.ll_locked_edit:
			if(ApplicationManager.getInstance().getLockedManager().isLocked()) {//已设置密码
				// This screen is started without a result, so the widgets here are not refreshed
				// after a reset; the unlock screen receives isReset set to true.
				Intent updateIntent = new Intent(NoteBookLockedActivity.this,UnlockGesturePasswordActivity.class);
				updateIntent.putExtra("isReset", true);
				startActivity(updateIntent);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed flow leaves the widgets and SettingsState unchanged.
		if(resultCode == RESULT_OK) {
			// 2: password removed, 3: password created
			if(requestCode == 2) {
				lockedEditLayout.setVisibility(View.GONE);
				lockedCheckBox.setChecked(false);
				statusText.setText("开启手势密码");
				SettingsState.lockEnabled = false;
				// Both branches post the same PositionBean(2) event only after
				// SettingsState.lockEnabled is updated, so subscribers already see the new flag
				// value.
				de.greenrobot.event.EventBus.getDefault().post(new PositionBean(2));
			}else if(requestCode == 3) {
				lockedEditLayout.setVisibility(View.VISIBLE);
				statusText.setText("关闭手势密码");
				lockedCheckBox.setChecked(true);
				SettingsState.lockEnabled = true;
				de.greenrobot.event.EventBus.getDefault().post(new PositionBean(2));
			}
		}
	}
}
