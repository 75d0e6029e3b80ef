/*
 * Plays one module's preview video inside a card. onCreateView binds the views, reads the
 * ModuleBean argument into moduleBean and videoUrl, then sets up the player: the video path, a
 * one-time card resize on the first pre-draw, the cover image and loading bar, and this fragment
 * as the prepared, error, analytics and completion listener. The host starts and stops playback
 * through the public playback methods, and resumeOnShow hands the start over to onResume through
 * resumePending when the view is not bound yet. Preparation hides the cover and loading bar, and
 * completion reports the duration to the optional SelectedIdView listener. The player is paused in
 * onPause and released in onDestroy.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.presenter.EmptyPresenter;
import cn.ralvitor.ecalendar.tools.album.view.PicSelectView;
import cn.ralvitor.ecalendar.tools.album.view.SelectedIdView;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import video.movieous.droid.player.listener.OnCompletionListener;
import video.movieous.droid.player.listener.OnErrorListener;
import video.movieous.droid.player.listener.OnPreparedListener;
import video.movieous.droid.player.ui.widget.VideoView;

/**
 * Shows one ModuleBean's preview video, with its cover image and a loading bar until p_ hides
 * them.
 */
public class PlayVideoFragment extends BaseFragment<EmptyPresenter, PicSelectView> implements AnalyticsListener, OnCompletionListener, OnErrorListener, OnPreparedListener {
    private final String tag = getClass().getSimpleName();
    @BindView(R.id.card_view)
    CardView cardview;
    @BindView(R.id.pre_img)
    public ETNetworkCustomView pre_img;
    /**
     * Set to true only by onVideoCompleted, on the UI thread.
     */
    public boolean videoPrepared = false;
    ModuleBean moduleBean;
    SelectedIdView videoListener;
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * Empty until initArguments copies the bean's pre_video_url here. initVideoView hands it to
     * the player, so it must run after initArguments.
     */
    private String videoUrl = "";
    /**
     * Set by resumeOnShow when mVideoView is still null. onResume clears it and starts playback
     * once.
     */
    boolean resumePending = false;
    /**
     * True until adjustCardSize first runs.
     */
    private boolean layoutPending = true;

    public PlayVideoFragment() {

    }

    /**
     * The bean must be stored under "ModuleBean"; without it, initArguments finishes the hosting
     * activity.
     */
    public static PlayVideoFragment newInstance(ModuleBean mb) {
        PlayVideoFragment fragment = new PlayVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("ModuleBean", mb);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false, because the fragment framework attaches
        // the returned root itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_play_video, container, false);
        ButterKnife.bind(this, root);
        // Must run before initVideoView, which reads videoUrl and the bean's cover.
        initArguments();
        initVideoView();
        return root;
    }

    public void setVideoListener(SelectedIdView videoListener) {
        this.videoListener = videoListener;
    }

    private void initArguments() {

        Bundle args = getArguments();
        if (args != null && args.getSerializable("ModuleBean") != null) {
            moduleBean = (ModuleBean) args.getSerializable("ModuleBean");
            videoUrl = moduleBean.getPre_video_url();
        } else {
            showToast("无效数据");
            getActivity().finish();
        }


    }

    private void initVideoView() {
        mVideoView.setVideoPath(videoUrl);
        cardview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The pre-draw listener is never removed, so layoutPending limits the resize to
                // the first draw.
                if(layoutPending) {
                    adjustCardSize();
                }

                return true;
            }

        });
        loading.setVisibility(View.VISIBLE);
        // ic_random_2 is the fallback drawable passed to loadImage with the cover URL.
        pre_img.loadImage(moduleBean.getCover(), R.drawable.ic_random_2);//加载封面图片
        pre_img.setVisibility(View.VISIBLE);
        setVideoCallbacks();

    }


    private synchronized void adjustCardSize() {

        // The cast requires the card's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) cardview.getLayoutParams();

        // keeps the card at a fixed aspect ratio, limited by the available width
        float w_ = cardview.getMeasuredHeight() * 0.56666666F;
        // The widest card allowed is the screen width minus the common_len_200px dimension.
        float maxW = ScreenUtils.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.common_len_200px);
        float h_;
        if (w_ > maxW) { //最大宽度
            w_ = maxW;
            // 1.7647058823529411 is 1 / 0.56666666, so the clamped card keeps the same ratio. For
            // example, height 1000 gives width 566; with maxW 500 the card becomes 500 x 882.
            h_ = (float) (maxW * 1.7647058823529411);
        } else {
            h_ = cardview.getMeasuredHeight();
        }

        // Both sizes are truncated to whole pixels.
        lp.height = (int) (h_);
        lp.width = (int) (w_);
        cardview.setLayoutParams(lp);

        // Cleared so later draws keep these sizes.
        layoutPending = false;
    }

    private void setVideoCallbacks() {
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setAnalyticsListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setRepeatMode(0);

    }

    /**
     * Like pausePlayback and stopPlayback, this does nothing while mVideoView is unbound.
     */
    public void resumePlayback() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void pausePlayback() {
        if (mVideoView != null) {
            mVideoView.restart();
        }

    }

    public void stopPlayback() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * If mVideoView is not bound yet, the start call is deferred to onResume through resumePending.
     */
    public void resumeOnShow() {
        if (mVideoView != null) {
            mVideoView.start();
            resumePending = false;
        } else {
            resumePending = true;
        }
    }

    @Override
    protected Class<EmptyPresenter> presenterClass() {
        return EmptyPresenter.class;
    }

    @Override
    protected Class<PicSelectView> modelClass() {
        return PicSelectView.class;
    }

    @Override

    public void onResume() {
        // super.onResume runs first, then any start that resumeOnShow deferred.
        super.onResume();
        if (resumePending) {
            // Cleared before starting, so a later onResume does not start playback again unless
            // resumeOnShow sets it anew.
            resumePending = false;
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops playback while the fragment is not in the foreground. The player is
        // kept so it can start again later.
        mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only here, once the fragment itself is destroyed, not when its
        // view is.
        mVideoView.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onVideoCompleted() {
        // The listener update and videoPrepared are set on the UI thread, and are skipped when
        // there is no activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        // The listener receives the video's duration through setCurrentId.
                        videoListener.setCurrentId(mVideoView.getDuration());
                    }
                    videoPrepared = true;
                }
            });
        }
    }

    @Override
    public void onVideoPrepared() {
        // Ignored once the fragment is detached, so getActivity is non-null inside the block.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Callbacks from the player are moved onto the UI thread before the views are touched.
        getActivity().runOnUiThread(()->{
            pre_img.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        });
    }

    @Override
    public boolean onVideoError(Exception e) {
        // Returning false from onVideoError leaves the error to the player's own handling. The
        // cover and loading bar stay visible because onVideoPrepared never ran.
        return false;
    }

}
