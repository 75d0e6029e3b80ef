/*
 * Connects the views of the picture-adjust layout to the activity's fields and routes their events
 * to its handlers, which is what ButterKnife.bind in onCreate does. The constructor looks up each
 * required view, casts it to the field's type and stores it on the activity. It keeps its own
 * reference to every view that gets a listener. Seven text views send clicks to onViewClicked, and
 * the subtitle field sends each text change to onSubEditChange. unbind reverses this once: it
 * clears the activity's fields, detaches each listener and drops its own references.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class PicAdjustActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which marks the binding as spent.
   */
  private PicAdjustActivity target;

  /**
   * Kept apart from the activity's fields so unbind can still detach listeners after those fields
   * are cleared.
   */
  private View mPicLastTxtView;
  private View mPicNextTxtView;
  /**
   * Held so unbind can remove exactly this watcher from the subtitle field.
   */
  private TextWatcher mSubEditWatcher;
  private View mPicSubEditView;
  private View mPicUpTxtView;
  private View mPicDownTxtView;
  private View mPicInsertTxtView;
  private View mPicDeleteTxtView;
  private View mPicCoverTxtView;

  public PicAdjustActivity_ViewBinding(final PicAdjustActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every
    // bound view must exist in the layout.
    view = Utils.findRequiredView(source, R.id.pic_last_txt, "field 'mPicLastTxt' and method 'onViewClicked'");
    target.mPicLastTxt = Utils.castView(view, R.id.pic_last_txt, "field 'mPicLastTxt'", TextView.class);
    mPicLastTxtView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onViewClicked, which
    // tells the buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic_next_txt, "field 'mPicNextTxt' and method 'onViewClicked'");
    target.mPicNextTxt = Utils.castView(view, R.id.pic_next_txt, "field 'mPicNextTxt'", TextView.class);
    mPicNextTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The list, the image and the status label get no listeners; they are only looked up and cast.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pic_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mPicImg = Utils.findRequiredViewAsType(source, R.id.pic_img, "field 'mPicImg'", ETNetworkImageView.class);
    view = Utils.findRequiredView(source, R.id.pic_sub_edit, "field 'mPicSubEdit' and method 'onSubEditChange'");
    target.mPicSubEdit = Utils.castView(view, R.id.pic_sub_edit, "field 'mPicSubEdit'", EditText.class);
    mPicSubEditView = view;
    mSubEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSubEditChange();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(mSubEditWatcher);
    view = Utils.findRequiredView(source, R.id.pic_up_txt, "field 'mPicUpTxt' and method 'onViewClicked'");
    target.mPicUpTxt = Utils.castView(view, R.id.pic_up_txt, "field 'mPicUpTxt'", TextView.class);
    mPicUpTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic_down_txt, "field 'mPicDownTxt' and method 'onViewClicked'");
    target.mPicDownTxt = Utils.castView(view, R.id.pic_down_txt, "field 'mPicDownTxt'", TextView.class);
    mPicDownTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic_insert_txt, "field 'mPicInsertTxt' and method 'onViewClicked'");
    target.mPicInsertTxt = Utils.castView(view, R.id.pic_insert_txt, "field 'mPicInsertTxt'", TextView.class);
    mPicInsertTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic_delete_txt, "field 'mPicDeleteTxt' and method 'onViewClicked'");
    target.mPicDeleteTxt = Utils.castView(view, R.id.pic_delete_txt, "field 'mPicDeleteTxt'", TextView.class);
    mPicDeleteTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pic_cover_txt, "field 'mPicCoverTxt' and method 'onViewClicked'");
    target.mPicCoverTxt = Utils.castView(view, R.id.pic_cover_txt, "field 'mPicCoverTxt'", TextView.class);
    mPicCoverTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mPicStatusTxt = Utils.findRequiredViewAsType(source, R.id.pic_status_txt, "field 'mPicStatusTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    PicAdjustActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The local copy of target lets its fields be cleared after this.target is already null.
    target.mPicLastTxt = null;
    target.mPicNextTxt = null;
    target.mRecyclerView = null;
    target.mPicImg = null;
    target.mPicSubEdit = null;
    target.mPicUpTxt = null;
    target.mPicDownTxt = null;
    target.mPicInsertTxt = null;
    target.mPicDeleteTxt = null;
    target.mPicCoverTxt = null;
    target.mPicStatusTxt = null;

    // Listeners are detached through the views kept by the binding, because the activity's fields
    // were nulled above.
    mPicLastTxtView.setOnClickListener(null);
    mPicLastTxtView = null;
    mPicNextTxtView.setOnClickListener(null);
    mPicNextTxtView = null;
    ((TextView) mPicSubEditView).removeTextChangedListener(mSubEditWatcher);
    mSubEditWatcher = null;
    mPicSubEditView = null;
    mPicUpTxtView.setOnClickListener(null);
    mPicUpTxtView = null;
    mPicDownTxtView.setOnClickListener(null);
    mPicDownTxtView = null;
    mPicInsertTxtView.setOnClickListener(null);
    mPicInsertTxtView = null;
    mPicDeleteTxtView.setOnClickListener(null);
    mPicDeleteTxtView = null;
    mPicCoverTxtView.setOnClickListener(null);
    mPicCoverTxtView = null;
  }
}
