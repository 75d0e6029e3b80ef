/*
 * Binds SearchActivity's annotated fields and handlers to its layout views. The constructor looks
 * up each required view in the source view, casts it and assigns it to a target field. It attaches
 * a TextWatcher to the input and debounced click listeners to the delete, back and search views,
 * calling the matching SearchActivity methods. It keeps its own references to those listener views
 * so that unbind can detach the listeners and clear every target field.
 */
package cn.ralvitor.ecalendar.tools.find.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.play.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View searchInputEditView;

  private TextWatcher searchInputEditTextWatcher;

  private View searchRecentDeleteImgView;

  private View toolBarBackImgView;

  private View toolBarRightTxtView;

  /**
   * The target's fields are filled before the constructor returns, so the activity can use them
   * right after binding.
   */
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBarLayout = Utils.findRequiredViewAsType(source, R.id.tool_bar_layout, "field 'mToolBarLayout'", RelativeLayout.class);
    // This view serves both a field and a handler, so one lookup feeds the cast field and the
    // listener. The description string names both in the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.search_input_edit, "field 'mSearchInputEdit' and method 'onSearchInputTextChanged'");
    target.mSearchInputEdit = Utils.castView(view, R.id.search_input_edit, "field 'mSearchInputEdit'", EditText.class);
    searchInputEditView = view;
    // Only onTextChanged forwards to the activity, on every edit. The other two callbacks do
    // nothing.
    searchInputEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onSearchInputTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(searchInputEditTextWatcher);
    target.mSearchUgcRecentView = Utils.findRequiredViewAsType(source, R.id.search_ugc_recent_view, "field 'mSearchUgcRecentView'", RecyclerView.class);
    target.mSearchHotTitleTxt = Utils.findRequiredViewAsType(source, R.id.search_hot_title_txt, "field 'mSearchHotTitleTxt'", TextView.class);
    target.mSearchHotBoxView = Utils.findRequiredViewAsType(source, R.id.search_hot_box_view, "field 'mSearchHotBoxView'", CustomFlexBox.class);
    target.mSearchRecentTitleTxt = Utils.findRequiredViewAsType(source, R.id.search_recent_title_txt, "field 'mSearchRecentTitleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_recent_delete_img, "field 'mSearchRecentDeleteImg' and method 'onDeleteRecentSearch'");
    target.mSearchRecentDeleteImg = Utils.castView(view, R.id.search_recent_delete_img, "field 'mSearchRecentDeleteImg'", ImageView.class);
    searchRecentDeleteImgView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteRecentSearch();
      }
    });
    target.mSearchRecentBoxView = Utils.findRequiredViewAsType(source, R.id.search_recent_box_view, "field 'mSearchRecentBoxView'", CustomFlexBox.class);
    target.mSearchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_result_recycler_view, "field 'mSearchResultRecyclerView'", RecyclerView.class);
    // The back and search views are not stored on the target. They are kept here only so unbind
    // can clear their listeners.
    view = Utils.findRequiredView(source, R.id.tool_bar_back_img, "method 'onBackClick'");
    toolBarBackImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_bar_right_txt, "method 'onSearchClick'");
    toolBarRightTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind fails here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBarLayout = null;
    target.mSearchInputEdit = null;
    target.mSearchUgcRecentView = null;
    target.mSearchHotTitleTxt = null;
    target.mSearchHotBoxView = null;
    target.mSearchRecentTitleTxt = null;
    target.mSearchRecentDeleteImg = null;
    target.mSearchRecentBoxView = null;
    target.mSearchResultRecyclerView = null;

    ((TextView) searchInputEditView).removeTextChangedListener(searchInputEditTextWatcher);
    searchInputEditTextWatcher = null;
    searchInputEditView = null;
    searchRecentDeleteImgView.setOnClickListener(null);
    searchRecentDeleteImgView = null;
    toolBarBackImgView.setOnClickListener(null);
    toolBarBackImgView = null;
    toolBarRightTxtView.setOnClickListener(null);
    toolBarRightTxtView = null;
  }
}
