/*
 * Binds the image and the two text views of a SearchResultAdapter.UgcHolder row from the source
 * view by id, throwing when one is absent. unbind nulls them again and works once per instance,
 * because it clears target first.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class SearchResultAdapter$UgcHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.UgcHolder target;

  public SearchResultAdapter$UgcHolder_ViewBinding(SearchResultAdapter.UgcHolder target,
      View source) {
    this.target = target;

    target.mSearchUgcImg = Utils.findRequiredViewAsType(source, R.id.search_ugc_img, "field 'mSearchUgcImg'", ImageView.class);
    target.mSearchUgcTxt = Utils.findRequiredViewAsType(source, R.id.search_ugc_txt, "field 'mSearchUgcTxt'", TextView.class);
    target.mSearchTimeTxt = Utils.findRequiredViewAsType(source, R.id.search_time_txt, "field 'mSearchTimeTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchResultAdapter.UgcHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind fails the check above.
    this.target = null;

    target.mSearchUgcImg = null;
    target.mSearchUgcTxt = null;
    target.mSearchTimeTxt = null;
  }
}
