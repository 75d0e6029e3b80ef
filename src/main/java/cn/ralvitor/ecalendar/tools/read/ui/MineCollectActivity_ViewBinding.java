/*
 * ButterKnife binding for MineCollectActivity. The constructor looks up each required view in
 * source, assigns it to the activity's fields, forwards pager page selections to onPageChanged,
 * and forwards clicks on the two tab layouts to onViewClicked. unbind undoes every assignment and
 * listener, and it can run only once; a second call throws IllegalStateException.
 */
package cn.ralvitor.ecalendar.tools.read.ui;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class MineCollectActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private MineCollectActivity activity;

  /**
   * These views are kept only so unbind can remove the listeners set on them.
   */
  private View viewPagerView;

  private ViewPager.OnPageChangeListener pageChangeListener;

  private View newsLayoutView;

  private View videoLayoutView;

  public MineCollectActivity_ViewBinding(final MineCollectActivity target,
      View source) {
    this.activity = target;
    // A missing view makes findRequiredView throw, and the quoted description names the field or
    // method in that error.
    target.mCollectNewsTitleTxt = Utils.findRequiredViewAsType(source, R.id.collect_news_title_txt, "field 'mCollectNewsTitleTxt'", TextView.class);
    target.mCollectNewsLineView = Utils.findRequiredView(source, R.id.collect_news_line_view, "field 'mCollectNewsLineView'");
    target.mCollectVideoTitleTxt = Utils.findRequiredViewAsType(source, R.id.collect_video_title_txt, "field 'mCollectVideoTitleTxt'", TextView.class);
    target.mCollectVideoLineView = Utils.findRequiredView(source, R.id.collect_video_line_view, "field 'mCollectVideoLineView'");
    View view;
    view = Utils.findRequiredView(source, R.id.collect_view_pager, "field 'mCollectViewPager' and method 'onPageChanged'");
    target.mCollectViewPager = Utils.castView(view, R.id.collect_view_pager, "field 'mCollectViewPager'", ViewPager.class);
    viewPagerView = view;
    // Only onPageSelected is forwarded; scroll callbacks are ignored.
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int arg0) {
        target.onPageChanged(arg0);
      }
    };
    ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
    target.mCollectTabLayout = Utils.findRequiredViewAsType(source, R.id.collect_tab_layout, "field 'mCollectTabLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.collect_news_layout, "method 'onViewClicked'");
    newsLayoutView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.collect_video_layout, "method 'onViewClicked'");
    videoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineCollectActivity target = this.activity;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is cleared before the fields are reset, so a later call hits the
    // check above.
    this.activity = null;

    target.mCollectNewsTitleTxt = null;
    target.mCollectNewsLineView = null;
    target.mCollectVideoTitleTxt = null;
    target.mCollectVideoLineView = null;
    target.mCollectViewPager = null;
    target.mCollectTabLayout = null;

    ((ViewPager) viewPagerView).removeOnPageChangeListener(pageChangeListener);
    pageChangeListener = null;
    viewPagerView = null;

    newsLayoutView.setOnClickListener(null);
    newsLayoutView = null;
    videoLayoutView.setOnClickListener(null);
    videoLayoutView = null;
  }
}
