/*
 * Lets the user pick background music for an album. A header of type chips sits above a list of
 * tracks, and tapping a track plays a preview. A MusicPresenter fills the screen through the
 * MusicSelectView callbacks: showAlbumTypes, showMusicList and refreshMusicList, hideLoading for
 * the error state, and showMusic for the final choice. Row taps drive one lazily created
 * MediaPlayer, and playingIndex plus each bean's playing flag keep the list icons in step with it.
 * The lifecycle methods pause and resume that player and release it, and an EventBus subscription
 * reloads local music after an upload.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.component.adapter.AlbumTypeAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MusicListAdapter;
import cn.ralvitor.ecalendar.tools.album.component.model.LocalMusicUploadedEvent;
import cn.ralvitor.ecalendar.tools.album.presenter.MusicPresenter;
import cn.ralvitor.ecalendar.tools.album.view.MusicSelectView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view and as the listener for the error view, the type chips, the list
 * rows and the local-music click targets, so most of the callbacks below arrive here.
 */
public class AlbumMusicSelectActivity
        extends BaseActivity<MusicPresenter, MusicSelectView>
        implements View.OnClickListener,
        LoadingView.LoadingClickListener,
        MusicSelectView,
        MusicListAdapter.MusicSelectListener,
        AlbumTypeAdapter.TypeSelectListener,
        BaseQuickAdapter.OnItemClickListener
{
    @BindView(R.id.music_recycler_view)
    RecyclerView mMusicRecyclerView;
    @BindView(R.id.music_error_view)
    LoadingView mErrorView;

    private CustomFlexBox albumTypeFlexBox;
    private ETADLayout musicLocalLayout;
    private MusicListAdapter musicAdapter;
    private AlbumTypeAdapter albumTypeAdapter;
    private LinearLayout musicArgueLayout;
    private CheckBox musicArgueCheckBox;
    private MediaPlayer mediaPlayer;
    /**
     * Set only when onPause actually paused audio, so onResume restarts playback only if the user
     * was listening when the screen was left.
     */
    private boolean pausedWhilePlaying;//暂停前是否在播放

    /**
     * Index into musicAdapter.getData(), or -1 when no row is playing. It stays aligned with the
     * rows whose isPlaying flag is true.
     */
    private int playingIndex = -1;//当前正在播放的音乐index

    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_music);
        ButterKnife.bind(this);
        // Registration is needed for onEvent to receive LocalMusicUploadedEvent, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override protected void onResume(){
        super.onResume();
        // The player is null until a track has been tapped, so resuming is skipped before any
        // preview.
        if (mediaPlayer != null && pausedWhilePlaying){
            mediaPlayer.start();
            pausedWhilePlaying = false;
        }
    }

    @Override protected void onPause(){
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            pausedWhilePlaying = true;
            mediaPlayer.pause();
        }
    }

    @Override protected void onDestroy(){
        super.onDestroy();
        // Balances the EventBus.getDefault().register(this) call made in onCreate.
        EventBus.getDefault().unregister(this);
        // The player is released only if one was ever created, which frees the native media
        // resources held by this screen.
        if (mediaPlayer != null){
            mediaPlayer.release();
        }
    }

    @Override
    public void showAlbumTypes(List<AlbumTypeBean> data) {
        // The loading state is cleared before the types are handed to the adapter. The adapter is
        // then set on the flex box again so the box rebuilds its chips from the new types.
        mErrorView.hideLoading();
        mMusicRecyclerView.setVisibility(View.VISIBLE);
        albumTypeAdapter.setTypes(data);

        albumTypeFlexBox.setAdapter(albumTypeAdapter);
    }

    @Override public void showMusicList(List<MusicBean> data){
        mErrorView.hideLoading();
        mMusicRecyclerView.setVisibility(View.VISIBLE);
        //判断当前是否有歌曲正在播放
        playingIndex = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isPlaying()){
                playingIndex = i;
                break;
            }
        }
        musicAdapter.setNewData(data);
    }

    @Override public void refreshMusicList(){
        //刷新列表
        musicAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to the error state: the error view is shown and the list is hidden. onRetry
     * reverses both steps and requests the types again.
     */
    @Override
    public void hideLoading() {
        mErrorView.showError();
        mMusicRecyclerView.setVisibility(View.GONE);
    }

    @Override public void onToolBarMenuClick(){
        // The presenter decides the finish; when it calls showMusic, the screen closes with the
        // chosen track.
        presenter.handleSelectFinish();
    }

    @Override public void showMusic(MusicBean music){
        //执行选择完成操作
        Intent intent = new Intent();
        // The caller reads the result from the musicName and musicUrl extras, and the activity
        // finishes straight after.
        intent.putExtra("musicName", music.getName());
        intent.putExtra("musicUrl", music.getMusicUrl());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override protected Class<MusicPresenter> presenterClass(){
        return MusicPresenter.class;
    }

    @Override protected Class<MusicSelectView> modelClass(){
        return MusicSelectView.class;
    }

    @Override
    public void onMusicSelected(MusicBean music) {
        // The presenter receives the full current list along with the chosen bean, so it can
        // update the other rows as well.
        presenter.handleMusicUse(musicAdapter.getData(), music);
    }

    @Override public void onTypeSelected(AlbumTypeBean type, int position){
        // The local-music entry and the agreement row are shown only when the selected type's id
        // equals LOCAL_MUSIC_TYPE_ID.
        musicLocalLayout.setVisibility(type.getId() == MusicPresenter.LOCAL_MUSIC_TYPE_ID ? View.VISIBLE : View.GONE);
        musicArgueLayout.setVisibility(type.getId() == MusicPresenter.LOCAL_MUSIC_TYPE_ID ? View.VISIBLE : View.GONE);
        // The highlight is updated and the chips are redrawn before the presenter loads that
        // type's music.
        albumTypeAdapter.selectType(position);
        albumTypeFlexBox.refreshViews();

        presenter.handleTypeSelect(type);
    }

    @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position){
        // Rows whose bean reports isMatch ignore taps entirely.
        if (musicAdapter.getData().get(position).isMatch()){
            return;
        }
        if (playingIndex == position){
            //切换播放/暂停
            if (mediaPlayer == null){
                return;
            }
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            // The bean's flag is flipped to mirror the pause or start just done, and the list is
            // redrawn to show the new icon.
            musicAdapter.getData().get(position).setPlaying(!musicAdapter.getData().get(position).isPlaying());
            musicAdapter.notifyDataSetChanged();
        } else {
            //取消其他正在播放的 直接播放此播放
            if (playingIndex != -1) {
                // Any previously playing row is unflagged before the new row is flagged, so at
                // most one row shows as playing.
                musicAdapter.getData().get(playingIndex).setPlaying(false);
            }
            musicAdapter.getData().get(position).setPlaying(true);
            musicAdapter.notifyDataSetChanged();
            playingIndex = position;
            // Playback restarts from the new url, and the presenter is asked to clear the playing
            // state in the other lists.
            playMusic(musicAdapter.getData().get(position).getMusicUrl());
            //检测其他列表有播放项
            presenter.handleOtherMusicListPlayStatus();
        }
    }

    @Override public void onRetry(){
        mMusicRecyclerView.setVisibility(View.VISIBLE);
        mErrorView.hideLoading();
        presenter.requestMusicType();
    }

    @Override public void onClick(View v){
        if (v.getId() == R.id.music_local_layout){
            //本地音乐选择
            if (musicArgueCheckBox.isChecked()){
                if (AccountUtils.isLogin(getApplicationContext())) {
                    startActivity(new Intent(getApplicationContext(), LocalMusicSelectActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginTransActivity.class));
                }
                //统计本地音乐选择 -20681
                AdEventTracker.trackEvent("click", -20681L, 50, 0, "",
                        "");
            } else {
                showToastRes(R.string.album_music_agree_tip_title);
            }
        } else if (v.getId() == R.id.music_argue_checkbox){
            if (musicArgueCheckBox.isChecked()){
                musicArgueCheckBox.setChecked(true);
            } else {
                musicArgueCheckBox.setChecked(false);
            }
        } else if (v.getId() == R.id.music_argue_txt){
            // Opens the policy page in the in-app web view with collecting and sharing turned off.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webUrl", "http://policy.example/album_policy.html");
            intent.putExtra("canCollect", false);
            intent.putExtra("isNeedHideShareBtn", true);
            startActivity(intent);
        }
    }

    // ===================================================================================
    //    private methods
    // ===================================================================================
    private void initViews(){
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);

        setToolBarTitle("");
        setToolBarMenuTextRes(R.string.finish);
        mErrorView.setClicklistener(this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflating with the list's parent but without attaching gives the header correct layout
        // params. It is then added to the list as a header.
        View typeLayout = inflater.inflate(R.layout.layout_album_type_view, (ViewGroup) mMusicRecyclerView.getParent(), false);
        albumTypeFlexBox = typeLayout.findViewById(R.id.common_recycler_view);
        musicLocalLayout = typeLayout.findViewById(R.id.music_local_layout);
        musicLocalLayout.setOnClickListener(this);

        musicArgueLayout = typeLayout.findViewById(R.id.music_argue_layout);
        musicArgueCheckBox = typeLayout.findViewById(R.id.music_argue_checkbox);
        TextView musicArgueText = typeLayout.findViewById(R.id.music_argue_txt);
        musicArgueCheckBox.setOnClickListener(this);
        // The agreement starts ticked, so local music opens without an extra tap.
        musicArgueCheckBox.setChecked(true);
        musicArgueText.setOnClickListener(this);

        albumTypeAdapter = new AlbumTypeAdapter(this);
        albumTypeAdapter.setListener(this);

        mMusicRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMusicRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A null item animator stops row flicker from the frequent notifyDataSetChanged calls that
        // redraw play states.
        mMusicRecyclerView.setItemAnimator(null);
        musicAdapter = new MusicListAdapter(new ArrayList<>());
        musicAdapter.setListener(this);
        mMusicRecyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(this);

        // As a list header, the type chips scroll together with the tracks.
        musicAdapter.addHeaderView(typeLayout);

        //初始化已经选择过的歌曲
        long musicId = -1;
        int musicFrom = 0;
        Intent intent = getIntent();
        if (intent != null){
            musicId = intent.getLongExtra("extra_music_id", -1);
            musicFrom = intent.getIntExtra("extra_music_from", 0);
        }
        presenter.initHasAutoMatch(musicFrom);
        presenter.initMusicType(musicId);
    }

    //播放指定地址的音乐
    private void playMusic(String url){
        // A null or empty url is ignored, which leaves the row flags already set by onItemClick
        // untouched.
        if (StringUtils.isEmptyOrNull(url)){
            return;
        }
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        // Pausing and resetting returns a reused player to the idle state, which setDataSource
        // requires before a new url is loaded.
        mediaPlayer.pause();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            // Preparation runs asynchronously, and onPrepared starts playback once it completes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    //准备完毕 开始播放
                    player.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    MLog.w("playMusic error");
                    // Returning true marks the error as handled, so the MediaPlayer does not go on
                    // to call a completion listener.
                    return true;
                }
            });
        } catch (IOException e){
            // A setDataSource failure is only logged, and the row stays flagged as playing.
            MLog.e("MediaPlayer play music error: " + e.getMessage());
        }
    }

    /**
     * Reloads local music whenever a LocalMusicUploadedEvent is delivered.
     */
    public void onEvent(LocalMusicUploadedEvent event) {
        // The presenter reloads local music after an upload finishes.
        presenter.refreshLocalMusic();

    }
}
