/*
 * Lets the user set up an SMS reminder made of a name, phone number, city, send time and relation,
 * and later view, edit or delete it. On start the presenter's query asks for any saved setting;
 * showDetail fills the form and locks it in view mode, and the Edit button unlocks it through
 * enterEditMode. Save passes all field texts plus the city key to the presenter, which replies
 * through the show*Error toasts or onSaveSuccess. City and relation return through
 * onActivityResult under request codes 4001 and 100, and the time comes from a reused
 * SelectTimeDialog.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.mine.ShortMessageBean;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.component.widget.SelectTimeDialog;
import cn.ralvitor.ecalendar.module.mine.presenter.ShortMessagePresenter;
import cn.ralvitor.ecalendar.module.mine.view.ShortMessageSettingView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.tools.notice.RelationPickerActivity;
import cn.ralvitor.ecalendar.tools.weather.ChooseCityActivity;

import java.text.SimpleDateFormat;

public class ShortMessageSettingActivity extends BaseActivity<ShortMessagePresenter, ShortMessageSettingView> implements ShortMessageSettingView {
    @BindView(R.id.et_input_name)
    EditText mEtInputName;
    @BindView(R.id.et_input_phone)
    EditText mEtInputPhone;
    @BindView(R.id.cl_parent)
    FrameLayout mClParent;
    @BindView(R.id.short_message_save_tv)
    TextView mShortMessageSaveTv;
    @BindView(R.id.short_message_time_tv)
    TextView mShortMessageTimeTv;
    @BindView(R.id.short_message_relation_tv)
    TextView mShortMessageRelationTv;
    @BindView(R.id.short_message_adress_tv)
    TextView mShortMessageAdressTv;
    @BindView(R.id.short_message_delet_tv)
    TextView mShortMessageDeletTv;
    @BindView(R.id.short_message_edit_tv)
    TextView mShortMessageEditTv;
    @BindView(R.id.rl_address)
    RelativeLayout mRlAddress;
    @BindView(R.id.rl_time)
    RelativeLayout mRlTime;
    @BindView(R.id.rl_realtion)
    RelativeLayout mRlRealtion;

    /**
     * Key of the chosen city, set from either the city picker result or the loaded detail; it is
     * sent with the save, so the presenter gets both the display name and the key.
     */
    private String cityKey;
    /**
     * Built on the first tap of the time row and reused after that.
     */
    private SelectTimeDialog timeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_message_setting);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("page_view", -181L, 57, 0, "", "");
    }

    @Override
    protected Class<ShortMessagePresenter> presenterClass() {
        return ShortMessagePresenter.class;
    }

    @Override
    protected Class<ShortMessageSettingView> modelClass() {
        return ShortMessageSettingView.class;
    }

    @OnClick({R.id.button_back, R.id.short_message_save_tv, R.id.short_message_delet_tv, R.id.short_message_edit_tv, R.id.rl_address,
            R.id.rl_time, R.id.rl_realtion})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.short_message_save_tv:
                cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("click", -182L, 57, 0, "", "");
                // Fields are read as their displayed text, so an unpicked time or city is sent as
                // whatever its TextView currently shows; checking them is left to the presenter,
                // which reports problems through the error callbacks below.
                presenter.doSave(mEtInputName.getText().toString(), mEtInputPhone.getText().toString(), mShortMessageAdressTv.getText().toString(),
                        mShortMessageTimeTv.getText().toString(), mShortMessageRelationTv.getText().toString(), cityKey);
                break;
            case R.id.short_message_delet_tv:
                cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("click", -187L, 57, 0, "", "");
                // Delete only opens a confirmation; nothing is removed until the dialog's OK
                // button calls presenter.doDelete.
                showDeleteDialog();
                break;
            case R.id.short_message_edit_tv:
                cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("click", -186L, 57, 0, "", "");
                enterEditMode();
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, ChooseCityActivity.class);
                intent.putExtra("is_record_history", false);
                // Request code 4001 lets onActivityResult tell the city result apart from the
                // relation result, which uses 100.
                startActivityForResult(intent, 4001);
                break;
            case R.id.rl_time:
                if (timeDialog == null) {
                    timeDialog = new SelectTimeDialog(this);
                }
                timeDialog.show();
                // The listener is set on every tap, replacing the previous one, and each selected
                // time is written straight into the time row.
                timeDialog.setOnTimeSelectedListener(time -> mShortMessageTimeTv.setText(time));
                break;
            case R.id.rl_realtion:
                RelationPickerActivity.start(this, 100, "", 0, "");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the form untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    String title = data.getStringExtra("relation");
                    mShortMessageRelationTv.setText(title);
                }
            } else if (requestCode == 4001) {
                if (data == null)
                    return;
                String cityName = data.getStringExtra("cityname");
                // cityKey is replaced even when the extra is absent; it then becomes null, and the
                // city name shown is empty as well.
                cityKey = data.getStringExtra("citykey");
                mShortMessageAdressTv.setText(cityName);
            }
        }
    }

    @Override
    public void showEmptyPhoneError() {
        showToast(getString(R.string.short_message_empty_phone_str));
    }

    @Override
    public void showErrorPhone() {
        showToast(getString(R.string.short_message_error_phone_str));
    }

    @Override
    public void showErrorAddress() {
        showToast(getString(R.string.short_message_error_adress_str));
    }

    @Override
    public void showErrorTime() {
        showToast(getString(R.string.short_message_error_time_str));
    }

    @Override
    public void onSaveSuccess() {
        // Switches to view mode before the dialog opens, so the form is already locked behind it.
        enterViewMode();
        showSaveSuccessDialog();
    }

    @Override
    public void showDetail(ShortMessageBean.ShortMessageData data) {
        // A null result leaves the form unchanged, with no mode switch.
        if (data == null)
            return;
        enterViewMode();
        mShortMessageRelationTv.setText(data.relation);
        mShortMessageTimeTv.setText(data.send_time);
        mShortMessageAdressTv.setText(data.city_name);
        mEtInputPhone.setText(data.phone);
        mEtInputName.setText(data.user_name);
        // Restoring cityKey matters: without it, a later Edit and Save would send the shown city
        // name with a null key.
        cityKey = data.city_key;
    }

    @Override
    public void onDeleteSuccess() {
        showToast(getString(R.string.more_skin_11));
        // Closes the screen once the setting is removed, since there is nothing left to show.
        finish();
    }

    @Override
    public void showLoadingDialog() {
        showLoading(getString(R.string.short_message_save_success));
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void showToastRes(int resid) {
        super.showToastRes(resid);
    }

    private void initView() {
        setupRootView(mClParent);
        // Save and Edit get rounded backgrounds using the 8px and 45px dimens; Delete gets a
        // background built from the e4e4e4 color and the 45px dimen, plus theme-colored text.
        CalendarUtils.setRoundBackground(mShortMessageSaveTv, (float) getResources().getDimensionPixelSize(R.dimen.common_len_8px));
        CalendarUtils.setRoundBackground(mShortMessageEditTv, (float) getResources().getDimensionPixelSize(R.dimen.common_len_45px));
        CalendarUtils.setRoundBackground(mShortMessageDeletTv, 0, 0, 0, getResources().getColor(R.color.color_e4e4e4),
                getResources().getColor(R.color.color_e4e4e4), getResources().getDimensionPixelSize(R.dimen.common_len_45px));
        mShortMessageDeletTv.setTextColor(ThemeColors.themeColor);
        // Requests any saved setting once the views are styled; showDetail is the callback that
        // fills the form from such data.
        presenter.query();
    }

    private void enterEditMode() {
        // Right-hand arrows mark the three picker rows as tappable while editing.
        mShortMessageRelationTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_gray), null);
        mShortMessageTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_gray), null);
        mShortMessageAdressTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_gray), null);

        // Only Save is visible while editing; Delete and Edit come back in enterViewMode.
        mShortMessageDeletTv.setVisibility(View.GONE);
        mShortMessageEditTv.setVisibility(View.GONE);
        mShortMessageSaveTv.setVisibility(View.VISIBLE);

        // Rows and text inputs are enabled together so every field can change, and enterViewMode
        // reverses each of these calls.
        mRlRealtion.setClickable(true);
        mRlRealtion.setEnabled(true);
        mRlAddress.setClickable(true);
        mRlAddress.setEnabled(true);
        mRlTime.setClickable(true);
        mRlTime.setEnabled(true);
        mEtInputName.setEnabled(true);
        mEtInputPhone.setEnabled(true);
    }

    private void enterViewMode() {
        // Mirror of enterEditMode; the two lists must stay in step, because a view changed in one
        // but not the other is left in the wrong state after a mode switch.
        mShortMessageRelationTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mShortMessageTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mShortMessageAdressTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        mShortMessageDeletTv.setVisibility(View.VISIBLE);
        mShortMessageEditTv.setVisibility(View.VISIBLE);
        mShortMessageSaveTv.setVisibility(View.GONE);

        mRlRealtion.setClickable(false);
        mRlRealtion.setEnabled(false);
        mRlAddress.setClickable(false);
        mRlAddress.setEnabled(false);
        mRlTime.setClickable(false);
        mRlTime.setEnabled(false);
        mEtInputName.setEnabled(false);
        mEtInputPhone.setEnabled(false);
    }

    private void showSaveSuccessDialog() {
        StringBuilder title = new StringBuilder(getString(R.string.short_message_save_success_dialog_title));
        // The stored VIP expiry is used as epoch milliseconds, because DateFormat.format accepts a
        // Number and formats it as a date in the device's default time zone.
        long time = AccountPrefs.getInstance(this).getVipExpireDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // append changes title in place, so time_str and title are the same builder, holding the
        // heading, a newline and the formatted expiry line.
        StringBuilder time_str = title.append("\n" + getResources().getString(R.string.vip_date_title, formatter.format(time)));
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setTitleText(time_str.toString());
        dialog.setTitleBold(false);
        dialog.hideScrollView();
        dialog.setSecondButton(R.string.i_know, v -> {
            cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("click", -184L, 57, 0, "", "");
            dialog.dismiss();
        });
        // This button closes the settings screen before opening the VIP center, so backing out of
        // the VIP center does not return here.
        dialog.setFirstButton(R.string.short_message_dialog_indate_str, v -> {
            cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("click", -185L, 57, 0, "", "");
            finish();
            Intent intent = new Intent(this, VipCenterActivity.class);
            intent.putExtra("vip_from", "");
            startActivity(intent);
        });
        dialog.show();
        cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("view", -183L, 57, 0, "", "");
    }

    private void showDeleteDialog() {
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setTitleText(getString(R.string.short_message_dialog_delet_str));
        dialog.setTitleBold(false);
        dialog.hideScrollView();
        // OK only sends the delete request and does not dismiss the dialog; the screen closes only
        // when onDeleteSuccess runs.
        dialog.setFirstButton(R.string.btn_ok, v -> presenter.doDelete());
        dialog.setSecondButton(R.string.short_message_dialog_think_str, v -> dialog.dismiss());
        dialog.show();
    }
}
