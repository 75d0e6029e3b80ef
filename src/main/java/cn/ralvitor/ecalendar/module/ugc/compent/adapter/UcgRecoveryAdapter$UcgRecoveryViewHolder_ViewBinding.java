/*
 * Ties the views of one recovery list row to the fields of UcgRecoveryViewHolder and sends clicks
 * on the more icon and on the row parent to its onViewClicked. The constructor does every lookup
 * at once and fails if a required view id is missing from the row layout. It also keeps the two
 * clicked views so unbind can detach their listeners later. unbind clears every bound field and
 * can run only once.
 */
package cn.ralvitor.ecalendar.module.ugc.compent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class UcgRecoveryAdapter$UcgRecoveryViewHolder_ViewBinding
implements Unbinder {
    private UcgRecoveryAdapter.UcgRecoveryViewHolder target;
    /**
     * Kept only so unbind can remove the click listeners; the parent view has no field on the
     * holder.
     */
    private View mUcgMoreImgView;
    private View mUcgClParentView;

    public UcgRecoveryAdapter$UcgRecoveryViewHolder_ViewBinding(final UcgRecoveryAdapter.UcgRecoveryViewHolder target, View source) {
        this.target = target;
        target.mUcgTitleTv = Utils.findRequiredViewAsType(source, R.id.ucg_title_tv, "field 'mUcgTitleTv'", TextView.class);
        target.mUcgContentTv = Utils.findRequiredViewAsType(source, R.id.ucg_content_tv, "field 'mUcgContentTv'", TextView.class);
        target.mUcgTimeTv = Utils.findRequiredViewAsType(source, R.id.ucg_time_tv, "field 'mUcgTimeTv'", TextView.class);
        // One lookup serves both the field and the click handler, so the view is fetched untyped
        // first and then cast.
        View view = Utils.findRequiredView(source, R.id.ucg_more_img, "field 'mUcgMoreImg' and method 'onViewClicked'");
        target.mUcgMoreImg = Utils.castView(view, R.id.ucg_more_img, "field 'mUcgMoreImg'", ImageView.class);
        this.mUcgMoreImgView = view;
        // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession
        // before they reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mUcgImg = Utils.findRequiredViewAsType(source, R.id.ucg_img, "field 'mUcgImg'", ImageView.class);
        target.mUcgTypeTv = Utils.findRequiredViewAsType(source, R.id.ucg_type_tv, "field 'mUcgTypeTv'", TextView.class);
        target.mUgcPicNumTv = Utils.findRequiredViewAsType(source, R.id.ugc_pic_num_tv, "field 'mUgcPicNumTv'", TextView.class);
        target.mIvVoice = Utils.findRequiredViewAsType(source, R.id.iv_voice, "field 'mIvVoice'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ucg_cl_parent, "method 'onViewClicked'");
        this.mUcgClParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){

            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        UcgRecoveryAdapter.UcgRecoveryViewHolder target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mUcgTitleTv = null;
        target.mUcgContentTv = null;
        target.mUcgTimeTv = null;
        target.mUcgMoreImg = null;
        target.mUcgImg = null;
        target.mUcgTypeTv = null;
        target.mUgcPicNumTv = null;
        target.mIvVoice = null;
        // The listeners are removed before the references are dropped, so the views stop calling
        // into the holder.
        this.mUcgMoreImgView.setOnClickListener(null);
        this.mUcgMoreImgView = null;
        this.mUcgClParentView.setOnClickListener(null);
        this.mUcgClParentView = null;
    }
}
