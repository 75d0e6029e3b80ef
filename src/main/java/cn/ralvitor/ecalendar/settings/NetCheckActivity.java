package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;

/** Network check: whether the device is online and the server answers (HTTP status of its address). */
public class NetCheckActivity extends EFragmentActivity implements View.OnClickListener {
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = SimplePage.create(this, "网络检测");
        resultText = SimplePage.text(body, "");
        SimplePage.button(body, "开始检测", this);
    }

    @Override
    public void onClick(View v) {
        if (!NetworkManager.isNetworkAvailable(this)) {
            resultText.setText("网络不可用");
            return;
        }
        resultText.setText("正在检测…");
        new Thread() {
            @Override
            public void run() {
                final int code = NetworkManager.getInstance().requestUrl(ApiUrls.getServer());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultText.setText(ApiUrls.getServer() + "\n" + (code > 0 ? "服务器连接正常（" + code + "）" : "无法连接服务器"));
                    }
                });
            }
        }.start();
    }
}
