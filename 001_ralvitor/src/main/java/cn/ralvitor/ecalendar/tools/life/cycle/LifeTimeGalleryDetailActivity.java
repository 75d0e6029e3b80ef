package cn.ralvitor.ecalendar.tools.life.cycle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.ralvitor.ecalendar.module.life.ui.BeautifulPicFragment;
import cn.ralvitor.ecalendar.play.R;

/**
 * The picture gallery on its own screen: the gallery's pages, one a day, newest first.
 */
public class LifeTimeGalleryDetailActivity extends FragmentActivity {
    private static final String TAG = "gallery_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_gallery, new BeautifulPicFragment(), TAG)
                    .commitAllowingStateLoss();
        }
    }
}
