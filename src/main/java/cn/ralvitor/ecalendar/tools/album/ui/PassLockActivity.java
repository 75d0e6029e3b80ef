/*
 * Shows a full-screen password lock only when the lock manager reports locked and
 * ApplicationManager's ready flag is set; if either is false, no content view is set. A correct
 * password clears the ready flag, returns RESULT_OK with extra_lock_result = true and closes the
 * page. Swipe-back is turned off, so the lock cannot be dismissed by swiping.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.tools.album.presenter.PlaceholderPresenter;
import cn.ralvitor.ecalendar.tools.album.view.PlaceholderView;
import cn.ralvitor.ecalendar.tools.locked.PasswordLockView;

public class PassLockActivity extends BaseActivity<PlaceholderPresenter, PlaceholderView> implements PlaceholderView {
    private PasswordLockView lockView;

    @Override
    protected Class<PlaceholderPresenter> presenterClass() {
        return PlaceholderPresenter.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initLockView();
    }

    private void initLockView() {
        if (ApplicationManager.getInstance().getLockedManager().isLocked() && ApplicationManager.getInstance().ready) {
            lockView = new PasswordLockView(this, null);
            lockView.setPwdRightCallBack(() -> {
                // Clearing the flag makes later instances skip the lock until ready is set to true
                // again.
                ApplicationManager.getInstance().ready = false;
                Intent intent = new Intent();
                intent.putExtra("extra_lock_result", true);
                setResult(RESULT_OK, intent);
                closePage();
            });
            setContentView(lockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setupRootView(lockView);
        }
    }

    @Override
    protected Class<PlaceholderView> modelClass() {
        return PlaceholderView.class;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
