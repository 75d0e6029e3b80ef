package cn.ralvitor.ecalendar.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.UserProfileBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.almanac.BirthProfile;

/**
 * Edits the logged-in user's profile (nick name, sex, birthday, address). Saving sends it to the
 * server (AccountApi.updateUserInfo) and keeps it in AccountPrefs once the server accepts it.
 * Opened from the fortune page ("fromType" 1), it also keeps the details as the fortune's birth
 * profile and answers RESULT_OK, also for a user who is not logged in (nothing is sent then).
 */
public class UserInfoSettingsActivity extends EFragmentActivity implements View.OnClickListener {
    private EditText nickEdit, birthEdit, addressEdit;
    private RadioButton maleButton, femaleButton;
    private AccountPrefs prefs;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = AccountPrefs.getInstance(this);
        fromType = getIntent().getIntExtra("fromType", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("个人资料");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        nickEdit = field(form, "昵称", prefs.getUserNick());
        // the sex codes of the profiles: 1 male, 0 female
        RadioGroup sexGroup = new RadioGroup(this);
        sexGroup.setOrientation(LinearLayout.HORIZONTAL);
        maleButton = sexButton(sexGroup, "男", prefs.getUserSex() == 1);
        femaleButton = sexButton(sexGroup, "女", prefs.getUserSex() == 0);
        form.addView(sexGroup);
        birthEdit = field(form, "生日", prefs.getUserBirth());
        addressEdit = field(form, "所在地", prefs.getUserAddressNew());
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(this);
        form.addView(save);
        root.addView(form, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setupRootView(root);
    }

    private RadioButton sexButton(RadioGroup group, String text, boolean checked) {
        RadioButton button = new RadioButton(this);
        button.setId(View.generateViewId());
        button.setText(text);
        button.setTextColor(Color.DKGRAY);
        group.addView(button);
        button.setChecked(checked);
        return button;
    }

    private EditText field(LinearLayout form, String hint, String value) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setText(value);
        edit.setTextColor(Color.DKGRAY);
        form.addView(edit);
        return edit;
    }

    @Override
    public void onClick(View v) {
        final UserProfileBean profile = new UserProfileBean();
        profile.uid = prefs.getUserUid();
        profile.accessToken = prefs.getUserAccessToken();
        profile.name = nickEdit.getText().toString().trim();
        profile.logo = prefs.getUserLogo();
        profile.sex = maleButton.isChecked() ? 1 : femaleButton.isChecked() ? 0 : prefs.getUserSex();
        profile.normal = prefs.getUserNormal();
        profile.birth = birthEdit.getText().toString().trim();
        profile.birthTime = prefs.getBirthTime();
        profile.birthAddress = prefs.getBirthAddress();
        profile.address = addressEdit.getText().toString().trim();
        if (TextUtils.isEmpty(profile.name)) {
            CalendarUtils.showToast(this, "昵称不能为空");
            return;
        }
        if (fromType == 1) {
            AppPreferences appPrefs = AppPreferences.getInstance(this);
            BirthProfile birth = new BirthProfile();
            birth.parseJson(appPrefs.getHuangLiFeedInfoNew());
            birth.name = profile.name;
            birth.sex = profile.sex;
            // 0: the birthday is a solar date, as the profile's "1990-01-02" is
            birth.normalFlag = 0;
            birth.birthDate = profile.birth.replace("-", "");
            birth.address = profile.address;
            appPrefs.setHuangLiFeedInfoNew(birth.toJson());
            setResult(RESULT_OK);
            if (!AccountUtils.isLoggedIn(this)) {
                finish();
                return;
            }
        }
        AccountApi.updateUserInfo(profile, new AccountApi.Callback() {
            @Override
            public void onSuccess() {
                prefs.setUserNick(profile.name);
                prefs.setUserName(profile.name);
                prefs.setUserSex(profile.sex);
                prefs.setUserBirth(profile.birth);
                prefs.setUserAddressNew(profile.address);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(UserInfoSettingsActivity.this, "已保存");
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CalendarUtils.showToast(UserInfoSettingsActivity.this, "保存失败：" + message);
                    }
                });
            }
        }, getApplicationContext());
    }
}
