/*
 * Turns the sync service's completion broadcast into EventBus events. When the reported download
 * count is positive it posts a PositionBean with 1, and when the upload count is positive one with
 * 11, each carrying className if one is present. A single broadcast can therefore post two events,
 * and other actions are ignored.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.PositionBean;
import de.greenrobot.event.EventBus;

public class SynReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.ralvitor.ecalendar_SynService_Complete".equals(intent.getAction())) {
            // A missing extra defaults to -1, so a missing count posts nothing, the same as a
            // count of 0.
            int downloadDataCount = intent.getIntExtra("download", -1);
            int uploadDataCount = intent.getIntExtra("upload", -1);
            String className = intent.getStringExtra("className");
            if (downloadDataCount > 0) {
                // A null or empty className leads to the single-argument constructor instead of
                // passing an empty name.
                if (StringUtils.isEmptyOrNull(className)) {
                    EventBus.getDefault().post(new PositionBean(1));
                } else {
                    EventBus.getDefault().post(new PositionBean(1, className));
                }
            }

            if (uploadDataCount > 0) {
                if (StringUtils.isEmptyOrNull(className)) {
                    EventBus.getDefault().post(new PositionBean(11));
                } else {
                    EventBus.getDefault().post(new PositionBean(11, className));
                }
            }
        }
    }
}
