/*
 * Inflates its own layout and hosts a BeautifulPicFragment in it, acting as a thin facade over
 * that fragment. setManager must be called first: it finds the fragment already registered under
 * the tag "main_drop_pic" or creates one, and swaps it into main_drop_pic_layout. Every other
 * public method forwards one call to the fragment. Until a non-null manager has been set, those
 * methods do nothing and the boolean queries return false.
 */
package cn.ralvitor.ecalendar.module.life.component.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.module.life.ui.BeautifulPicFragment;
import cn.ralvitor.ecalendar.play.R;

@SuppressWarnings("unused")
public class MainDropPicLayout extends RelativeLayout {

    private FragmentManager mFragmentManager;
    private BeautifulPicFragment mPicFragment;

    public MainDropPicLayout(Context context) {
        this(context, null);
    }

    public MainDropPicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainDropPicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_main_drop_pic, this, true);
    }

    public void setManager(FragmentManager manager) {
        mFragmentManager = manager;
        this.attachFragment();
    }

    private void attachFragment() {
        if (mFragmentManager != null) {
            // Looking up the tag first reuses a fragment the manager already holds, for example
            // after the activity is recreated, instead of stacking a second copy.
            mPicFragment = (BeautifulPicFragment) mFragmentManager.findFragmentByTag("main_drop_pic");
            if (mPicFragment == null) {
                mPicFragment = new BeautifulPicFragment();
            }
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.main_drop_pic_layout, mPicFragment, "main_drop_pic");
            // commitAllowingStateLoss lets this run even after the host's state has been saved, at
            // the risk of the change not surviving a restore. The commit is scheduled rather than
            // run at once, so the fragment may not be added yet when the forwarding methods are
            // first called.
            transaction.commitAllowingStateLoss();
        }
    }

    public void startAnimation() {
        if (mPicFragment != null) {
            mPicFragment.refreshMainBg();
        }
    }

    public void setCurrentScreen(int screenIndex) {
        if (mPicFragment != null) {
            mPicFragment.setSourceType(screenIndex);
        }
    }

    /**
     * 更新背景透明度
     *
     * @param alpha 透明度
     */
    public void setBgAlpha(int alpha) {
        if (mPicFragment != null) {
            mPicFragment.setRefreshAlpha(alpha);
        }
    }

    public boolean dispatchTouch(float x, float y) {
        if (mPicFragment != null) {
            return mPicFragment.handleClickAt(x, y);
        }
        return false;
    }


    public void setDropOffset(int distanceY) {
        if (mPicFragment != null) {
            mPicFragment.showNext(distanceY);
        }
    }

    public void stopAnimation() {
        if (mPicFragment != null) {
            mPicFragment.showPrevious();
        }
    }

    public boolean isScrolling() {
        if (mPicFragment != null) {
            return mPicFragment.isLastPage();
        }
        return false;
    }

    public void resetPics() {
        if (mPicFragment != null) {
            mPicFragment.requestSave();
        }
    }
}
