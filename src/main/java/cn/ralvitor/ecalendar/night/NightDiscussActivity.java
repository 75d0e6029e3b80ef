package cn.ralvitor.ecalendar.night;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

/**
 * The discussion of a night programme: the post that holds its praises and comments
 * (neighbourId), shown as a post of the life circle.
 */
public class NightDiscussActivity extends LifeDetailsActivity {
    public static void start(Context context, RadioItemBean item) {
        if (context == null || item == null) {
            return;
        }
        Intent intent = new Intent(context, NightDiscussActivity.class);
        intent.putExtra("tid", String.valueOf(item.neighbourId));
        intent.putExtra("isFromLifeCircle", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
