/*
 * Hosts the collection screen as a ViewPager. Page 0 is CollectNewsFragment, and page 1 is
 * CollectVideoFragment, added only when VideoManager reports video as open. A tap on a tab header
 * moves the pager. Each page selection stores currentPosition, restyles the two tab headers and
 * sends a page-view event tagged with the tab. Views and listeners are bound through ButterKnife,
 * so binding must happen in onCreate before initView reads any bound field.
 */
package cn.ralvitor.ecalendar.tools.read.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.FragmentListPagerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.ui.CollectVideoFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.read.presenter.CollectPresenter;
import cn.ralvitor.ecalendar.tools.read.view.CollectView;

import org.json.JSONObject;

/**
 * 我的收藏混合页面
 */
public class MineCollectActivity extends BaseActivity<CollectPresenter, CollectView> implements CollectView {
    @BindView(R.id.collect_news_title_txt)
    TextView mCollectNewsTitleTxt;
    @BindView(R.id.collect_news_line_view)
    View mCollectNewsLineView;
    @BindView(R.id.collect_video_title_txt)
    TextView mCollectVideoTitleTxt;
    @BindView(R.id.collect_video_line_view)
    View mCollectVideoLineView;
    @BindView(R.id.collect_view_pager)
    ViewPager mCollectViewPager;
    @BindView(R.id.collect_tab_layout)
    LinearLayout mCollectTabLayout;
    /**
     * Kept so that instances restored by the FragmentManager can be reused.
     */
    private CollectNewsFragment newsFragment;
    private CollectVideoFragment videoFragment;
    /**
     * Index of the selected page; it starts at 0 and is updated only by onPageChanged.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collect);
        // Fills the bound fields and listeners before initView uses them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-view event is sent on every resume and again on each page change, each time
        // with the tab that is current then.
        trackPageView();
    }

    @OnClick({R.id.collect_news_layout, R.id.collect_video_layout})
    public void onViewClicked(View view) {
        // The news header selects page 0 and the video header page 1; when the video page is
        // absent the whole tab strip is hidden, so neither header can be tapped.
        switch (view.getId()) {
            case R.id.collect_news_layout:
                mCollectViewPager.setCurrentItem(0);
                break;
            case R.id.collect_video_layout:
                mCollectViewPager.setCurrentItem(1);
                break;
        }
    }

    @OnPageChange(value = R.id.collect_view_pager, callback = OnPageChange.Callback.PAGE_SELECTED)
    public void onPageChanged(int position) {
        // Runs for each page selected in the pager, whether from a tap on a header or from a
        // swipe.
        currentPosition = position;
        updateTabStyles();
        trackPageView();
    }

    private void initView() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.title_my_collect);
        // Both underline views are given the height of the 2px dimension, while updateTabStyles
        // decides which one is visible.
        CalendarUtils.setViewHeight(mCollectNewsLineView, getResources().getDimensionPixelSize(R.dimen.common_len_2px));
        CalendarUtils.setViewHeight(mCollectVideoLineView, getResources().getDimensionPixelSize(R.dimen.common_len_2px));

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        // Each fragment is first looked up under the tag makeFragmentName builds from the pager id
        // and page index, so an instance restored after recreation is reused instead of being
        // created twice.
        newsFragment = (CollectNewsFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mCollectViewPager.getId(), 0L));
        if (newsFragment == null) {
            newsFragment = new CollectNewsFragment();
        }
        videoFragment = (CollectVideoFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mCollectViewPager.getId(), 1L));
        if (videoFragment == null) {
            videoFragment = new CollectVideoFragment();
        }
        adapter.addFragment(newsFragment);
        // The video page and the tab strip appear only when video is open; otherwise the pager
        // holds just the news page.
        if (VideoManager.getInstance().videoOpen) {
            adapter.addFragment(videoFragment);
            mCollectTabLayout.setVisibility(View.VISIBLE);
        } else {
            mCollectTabLayout.setVisibility(View.GONE);
        }
        mCollectViewPager.setAdapter(adapter);
        // On a fresh create this is page 0.
        mCollectViewPager.setCurrentItem(currentPosition);
        // Called directly so the tab styles are set for the first page. The page-view event is sent from onResume.
        updateTabStyles();
    }

    /**
     * The selected tab gets the 36px text size, the theme color and a visible underline, and the
     * other tab gets 32px, color_333333 and no underline. Positions other than 0 and 1 leave both
     * styles unchanged.
     */
    private void updateTabStyles() {
        if (currentPosition == 0) {
            mCollectNewsTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_text_size_36px));
            mCollectNewsTitleTxt.setTextColor(ThemeColors.themeColor);
            mCollectVideoTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_text_size_32px));
            mCollectVideoTitleTxt.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            mCollectNewsLineView.setVisibility(View.VISIBLE);
            mCollectVideoLineView.setVisibility(View.GONE);
        } else if (currentPosition == 1) {
            mCollectNewsTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_text_size_32px));
            mCollectNewsTitleTxt.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
            mCollectVideoTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_text_size_36px));
            mCollectVideoTitleTxt.setTextColor(ThemeColors.themeColor);
            mCollectNewsLineView.setVisibility(View.GONE);
            mCollectVideoLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pos is news for position 0 and video for any other position; a JSON failure is printed and
     * no event is sent.
     */
    private void trackPageView() {
        try {
            JSONObject object = new JSONObject();
            object.put("pos", currentPosition == 0 ? "news" : "video");
            AdEventTracker.trackEvent("page_view", -108L, 2, 0, "", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Class<CollectPresenter> presenterClass() {
        return CollectPresenter.class;
    }

    @Override
    protected Class<CollectView> modelClass() {
        return CollectView.class;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }
}
