/*
 * Presents one VIP privilege. showPrivilege fills the title, then either a three-column grid of
 * discount items or plain content text, picks the action button's label from the user's VIP state
 * and the privilege fields, and shows the dialog. The stored bean is read again when the action
 * button is tapped, so the listener hears about the privilege shown last. Grid taps open the
 * item's link, through CalendarUtils.handleUrl or else a WebViewActivity, and record a click
 * event.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.mine.VipGoodsBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipPrivilegeBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.component.adapter.PrivilegeDiscountAdapter;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONObject;

public class VipPrivilegeDialog extends BaseDialog implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Receives the privilege type and title, whether the privilege has a non-empty wx_account, and
     * that account or an empty string.
     */
    public interface PrivilegeActionListener{
        void onPrivilegeAction(int type,String title,boolean isShowDialog,String msg);
    }
    private PrivilegeActionListener listener;

    public void setListener(PrivilegeActionListener listener) {
        this.listener = listener;
    }

    @BindView(R.id.privilege_title_txt)
    TextView mPrivilegeTitleTxt;
    @BindView(R.id.privilege_content_txt)
    TextView mPrivilegeContentTxt;
    @BindView(R.id.privilege_content_layout)
    LinearLayout mPrivilegeContentLayout;
    @BindView(R.id.privilege_act_txt)
    TextView mPrivilegeActTxt;
    @BindView(R.id.privilege_recycler_view)
    RecyclerView mPrivilegeRecyclerView;
    /**
     * Set by showPrivilege and null until its first call with a non-null bean; onViewClicked
     * checks it before notifying the listener.
     */
    private VipPrivilegeBean privilegeBean;
    private PrivilegeDiscountAdapter adapter;

    public VipPrivilegeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_vip_privilege);
        ButterKnife.bind(this);
        // The dialog itself is the adapter's item-click listener, so grid taps arrive in
        // onItemClick.
        mPrivilegeRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPrivilegeRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new PrivilegeDiscountAdapter(context);
        adapter.setOnItemClickListener(this);
        mPrivilegeRecyclerView.setAdapter(adapter);
    }

    public void showPrivilege(VipPrivilegeBean privilegeBean, VipGoodsBean goodsBean, boolean isUserVip) {
        // A null bean leaves the dialog unchanged and does not show it.
        if (privilegeBean == null) {
            return;
        }
        this.privilegeBean = privilegeBean;
        mPrivilegeTitleTxt.setText(privilegeBean.title);
        // Grid and content text are exclusive. A non-empty measure_discounts list shows the grid,
        // while a missing extra, a null list or an empty list shows the content text.
        if (privilegeBean.extra != null && privilegeBean.extra.measure_discounts != null && !privilegeBean.extra.measure_discounts.isEmpty()) {
            mPrivilegeContentTxt.setVisibility(View.GONE);
            mPrivilegeRecyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(privilegeBean.extra.measure_discounts);
        } else {
            mPrivilegeContentTxt.setVisibility(View.VISIBLE);
            mPrivilegeRecyclerView.setVisibility(View.GONE);
            mPrivilegeContentTxt.setText(privilegeBean.content);
        }
        // For VIP users the label is chosen in this order: a non-empty wx_account wins even when
        // priv_type is 3; then priv_type 3 hides the button, 2 shows the recover label, and any
        // other type shows the i_know label.
        if (isUserVip) {
            if (privilegeBean.extra != null && !StringUtils.isEmptyOrNull(privilegeBean.extra.wx_account)) {
                mPrivilegeActTxt.setText(R.string.vip_wx_copy_title);
                mPrivilegeActTxt.setVisibility(View.VISIBLE);
            } else if (privilegeBean.priv_type == 3) {
                mPrivilegeActTxt.setVisibility(View.GONE);
            }else if (privilegeBean.priv_type == 2){
                mPrivilegeActTxt.setVisibility(View.VISIBLE);
                mPrivilegeActTxt.setText(R.string.vip_recover_go);
            }else {
                mPrivilegeActTxt.setVisibility(View.VISIBLE);
                mPrivilegeActTxt.setText(R.string.i_know);
            }
        } else {
            // Non-VIP users see the formatted goods price, so goodsBean must be non-null here.
            // This branch sets no visibility, so the button keeps whatever visibility the layout
            // or an earlier call left, including GONE.
            mPrivilegeActTxt.setText(getContext().getString(R.string.vip_pay_price_title, NumberFormatUtils.formatDouble(goodsBean.price)));
        }
        show();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rejects a position outside the adapter's current items, such as a negative one.
        if (position < 0 || position >= adapter.getItems().size()) {
            return;
        }
        VipPrivilegeBean.MeasureDiscountBean discountBean = (VipPrivilegeBean.MeasureDiscountBean) adapter.getItems().get(position);
        // When handleUrl returns true, neither the web page nor the click event below happens.
        if (CalendarUtils.handleUrl(getContext(), discountBean.jump_url)) return;

        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("webUrl", discountBean.jump_url);
        getContext().startActivity(intent);
        //点击事件
        try {
            JSONObject jk = new JSONObject();
            jk.put("task", discountBean.name);
            // Only the item's name goes into the event's JSON payload. A failure here is logged
            // after the web page has already been started.
            AdEventTracker.trackEvent("click", -701L, 57, 0, "", jk.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @OnClick({R.id.privilege_act_txt, R.id.privilege_close_img})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.privilege_close_img:
                //关闭
                dismiss();
                break;
            case R.id.privilege_act_txt:
                //点击事件
                if (listener != null && privilegeBean != null) {
                    boolean hasWxAccount = false;
                    String wxAccount = "";
                    // Same non-empty check as showPrivilege, so the flag matches whether a VIP
                    // user was shown the copy label.
                    if (privilegeBean.extra!=null&&!StringUtils.isEmptyOrNull(privilegeBean.extra.wx_account)) {
                        hasWxAccount = true;
                        wxAccount = privilegeBean.extra.wx_account;
                    }
                    listener.onPrivilegeAction(privilegeBean.priv_type,privilegeBean.title,hasWxAccount,wxAccount);
                }
                dismiss();
                break;
        }
    }
}
