/*
 * Wraps one android.media.MediaPlayer at a time. play releases any previous player, builds a new
 * one and prepares it asynchronously; the MediaPlayer callbacks on this object then set prepared,
 * playState and the buffer percentage and pass each event to the registered PlayerListeners. start
 * and pause post an IndexHolder event tagged with playMode, so screens can tell which player
 * changed. A saved playPosition is applied once, at the next prepare, and the auto-play flag
 * decides whether preparing ends in playing or paused.
 */
package cn.ralvitor.ecalendar.life.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import cn.ralvitor.ecalendar.event.IndexHolder;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media player (audio, or video on a surface) around android.media.MediaPlayer, with the
 * play state that the screens show:
 * 1 idle, 2 preparing, 3 playing, 4 paused, 5 buffering, -1 stopped or failed.
 * getInstance is the player of the posts' videos; other players make their own.
 */
public class VideoPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING = 5;
    public static final int STATE_STOPPED = -1;

    private static VideoPlayerManager instance;

    protected MediaPlayer player;
    /**
     * A copy-on-write list, so a listener may add, remove or replace listeners from inside a
     * callback without disturbing the loop that is calling it.
     */
    protected final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    protected String mediaUrl = "";
    protected int playState = STATE_IDLE;
    /**
     * Set only in onPrepared and cleared by stop, release, a new play and onError; most calls into
     * the MediaPlayer are made only while it is true.
     */
    protected boolean prepared;
    protected boolean autoPlay = true;
    protected int bufferPercent;
    /**
     * Read and written both as the screen mode and as the screen state: 0 inline, 1 full screen.
     */
    protected int screenMode;
    /** Whose screens its IndexHolder events are for: 0 the course page, 1 the night radio, -1 none. */
    protected int playMode = -1;
    /**
     * A position in milliseconds to seek to at the next prepare; onPrepared applies it once and
     * resets it to 0.
     */
    protected int playPosition;

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    /** Starts the address from its beginning; surface null plays sound only. */
    public void play(String url, Surface surface) {
        // The previous MediaPlayer is freed first, so this object never holds two at once.
        release();
        mediaUrl = url == null ? "" : url;
        prepared = false;
        bufferPercent = 0;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(mediaUrl);
            // PREPARING is set only once the data source has been accepted; a failing address goes
            // straight to STOPPED below.
            playState = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            playState = STATE_STOPPED;
            for (PlayerListener l : listeners) {
                l.onError();
            }
        }
    }

    /** Starts or resumes; a listener told of the start may call it again, which changes nothing. */
    public void start() {
        if (player != null && prepared && playState != STATE_PLAYING) {
            player.start();
            // The state changes before the listeners run, so a listener that calls start again
            // finds PLAYING and the guard above turns it away.
            playState = STATE_PLAYING;
            for (PlayerListener l : listeners) {
                l.onPlayStarted();
            }
            postState();
        }
    }

    public void pause() {
        // Asks the MediaPlayer itself whether it is playing, so a call while preparing or after
        // completion changes nothing and posts nothing.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            playState = STATE_PAUSED;
            for (PlayerListener l : listeners) {
                l.onPlayPaused();
            }
            postState();
        }
    }

    /** Tells the screens and services of this player's mode (IndexHolder.index) that it started or paused. */
    private void postState() {
        IndexHolder holder = new IndexHolder();
        holder.index = playMode;
        EventBus.getDefault().post(holder);
    }

    public void resume() {
        start();
    }

    public void stop() {
        if (player != null) {
            // The MediaPlayer is stopped only once prepared; the state still becomes STOPPED, and
            // listeners hear of it, whenever a player exists.
            if (prepared) {
                player.stop();
                prepared = false;
            }
            playState = STATE_STOPPED;
            for (PlayerListener l : listeners) {
                l.onPlayStopped();
            }
        }
    }

    public void release() {
        // Leaves playState and the listeners as they are and notifies no one.
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void seekTo(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public boolean canSeek() {
        return player != null && prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public int getCurrentPosition() {
        // Returns 0 while nothing is prepared, so callers can read these values at any time.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public int getPlayState() {
        return playState;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** 0 inline, 1 full screen. */
    public int getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    public int getScreenState() {
        return screenMode;
    }

    public void setScreenState(int screenState) {
        this.screenMode = screenState;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** Makes the listener the only one. */
    public void setPlayerListener(PlayerListener listener) {
        // Clears every other listener, including those added through addListener.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void addListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        for (PlayerListener l : listeners) {
            l.onPrepared();
        }
        // Seeks before starting: a playPosition of 12000 moves to 12 seconds, then resets to 0 so
        // that a later prepare starts at the beginning.
        if (playPosition > 0) {
            mp.seekTo(playPosition);
            playPosition = 0;
        }
        if (autoPlay) {
            start();
        } else {
            // Without auto-play, the prepared media waits as PAUSED; a later start runs it, since
            // prepared is true and the state is not PLAYING.
            playState = STATE_PAUSED;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so start can play the media again after it has ended.
        playState = STATE_IDLE;
        for (PlayerListener l : listeners) {
            l.onPlayCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playState = STATE_STOPPED;
        prepared = false;
        for (PlayerListener l : listeners) {
            l.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            playState = STATE_BUFFERING;
            for (PlayerListener l : listeners) {
                l.onBufferStart();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // After buffering, the state follows whether the MediaPlayer is actually playing.
            playState = mp.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
            for (PlayerListener l : listeners) {
                l.onBufferEnd();
            }
        }
        // false leaves every info code unhandled by this listener, including the buffering ones it
        // reacts to above.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }
}
