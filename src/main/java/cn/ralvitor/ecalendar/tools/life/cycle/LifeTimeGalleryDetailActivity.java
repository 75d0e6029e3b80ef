package cn.ralvitor.ecalendar.tools.life.cycle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.ralvitor.ecalendar.module.life.ui.BeautifulPicFragment;
import cn.ralvitor.ecalendar.play.R;

/**
 * The picture gallery on its own screen: the gallery's pages, one a day, the newest shown first. A
 * tap goes to the gallery page's controls (praise, comment, share, ad), which the page hit-tests
 * itself; a sideways swipe turns the day.
 */
public class LifeTimeGalleryDetailActivity extends FragmentActivity {
    private static final String TAG = "gallery_detail";
    private GestureDetector taps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_gallery, new BeautifulPicFragment(), TAG)
                    .commitAllowingStateLoss();
        }
        taps = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Fragment gallery = getSupportFragmentManager().findFragmentByTag(TAG);
                return gallery instanceof BeautifulPicFragment
                        && ((BeautifulPicFragment) gallery).handleClickAt(e.getRawX(), e.getRawY());
            }

            /** A sideways swipe turns the day: to the left the next (newer) one, to the right the one before. */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Fragment gallery = getSupportFragmentManager().findFragmentByTag(TAG);
                if (!(gallery instanceof BeautifulPicFragment) || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    ((BeautifulPicFragment) gallery).showNext(0);
                } else {
                    ((BeautifulPicFragment) gallery).showPrevious();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (taps.onTouchEvent(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
