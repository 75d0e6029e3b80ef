package cn.ralvitor.ecalendar.tools.locked;

import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

/**
 * Asks for the notebook's gesture pattern. When it is right the lock is removed and the screen
 * closes with RESULT_OK; with "isReset" a new pattern is set right after.
 */
public class UnlockGesturePasswordActivity extends EFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean isReset = getIntent().getBooleanExtra("isReset", false);
        PasswordLockView lockView = new PasswordLockView(this, null);
        lockView.tipsView.setText(R.string.gesture_password_lock_tips);
        lockView.setPwdRightCallBack(new PasswordLockView.OnPwdRightCallBack() {
            @Override
            public void onPwdRight() {
                ApplicationManager.getInstance().getLockedManager().resetLock();
                if (isReset) {
                    startActivity(new Intent(UnlockGesturePasswordActivity.this, CreateGesturePasswordActivity.class));
                }
                setResult(RESULT_OK);
                close();
            }
        });
        setContentView(lockView);
    }
}
