/*
 * A fragment that drives a MediaRecorder. start writes a new AMR clip into the app's record
 * folder, stop ends it and reports the path with its whole seconds, and cancel discards it. Every
 * path, and onDestroy, goes through releaseRecorder, which frees the recorder and clears
 * isRecording. The bar from onCreateView has only a stop button, so the host must call start
 * itself.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.io.File;

/**
 * The voice recorder bar of the add page (the page names it DatePickerDialog): it records a clip
 * into the app's files and hands back its path and length in seconds.
 */
public class DatePickerDialog extends Fragment {

    public interface DateListener {
        void onRecordFinish(String filename, int duration);

        void onRecordUpdate(String filename, int duration);

        void onRecordCancel();
    }

    /**
     * True only between a successful start and the next release. start checks it to ignore
     * repeated calls.
     */
    public boolean isRecording = false;
    private DateListener listener;
    private MediaRecorder recorder;
    private String fileName;
    private long startTime;

    public void setListener(DateListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (isRecording || getActivity() == null) {
            return;
        }
        // getExternalFilesDir can return null when shared storage is unavailable, so internal
        // storage is used instead.
        File dir = getActivity().getExternalFilesDir("record");
        if (dir == null) {
            dir = getActivity().getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each recording its own file name.
        fileName = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Reordering these calls throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
            // elapsedRealtime is not affected by wall-clock changes, so the duration stays
            // correct.
            startTime = SystemClock.elapsedRealtime();
            isRecording = true;
        } catch (Exception e) {
            // On any failure the recorder is freed and the partial file deleted, and the listener
            // hears onRecordCancel.
            releaseRecorder();
            cancel(true);
        }
    }

    /** Ends the recording and reports the clip. */
    public void stop() {
        if (!isRecording) {
            return;
        }
        // Truncated to whole seconds: 2.9 s gives 2.
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        // Stopping and releasing before the callback finishes the file before the listener reads
        // it.
        releaseRecorder();
        if (listener != null) {
            listener.onRecordFinish(fileName, duration);
        }
    }

    /** Drops the recording; deleteFile also removes the clip written so far. */
    public void cancel(boolean deleteFile) {
        releaseRecorder();
        // fileName is null until a first start, so nothing is deleted then.
        if (deleteFile && fileName != null) {
            new File(fileName).delete();
        }
        if (listener != null) {
            listener.onRecordCancel();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when too little was recorded. That
                // exception is swallowed so release still runs.
                if (isRecording) {
                    recorder.stop();
                }
            } catch (RuntimeException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        isRecording = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        TextView state = new TextView(inflater.getContext());
        state.setText(R.string.note_recording_now);
        // Width 0 with weight 1 makes the status text fill the free space and pushes the stop
        // button to the end.
        bar.addView(state, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(inflater.getContext());
        done.setText(R.string.stop);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        bar.addView(done);
        return bar;
    }

    @Override
    public void onDestroy() {
        // Frees the microphone if the fragment goes away during a recording. The listener is not
        // told.
        releaseRecorder();
        super.onDestroy();
    }
}
