/*
 * Opens a data-load screen and closes itself when its params string is empty. Otherwise it shows
 * the loading layout and passes params to DataLoader. The handler then shows the spinner on
 * message 10000. On 10001 it hides the spinner, runs the item's click action or shows a toast, and
 * closes.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.DataLoader;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;

public class DealIntentMiddleActivity extends EFragmentActivity{
    private Activity activity;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        String params = "";
        if (TextUtils.isEmpty(params)) {
            close();
        } else {
            setContentView(R.layout.activity_deal_intent_new);
            initLoadingView();
            fetchData(params);
        }
    }

    /**
     * Must run after setContentView so the handler has a spinner to show and hide.
     */
    private void initLoadingView() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void fetchData(String params) {
        DataLoader loader = new DataLoader();
        loader.load(this, params, handler);
    }

    /**
     * When 10001 carries no item, a toast replaces the item action; the activity closes either
     * way.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
                case 10001: {
                    loadingView.setVisibility(View.GONE);
                    EcalendarTableDataBean tableDataBean = (EcalendarTableDataBean) msg.obj;
                    if (tableDataBean != null) {
                        new EcalendarItemActions(activity).onItemClick(tableDataBean);
                    } else {
                        CalendarUtils.showToast(activity, "数据保存失败，或此类数据已经不支持添加");
                    }
                    close();
                }
                break;
            }
        }
    };
}
