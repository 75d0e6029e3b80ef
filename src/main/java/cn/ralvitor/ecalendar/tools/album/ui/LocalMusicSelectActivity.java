/*
 * Shows the local music list, plays a preview when a row is tapped and uploads a track when it is
 * selected. The presenter fills the list through showMusicList, or shows the empty state through
 * refreshMusicList. onItemClick keeps playingPosition and each bean's playing flag in step, then
 * hands the path to playMusic. One MediaPlayer is created on first use, paused and resumed with
 * the activity lifecycle, and released in onDestroy. Uploads run on a background thread, and each
 * outcome is posted back to the main looper, which updates the bean's upload status and the
 * adapter.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MusicListAdapter;
import cn.ralvitor.ecalendar.tools.album.component.model.LocalMusicUploadedEvent;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumLocalMusicPresenter;
import cn.ralvitor.ecalendar.tools.album.view.MusicListView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class LocalMusicSelectActivity extends BaseActivity<AlbumLocalMusicPresenter, MusicListView>
        implements MusicListView, MusicListAdapter.MusicSelectListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.music_recycler_view)
    RecyclerView mMusicRecyclerView;
    @BindView(R.id.music_error_view)
    LoadingView mLoadingView;

    private MusicListAdapter musicAdapter;
    /**
     * Index of the row last started for preview, or -1 when there is none; it is reset whenever a
     * new list arrives.
     */
    private int playingPosition = -1;
    /**
     * Created lazily by playMusic and reused for later tracks; it stays null until a non-empty
     * path is played, so every use checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only when onPause stops active playback, so onResume restarts what the lifecycle paused
     * and leaves alone a track the user paused by tapping.
     */
    private boolean pausedByActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_music);
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null && pausedByActivity) {
            mediaPlayer.start();
            pausedByActivity = false;
        }
        AdEventTracker.trackEvent("page_view", -20682L, 50,1, "","");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausedByActivity = true;
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is not cleared after release, so nothing may touch the player once this has
        // run.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void showMusicList(List<MusicBean> musicList) {
        mLoadingView.hideLoading();
        mMusicRecyclerView.setVisibility(View.VISIBLE);
        // Cleared before the new data is set because the old index would point at a row of the
        // previous list.
        playingPosition = -1;
        musicAdapter.setNewData(musicList);
    }

    @Override
    public void refreshMusicList() {
        // The empty text takes the list's place, and the list is hidden until showMusicList makes
        // it visible again.
        mLoadingView.setEmptyText(getString(R.string.album_music_empty));
        mLoadingView.showEmpty();
        mMusicRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onToolBarMenuClick() {
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Rows whose bean reports isMatch cannot be previewed, and tapping them does nothing.
        if (musicAdapter.getData().get(position).isMatch()) {
            return;
        }
        // A second tap on the current row toggles pause and resume instead of restarting, and
        // flips the row's playing flag to match; with no player yet (for example after an empty
        // path), the tap is ignored.
        if (playingPosition == position) {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            musicAdapter.getData().get(position).setPlaying(!musicAdapter.getData().get(position).isPlaying());
            musicAdapter.notifyDataSetChanged();
            return;
        }
        // Clears the previous row so that at most one row shows as playing; for example, going
        // from row 2 to row 5 sets row 2 false, row 5 true, and playingPosition becomes 5.
        if (playingPosition != -1) {
            musicAdapter.getData().get(playingPosition).setPlaying(false);
        }
        musicAdapter.getData().get(position).setPlaying(true);
        musicAdapter.notifyDataSetChanged();
        playingPosition = position;
        playMusic(musicAdapter.getData().get(position).getLocalPath());
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitle("");
        setToolBarMenuTextRes(R.string.finish);
        mMusicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMusicRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Without an item animator, the notifyDataSetChanged on each tap redraws rows with no
        // change animation.
        mMusicRecyclerView.setItemAnimator(null);
        musicAdapter = new MusicListAdapter(new ArrayList<>());
        // The adapter's select listener leads to onMusicSelected (upload), while the item click
        // listener below leads to onItemClick (preview).
        musicAdapter.setListener(this);
        mMusicRecyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(this);
        // Requested only after the adapter is attached, because the presenter's callbacks write
        // into musicAdapter.
        presenter.getLocalMusicList();
    }

    private void playMusic(String musicPath) {
        // An empty path plays nothing, but onItemClick has already marked the row and set
        // playingPosition.
        if (StringUtils.isEmptyOrNull(musicPath)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Pause and reset return the reused player to its idle state, so setDataSource accepts a
        // new path and the previous track is dropped.
        mediaPlayer.pause();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(musicPath);
            // prepareAsync returns at once; playback begins in the prepared listener below, which
            // is set during the same main-thread call.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    MLog.w("playMusic error");
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    return true;
                }
            });
        } catch (IOException e) {
            // A failing setDataSource is only logged, and the row stays marked as playing.
            MLog.e("MediaPlayer play music error: " + e.getMessage());
        }
    }

    @Override
    protected Class<AlbumLocalMusicPresenter> presenterClass() {
        return AlbumLocalMusicPresenter.class;
    }

    @Override
    protected Class<MusicListView> modelClass() {
        return MusicListView.class;
    }

    @Override
    public void onMusicSelected(final MusicBean music) {
        AdEventTracker.trackEvent("click", -20683L, 50,0, "","");
        // upload status: 0 not uploaded, 1 uploading, 2 uploaded
        if (music.getUploadStatus() != 0){
            return;
        }
        // Marked as uploading before the work starts, so selecting the same bean again returns at
        // the status check above.
        music.setUploadStatus(1);
        musicAdapter.notifyDataSetChanged();

        showLoadingDialog();
        // The upload runs off the main thread, and a new cached pool is created for each
        // selection.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Every result below is posted through this main-looper handler, because the
                // dialog, the toast and the adapter must be touched on the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                ImageUploader uploader = new ImageUploader(getApplicationContext());
                try {
                    uploader.upload(music, new ImageUploader.UploadCallback() {
                        @Override
                        public void onSuccess() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    CalendarUtils.showToast(getApplicationContext(), R.string.album_music_upload_success);
                                    // Status 2 blocks any further upload of this bean, and the
                                    // event tells EventBus subscribers that a local track was
                                    // uploaded.
                                    music.setUploadStatus(2);
                                    musicAdapter.notifyDataSetChanged();
                                    EventBus.getDefault().post(new LocalMusicUploadedEvent());
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    CalendarUtils.showToast(getApplicationContext(), R.string.album_music_upload_failed);
                                    // Going back to status 0 lets the user select the track again
                                    // after a failure.
                                    music.setUploadStatus(0);
                                    musicAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A JSON or IO exception thrown by upload gets the same recovery as onFailure:
                    // the dialog is hidden, a toast is shown and the status goes back to 0.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            CalendarUtils.showToast(getApplicationContext(), R.string.album_music_upload_failed);
                            music.setUploadStatus(0);
                            musicAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            CalendarUtils.showToast(getApplicationContext(), R.string.album_music_upload_failed);
                            music.setUploadStatus(0);
                            musicAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
