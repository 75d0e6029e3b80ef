/*
 * Shows a post's video on the shared VideoPlayerManager. setVideoData sets the address, cover and
 * title and may start playback, and play hands the shared player this view's surface and listener,
 * either resuming media that is already prepared or preparing it anew. Because the surface can
 * come and go, a play asked for before the surface exists is remembered and carried out in
 * surfaceCreated, and surfaceDestroyed saves the position and pauses. The full-screen button flips
 * the player's screen state and posts a VideoFullScreenEvent for the screen to act on.
 */
package cn.ralvitor.ecalendar.life.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

/**
 * The video of a post: its cover and title until it plays, then the video on the shared player
 * (VideoPlayerManager.getInstance()). The full-screen button asks the screen, through a
 * VideoFullScreenEvent, to move this view into full screen or back.
 */
public class ETMediaView extends FrameLayout implements View.OnClickListener, SurfaceHolder.Callback, PlayerListener {
    private final SurfaceView surfaceView;
    private final ImageView coverView;
    private final TextView titleView;
    private final View playButton;
    private final View fullScreenButton;
    private String videoUrl = "";
    /**
     * True between surfaceCreated and surfaceDestroyed; play only touches the player while it
     * holds.
     */
    private boolean surfaceReady;
    /**
     * Set by play and cleared only by a tap that pauses, so a recreated surface resumes playback
     * only when playback was wanted.
     */
    private boolean playRequested;

    public ETMediaView(Context context) {
        this(context, null);
    }

    public ETMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_et_media, this, true);
        surfaceView = (SurfaceView) findViewById(R.id.media_surface);
        coverView = (ImageView) findViewById(R.id.media_cover);
        titleView = (TextView) findViewById(R.id.media_title);
        playButton = findViewById(R.id.media_play);
        fullScreenButton = findViewById(R.id.media_full_screen);
        surfaceView.getHolder().addCallback(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
    }

    /**
     * @param autoPlay start as soon as the view can show the video
     */
    public void setVideoData(String url, String cover, String title, String extra, boolean autoPlay) {
        videoUrl = url == null ? "" : url;
        titleView.setText(title);
        coverView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(cover)) {
            Glide.with(getContext()).load(cover).into(coverView);
        }
        if (autoPlay) {
            play();
        }
    }

    /** Plays the video from where the shared player left it. */
    public void play() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        playRequested = true;
        if (!surfaceReady) {
            return;
        }
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // Makes this view the only listener, so a view that used the shared player before stops
        // receiving its calls.
        player.setPlayerListener(this);
        // A saved position is kept only for this address while it is not yet prepared. For
        // example, 12000 saved by surfaceDestroyed stays 12000 for the player to seek to once
        // prepared, while another address, or a prepared one that simply resumes, clears it to 0.
        if (!videoUrl.equals(player.getMediaUrl()) || player.isPrepared()) {
            player.setPlayPosition(0);
        }
        if (videoUrl.equals(player.getMediaUrl()) && player.isPrepared()) {
            player.setSurface(surfaceView.getHolder().getSurface());
            player.start();
        } else {
            // With auto-play on, the player starts itself as soon as it is prepared.
            player.setAutoPlay(true);
            player.play(videoUrl, surfaceView.getHolder().getSurface());
        }
        coverView.setVisibility(GONE);
        playButton.setVisibility(GONE);
    }

    /** Back from full screen, after the screen moved the view back. */
    public void exitFullScreen() {
        fullScreenButton.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        if (v == playButton) {
            play();
        } else if (v == surfaceView) {
            if (player.isPlaying()) {
                playRequested = false;
                player.pause();
                playButton.setVisibility(VISIBLE);
            } else {
                play();
            }
        } else if (v == fullScreenButton) {
            VideoFullScreenEvent event = new VideoFullScreenEvent();
            event.view = this;
            // Toggles from the player's state, not the button's: state 1 (full screen) becomes 0,
            // and anything else becomes 1.
            event.state = player.getScreenState() == 1 ? 0 : 1;
            player.setScreenState(event.state);
            fullScreenButton.setSelected(event.state == 1);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onPlayCompleted() {
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void onError() {
        coverView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (playRequested) {
            play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        // Acts only when the shared player holds this view's address, so another view's video is
        // left alone.
        if (videoUrl.equals(player.getMediaUrl())) {
            player.setPlayPosition(player.getCurrentPosition());
            player.pause();
        }
    }
}
