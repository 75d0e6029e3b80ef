/*
 * Sends report, praise and delete requests for comments through ContentFormatter on a shared
 * cached thread pool. Each request reads the integer "status" field of the JSON reply and turns it
 * into a message or a success flag for the caller's callback. getInstance creates one instance
 * lazily and returns it to every caller, so all views share the executor and the praising flag.
 * Callbacks run on the pool thread, not the main thread, so a caller that touches views must post
 * back to the UI thread itself, as HotCommentView does through its Handler.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Comment action manager - Handles report, praise and delete requests
 * for comments on a background executor.
 */
public class CommentActionManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CommentActionManager instance;
    /**
     * A cached pool starts new threads as needed and reuses idle ones, so several requests can run
     * at the same time.
     */
    private Executor executor;
    /**
     * True while a praise toggle is running; togglePraise drops any task that starts while it is
     * set.
     */
    private boolean praising = false;

    private CommentActionManager() {
        executor = Executors.newCachedThreadPool();
    }

    public static CommentActionManager getInstance() {
        // Locking on the class object means concurrent first calls create only one instance.
        synchronized (CommentActionManager.class) {
            if (instance == null) {
                instance = new CommentActionManager();
            }
        }
        return instance;
    }

    public interface ReportCallback {
        void onResult(String message);
    }

    public interface DeleteCallback {
        void onResult(boolean success);
    }

    public interface PraiseCallback {
        void onResult(boolean success, boolean isPraise);
    }

    /**
     * Report a comment with callback
     */
    public void reportComment(final Context context, final String commentId,
                              final ReportCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the reply is empty or fails to parse, which falls through to the
                // failure message below.
                int status = 0;
                try {
                    // Passes the fixed value 6 along with the comment id; the call blocks, which
                    // is why it runs on the pool.
                    String result = ContentFormatter.getInstance().report(
                            context, commentId, 6);
                    if (!TextUtils.isEmpty(result)) {
                        status = new JSONObject(result)
                                .optInt("status", 0);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                String message;
                // Example: a reply of {"status":1005} selects jubao_exist; any code other than
                // 1000, 1005 and 4010 selects jubao_failed.
                switch (status) {
                    case 1000:
                        message = context.getString(R.string.jubao_success);
                        break;
                    case 1005:
                        message = context.getString(R.string.jubao_exist);
                        break;
                    case 4010:
                        message = context.getString(R.string.jubao_thread_delete);
                        break;
                    default:
                        message = context.getString(R.string.jubao_failed);
                        break;
                }

                if (callback != null) {
                    callback.onResult(message);
                }
            }
        });
    }

    /**
     * Toggle praise for a comment with callback; ignored while a toggle is running
     */
    public void togglePraise(final Context context, final CommentBean comment,
                             final PraiseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A toggle that finds the flag set returns without calling its callback, so the
                // caller gets no result for it.
                if (praising) return;
                praising = true;

                // The request direction comes from the bean's current state: has_praised 0 asks to
                // praise, and any other value asks to undo.
                boolean isPraise = comment.has_praised == 0;
                boolean success = false;

                try {
                    String result = ContentFormatter.getInstance().praise(
                            context, "" + comment.id, isPraise);
                    if (!TextUtils.isEmpty(result)) {
                        int status = new JSONObject(result).optInt("status", 0);
                        // Only status 1000 counts as success; an empty reply, a parse error or any
                        // other code leaves success false.
                        success = (status == 1000);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (callback != null) {
                    callback.onResult(success, isPraise);
                }
                // Cleared only after the callback has run, so the guard covers the request and its
                // callback together.
                praising = false;
            }
        });
    }

    /**
     * Delete a comment with callback
     */
    public void deleteThread(final Context context, final int threadId,
                             final DeleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // The numeric id is sent as a string; as with praise, status 1000 is the only
                    // success.
                    String result = ContentFormatter.getInstance().deleteComment(
                            context, "" + threadId);
                    if (!TextUtils.isEmpty(result)) {
                        int status = new JSONObject(result).optInt("status", 0);
                        success = (status == 1000);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }
}
