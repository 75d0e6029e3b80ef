package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.CommonViewHolder;
import cn.ralvitor.ecalendar.common.GroupedListAdapter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.view.AlbumDetailView;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumEditPresenter;
import cn.ralvitor.ecalendar.tools.album.component.upload.ShareImageTask;
import cn.ralvitor.ecalendar.tools.album.component.upload.VideoDownloadTask;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumDeleteDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumDownloadNotyficationDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumShareDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.BindPhoneDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.DownloadInfoDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.EditAlbumDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.EditAlbumTitleDialog;
import cn.ralvitor.ecalendar.tools.album.component.widget.guide.GuideOptions;
import cn.ralvitor.ecalendar.tools.album.component.widget.guide.GuideView;
import cn.ralvitor.ecalendar.tools.article.component.widget.ShareFailDialog;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETImageView;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import video.movieous.droid.player.listener.OnCompletionListener;
import video.movieous.droid.player.listener.OnErrorListener;
import video.movieous.droid.player.listener.OnPreparedListener;
import video.movieous.droid.player.ui.widget.VideoView;

/**
 * Acts as the AlbumDetailView of an AlbumEditPresenter and as the prepared, completion and error
 * listener of the bound VideoView.
 */
public class NewAlbumDetailActivity extends BaseActivity<AlbumEditPresenter, AlbumDetailView> implements AlbumDetailView, OnCompletionListener, OnErrorListener, OnPreparedListener {

