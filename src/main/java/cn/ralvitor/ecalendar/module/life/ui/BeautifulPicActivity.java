/*
 * Screen opened from MainBgViewContainer that shows a PicFragment under a transparent status bar;
 * presenterClass and modelClass name LifePresenter and LifeView for BaseActivity.
 */
package cn.ralvitor.ecalendar.module.life.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.module.life.presenter.LifePresenter;
import cn.ralvitor.ecalendar.module.life.view.LifeView;
import cn.ralvitor.ecalendar.module.main.fragment.PicFragment;
import cn.ralvitor.ecalendar.play.R;

public class BeautifulPicActivity extends BaseActivity<LifePresenter, LifeView> implements LifeView {

    private PicFragment mPicFragment;

    @Override
    protected Class<LifePresenter> presenterClass() {
        return LifePresenter.class;
    }

    @Override
    protected Class<LifeView> modelClass() {
        return LifeView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautiful_pic_list);
        // Binding after setContentView lets ButterKnife find views in the inflated layout.
        ButterKnife.bind(this);
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.tab_beautiful_pic);
        // A fragment already registered under the tag, as after recreation, is reused so the
        // replace does not add a second copy.
        mPicFragment = (PicFragment) getSupportFragmentManager().findFragmentByTag("main_drop_pic");
        if (mPicFragment == null) {
            mPicFragment = new PicFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pic_layout, mPicFragment, "main_drop_pic");
        // commitAllowingStateLoss does not fail if the state has already been saved, though the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
