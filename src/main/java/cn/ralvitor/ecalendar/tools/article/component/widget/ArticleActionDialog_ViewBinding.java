/*
 * Binds ArticleActionDialog's views for ButterKnife and undoes that binding. The constructor looks
 * up each row by id in the given root view, stores music, author, delete and cancel in the
 * dialog's fields, and gives all six rows a DebouncingOnClickListener that passes the tapped view
 * to target.onViewClicked, which switches on its id. The category and time rows get click
 * listeners only, with no field. Each row is also kept in a private field so unbind can later
 * detach its listener. unbind may run only once: it clears the dialog's fields, removes every
 * click listener and throws if called again.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class ArticleActionDialog_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to detect a second call.
     */
    private ArticleActionDialog target;

    /**
     * Kept only so unbind can remove the listeners it attached.
     */
    private View musicView;
    private View authorView;
    private View deleteView;
    private View cancelView;
    private View cateView;
    private View timeView;

    public ArticleActionDialog_ViewBinding(ArticleActionDialog target, View view) {
        this.target = target;

        // findRequiredView throws an IllegalStateException that quotes this description when the
        // layout lacks the id, so a renamed id fails at bind time instead of at the first click.
        View viewMusic = Utils.findRequiredView(view, R.id.music_txt, "field 'mMusicTxt' and method 'onViewClicked'");
        // castView verifies the view really is a TextView before assigning the field, and names
        // the field in the error otherwise.
        target.mMusicTxt = Utils.castView(viewMusic, R.id.music_txt, "field 'mMusicTxt'", TextView.class);
        musicView = viewMusic;
        // The debouncing listener drops extra taps that arrive before the main thread has
        // processed the first one, so a double tap cannot fire two callbacks.
        viewMusic.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the clicked view itself because onViewClicked picks the branch from its
                // id.
                target.onViewClicked(v);
            }
        });

        View viewAuthor = Utils.findRequiredView(view, R.id.author_txt, "field 'mAuthorTxt' and method 'onViewClicked'");
        target.mAuthorTxt = Utils.castView(viewAuthor, R.id.author_txt, "field 'mAuthorTxt'", TextView.class);
        authorView = viewAuthor;
        viewAuthor.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        View viewDelete = Utils.findRequiredView(view, R.id.delete_txt, "field 'mDeleteTxt' and method 'onViewClicked'");
        target.mDeleteTxt = Utils.castView(viewDelete, R.id.delete_txt, "field 'mDeleteTxt'", TextView.class);
        deleteView = viewDelete;
        viewDelete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        View viewCancel = Utils.findRequiredView(view, R.id.cancel_txt, "field 'mCancelTxt' and method 'onViewClicked'");
        target.mCancelTxt = Utils.castView(viewCancel, R.id.cancel_txt, "field 'mCancelTxt'", TextView.class);
        cancelView = viewCancel;
        viewCancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // Click-only binding: the dialog has no field for the category row, so nothing is cast or
        // stored on the target.
        cateView = Utils.findRequiredView(view, R.id.cate_txt, "method 'onViewClicked'");
        cateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        timeView = Utils.findRequiredView(view, R.id.time_txt, "method 'onViewClicked'");
        timeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Reading target into a local before clearing lets the method still null out its fields
        // after the guard field is reset.
        ArticleActionDialog target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clears the dialog's references so the views are not reachable through the dialog after
        // unbinding.
        target.mMusicTxt = null;
        target.mAuthorTxt = null;
        target.mDeleteTxt = null;
        target.mCancelTxt = null;

        // Detaching the listeners drops the anonymous listeners, which hold the dialog, from the
        // views.
        musicView.setOnClickListener(null);
        musicView = null;
        authorView.setOnClickListener(null);
        authorView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        cateView.setOnClickListener(null);
        cateView = null;
        timeView.setOnClickListener(null);
        timeView = null;
    }
}
