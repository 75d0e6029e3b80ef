/*
 * Connects a ShortMessageSettingActivity to its inflated layout. The constructor looks up each
 * required view in source, casts it to the field's type and stores it on the target, and gives
 * each clickable view a debounced handler; unbind later undoes both steps. The constructor must
 * run before activity code reads the bound fields, and unbind may run at most once. The seven view
 * holders exist only so that unbind can detach the listeners this class attached.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

/**
 * Binds twelve fields and seven click targets of ShortMessageSettingActivity to the views under
 * source. Every click target forwards to onViewClicked, which dispatches on the view id.
 */
public class ShortMessageSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, so a null value marks the binding as already
     * released.
     */
    private ShortMessageSettingActivity target;

    /**
     * One holder per click target. The target's own fields are nulled separately, so unbind uses
     * these references, not the activity's fields, to reach each view and remove its listener.
     */
    private View viewSave;
    private View viewDelete;
    private View viewEdit;
    private View viewAddress;
    private View viewTime;
    private View viewRelation;
    private View viewButtonBack;

    public ShortMessageSettingActivity_ViewBinding(final ShortMessageSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class. The quoted description names the field in that error.
        target.mEtInputName = Utils.findRequiredViewAsType(source, R.id.et_input_name, "field 'mEtInputName'", EditText.class);
        target.mEtInputPhone = Utils.findRequiredViewAsType(source, R.id.et_input_phone, "field 'mEtInputPhone'", EditText.class);
        target.mClParent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'mClParent'", FrameLayout.class);
        // For a view that is both a field and a click target, one lookup supplies both the field
        // and the listener holder.
        view = Utils.findRequiredView(source, R.id.short_message_save_tv, "field 'mShortMessageSaveTv' and method 'onViewClicked'");
        target.mShortMessageSaveTv = Utils.castView(view, R.id.short_message_save_tv, "field 'mShortMessageSaveTv'", TextView.class);
        viewSave = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier click from any
        // debounced view is still pending. A quick double tap on save therefore reaches doSave
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked view, which lets onViewClicked tell the seven targets apart by
                // getId.
                target.onViewClicked(p0);
            }
        });
        // These three text views are fields only and get no listener. Taps are handled by the rows
        // rl_time, rl_realtion and rl_address bound below.
        target.mShortMessageTimeTv = Utils.findRequiredViewAsType(source, R.id.short_message_time_tv, "field 'mShortMessageTimeTv'", TextView.class);
        target.mShortMessageRelationTv = Utils.findRequiredViewAsType(source, R.id.short_message_relation_tv, "field 'mShortMessageRelationTv'", TextView.class);
        target.mShortMessageAdressTv = Utils.findRequiredViewAsType(source, R.id.short_message_adress_tv, "field 'mShortMessageAdressTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.short_message_delet_tv, "field 'mShortMessageDeletTv' and method 'onViewClicked'");
        target.mShortMessageDeletTv = Utils.castView(view, R.id.short_message_delet_tv, "field 'mShortMessageDeletTv'", TextView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.short_message_edit_tv, "field 'mShortMessageEditTv' and method 'onViewClicked'");
        target.mShortMessageEditTv = Utils.castView(view, R.id.short_message_edit_tv, "field 'mShortMessageEditTv'", TextView.class);
        viewEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // enterViewMode disables this row and the two that follow, and a disabled view delivers no
        // clicks. Their handlers therefore fire only in edit mode, even though the listeners stay
        // attached.
        view = Utils.findRequiredView(source, R.id.rl_address, "field 'mRlAddress' and method 'onViewClicked'");
        target.mRlAddress = Utils.castView(view, R.id.rl_address, "field 'mRlAddress'", RelativeLayout.class);
        viewAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_time, "field 'mRlTime' and method 'onViewClicked'");
        target.mRlTime = Utils.castView(view, R.id.rl_time, "field 'mRlTime'", RelativeLayout.class);
        viewTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_realtion, "field 'mRlRealtion' and method 'onViewClicked'");
        target.mRlRealtion = Utils.castView(view, R.id.rl_realtion, "field 'mRlRealtion'", RelativeLayout.class);
        viewRelation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The back button is bound only for clicks and has no field.
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onViewClicked'");
        // Kept like the other holders, even without a field, so that unbind can detach its
        // listener too.
        viewButtonBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied into a local before the field is cleared, so the nulling below still reaches the
        // activity.
        ShortMessageSettingActivity target = this.target;
        // unbind may run only once. target is cleared first, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Must null exactly the fields assigned in the constructor.
        target.mEtInputName = null;
        target.mEtInputPhone = null;
        // The container is nulled with the other fields even though it has no listener. Only the
        // click targets appear in the listener block below.
        target.mClParent = null;
        target.mShortMessageSaveTv = null;
        target.mShortMessageTimeTv = null;
        target.mShortMessageRelationTv = null;
        target.mShortMessageAdressTv = null;
        target.mShortMessageDeletTv = null;
        target.mShortMessageEditTv = null;
        target.mRlAddress = null;
        target.mRlTime = null;
        target.mRlRealtion = null;

        // Each listener is removed before its holder is dropped, so the views stop referencing the
        // activity through the anonymous handlers.
        viewSave.setOnClickListener(null);
        viewSave = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewEdit.setOnClickListener(null);
        viewEdit = null;
        viewAddress.setOnClickListener(null);
        viewAddress = null;
        viewTime.setOnClickListener(null);
        viewTime = null;
        viewRelation.setOnClickListener(null);
        viewRelation = null;
        // After this line the binding holds no views and the activity's bound fields are null. Any
        // later use of those fields in the activity throws a NullPointerException.
        viewButtonBack.setOnClickListener(null);
        viewButtonBack = null;
    }
}
