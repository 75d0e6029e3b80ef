/*
 * Drives PasswordLockView in listener mode, so drawn patterns are not checked against the lock but
 * passed to onPattern. first keeps the first drawing between the two draws.
 */
package cn.ralvitor.ecalendar.tools.locked;

import android.os.Bundle;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

/**
 * Sets the notebook's gesture pattern: it is drawn twice, and when both match it is stored and
 * the screen closes with RESULT_OK.
 */
public class CreateGesturePasswordActivity extends EFragmentActivity {
    /**
     * Null while waiting for the first drawing. A mismatch sets it back to null, so the user
     * starts over with two fresh drawings.
     */
    private String first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PasswordLockView lockView = new PasswordLockView(this, null);
        lockView.tipsView.setText(R.string.gesture_draw_new);
        lockView.setPatternListener(new PasswordLockView.PatternListener() {
            @Override
            public void onPattern(String pattern) {
                if (first == null) {
                    first = pattern;
                    lockView.tipsView.setText(R.string.gesture_draw_again);
                } else if (first.equals(pattern)) {
                    // Only patterns of at least MIN_CELLS reach here, because the view rejects
                    // shorter ones before calling the listener.
                    ApplicationManager.getInstance().getLockedManager().setPattern(pattern);
                    setResult(RESULT_OK);
                    close();
                } else {
                    first = null;
                    lockView.tipsView.setText(R.string.gesture_not_same);
                }
            }
        });
        setContentView(lockView);
    }
}
