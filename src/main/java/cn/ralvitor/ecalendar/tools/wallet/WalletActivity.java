/*
 * Builds a title and a balance text in code. `onCreate` sets up the views once, and `onResume`
 * rewrites the balance from `AppPreferences` each time the screen comes back to the front. Values
 * stored while it was hidden therefore show on return.
 */
package cn.ralvitor.ecalendar.tools.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * My wallet (opened after a payment): the balance and credits that the wallet loaders stored in
 * AppPreferences.
 */
public class WalletActivity extends EFragmentActivity {
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("我的钱包");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        balanceText = new TextView(this);
        balanceText.setTextColor(Color.DKGRAY);
        balanceText.setBackgroundColor(Color.WHITE);
        balanceText.setPadding(30, 30, 30, 30);
        // Zero height with weight 1 lets the balance area fill the rest of the screen.
        root.addView(balanceText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setupRootView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences prefs = AppPreferences.getInstance(this);
        String money = prefs.getUserWalletMoney();
        // A null or empty money value shows as 0.00; credits are shown exactly as returned.
        balanceText.setText("余额：" + (money == null || money.length() == 0 ? "0.00" : money) + " 元\n积分："
                + prefs.getUserTotalCredits());
    }
}
