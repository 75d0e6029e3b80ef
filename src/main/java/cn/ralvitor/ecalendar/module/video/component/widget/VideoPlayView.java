/*
 * Stacks a VideoView, a cover ImageView above it and a 6-pixel progress bar along the bottom.
 * Flags prepared, started and suspended track the player. The VideoView's prepared, completion and
 * error callbacks update them and show or hide the cover. Looping and volume are kept in fields
 * and applied when the player is prepared, or at once if it already is. While started, a runnable
 * polls the position every 500 ms to move the bar.
 */
package cn.ralvitor.ecalendar.module.video.component.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.ralvitor.ecalendar.module.video.ui.VideoPlayFragment;

import com.bumptech.glide.Glide;

/**
 * A video with its cover picture and a thin progress bar, around Android's VideoView. The cover
 * shows until the video is ready. Repeat mode 2 loops the video. Clear mode hides the progress
 * bar as setHideProgress does.
 */
public class VideoPlayView extends FrameLayout {
    public interface PreparedListener {
        void onPrepared();
    }

    public interface PlayErrorListener {
        void onPlayError();
    }

    private final VideoView videoView;
    private final ImageView coverView;
    private final ProgressBar progressBar;
    private Uri videoUri;
    private MediaPlayer mediaPlayer;
    private PreparedListener preparedListener;
    private PlayErrorListener playErrorListener;
    private VideoPlayFragment.VideoStateListener stateListener;
    private int repeatMode;
    /**
     * Kept so a volume set before the video is prepared is applied when it becomes ready.
     */
    private float volume = 1f;
    private boolean prepared;
    private boolean started;
    private boolean hideProgress;
    private boolean clearMode;
    /**
     * Set by suspendPlayback; start clears it and resumes the VideoView, and setVideoPath clears
     * it too.
     */
    private boolean suspended;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The bar runs from 0 to 1000. At 15000 ms of a 60000 ms video it shows 15000 * 1000 /
            // 60000 = 250, a quarter. A duration of 0 or less skips the update rather than
            // dividing by it.
            if (prepared && videoView.getDuration() > 0) {
                progressBar.setProgress(videoView.getCurrentPosition() * 1000 / videoView.getDuration());
            }
            // The runnable re-posts itself only while started, so pause, completion and error end
            // the loop after its next run.
            if (started) {
                postDelayed(this, 500);
            }
        }
    };

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(1000);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, Gravity.BOTTOM));
        videoView.setOnPreparedListener(mp -> {
            // The player is held so that setRepeatMode and setVolume can reach it after
            // preparation.
            mediaPlayer = mp;
            prepared = true;
            mp.setLooping(repeatMode == 2);
            mp.setVolume(volume, volume);
            coverView.setVisibility(GONE);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        videoView.setOnCompletionListener(mp -> {
            if (stateListener != null) {
                stateListener.onVideoCompleted();
            }
            // Only when not looping: started is cleared, so the progress loop stops, and the cover
            // comes back.
            if (repeatMode != 2) {
                started = false;
                coverView.setVisibility(VISIBLE);
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            started = false;
            coverView.setVisibility(VISIBLE);
            if (playErrorListener != null) {
                playErrorListener.onPlayError();
            }
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls the completion listener.
            return true;
        });
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setPlayErrorListener(PlayErrorListener listener) {
        playErrorListener = listener;
    }

    /** 2 loops the video; any other value plays it once. */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        // Before preparation only the field changes, and the prepared callback applies it.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setLooping(repeatMode == 2);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
        updateProgressVisibility();
    }

    public void setHideProgress(boolean hide) {
        hideProgress = hide;
        updateProgressVisibility();
    }

    private void updateProgressVisibility() {
        // The bar shows only when both hideProgress and clearMode are false.
        progressBar.setVisibility(hideProgress || clearMode ? GONE : VISIBLE);
    }

    /** FIT_CENTER shows the whole picture; any other scale (CENTER_CROP) fills the view. */
    public void setScaleType(Enum<?> scaleType) {
        // The match is on the enum constant's name, so any enum with a FIT_CENTER constant works;
        // null gives CENTER_CROP.
        coverView.setScaleType(scaleType != null && "FIT_CENTER".equals(scaleType.name())
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    }

    public void loadCoverImage(String url, ImageView.ScaleType scaleType, boolean keepShown) {
        coverView.setScaleType(scaleType);
        // The cover is shown on every call. For a null or empty url nothing loads, and the picture
        // already in the view stays.
        coverView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(coverView);
        }
    }

    public void setCover(String url, ImageView.ScaleType scaleType, boolean keepShown) {
        loadCoverImage(url, scaleType, keepShown);
    }

    public void setCoverImage(String url, ImageView.ScaleType scaleType, boolean keepShown) {
        loadCoverImage(url, scaleType, keepShown);
    }

    /** The play state goes to the listener: started, paused, completed. */
    public void setStateListener(VideoPlayFragment.VideoStateListener listener) {
        stateListener = listener;
    }

    public void setVideoPath(String path) {
        // A new source starts unprepared and unstarted. A null or empty path leaves videoUri null,
        // so start then does nothing.
        prepared = false;
        started = false;
        suspended = false;
        videoUri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void start() {
        if (videoUri == null) {
            return;
        }
        started = true;
        // A suspended player must be resumed before it can start again.
        if (suspended) {
            suspended = false;
            videoView.resume();
        }
        videoView.start();
        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
        // Removing first keeps repeated start calls from queuing the progress runnable twice.
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    public void play() {
        start();
    }

    public void startPlay() {
        start();
    }

    public void pause() {
        // The progress runnable is not removed here; with started false it runs once more and
        // stops.
        videoView.pause();
        started = false;
        if (stateListener != null) {
            stateListener.onVideoPaused();
        }
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isStarted() {
        return started;
    }

    /** Whether the video is ready and has not stopped. */
    public boolean isInPlaybackState() {
        // False after pause, completion without looping, error, stop or suspend.
        return prepared && started;
    }

    /** Stops the video; setVideoPath and start play it again. */
    public void stopPlayback() {
        started = false;
        // With prepared cleared, setVolume and setRepeatMode only store their values until a new
        // onPrepared.
        prepared = false;
        removeCallbacks(progressUpdater);
        videoView.stopPlayback();
        coverView.setVisibility(VISIBLE);
    }

    public void stopPlay() {
        stopPlayback();
    }

    /** Lets go of the player while the view is out of sight; start picks the video up again. */
    public void suspendPlayback() {
        started = false;
        prepared = false;
        // Suspending lets go of the player, so the next onPrepared supplies a fresh one.
        mediaPlayer = null;
        suspended = true;
        removeCallbacks(progressUpdater);
        videoView.suspend();
    }

    public void release() {
        stopPlayback();
        mediaPlayer = null;
    }
}
