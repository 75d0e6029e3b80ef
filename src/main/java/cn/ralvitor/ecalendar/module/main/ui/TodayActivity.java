/*
 * Screen that pairs an unlock view with a MainTodayLayout. It registers on the default EventBus in
 * onCreate and unregisters in onDestroy, so its onEvent methods receive posts only during that
 * span. Sync events refresh the whole layout, and position events of type 1 or 11 refresh only the
 * records. The screen closes when the unlock completes or when the layout reports back, and only
 * the second path plays a custom exit animation.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.module.main.presenter.TodayPresenter;
import cn.ralvitor.ecalendar.module.main.component.widget.MainTodayLayout;
import cn.ralvitor.ecalendar.module.main.view.MainSkinView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.remind.UnLockView;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;

public class TodayActivity extends BaseActivity<TodayPresenter, MainSkinView>
        implements MainSkinView, MainTodayLayout.OnBackListener {
    @BindView(R.id.unlock_layout) UnLockView mUnLockView;
    @BindView(R.id.today_layout) MainTodayLayout mTodayLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_show);
        ButterKnife.bind(this);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to this
        // finished activity.
        EventBus.getDefault().register(this);
        initListeners();
    }

    @Override protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view",
                -1L,
                53,
                0,
                "",
                "");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTodayLayout != null) {
            mTodayLayout.release();
        }
    }

    @Override protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 257 refresh festivals; other codes are ignored.
        if (requestCode == 257) {
            if (mTodayLayout != null) {
                mTodayLayout.refreshFestival();
            }
        }
    }

    /**
     * This EventBus dispatches by the onEvent method name and the parameter type, so these
     * handlers must stay public and keep that name.
     */
    public void onEvent(SyncEvent event) {
        if (mTodayLayout != null) {
            mTodayLayout.refreshAll();
        }
    }

    /**
     * Only position types 1 and 11 trigger a records refresh; other types are ignored.
     */
    public void onEvent(PositionBean bean) {
        if (bean.typeId == 1 || bean.typeId == 11) {
            if (mTodayLayout != null) {
                mTodayLayout.refreshRecords();
            }
        }
    }

    @Override public void onBack() {
        close();
        // A zero enter animation means only the exit animation plays.
        overridePendingTransition(0, R.anim.life_time_gallery_exit);
    }

    private void initListeners() {
        mUnLockView.setScrollOnListener(new UnLockView.UnLockListener() {
            @Override public void onUnlockCanceled() {
            }

            // Canceling does nothing; completing the unlock closes the screen without the exit
            // animation that onBack adds.
            @Override public void onUnlocked() {
                close();
            }
        });
        mTodayLayout.setBackListener(this);
    }

    @Override protected Class<TodayPresenter> presenterClass() {
        return TodayPresenter.class;
    }

    @Override protected Class<MainSkinView> modelClass() {
        return MainSkinView.class;
    }
}
