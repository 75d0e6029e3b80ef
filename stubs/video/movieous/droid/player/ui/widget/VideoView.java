/*
 * Plain stand-in written for this project from its callers: the video player view. Playback is
 * handed to Android's own VideoView (MediaPlayer) inside this frame; the listeners are told when
 * the video is prepared, completes or fails.
 */
package video.movieous.droid.player.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import video.movieous.droid.player.core.video.scale.ScaleType;
import video.movieous.droid.player.listener.OnCompletionListener;
import video.movieous.droid.player.listener.OnErrorListener;
import video.movieous.droid.player.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    /** Repeat modes as setRepeatMode takes them: 0 plays once, any other value loops. */
    public static final int REPEAT_MODE_OFF = 0;

    private final android.widget.VideoView player;
    private MediaPlayer mediaPlayer;
    private Uri videoUri;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private int videoWidth;
    private int videoHeight;
    private Object analyticsListener;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        player = new android.widget.VideoView(context);
        addView(player, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(repeatMode != REPEAT_MODE_OFF);
                mp.setVolume(volume, volume);
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                applyScaleType();
                if (preparedListener != null) {
                    preparedListener.onVideoPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onVideoCompleted();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Exception error = new Exception("MediaPlayer error " + what + ", " + extra);
                if (errorListener != null) {
                    errorListener.onVideoError(error);
                }
                // Handled here either way, so Android's VideoView shows no dialog of its own.
                return true;
            }
        });
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        mediaPlayer = null;
        if (uri != null) {
            player.setVideoURI(uri);
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** The stand-in player reports no playback analytics; the listener is only kept. */
    public void setAnalyticsListener(Object listener) {
        analyticsListener = listener;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScaleType();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    /** Plays the current video again from its start; false when there is none. */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        player.seekTo(0);
        player.start();
        return true;
    }

    public void stopPlayback() {
        player.stopPlayback();
        mediaPlayer = null;
    }

    public void release() {
        stopPlayback();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long milliseconds) {
        player.seekTo((int) milliseconds);
    }

    public long getDuration() {
        return mediaPlayer == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : player.getCurrentPosition();
    }

    public int getBufferPercentage() {
        return mediaPlayer == null ? 0 : player.getBufferPercentage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                applyScaleType();
            }
        });
    }

    /**
     * FIT_CENTER lets Android's VideoView keep the video's aspect inside this frame. CENTER_CROP
     * sizes it to cover the frame, centred, and the frame clips the overflow.
     */
    private void applyScaleType() {
        LayoutParams params = (LayoutParams) player.getLayoutParams();
        int width = getWidth();
        int height = getHeight();
        if (scaleType == ScaleType.CENTER_CROP && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scale = Math.max(width / (float) videoWidth, height / (float) videoHeight);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        player.setLayoutParams(params);
    }
}
