/*
 * Shows album templates as a swipeable pager of video previews and lets the user choose one. The
 * list comes either from the serialized extra written by start or, if that is absent, from the
 * presenter's hot-module request through showModules. setupPages drops incomplete modules, builds
 * one PlayVideoFragment per page and starts the current page. onPageSelected then moves playback
 * from page to page. The seek bar and time labels are refreshed by a 200 ms self-reposting
 * updateProgress loop, which the fragment's progress callback can stop. Choosing a template stores
 * it in AlbumDataManager and, for most entry codes, closes the screen with RESULT_OK.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.component.widget.transformer.ZoomPageTransformer;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumHotModulePresenter;
import cn.ralvitor.ecalendar.tools.album.view.ModuleListView;
import cn.ralvitor.ecalendar.tools.album.view.SelectedIdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import video.movieous.droid.player.ui.widget.VideoView;

public class AlbumPreviewActivity extends BaseActivity<AlbumHotModulePresenter, ModuleListView>
    implements ModuleListView {
  @BindView(R.id.tv_describe)
  TextView tvDescribe;
  @BindView(R.id.tv_module_name)
  TextView tvMoudleName;
  @BindView(R.id.viewpager)
  ViewPager viewpager;
  @BindView(R.id.img_stop)
  ImageView imgStop;
  /**
   * The page currently driving playback and the seek bar. It stays null until setupPages starts a
   * page.
   */
  PlayVideoFragment currentFragment;
  @BindView(R.id.seek)
  SeekBar seek;
  @BindView(R.id.tv_current_time)
  TextView tvCurrentTime;
  @BindView(R.id.tv_all_time)
  TextView tvAllTime;
  private List<PlayVideoFragment> fragments = new ArrayList<>();
  List<ModuleBean> moduleList = new ArrayList<>();
  /**
   * Filtered from moduleList. Its indexes match fragments and currentPosition one to one.
   */
  List<ModuleBean> displayModules = new ArrayList<>();

  int currentPosition = 0;
  /**
   * Tracks whether the stop or the play icon is shown, and decides what a tap on the page does
   * next.
   */
  boolean playing = true;

  private SelectedIdView progressListener;
  /**
   * Null means no update is pending: stopProgressUpdates clears it and scheduleProgressUpdates
   * recreates it.
   */
  private Runnable progressUpdater = null;
  WeakHandler uiHandler = new WeakHandler();

  private int fromSource;

  /**
   * Sends the unfiltered module list from AlbumDataManager, so position indexes that list.
   * setupPages maps it onto the filtered pages, and the cast requires the list to be Serializable.
   */
  public static void start(Activity mContext, int position, int requestCode, int from) {
    Intent intent = new Intent(mContext, AlbumPreviewActivity.class);
    Bundle b = new Bundle();
    b.putSerializable("moduleList", (Serializable) AlbumDataManager.getInstance().getModuleBeans());
    intent.putExtra("position", position);
    intent.putExtra("from", from);
    intent.putExtras(b);
    mContext.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album_preview);
    ButterKnife.bind(this);
    setupSeekBar();
    readIntentData();
  }

  private void readIntentData() {
    Intent intent = getIntent();
    moduleList = (List<ModuleBean>) intent.getSerializableExtra("moduleList");
    currentPosition = intent.getIntExtra("position", 0);
    // Defaults to -1 when absent, which matches none of the codes handled in onViewClicked.
    fromSource = intent.getIntExtra("from", -1);
    // 若传入了模板列表则直接使用，否则请求热门模板
    if (moduleList != null) {
      setupPages();
    } else {
      presenter.requestHotModule();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (RESULT_OK == resultCode) {

      // Request code 256 also stores the returned picture paths and orientation ids. Both handled
      // codes then finish through updateProgressAndSelect with the current page's module.
      switch (requestCode) {
        case 256:
          if (data != null) {

            ArrayList<String> paths = data.getStringArrayListExtra("pictures");
            ArrayList<Integer> orientationIds =
                data.getIntegerArrayListExtra("orientation");
            AlbumDataManager.getInstance().setSelectedIds(orientationIds);
            AlbumDataManager.getInstance().setSelectedPaths(paths);
            updateProgressAndSelect();
          }

          break;

        case 258:
          updateProgressAndSelect();
          break;
      }
    }
  }

  private void setupSeekBar() {
    seek.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          // The latest drag values are cached so onStopTrackingTouch can seek to the last user-set
          // position.
          int progress = 0;
          boolean fromUser = false;

          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
            this.fromUser = fromUser;
            if (fromUser) tvCurrentTime.setText(formatTime(progress));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // Updates stop while the thumb is dragged so updateProgress cannot pull it back.
            stopProgressUpdates();
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only if the last change came from the user. Updates then start
            // again.
            if (fromUser && currentFragment != null && currentFragment.mVideoView != null) {
              currentFragment.mVideoView.seekTo(progress);
              scheduleProgressUpdates();
            }
          }
        });
    StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
    setToolBarTitleBoldRes(R.string.album_add_recommend_title);
  }

  private void setupPages() {
    displayModules.clear();
    // The original index is kept so each dropped module can be compared with it. For [A, B without
    // desc, C] and position 2, B at index 1 is before it, so currentPosition becomes 1, which
    // points at C.
    int startPosition = currentPosition;
    for (int i = 0; i < moduleList.size(); i++) {
      ModuleBean module = moduleList.get(i);
      // Modules lacking a category name or description are dropped. The incoming position
      // is shifted back for each dropped module before it, so it indexes the filtered list.
      if (module.getCategory_name() == null || module.getDesc() == null) {
        if (i < startPosition) {
          currentPosition--;
        }
        continue;
      }
      displayModules.add(module);
    }
    for (int i = 0; i < displayModules.size(); i++) {
      PlayVideoFragment fragment = PlayVideoFragment.newInstance(displayModules.get(i));
      fragments.add(fragment);
    }
    PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
    viewpager.setAdapter(adapter);
    viewpager.addOnPageChangeListener(adapter);
    viewpager.setPageMargin(40);
    // Up to five pages on each side stay alive, so their fragments keep their players when swiped
    // away.
    viewpager.setOffscreenPageLimit(5);
    viewpager.setPageTransformer(true, new ZoomPageTransformer());

    progressListener =
        new SelectedIdView() {
          // When the fragment reports through setCurrentId, the screen switches to UI-stopped
          // state: updates end, the reported time is shown, the play icon returns and the
          // fragment's preview image is revealed.
          @Override
          public void setCurrentId(long progress) {
            runOnUiThread(
                new Runnable() {
                  @Override
                  public void run() {
                    stopProgressUpdates();
                    tvCurrentTime.setText(formatTime(progress));
                    imgStop.setImageResource(R.drawable.publish_button_play);
                    if (currentFragment != null && currentFragment.pre_img != null) {
                      currentFragment.pre_img.setVisibility(View.VISIBLE);
                    }
                  }
                });
          }
        };
    // 传入的位置在列表范围内才处理
    if (currentPosition < displayModules.size()) {
      ModuleBean module = displayModules.get(currentPosition);
      // 位置相同时pager不会回调onPageSelected，需在此统计
      if (currentPosition == viewpager.getCurrentItem()) {
        AdEventTracker.trackEvent(
          "view",
          module.getId(),
          50,
          0,
          "",
          "");
      } else {
        viewpager.setCurrentItem(currentPosition);
      }
      PlayVideoFragment playVideoFragment = fragments.get(currentPosition);
      playVideoFragment.resumeOnShow();
      imgStop.setImageResource(R.drawable.publish_button_stop);
      playing = true;
      this.currentFragment = playVideoFragment;
      // 绑定进度
      currentFragment.setVideoListener(progressListener);
      scheduleProgressUpdates();
      // The empty-string concatenation turns a null name into the text "null" instead of failing.
      // The description is non-null here because of the filter.
      tvMoudleName.setText("" + module.getName());
      tvDescribe.setText("" + module.getDesc());
    }
  }

  @Override
  protected Class<AlbumHotModulePresenter> presenterClass() {
    return AlbumHotModulePresenter.class;
  }

  @Override
  protected Class<ModuleListView> modelClass() {
    return ModuleListView.class;
  }

  @OnClick({R.id.rl_parent, R.id.tv_use_this})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.rl_parent:
        if (currentFragment != null) {
          // The tap cycles through three cases. A prepared flag means the fragment is paused, the
          // flag is cleared and the stop icon shown; otherwise the tap stops or resumes playback
          // depending on playing, and progress updates follow the same state.
          if (currentFragment.videoPrepared) {
            currentFragment.pausePlayback();
            currentFragment.videoPrepared = false;
            playing = true;
            imgStop.setImageResource(R.drawable.publish_button_stop);
            scheduleProgressUpdates();
          } else if (playing) {
            playing = false;
            imgStop.setImageResource(R.drawable.publish_button_play);
            currentFragment.stopPlayback();
            stopProgressUpdates();
          } else {
            playing = true;
            imgStop.setImageResource(R.drawable.publish_button_stop);
            currentFragment.resumePlayback();
            scheduleProgressUpdates();
          }
        }
        break;
      case R.id.tv_use_this:
        // The guard ensures currentPosition indexes a real page before the click is tracked and
        // the module is stored.
        if (displayModules == null
            || displayModules.isEmpty()
            || currentPosition >= displayModules.size()) {
          return;
        }
        JSONObject jo = new JSONObject();
        try {
          jo.put("from", 2);
          AdEventTracker.trackEvent(
              "click",
              displayModules.get(currentPosition).getId(),
              50,
              0,
              "",
              jo.toString());
        } catch (Exception e) {
          Logger.log(e.getMessage());
        }
        // Codes 256, 257 and 258 all store the module and close with RESULT_OK. Code 259 only
        // stores it and leaves the page open, and any other code does neither.
        if (256 == fromSource) {
          updateProgressAndSelect();
        } else if (257 == fromSource) {
          updateProgressAndSelect();
        } else if (258 == fromSource) {
          updateProgressAndSelect();
        } else if (259 == fromSource) {
          AlbumDataManager.getInstance().setSelectedModule(displayModules.get(currentPosition));
        }
        break;
      default:
        break;
    }
  }

  private void updateProgressAndSelect() {
    // Expects currentPosition to index displayModules, as checked by the callers in this class.
    AlbumDataManager.getInstance().setSelectedModule(displayModules.get(currentPosition));
    // 選擇完
    setResult(RESULT_OK, new Intent());
    closePage();
  }

  @Override
  public void showModules(List<ModuleBean> list) {
    // A null or empty result closes the screen, because there is nothing to preview.
    if (list != null && list.size() > 0) {
      this.moduleList = list;
      setupPages();
    } else {
      finish();
    }
  }

  public void scheduleProgressUpdates() {
    if (progressUpdater == null) {
      progressUpdater = this::updateProgress;
    }
    // Each call posts one update 200 ms later. updateProgress calls this again, so the loop runs
    // until stopProgressUpdates removes the pending post.
    uiHandler.postDelayed(progressUpdater, 200L);
  }

  private void stopProgressUpdates() {
    if (progressUpdater != null) {
      uiHandler.removeCallbacks(progressUpdater);
      progressUpdater = null;
    }
  }

  public void updateProgress() {
    // Expects currentFragment to be set, which every path that schedules updates does first.
    VideoView videoView = currentFragment.mVideoView;
    if (videoView == null) {
      return;
    }
    long duration = videoView.getDuration();
    long currentProgress = videoView.getCurrentPosition();
    seek.setProgress((int) currentProgress);
    seek.setMax((int) duration);
    int progress = videoView.getBufferPercentage();
    // The buffered share becomes a time on the same scale: 40% of a 60000 ms video gives 24000.
    seek.setSecondaryProgress((int) (progress * 0.01f * duration));
    tvCurrentTime.setText(formatTime(currentProgress));
    tvAllTime.setText(formatTime(duration));
    scheduleProgressUpdates();
  }

  /**
   * Non-positive times show 00:00, and the hour field appears only when it is non-zero. For
   * example, 65000 ms gives 01:05 and 3725000 ms gives 01:02:05.
   */
  public static String formatTime(long millis) {
    if (millis <= 0) {
      return "00:00";
    }
    final int seconds = (int) (millis / 1000);
    final long hours = seconds / 3600;
    final long minutes = (seconds % 3600) / 60;
    final long secs = (seconds % 3600) % 60;
    if (hours == 0) {
      return String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
    } else {
      return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (uiHandler != null) {
      // Drops any pending update and detaches the progress listener, so neither calls back into
      // this destroyed activity.
      uiHandler.removeCallbacks(progressUpdater);
    }
    if (currentFragment != null) currentFragment.setVideoListener((SelectedIdView) null);
  }

  @Override
  public boolean isImmersiveEnabled() {
    return false;
  }

  private class PreviewPagerAdapter extends FragmentPagerAdapter
      implements ViewPager.OnPageChangeListener {

    public PreviewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the prebuilt fragments, so the pager shows the same instances this class drives
      // directly.
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
      // The old page is stopped and its update loop cancelled before currentPosition and
      // currentFragment switch to the new page.
      if (currentFragment != null) {
        currentFragment.stopPlayback();
        stopProgressUpdates();
      }
      currentPosition = position;
      currentFragment = fragments.get(position);
      if (progressListener != null) {
        currentFragment.setVideoListener(progressListener);
      }
      // A prepared page is paused and its flag cleared. Any other page is rewound to 0 and
      // resumed, so it plays from the start.
      if (currentFragment.videoPrepared) {
        currentFragment.pausePlayback();
        currentFragment.videoPrepared = false;
        imgStop.setImageResource(R.drawable.publish_button_stop);
      } else {
        if (currentFragment.mVideoView != null) {
          currentFragment.mVideoView.seekTo(0L);
        }
        currentFragment.resumePlayback();
        imgStop.setImageResource(R.drawable.publish_button_stop);
      }

      playing = true;
      scheduleProgressUpdates();
      ModuleBean module = displayModules.get(position);
      tvMoudleName.setText("" + module.getName());
      tvDescribe.setText("" + module.getDesc());
      // 滑动到某一页直接记录
      AdEventTracker.trackEvent(
        "view",
        module.getId(),
        50,
        0,
        "",
        "");
    }
  }
}