    @BindView(R.id.img_zhezhao)
    ImageView img_zhezhao;
    @BindView(R.id.img_head)
    ETNetworkImageView imgHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.displayView)
    VideoView displayView;
    @BindView(R.id.img_banner)
    ETNetworkImageView imgBanner;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.img_zhanwei)
    ImageView img_zhanwei;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_album_title)
    TextView tvAlbumTitle;
    @BindView(R.id.tv_music_name)
    TextView tvMusicName;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.tv_watch_number)
    TextView tv_watch_number;
    @BindView(R.id.img_play_music)
    ImageView img_play_music;
    @BindView(R.id.fl_zhanwei)
    FrameLayout fl_zhanwei;
    @BindView(R.id.fl_parent)
    FrameLayout flParent;
    @BindView(R.id.play_progressBar)
    ProgressBar play_progressBar;
    @BindView(R.id.img_status)
    ImageView img_status;

    @BindView(R.id.scroll_view)
    NestedScrollView scroll_view;


    /**
     * Cover URL last reported by showAlbumUpdated with type 2.
     */
    private String coverUrl;
    /**
     * Overwritten in loadIntentExtras by the "id" extra, which getStringExtra returns as null when
     * the screen was started with a bean instead.
     */
    private String albumId = "";
    /**
     * Set when playback finishes; while true, a tap on fl_parent restarts the video instead of
     * toggling pause.
     */
    private boolean videoCompleted = false;
    /**
     * Set by onPause when it had to pause the music, and cleared by every onResume after it is
     * read.
     */
    private boolean wasMusicPlayingOnPause;
    /**
     * Whether the user last left the music on through the music button; onResume resumes the music
     * only when this and wasMusicPlayingOnPause are both true.
     */
    private boolean musicPlaying;
    /**
     * Created on the first share and reused for later ones.
     */
    private ShareDialog shareHelper;
    /**
     * Background-music player, created lazily; isMusicPlaying may replace it with a fresh
     * instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Story held locally, taken from the detail and replaced after an edit; sharing prefers it
     * over the server's story.
     */
    private String story = "";
    /**
     * Share image chosen by shareAlbum: the file path the ShareImageTask produced, or the remote
     * cover when that path is empty.
     */
    private String shareCoverUrl;
    /**
     * Becomes true only when a detail with state 1 arrives; share, download and the edit menu show
     * a hint toast until then.
     */
    private boolean albumReady = false;
    /**
     * Last detail from the presenter, null until the first showAlbumDetail; the refresh, edit,
     * share and event code dereference it.
     */
    AlbumDetailResponseBean albumDetail;
    private AccountPrefs userInfo;
    private AppPreferences settings;

    /**
     * Built in initViews and reused by bindAlbumDetail to format the production time.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Non-null only when the screen was started with an album to submit; that choice selects the
     * upload path.
     */
    AlbumBean albumBean;
    /**
     * Title held locally; it seeds the title edit dialog and wins over the server title when
     * sharing.
     */
    private String title = "";
    @BindView(R.id.ll_download)
    LinearLayout llDownload;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_loading_view)
    FrameLayout llLoadingView;
    @BindView(R.id.rl_used_music)
    RelativeLayout rl_used_music;

    /**
     * Single handler for the three delayed tasks; each one is removed in onDestroy.
     */
    WeakHandler handler = new WeakHandler();

    @BindView(R.id.ll_wx_watchers)
    LinearLayout ll_wx_watchers;

    /**
     * Taken from the latest watchers page; the scroll listener requests another page only while it
     * is true.
     */
    private boolean hasMoreWatchers = false;

    /**
     * Request code for EditStoryActivity, matched in onActivityResult; the cover result uses the
     * literal code 2 there.
     */
    private final int REQUEST_CODE_EDIT_STORY = 16;

    /**
     * Album state the caller passed, or -1 when absent; a value of 1 stops showAlbumDetail from
     * broadcasting the ready event again.
     */
    private int currentState;

    /**
     * Opens the screen to submit a new album; the bean travels as a serializable extra and is read
     * back with getSerializable.
     */
    public static void start(Context context, AlbumBean bean) {
        Intent intent = new Intent(context, NewAlbumDetailActivity.class);
        intent.putExtra("extra_album_submit_info", bean);
        context.startActivity(intent);
    }

    /**
     * Opens an existing album by id, passing the state the caller last knew for it.
     */
    public static void start(Activity context, String id, int currentState) {
        Intent intent = new Intent(context, NewAlbumDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("currentState", currentState);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout run under the status bar: on Lollipop and later with a transparent bar
        // drawn by the window, and on KitKat through the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
        // Views are bound before loadIntentExtras, because uploadAlbum shows llLoadingView, and
        // loadIntentExtras runs before initViews, which reads albumBean.
        setContentView(R.layout.activity_new_album_detail);
        ButterKnife.bind(this);
        loadIntentExtras();
        initViews();
    }

    /**
     * Chooses the path: with no bean it fetches the detail by id, and otherwise it fills in a
     * missing cover and starts the upload.
     */
    private void loadIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            albumBean = (AlbumBean) bundle.getSerializable("extra_album_submit_info");
        }
        albumId = getIntent().getStringExtra("id");
        currentState = getIntent().getIntExtra("currentState", -1);
        if (albumBean == null) {
            requestDetail();
        } else {
            // An album without a cover takes the URL of its first photo; with no photos the cover
            // stays empty.
            if (StringUtils.isEmptyOrNull(albumBean.getCover()) && albumBean.getPhotos().size() > 0) {
                albumBean.setCover(albumBean.getPhotos().get(0).getUrl());
            }
            uploadAlbum();
        }
    }

    private void initViews() {
        // On every layout pass, sizes flParent to the placeholder's width and to the smaller of
        // width × 1.7653333 and the placeholder's height. For a width of 600, 600 × 1.7653333 ≈
        // 1059, so a placeholder 900 high gives a height of 900 and one 1200 high gives 1059.
        img_zhanwei.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            LinearLayout.LayoutParams fl_zhanweiLayoutParams = (LinearLayout.LayoutParams) flParent.getLayoutParams();
            int oldWidth = fl_zhanweiLayoutParams.width, oldHeight = fl_zhanweiLayoutParams.height;
            fl_zhanweiLayoutParams.width = img_zhanwei.getMeasuredWidth();

            // Keep the player's aspect ratio, but never exceed the placeholder's height
                if (img_zhanwei.getMeasuredWidth() *1.7653333f > img_zhanwei.getMeasuredHeight()) {
                    fl_zhanweiLayoutParams.height = (int) img_zhanwei.getMeasuredHeight();
                } else {
                    fl_zhanweiLayoutParams.height = (int) (img_zhanwei.getMeasuredWidth() * 1.7653333f);

                }
            // Only a changed size is set: setting the params asks for another layout pass, which
            // calls this again.
            if (oldWidth != fl_zhanweiLayoutParams.width || oldHeight != fl_zhanweiLayoutParams.height) {
                flParent.setLayoutParams(fl_zhanweiLayoutParams);
            }
        });

        final Date date = new Date();
        // Paging cursor for the watchers list, starting at the current time in milliseconds as
        // text; each page then replaces it with that page's start_time.
        watchersStartTime = new Date().getTime() + "";
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        userInfo = AccountPrefs.getInstance(this);
        settings = AppPreferences.getInstance(this);
        String today = dateFormat.format(date);
        // The current time shows until bindAlbumDetail puts the album's production time in its
        // place.
        tvTime.setText(today);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        setHeadImage(userInfo.getUserLogo());
        // The shared picture store is cleared only on the upload path.
        if (albumBean != null) {
            AlbumDataManager.getInstance().clearPictures();
        }
        imgHead.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        tvName.setText(userInfo.getUserNick());
        // The upload bar starts at zero, and advanceProgress raises it from there.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // On the upload path the title comes from the bean or, when that is empty, from today's
        // date with a suffix. The music row shows only with a music name and a music id of zero or
        // more.
        if (albumBean != null) {
            if (TextUtils.isEmpty(albumBean.getTitle())) { // 生成影集数据重新展示，第一次展示时读标题读本地时间
                String format = simpleDateFormat.format(date);
                format += "·影集";
                tvAlbumTitle.setText(format);
            } else {
                tvAlbumTitle.setText(albumBean.getTitle());
            }

            if (!TextUtils.isEmpty(albumBean.getMusicName()) && albumBean.getMusicId() >= 0) {
                String musicName = albumBean.getMusicName();
                tvMusicName.setText(musicName);
                tvMusicName.setSelected(true);
                rl_used_music.setVisibility(View.VISIBLE);
            } else {
                rl_used_music.setVisibility(View.GONE);
            }
        } else {
            String format = simpleDateFormat.format(date);
            format += "·影集";
            tvAlbumTitle.setText(format);
        }
        // This activity receives the player's callbacks, and each callback moves its view changes
        // onto the UI thread with runOnUiThread.
        displayView.setOnPreparedListener(this);
        displayView.setOnCompletionListener(this);
        displayView.setOnErrorListener(this);

        // Requests the next watchers page when the scroll lands exactly on the bottom while moving
        // down and more remain. With content 3000 px tall in a view 1800 px tall, the bottom is
        // scrollY 1200.
        scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (hasMoreWatchers) {
                    if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                        if (scrollY > oldScrollY) {
                            presenter.accessRecord(albumDetail.getData().getId() + "", watchersStartTime);
                        }
                    }
                }
            }
        });

        setupWatchersList();
    }

    /**
     * Shows the loading overlay, hands the bean to the presenter and starts the simulated
     * progress.
     */
    private void uploadAlbum() {
        llLoadingView.setVisibility(View.VISIBLE);
        presenter.doAlbumUpload(albumBean);

        postProgressTick();
    }

    /**
     * Creates the tick task on first use and posts it 200 ms ahead; each tick posts the next one.
     */
    public void postProgressTick() {
        if (progressTask == null) {
            progressTask = this::advanceProgress;
        }
        handler.postDelayed(progressTask, 200);
    }

    private Runnable progressTask = null;

    int progress = 0;

    /**
     * Adds one per 200 ms tick, so the bar reaches 80 after 80 ticks, about 16 seconds, and stops
     * there. At that point the tick posted just before is removed at once and the task is cleared.
     * When restarted at 80, a run adds a single step and then stops itself.
     */
    public void advanceProgress() {
        progress++;
        progressBar.setProgress(progress);
        postProgressTick();
        if (progress >= 80) {
            handler.removeCallbacks(progressTask);
            progressTask = null;
        }
    }

    /**
     * Without a sync account the avatar is hidden. With one, the default head icon shows first and
     * is then replaced by the random logo resource, the login icon, or the network image.
     */
    private void setHeadImage(String userLogoUrl) {
        String syncAccount = SyncPrefs.getInstance(this).getSyncAccount();
        if(StringUtils.isEmptyOrNull(syncAccount)){
            imgHead.setVisibility(View.GONE);
            imgHead.setImageResource(0);
            imgHead.setImageResource(R.drawable.ic_astro_pair_man_head);
        }else {
            imgHead.setImageResource(R.drawable.ic_astro_pair_man_head);
            if (StringUtils.isEmptyOrNull(userLogoUrl)) {
                imgHead.setVisibility(View.VISIBLE);
                // A random logo resource of -1 means none is set, and the login head icon is used
                // instead.
                if (AccountPrefs.getInstance(this).getRandomLogoRes() != -1) {
                    imgHead.setImageResource(AccountPrefs.getInstance(this).getRandomLogoRes());
                } else {
                    imgHead.setImageResource(R.drawable.login_head_icon);
                }
            } else {
                imgHead.setVisibility(View.VISIBLE);
                // The URL is read again from AccountPrefs; the parameter only decides whether one
                // exists.
                imgHead.loadImage(AccountPrefs.getInstance(this).getUserLogo(), R.drawable.ic_astro_pair_man_head);
            }
        }

    }

    GroupedListAdapter watchersAdapter;

    /**
     * Binds each watcher row to its avatar, nickname and formatted create time; data of any other
     * type leaves the row unbound. Vertical scrolling is turned off in the layout manager, so the
     * list scrolls with the NestedScrollView, whose listener does the paging.
     */
    private void setupWatchersList() {
        watchersAdapter = new GroupedListAdapter(this) {
            @Override
            public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
                return new CommonViewHolder(LayoutInflater.from(NewAlbumDetailActivity.this).inflate(R.layout.item_album_detail_numbers, parent, false), new CommonViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemDispatch(CommonViewHolder viewHolder, Object data, int position) {
                        if (data instanceof AlbumWatchersBean.DataBean.ListBean) {
                            AlbumWatchersBean.DataBean.ListBean item = (AlbumWatchersBean.DataBean.ListBean) data;

                            ETNetworkCustomView img_head = (ETNetworkCustomView) viewHolder.findView(R.id.img_head);
                            img_head.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

                            img_head.loadImage(item.getAvatar(), R.drawable.person_default);
                            viewHolder.setText(R.id.tv_name, item.getNick());
                            viewHolder.setText(R.id.tv_time, CalendarUtils.formatTime(item.getCreate_time()));
                        }
                    }

                    @Override
                    public void onItemClick(View view, int position) {

                    }
                });
            }
        };

        recyclerView.setAdapter(watchersAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * Fetches by the id from the intent; later refreshes use the id in albumDetail.
     */
    private void requestDetail() {
        presenter.requestAlbumDetail(albumId);
    }

    /**
     * Together with modelClass, gives BaseActivity the presenter and view types for this screen.
     */
    @Override
    protected Class<AlbumEditPresenter> presenterClass() {
        return AlbumEditPresenter.class;
    }

    @Override
    protected Class<AlbumDetailView> modelClass() {
        return AlbumDetailView.class;
    }

    Runnable refreshTask;

    /**
     * Posts one refresh 5000 ms ahead; polling continues only as long as each detail reaching
     * showAlbumDetail has state 0 and posts the next one.
     */
    public void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = this::refreshDetail;
        }
        handler.postDelayed(refreshTask, 5000);
    }

    /**
     * Uses the id from the loaded detail rather than the intent, so it also works on the upload
     * path, where the intent carries no id.
     */
    public void refreshDetail() {
        presenter.requestAlbumDetail(albumDetail.getData().getId() + "");
    }

    /**
     * These view callbacks do nothing on this screen.
     */
    @Override
    public void hideLoading() {}

    @Override
    public void showPictures(List<PictureBean> pictureBean) {}

    @Override
    public void refreshPictures() {}

    /**
     * Stores the detail and branches on its state. For 0 it polls again, shows music and cover,
     * and restarts the progress overlay if the upload's ticker has stopped. Other states stop the
     * ticker and hide the overlay, and 1 and 2 also bind the video and texts.
     */
    @Override
    public void showAlbumDetail(AlbumDetailResponseBean dataBean) {
        albumDetail = dataBean;
        if (dataBean.getData().getState() == 0) {
            scheduleRefresh();
            if (!StringUtils.isEmptyOrNull(dataBean.getData().getMusic_name()) && !StringUtils.isEmptyOrNull(dataBean.getData().getMusic_url())) {
                rl_used_music.setVisibility(View.VISIBLE);
                tvMusicName.setText(dataBean.getData().getMusic_name());
                tvMusicName.setSelected(true);
            } else {
                rl_used_music.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmptyOrNull(dataBean.getData().getCover())) {
                imgBanner.loadImage(dataBean.getData().getCover(), -1);
            }
            // While the upload ticker is still running it keeps its own count. Once the ticker has
            // stopped, each state-0 result resets it to 80, so the bar stays near the top during
            // production.
            if (progressTask == null) {
                progress = 80;
                llLoadingView.setVisibility(View.VISIBLE);

                progressTask = this::advanceProgress;
                handler.postDelayed(progressTask, 200);
            }
        } else {
            // After finish() the method goes on: the checks for 2 and 1 fail, and the shared
            // cleanup below still runs.
            if (dataBean.getData().getState() == -1) {
                showToastRes(R.string.album_deleted);
                finish();
            }
            // Broadcasts type 5 for this album and shows the failure dialog, with the
            // sensitive-content type and label only when sensitive_info exists. Giving up deletes
            // the album, and a retry goes to handleAdjustPic. The dialog shows only while
            // isActive, but the detail is bound either way.
            if (dataBean.getData().getState() == 2) { // 审核不通过，删除此条记录
                AlbumChangeEvent record = new AlbumChangeEvent();
                record.albumId = dataBean.getData().getId();
                record.type = 5;
                EventBus.getDefault().post(record);
                String prod_result = dataBean.getData().getProd_result();
                String sub_tip_content = dataBean.getData().getSub_tip_content();
                ShareFailDialog shareFailDialog = new ShareFailDialog(this, 2);
                if(dataBean.getData().sensitive_info != null){
                    shareFailDialog.showFailInfo(prod_result, sub_tip_content, dataBean.getData().sensitive_info.sensitive_type,dataBean.getData().sensitive_info.sensitive_label);
                }else {
                    shareFailDialog.showFailInfo(prod_result, sub_tip_content, null,null);
                }
                shareFailDialog.setListener(new ShareFailDialog.ShareFailListener() {
                    @Override
                    public void onRetryChosen(boolean isGiveUp) {
                        if (isGiveUp) {
                            presenter.deleteAlbum(dataBean.getData().getId() + "");

                        } else {
                            presenter.handleAdjustPic(dataBean.getData());
                        }
                        AdEventTracker.trackEvent("click", -2023L, 50, 0, "", ""); //埋点
                    }

                    @Override
                    public void onGiveUp() {
                        presenter.deleteAlbum(dataBean.getData().getId() + "");
                        AdEventTracker.trackEvent("click", -2024L, 50, 0, "", ""); //埋点
                    }
                });
                if(isActive){
                    shareFailDialog.show();
                    AdEventTracker.trackEvent("view", -2022L, 50, 0, "", "");
                }
                bindAlbumDetail();
            }

            // The album is ready. On the upload path the type 4 event is always broadcast; when
            // opened by id, it is broadcast only if the caller's state was not already 1.
            if(dataBean.getData().getState() == 1){
                albumReady = true;
                bindAlbumDetail();
                if(albumBean != null){
                    AlbumChangeEvent record = new AlbumChangeEvent();
                    record.type = 4;
                    record.albumId = dataBean.getData().getId();
                    EventBus.getDefault().post(record);
                }else {
                    if(currentState != 1){
                        AlbumChangeEvent record = new AlbumChangeEvent();
                        record.type = 4;
                        record.albumId = dataBean.getData().getId();
                        EventBus.getDefault().post(record);
                    }
                }
            }
            // A state other than 0 ends the simulated progress, so no tick is left pending.
            if (progressTask != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }
            llLoadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the player if needed. An IllegalStateException from isPlaying replaces the player
     * with a new one in the idle state and reports false.
     */
    private boolean isMusicPlaying() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        return isPlaying;
    }

    /**
     * With no data it shows a toast and closes. Otherwise it pauses the music, starts the video,
     * starts the play-progress loop, and fills the texts, avatar, cover, watchers and music row.
     */
    private void bindAlbumDetail() {
        if (albumDetail == null || albumDetail.getData() == null) {
            showToastRes(R.string.album_null_info);
            finish();
        } else {
            if (mediaPlayer != null && isMusicPlaying()) {
                mediaPlayer.pause();
                img_play_music.setImageResource(R.drawable.publish_button_play_music2);
            }
            // Appending "" turns a null URL into the text "null" rather than null.
            String videoUrl = albumDetail.getData().getVideo_url() + "";
            displayView.setVideoPath(videoUrl);
            displayView.start();
            // The spinner is shown only for a ready album; onVideoPrepared hides it.
            if (albumDetail.getData().getState() == 1) {
                loading.setVisibility(View.VISIBLE);
            }

            // The play-progress loop started here reposts itself every 200 ms until onDestroy
            // removes it.
            schedulePlayProgress();


            AlbumDetailResponseBean.DataBean dataBean = albumDetail.getData();
            story = dataBean.getStory();

            // As with the video URL, a null title becomes the text "null".
            title = dataBean.getTitle() + "";

            tvAlbumTitle.setText(title);
            if (!TextUtils.isEmpty(dataBean.getAvatar())) {
                imgHead.loadImage(dataBean.getAvatar(), R.drawable.person_default);
            }
            tvName.setText(dataBean.getNick_name());
            // The production time is passed to Date(long) as epoch milliseconds and shown with
            // dateFormat.
            Date date = new Date(dataBean.getProduce_time());
            imgBanner.loadImage(dataBean.getCover(), -1);
            tvTime.setText(dateFormat.format(date));
            // An empty story leaves tvContent at whatever visibility it already has.
            if (!StringUtils.isEmptyOrNull(dataBean.getStory())) {
                tvContent.setText(dataBean.getStory());

                tvContent.setVisibility(View.VISIBLE);
            }

            // The watchers section appears only with at least one watcher; the count goes in
            // parentheses after the label, for example "(3)". The first page is requested with the
            // current cursor.
            if(dataBean.getWx_user_count()>0){
                ll_wx_watchers.setVisibility(View.VISIBLE);
                String num = "看过的微信好友" + "(" + dataBean.getWx_user_count() + ")";
                tv_watch_number.setText(num);

                presenter.accessRecord(dataBean.getId() + "", watchersStartTime);

            }

            // The music row hides when either the name or the URL is empty, so a name alone does
            // not show it.
            if (TextUtils.isEmpty(dataBean.getMusic_name()) || TextUtils.isEmpty(dataBean.getMusic_url())) {
                rl_used_music.setVisibility(View.GONE);
            } else {
                String musicName = dataBean.getMusic_name();
                tvMusicName.setText(musicName);
                tvMusicName.setSelected(true);
                rl_used_music.setVisibility(View.VISIBLE);
                AdEventTracker.trackEvent("view", -20116L, 50, 0, "", "");
                AdEventTracker.trackEvent("view", -20117L, 50, 0, "", "");
            }
        }

    }

    private String watchersStartTime;

    @Override
    public void showAlbumUpdated(int type, String content) {
        // This applies an edited value from the presenter: type 0 is the title,
        // 1 the story and 2 the cover, the same codes buildEditParams uses.
        switch (type) {
            case 0:
                // Storing the title keeps the next title edit and sharing in step with what the
                // screen shows.
                title = content;
                tvAlbumTitle.setText(content);
                break;
            case 1:
                story = content;
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
                break;
            case 2:
                coverUrl = content;
                imgBanner.loadImage(coverUrl, -1);
                break;
            default:
                break;
        }

        // The same type and content are broadcast with the album id in albumId, so albumDetail
        // must already be loaded.
        AlbumChangeEvent record = new AlbumChangeEvent();
        record.type = type;
        record.label = content;
        record.albumId = albumDetail.getData().getId();
        EventBus.getDefault().post(record);
    }

    /**
     * Broadcasts a type 3 event with an empty label for this album and closes the screen;
     * albumDetail must already be loaded.
     */
    @Override
    public void showLoading() {
        AlbumChangeEvent record = new AlbumChangeEvent();
        record.type = 3;
        record.label = "";
        record.albumId = albumDetail.getData().getId();
        EventBus.getDefault().post(record);

        finish();
    }

    /**
     * Accepts only watcher pages, and pages with null data or list are ignored, leaving
     * hasMoreWatchers as it was. Otherwise it stores the more flag and next cursor and passes the
     * list to the adapter with LoadMode.LASE.
     */
    @Override
    public void showData(Object data) {
        if (data instanceof AlbumWatchersBean) {
            AlbumWatchersBean watchersBean = (AlbumWatchersBean) data;
            if (watchersBean.getData() != null && watchersBean.getData().getList() != null) {
                hasMoreWatchers = watchersBean.getData().isHas_more();
                watchersStartTime = watchersBean.getData().getStart_time() + "";
                watchersAdapter.updateData(GroupedListAdapter.LoadMode.LASE, ((AlbumWatchersBean) data).getData().getList());
            }
        }
    }

    @OnClick({R.id.fl_parent, R.id.img_play_music, R.id.ll_share, R.id.ll_download, R.id.rl_back, R.id.rl_menu, R.id.tv_set_music})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // After the video has finished, a tap restarts it and hides the status icon and the
            // img_zhezhao overlay. Otherwise a tap toggles pause only once the video is prepared,
            // so taps before that only record the click.
            case R.id.fl_parent: {
                AdEventTracker.trackEvent("click", -20115L, 50, 0, "", "");
                if (videoCompleted) {
                    videoCompleted = false;
                    displayView.restart();
                    img_status.setVisibility(View.GONE);
                    img_status.setImageResource(R.drawable.video_button_play_l);

                    img_zhezhao.setVisibility(View.GONE);
                    return;
                }


                if (videoReady) {
                    if (displayView.isPlaying()) {
                        displayView.pause();
                        img_status.setVisibility(View.VISIBLE);
                        setMusicRowVisible(true);
                    } else {
                        if (mediaPlayer != null && isMusicPlaying()) {
                            mediaPlayer.pause();
                            img_play_music.setImageResource(R.drawable.publish_button_play_music2);
                        }
                        displayView.start();
                        img_status.setVisibility(View.GONE);
                        setMusicRowVisible(false);
                    }
                }

            }
            break;
            // The first tap, or a tap after the music finished, loads the track from music_url.
            // Later taps pause or resume the same player, and resuming pauses a playing video.
            case R.id.img_play_music: {
                if (musicIdle) {
                    if (albumDetail != null && albumDetail.getData() != null && !
                            StringUtils.isEmptyOrNull(albumDetail.getData().getMusic_url())) {
                        playMusic(albumDetail.getData().getMusic_url());
                        img_play_music.setImageResource(R.drawable.publish_button_stop_music2);
                        musicIdle = false;
                        musicPlaying = true;
                    } else {
                        showToastRes(R.string.music_error);
                    }
                } else {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (isMusicPlaying()) {
                        mediaPlayer.pause();
                        musicPlaying = false;
                        img_play_music.setImageResource(R.drawable.publish_button_play_music2);
                    } else {
                        mediaPlayer.start();
                        if (displayView != null && displayView.isPlaying()) {
                            displayView.pause();
                            img_status.setVisibility(View.VISIBLE);
                            img_status.setImageResource(R.drawable.video_button_play_l);
                        }
                        musicPlaying = true;
                        img_play_music.setImageResource(R.drawable.publish_button_stop_music2);
                    }
                }

            }
            break;
            // Sharing needs a ready album; before that a hint toast shows.
            case R.id.ll_share: {
                AdEventTracker.trackEvent("click", -20112L, 50, 0, "", "");
                if (albumReady) {
                    shareAlbum();
                } else {
                    showToastRes(R.string.album_producting_hint);
                }
            }
            break;
            // Downloading needs a ready album and a confirmation; the dialog starts the download
            // and dismisses itself.
            case R.id.ll_download: {
                AdEventTracker.trackEvent("click", -20113L, 50, 0, "", "");
                if (albumReady) {
                    if (albumDetail != null) {
                        final AlbumDownloadNotyficationDialog downLoadDialog = new AlbumDownloadNotyficationDialog(this);
                        downLoadDialog.setOnConfirmListener(() -> {
                            downloadVideo();
                            downLoadDialog.dismiss();

                        });
                        downLoadDialog.show();
                    }
                } else {
                    showToastRes(R.string.album_producting_hint);
                }
            }
            break;

            case R.id.rl_back: {
                finish();
            }
            break;
            // Opens jump_url in a web view, with "&mobile=" and the user's phone appended when a
            // phone is known.
            case R.id.tv_set_music: {
                AdEventTracker.trackEvent("click", -20116L, 50, 0, "", "");
                if (albumDetail == null || albumDetail.getData() == null) {
                    break;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                final String userPhone = userInfo.getUserPhone();
                if (!TextUtils.isEmpty(userPhone)) {
                    intent.putExtra("webUrl", albumDetail.getData().getJump_url() + "&mobile=" + userPhone);
                } else {
                    intent.putExtra("webUrl", albumDetail.getData().getJump_url());
                }
                startActivity(intent);
            }
            break;
            case R.id.rl_menu:
                onToolBarMenuClick();
                break;
        }
    }


    /**
     * Names the download from the title followed by the id. The info dialog's cancel action
     * cancels the task, and its bar shows bytes done over total as a percentage, so 2.5 MB of 10
     * MB shows 25.
     */
    private void downloadVideo() {
        final VideoDownloadTask downloadTask = new VideoDownloadTask(albumDetail.getData().getTitle() + albumDetail.getData().getId(), this);
        final DownloadInfoDialog infoDialog = new DownloadInfoDialog(this);
        infoDialog.setListener(() -> downloadTask.cancel(true));
        infoDialog.show();
        downloadTask.setListener(new VideoDownloadTask.DownloadListener() {
            @Override
            public void onProgress(Double num_bytes, Double total_bytes) {
                if (infoDialog.progress != null) {
                    infoDialog.progress.setProgress((int) (num_bytes / total_bytes * 100.0));
                }
            }

            @Override
            public void onFinished(boolean isSuccess) {
                infoDialog.dismiss();
                if (isSuccess) {
                    showToastRes(R.string.album_download_info);
                } else {
                    showToastRes(R.string.download_failed);
                }
            }
        });
        downloadTask.execute(albumDetail.getData().getVideo_url());

    }

    /**
     * True before the first music start and again after a track completes, telling the music
     * button to load the track anew.
     */
    boolean musicIdle = true;

    /**
     * Resets the player and loads the URL asynchronously, then starts the track when it is ready
     * and pauses a playing video. An IOException from setDataSource is only logged.
     */
    private void playMusic(String url) {
        setMusicRowVisible(true);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.pause();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(player -> {
                player.start();
                if (displayView != null && displayView.isPlaying()) {
                    displayView.pause();
                    img_status.setVisibility(View.VISIBLE);
                    img_status.setImageResource(R.drawable.video_button_play_l);

                }
            });
            // Completion resets the icon and sets musicIdle, so the next tap reloads the track.
            mediaPlayer.setOnCompletionListener(player -> {
                img_play_music.setImageResource(R.drawable.publish_button_play_music2);
                musicIdle = true;
            });
            // Returning true marks the error as handled, and MediaPlayer then skips the completion
            // listener, so musicIdle stays false.
            mediaPlayer.setOnErrorListener((player, i, i1) -> {
                MLog.w("playMusic error");
                return true;
            });

        } catch (IOException e) {
            MLog.e("MediaPlayer play music error: " + e.getMessage());
        }
    }

    /**
     * Fetches the cover through ShareImageTask and builds the platform dialog only in its
     * callback, so the choice appears after the image step. The dialog shows only while isActive.
     * The platform codes "wx", "pyq" and "weibo" pass straight to shareToPlatform.
     */
    private void shareAlbum() {
        shareCoverUrl = "";
        final ShareImageTask shareImageTask = new ShareImageTask(this);
        shareImageTask.execute(albumDetail.getData().getCover());
        shareImageTask.setCallback(filePath -> {
            if (TextUtils.isEmpty(filePath)) {
                shareCoverUrl = albumDetail.getData().getCover();
            } else {
                shareCoverUrl = filePath;
            }

            AlbumShareDialog shareDialog;
            shareDialog = new AlbumShareDialog(this);
            shareDialog.setShareType(1);
            shareDialog.setListener(new AlbumShareDialog.ShareListener() {
                @Override
                public void onWeixinShare() {
                    shareToPlatform("wx");
                }

                @Override
                public void onMomentsShare() {
                    shareToPlatform("pyq");
                }

                @Override
                public void onWeiboShare() {
                    shareToPlatform("weibo");
                }
            });
            if (isActive) {

                shareDialog.show();
            }
        });

    }

    /**
     * Stops with a bind-phone dialog when CalendarUtils requires a bound phone, and returns
     * quietly without a detail. Otherwise it fills title, text, image and link, then shares to the
     * given platform.
     */
    private void shareToPlatform(String platform) {
        if (CalendarUtils.isPhoneBindRequired(this)) {
            BindPhoneDialog bindPhone = new BindPhoneDialog(this);
            bindPhone.show();
            return;
        }
        if (albumDetail == null) return;
        if (shareHelper == null) {
            shareHelper = new ShareDialog(this);
        }
        shareHelper.prepareShare();
        shareHelper.unregisterEvents();
        String share_cover = "";
        String cover = "";
        String shareContent;
        AlbumDetailResponseBean.DataBean dataBean = albumDetail.getData();
        if (dataBean == null) return;
        if (!TextUtils.isEmpty(dataBean.getCover())) {
            cover = dataBean.getCover();
            // Asks AdImageManager for the cover resized to the screen width; this serves as the
            // share image only when shareAlbum left shareCoverUrl empty.
            share_cover = AdImageManager.getInstance(this).getResizedImageUrl(dataBean.getCover(), ThemeColors.screenWidth);
        }
        String shareTitle = "";
        // The locally held title and story, which showAlbumUpdated updates after an edit, win over
        // the server values.
        if (!TextUtils.isEmpty(title)) {
            shareTitle = title;
        } else {
            shareTitle = albumDetail.getData().getTitle();
        }
        if (!TextUtils.isEmpty(story)) {
            shareContent = story;
        } else {
            shareContent = albumDetail.getData().getStory();
        }

        String shareUrl = TextUtils.isEmpty(shareCoverUrl) ? share_cover : shareCoverUrl;
        shareHelper.shareManager.setShareContent(shareTitle, shareContent, shareUrl, albumDetail.getData().getShare_url());
        shareHelper.setShareExtra(shareTitle);
        if (!TextUtils.isEmpty(cover)) {
            shareHelper.shareManager.setImageUrl(cover);
        }
        shareHelper.shareManager.shareTo(platform);
    }


    /**
     * Without a ready album only the hint toast shows. Otherwise the menu offers edits: the title
     * through a dialog to the presenter with type 0, the story through EditStoryActivity with the
     * request code, the cover through EditAlbumCoverActivity, and deletion after a confirmation.
     */
    @Override
    public void onToolBarMenuClick() {
        AdEventTracker.trackEvent("click", -20111L, 50, 0, "", "");
        if (albumReady) {
            final EditAlbumDialog editAlbumDialog = new EditAlbumDialog(this);
            editAlbumDialog.setEditActionListener(new EditAlbumDialog.EditActionListener() {
                @Override
                public void onEditTitle() {
                    AdEventTracker.trackEvent("click", -20118L, 50, 0, "", "");
                    EditAlbumTitleDialog editAlbumTitleDialog = new EditAlbumTitleDialog(NewAlbumDetailActivity.this, title);
                    editAlbumTitleDialog.setListener(s -> presenter.upDateAlbum(buildEditParams(s, albumDetail.getData().getId() + "", 0), s, 0));
                    editAlbumTitleDialog.show();
                }

                @Override
                public void onEditStory() {
                    AdEventTracker.trackEvent("click", -20119L, 50, 0, "", "");
                    String hint = getResources().getString(R.string.inputHint);
                    EditStoryActivity.start(NewAlbumDetailActivity.this, story, 480, hint, REQUEST_CODE_EDIT_STORY);
                }

                @Override
                public void onEditCover() {
                    AdEventTracker.trackEvent("click", -20120L, 50, 0, "", "");
                    EditAlbumCoverActivity.start(NewAlbumDetailActivity.this, albumDetail.getData().getId() + "", albumDetail.getData().getCover());
                }

                @Override
                public void onDelete() {
                    AdEventTracker.trackEvent("click", -20121L, 50, 0, "", "");
                    AlbumDeleteDialog albumDeleteDialog = new AlbumDeleteDialog(NewAlbumDetailActivity.this);
                    albumDeleteDialog.setOnConfirmListener(() -> presenter.deleteAlbum(albumDetail.getData().getId() + ""));
                    albumDeleteDialog.show();
                }
            });
            editAlbumDialog.show();
        } else {

            showToastRes(R.string.album_producting_hint);
        }
    }

    /**
     * Builds the update map with all three fields empty and sets only the one chosen by from. For
     * ("Trip", "42", 0) it gives title "Trip", story "", cover "" and id "42"; an unknown from
     * leaves all three empty.
     */
    public HashMap buildEditParams(String content, String albumId, int from) {
        HashMap params = new HashMap();
        params.put("cover", "");
        params.put("story", "");
        params.put("title", "");
        params.put("id", albumId);
        switch (from) {
            case 0:
                params.put("title", content);
                break;
            case 1:
                params.put("story", content);
                break;
            case 2:
                params.put("cover", content);
                break;
            default:
                break;
        }

        return params;
    }

    /**
     * Only RESULT_OK results are handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_STORY:
                    // The story only goes to the presenter here. The shown text and the story
                    // field change when showAlbumUpdated reports type 1.
                    String story = data.getStringExtra("info");
                    presenter.upDateAlbum(buildEditParams(story, albumDetail.getData().getId() + "", 1), story, 1);
                    break;
                // The cover result is shown and stored in the detail, then broadcast as type 2
                // directly, without a presenter call. The local coverUrl shadows the field, which
                // keeps its old value.
                case 2:
                    if (data != null) {
                        final String coverUrl = data.getStringExtra("info");
                        if (!TextUtils.isEmpty(coverUrl)) {
                            imgBanner.loadImage(coverUrl, -1);
                            albumDetail.getData().setCover(coverUrl);
                            AlbumChangeEvent record = new AlbumChangeEvent();
                            record.type = 2;
                            record.label = coverUrl;
                            record.albumId = albumDetail.getData().getId();
                            EventBus.getDefault().post(record);
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Creates the task on first use and posts it 200 ms ahead; updatePlayProgress posts it again.
     */
    private void schedulePlayProgress() {
        if (playProgressTask == null) {
            playProgressTask = () -> updatePlayProgress();
        }
        handler.postDelayed(playProgressTask, 200);
    }

    private Runnable playProgressTask = null;

    /**
     * Sets the bar in milliseconds; buffered progress is the percentage scaled to the duration.
     * For a duration of 30000 and a buffer of 50, the secondary progress is 15000.
     */
    private void updatePlayProgress() {
        play_progressBar.setVisibility(View.VISIBLE);
        play_progressBar.setMax((int) displayView.getDuration());
        play_progressBar.setProgress((int) displayView.getCurrentPosition());
        play_progressBar.setSecondaryProgress((int) (displayView.getBufferPercentage() * 0.01f * displayView.getDuration()));
        schedulePlayProgress();
    }

    @Override
    public void onVideoCompleted() {
        // Brings back the cover banner, the replay icon and the img_zhezhao overlay, hides the
        // play bar, and sets videoCompleted so the next tap restarts.
        NewAlbumDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMusicRowVisible(true);
                play_progressBar.setVisibility(View.GONE);
                imgBanner.setVisibility(View.VISIBLE);
                img_status.setVisibility(View.VISIBLE);
                img_status.setImageResource(R.drawable.video_button_again);
                img_zhezhao.setVisibility(View.VISIBLE);
                videoCompleted = true;
                // The guide appears only after the first completed play, and showShareGuide clears the
                // flag. The view scrolls to the top first so the guide's anchor is on screen.
                if (settings.isAlbumIsFirstPlay()) {
                    scroll_view.scrollTo(0, 0);
                    showShareGuide();
                }
            }
        });
    }

    @Override
    public boolean onVideoError(Exception e) {
        // An error only restores the music row.
        NewAlbumDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMusicRowVisible(true);
            }
        });
        return false;
    }


    private boolean videoReady = false;

    @Override
    public void onVideoPrepared() {
        // Hides the spinner and the cover banner; videoReady lets taps toggle playback and lets
        // onResume restart the video.
        NewAlbumDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMusicRowVisible(false);
                loading.setVisibility(View.GONE);
                imgBanner.setVisibility(View.GONE);
                videoReady = true;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -2011L, 50, 1, "", "");
        // Music resumes only if onPause paused it and the user had last left it on; the flag is
        // cleared on every resume.
        boolean resumeMusic = mediaPlayer != null && wasMusicPlayingOnPause && musicPlaying;
        wasMusicPlayingOnPause = false;
        // The video resumes only once it has been prepared, and not while the music resumes.
        if (displayView!= null && videoReady && !resumeMusic) {
            displayView.start();
            img_status.setVisibility(View.GONE);
            setMusicRowVisible(false);
        }
        // Resume the music only if it was playing before the pause
        if (resumeMusic) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        // The video is paused on every pause. The music is paused and noted only when it was
        // actually playing.
        super.onPause();
        displayView.pause();
        img_status.setVisibility(View.VISIBLE);
        img_status.setImageResource(R.drawable.video_button_play_l);
        if (mediaPlayer != null && isMusicPlaying()) {
            wasMusicPlayingOnPause = true;
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the video, removes all three handler tasks so none runs against a released player,
     * and releases the music player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        displayView.release();
        if (handler != null && playProgressTask != null) {
            handler.removeCallbacks(playProgressTask);
        }
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (handler != null && progressTask != null) {
            handler.removeCallbacks(progressTask);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();

        }
    }

    /**
     * A GONE row, which means the album has no music, is never changed. Otherwise the row switches
     * between VISIBLE and INVISIBLE, so hiding it keeps its space in the layout.
     */
    private void setMusicRowVisible(boolean visible) {
        if (visible) {
            if (rl_used_music.getVisibility() != View.GONE) {
                rl_used_music.setVisibility(View.VISIBLE);
            }
        } else {
            if (rl_used_music.getVisibility() == View.VISIBLE) {
                rl_used_music.setVisibility(View.INVISIBLE);
            }

        }
    }


    private void showShareGuide() {
        // The hand moves from 30 px left and 30 px down to its place, reversing every 500 ms
        // without end, slowing as it goes.
        TranslateAnimation handAnimation = new TranslateAnimation(-30f, 0f, 30f, 0.0f);
        handAnimation.setRepeatMode(Animation.REVERSE);
        handAnimation.setRepeatCount(Animation.INFINITE);
        handAnimation.setInterpolator(new DecelerateInterpolator());
        handAnimation.setDuration(500);

        List<GuideOptions> options = new ArrayList<>();
        GuideOptions dotOptions = new GuideOptions(this)
                .withSide(GuideOptions.Side.LEFT)
                .withLayout(R.layout.layout_guide_three_dot)
                .withOffset(0, 0f,
                        0f, getResources().getDimension(R.dimen.common_len_54px));

        GuideOptions handOptions = new GuideOptions(this)
                .withSide(GuideOptions.Side.LEFT)
                .withLayout(R.layout.layout_guide_hand3)
                .withAnimation(handAnimation)
                .withOffset(0, getResources().getDimension(R.dimen.common_len_14px),
                        getResources().getDimension(R.dimen.common_len_60px), 0);
        GuideOptions shareOptions = new GuideOptions(this)
                .withSide(GuideOptions.Side.BOTTOM)
                .withLayout(R.layout.layout_share_guide)
                .withClickable(true)
                .withOffset(0, 0, 0, 0);
        options.add(dotOptions);
        options.add(handOptions);
        options.add(shareOptions);
        // The three parts (dot, hand and clickable share hint) are anchored on fl_zhanwei with a
        // round shape whose corner comes from a dimension resource.
        GuideView guideView = new GuideView(this, options, fl_zhanwei, true);
        guideView.setType(GuideView.Shape.ROUND);
        guideView.setConner((int) getResources().getDimension(R.dimen.common_len_74px));
        showGuide(guideView);

        settings.setAlbumIsFirstPlay(false);
    }

}
