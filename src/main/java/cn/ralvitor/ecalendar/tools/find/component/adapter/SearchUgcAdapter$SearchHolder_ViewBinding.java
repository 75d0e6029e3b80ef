/*
 * Wires the three views of a user-content search row into SearchUgcAdapter.SearchHolder's fields
 * by id, and clears them again on unbind. findRequiredViewAsType throws if a view is missing from
 * the row or has a different type, so the row layout must provide all three ids with these view
 * types.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class SearchUgcAdapter$SearchHolder_ViewBinding implements Unbinder {
  private SearchUgcAdapter.SearchHolder target;

  public SearchUgcAdapter$SearchHolder_ViewBinding(SearchUgcAdapter.SearchHolder target,
      View source) {
    this.target = target;

    target.mSearchUgcImg = Utils.findRequiredViewAsType(source, R.id.search_ugc_img, "field 'mSearchUgcImg'", ImageView.class);
    target.mSearchUgcTxt = Utils.findRequiredViewAsType(source, R.id.search_ugc_txt, "field 'mSearchUgcTxt'", TextView.class);
    target.mSearchTimeTxt = Utils.findRequiredViewAsType(source, R.id.search_time_txt, "field 'mSearchTimeTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchUgcAdapter.SearchHolder target = this.target;
    // unbind may run only once: the first call nulls target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchUgcImg = null;
    target.mSearchUgcTxt = null;
    target.mSearchTimeTxt = null;
  }
}
