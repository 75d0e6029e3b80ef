/*
 * Each loadNotes call starts a new thread that holds the shared RecordListLoader's lock while it
 * loads one page and resets the loader's loading flag. That thread then passes a copy of the page
 * to deliver. paused and pending change only under this object's lock. When the loader is not
 * paused, the callback runs on the worker thread; otherwise it runs on whichever thread calls
 * resume.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

import java.util.ArrayList;

/**
 * Loads pages of notes through RecordListLoader on a worker thread (which also keeps whether
 * more pages exist) and hands each page to the callback. While paused, loaded pages are held
 * back and delivered on resume.
 */
public class NoteLoader {

    public interface LoaderCallback {
        void onNotesLoaded(ArrayList<EcalendarTableDataBean> list);

        void onNotesAdded(ArrayList<EcalendarTableDataBean> list);

        void onNotesRemoved(ArrayList<EcalendarTableDataBean> list);
    }

    private final Context context;
    private final LoaderCallback callback;
    private boolean paused;
    private ArrayList<EcalendarTableDataBean> pending;

    public NoteLoader(Context context, LoaderCallback callback) {
        // Keeps the application context rather than the one passed in, which may be an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void loadNotes(final int catId, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecordListLoader loader = RecordListLoader.getInstance(context);
                ArrayList<EcalendarTableDataBean> list;
                // The load and the reset of the loading flag happen under one lock, so another
                // thread's load cannot come between them.
                synchronized (loader) {
                    // The copy keeps later changes inside the loader out of the list given to the
                    // callback.
                    list = new ArrayList<>(loader.loadRecords(catId, page));
                    loader.setLoading(false);
                }
                deliver(list);
            }
        }).start();
    }

    private synchronized void deliver(ArrayList<EcalendarTableDataBean> list) {
        if (paused) {
            // A page that arrives while paused replaces any page already held, so only the latest
            // one is delivered.
            pending = list;
        } else {
            callback.onNotesLoaded(list);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        if (pending != null) {
            ArrayList<EcalendarTableDataBean> list = pending;
            // Cleared before the callback runs, so the same list is never handed over twice.
            pending = null;
            callback.onNotesLoaded(list);
        }
    }
}
