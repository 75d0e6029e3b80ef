package cn.ralvitor.ecalendar.sync;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Forgotten password (opened from the password login with extra "uesrName"): a password is
 * reset by logging in with a code sent to the phone, so this screen names the account and
 * goes back to the login page.
 */
public class GetBackPswWithEmailActivity extends EFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("找回密码");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        // The rows sit on a light body below the title, which shows the theme colour of the root.
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView text = new TextView(this);
        String name = getIntent().getStringExtra("uesrName");
        text.setText((name == null || name.length() == 0 ? "" : name + "\n") + "请使用手机验证码登录后重新设置密码");
        text.setTextColor(Color.DKGRAY);
        text.setBackgroundColor(Color.WHITE);
        text.setPadding(30, 30, 30, 30);
        body.addView(text);
        Button button = new Button(this);
        button.setText("验证码登录");
        button.setOnClickListener(this);
        body.addView(button);
        setContentView(root);
        setupRootView(root);
    }

    @Override
    public void onClick(View v) {
        close();
    }
}
