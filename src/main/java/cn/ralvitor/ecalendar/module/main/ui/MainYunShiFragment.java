/*
 * Hosts a YunShiDetailView inside a scrolling container. It builds the view once and reuses the
 * cached layout when the fragment's view is re-created. Activity results with request code 0 are
 * passed to the detail view, and scrolling pauses its ad.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.module.main.presenter.MainYunShiPresenter;
import cn.ralvitor.ecalendar.module.main.view.MainToolView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.YunShiDetailView;
import cn.ralvitor.ecalendar.tools.astro.ObservableScrollView;

public class MainYunShiFragment extends BaseFragment<MainYunShiPresenter, MainToolView> implements MainToolView {
    @BindView(R.id.yun_shi_layout) LinearLayout mYunShiLayout;
    @BindView(R.id.scroll_view) ObservableScrollView mScrollView;
    private View rootView;
    private YunShiDetailView yunShiView;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The first call inflates, binds and builds the detail view. Later calls detach the cached
        // view from its previous parent and return it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_yun_shi, container, false);
            ButterKnife.bind(this, rootView);
            initYunShiView();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Only request code 0 is forwarded, and only once the detail view exists; other codes stop
     * here.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (yunShiView != null) {
                yunShiView.onActivityResult(requestCode, resultCode);
            }
        }
    }

    /**
     * Must run after binding, because it adds into mYunShiLayout and sets the listener on
     * mScrollView.
     */
    private void initYunShiView() {
        yunShiView = new YunShiDetailView(getActivity(), this, true);
        mYunShiLayout.addView(yunShiView.getView());
        mScrollView.setScrollViewListener(new ObservableScrollView.OnScrollListener() {
            @Override public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {

            }

            // Each scroll callback pauses the ad, and nothing in this class resumes it.
            @Override public void onScrolled(boolean isUp, int y) {
                if (yunShiView != null) {
                    yunShiView.pauseAd();
                }
            }
        });
    }

    @Override protected Class<MainYunShiPresenter> presenterClass() {
        return MainYunShiPresenter.class;
    }

    @Override protected Class<MainToolView> modelClass() {
        return MainToolView.class;
    }
}
