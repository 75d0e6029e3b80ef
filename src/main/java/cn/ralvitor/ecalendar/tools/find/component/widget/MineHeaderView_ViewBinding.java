/*
 * Wires a MineHeaderView's fields to views looked up by id in a source hierarchy, and sends clicks
 * on eight views to target.onViewClicked. The constructor assigns fifteen target fields and keeps
 * each clickable view in a field of its own. unbind then uses those fields to detach the listeners
 * after clearing the target's references. unbind works once: a second call finds target null and
 * throws.
 */
package cn.ralvitor.ecalendar.tools.find.component.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class MineHeaderView_ViewBinding implements Unbinder {
    /**
     * Receives all field assignments. unbind sets it to null, and that null is the marker that the
     * bindings are already cleared.
     */
    private MineHeaderView target;
    /**
     * These eight fields exist only so unbind can remove the click listeners. Views that are bound
     * as target fields but have no listener, such as mMsgLayout, are not kept here.
     */
    private View avatarLayoutView;
    private View loginLayoutView;
    private View userNameTxtView;
    private View mineVipLayoutView;
    private View msgTxtView;
    private View settingTxtView;
    private View searchImgView;
    private View homepageEnterTxtView;

    public MineHeaderView_ViewBinding(MineHeaderView target, View source) {
        this.target = target;

        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.mine_header_parent_layout, "field 'mParentLayout'", LinearLayout.class);
        target.mUserAvatarImg = Utils.findRequiredViewAsType(source, R.id.mine_user_avatar_img, "field 'mUserAvatarImg'", ETNetworkImageView.class);
        target.mUserDefaultAvatarImg = Utils.findRequiredViewAsType(source, R.id.mine_user_avatar_default_img, "field 'mUserDefaultAvatarImg'", ETNetworkImageView.class);
        target.mSyncDataRed = Utils.findRequiredViewAsType(source, R.id.sync_data_red, "field 'mSyncDataRed'", ImageView.class);
        // Reused for every view that both fills a field and gets a listener. findRequiredView
        // fetches it first, then castView checks its type against the declared class.
        View view;
        // The description names both the field and the method, so a missing view produces an error
        // that points to both users of the id.
        view = Utils.findRequiredView(source, R.id.mine_user_avatar_layout, "field 'mUserAvatarLayout' and method 'onViewClicked'");
        target.mUserAvatarLayout = Utils.castView(view, R.id.mine_user_avatar_layout, "field 'mUserAvatarLayout'", ETADLayout.class);
        avatarLayoutView = view;
        // Each listener forwards the clicked view itself, so one onViewClicked handler serves all
        // eight views. The debouncing base class filters rapid repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_user_login_layout, "field 'mUserLoginLayout' and method 'onViewClicked'");
        target.mUserLoginLayout = Utils.castView(view, R.id.mine_user_login_layout, "field 'mUserLoginLayout'", LinearLayout.class);
        loginLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_user_name_txt, "field 'mUserNameTxt' and method 'onViewClicked'");
        target.mUserNameTxt = Utils.castView(view, R.id.mine_user_name_txt, "field 'mUserNameTxt'", TextView.class);
        userNameTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mMsgRedPointView = Utils.findRequiredViewAsType(source, R.id.mine_msg_red_point_view, "field 'mMsgRedPointView'", CustomCircleView.class);
        target.mMsgLayout = Utils.findRequiredViewAsType(source, R.id.mine_msg_layout, "field 'mMsgLayout'", ETADLayout.class);
        target.mTopUserLayout = Utils.findRequiredViewAsType(source, R.id.mine_top_user_layout, "field 'mTopUserLayout'", LinearLayout.class);
        target.mFucRecyclerView = Utils.findRequiredViewAsType(source, R.id.mine_fuc_recycler_view, "field 'mFucRecyclerView'", RecyclerView.class);
        // Looked up without a type argument, so this view can be of any View class.
        target.mAvatarBgView = Utils.findRequiredView(source, R.id.mine_user_avatar_bg_view, "field 'mAvatarBgView'");
        target.mUserVipImg = Utils.findRequiredViewAsType(source, R.id.mine_user_vip_img, "field 'mUserVipImg'", ImageView.class);
        target.mVipOpenImg = Utils.findRequiredViewAsType(source, R.id.mine_vip_open_img, "field 'mVipOpenImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.mine_vip_layout, "field 'mMineVipLayout' and method 'onViewClicked'");
        target.mMineVipLayout = Utils.castView(view, R.id.mine_vip_layout, "field 'mMineVipLayout'", RelativeLayout.class);
        mineVipLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These four views have no target field; they are found only so a listener can be
        // attached. The local field is still kept so unbind can detach it.
        view = Utils.findRequiredView(source, R.id.mine_msg_txt, "method 'onViewClicked'");
        msgTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_setting_txt, "method 'onViewClicked'");
        settingTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_search_img, "method 'onViewClicked'");
        searchImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mine_homepage_enter_txt, "method 'onViewClicked'");
        homepageEnterTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is read into a local and nulled before any other work, so a repeated call hits
        // the check and throws instead of clearing twice.
        MineHeaderView target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every view reference the constructor put on target, so target stops holding the
        // view hierarchy after unbinding.
        target.mParentLayout = null;
        target.mUserAvatarImg = null;
        target.mUserDefaultAvatarImg = null;
        target.mSyncDataRed = null;
        target.mUserAvatarLayout = null;
        target.mUserLoginLayout = null;
        target.mUserNameTxt = null;
        target.mMsgRedPointView = null;
        target.mMsgLayout = null;
        target.mTopUserLayout = null;
        target.mFucRecyclerView = null;
        target.mAvatarBgView = null;
        target.mUserVipImg = null;
        target.mVipOpenImg = null;
        target.mMineVipLayout = null;

        // Removing each anonymous listener ends the views' reference back to target through
        // doClick.
        avatarLayoutView.setOnClickListener(null);
        avatarLayoutView = null;
        loginLayoutView.setOnClickListener(null);
        loginLayoutView = null;
        userNameTxtView.setOnClickListener(null);
        userNameTxtView = null;
        mineVipLayoutView.setOnClickListener(null);
        mineVipLayoutView = null;
        msgTxtView.setOnClickListener(null);
        msgTxtView = null;
        settingTxtView.setOnClickListener(null);
        settingTxtView = null;
        searchImgView.setOnClickListener(null);
        searchImgView = null;
        homepageEnterTxtView.setOnClickListener(null);
        homepageEnterTxtView = null;
    }
}
