/*
 * A lock-password settings panel built from an inflated layout with two buttons. The clear button
 * stores an empty lock password, calls the OnPwdRightCallBack and shows a toast, so
 * setPwdRightCallBack must be called before that button can be tapped because the callback is
 * invoked without a null check. The lock button opens gesture-password creation only when a sync
 * account is present; otherwise it shows a dialog that can start the login screen. Both screens
 * are started for a result on the host activity, with request codes 10010 for login and 10020 for
 * gesture creation, and that activity's onActivityResult receives them.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;

public class PasswordSettingView extends LinearLayout implements OnClickListener {
	private View view;
	private Button quitButton;
	private Button lockedButton;
	OnPwdRightCallBack callback;
	private AppSettings passwordManager;
	private Activity activity;

	public PasswordSettingView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		activity = context;
		view = context.getLayoutInflater().inflate(R.layout.passeord_view, null);
		quitButton = (Button) view.findViewById(R.id.button_set_quit);
		lockedButton = (Button) view.findViewById(R.id.button_set_locked);
		passwordManager = AppSettings.getInstance(context);
		lockedButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		// Taps on the panel background also reach onClick but match neither button, so they are
		// consumed without doing anything.
		view.setOnClickListener(this);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		if (v == quitButton) {
			// Storing the empty string is how the lock password is cleared here.
			passwordManager.setLockPassword("");
			callback.onPwdRight();
			CalendarUtils.showToast(activity, activity.getString(R.string.pwdHaveCleared));
		} else if (v == lockedButton) {
			// An empty or null sync account means no user is logged in.
			if (TextUtils.isEmpty(SyncPrefs.getInstance(activity).getSyncAccount())) {
				NoticeDialog2 dialog = new NoticeDialog2(activity);
				dialog.setTitle(R.string.notice2);
				dialog.setMessage(activity.getString(R.string.dialog_login_locked));
				dialog.setFirstButton(activity.getString(R.string.dialog_login_now), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, LoginTransActivity.class);
						activity.startActivityForResult(intent, 10010);
					}
				});
				// The cancel button has an empty handler and takes no action of its own.
				dialog.setSecondButton(activity.getString(R.string.dialog_login_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
			} else {
				activity.startActivityForResult(new Intent(activity, CreateGesturePasswordActivity.class), 10020);
			}
		}
	}

	public void setPwdRightCallBack(OnPwdRightCallBack callback) {
		this.callback = callback;
	}

	public interface OnPwdRightCallBack {
		void onPwdRight();
	}
}
