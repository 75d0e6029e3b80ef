package cn.ralvitor.ecalendar.tools.notebook;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A bar that plays one voice clip of a note: play/pause and close. A clip given by URL is
 * downloaded into the cache first; the listener is told, and prepares it again when it is there.
 */
public class RecordPlayerFragment extends Fragment {

    public interface PlayerListener {
        void onClose();

        void onDownloading();

        void onDownloaded(String fullpath);
    }

    /**
     * Public, and kept in step with the player by play(), release() and the completion callback;
     * refreshText() reads it to choose the label.
     */
    public boolean isPlaying = false;
    private PlayerListener listener;
    private String filePath;
    private MediaPlayer player;
    private TextView playText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns true when the clip is a local file ready to play. A URL starts its download and
     * returns false; a missing file returns false.
     */
    public boolean prepare(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            download(path);
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (!new File(path).exists()) {
            return false;
        }
        // The old player is released before the path changes, so the next play() builds a player
        // for the new file instead of resuming the old one.
        release();
        filePath = path;
        return true;
    }

    private void download(final String url) {
        if (listener != null) {
            listener.onDownloading();
        }
        // Needs the fragment to be attached. When it is not, onDownloading has already been sent,
        // but no download starts and onDownloaded never follows.
        final File dir = getActivity() != null ? getActivity().getCacheDir() : null;
        if (dir == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name comes from the URL's hash, so the same URL always maps to the same
                // cache file and a new download overwrites it.
                final File out = new File(dir, "voice_" + Math.abs(url.hashCode()));
                String done = out.getAbsolutePath();
                try (InputStream in = new URL(url).openStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns no bytes.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    // On any failure the partial file is deleted and the listener receives an
                    // empty string instead of a path.
                    out.delete();
                    done = "";
                }
                final String fullpath = done;
                // The result is posted to the main thread, so the listener may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloaded(fullpath);
                        }
                    }
                });
            }
        }).start();
    }

    /** Starts the prepared clip, or pauses it while it plays. */
    public void play() {
        // Does nothing until prepare() has accepted a local file.
        if (filePath == null) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                // MediaPlayer.prepare() is synchronous and blocks the calling thread until the
                // file is ready.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the clip the label returns to play. The player is kept, so
                        // the next tap starts the clip again from the beginning.
                        isPlaying = false;
                        refreshText();
                    }
                });
            }
            if (player.isPlaying()) {
                player.pause();
                isPlaying = false;
            } else {
                player.start();
                isPlaying = true;
            }
        } catch (Exception e) {
            // Any failure in setup or playback drops the player, so the next tap starts over with
            // a new one.
            release();
        }
        // Runs after success and failure alike, so the label always matches isPlaying.
        refreshText();
    }

    private void refreshText() {
        if (playText != null) {
            playText.setText(isPlaying ? R.string.record_pause : R.string.record_play);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        isPlaying = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        playText = new TextView(inflater.getContext());
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // Zero width with weight 1 lets the play label take all the space left of the close label.
        bar.addView(playText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(inflater.getContext());
        close.setText(R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before the listener hears of the close.
                release();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        bar.addView(close);
        // Sets the first label here; before the view exists, refreshText() skips because playText
        // is null.
        refreshText();
        return bar;
    }

    @Override
    public void onDestroy() {
        // Frees the player if the fragment still holds one.
        release();
        super.onDestroy();
    }
}
