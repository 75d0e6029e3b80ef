/*
 * Builds a header of three tappable shortcuts from a layout, and each one opens
 * UGCDataListActivity with a different "intent_pos" extra. The constructor inflates the layout and
 * wires the clicks. reportExposure logs one view event per shortcut, using the same event ids that
 * onClick later logs as clicks. LifeToolsActivity calls reportExposure from its onResume.
 */
package cn.ralvitor.ecalendar.tools.find.component.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

public class LifeToolsHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor so onClick can build and launch the intent.
     */
    private Context context;

    public LifeToolsHeaderView(Context context) {
        super(context);
        this.context = context;
        inflateView(context);
    }

    private void inflateView(Context context) {
        // Because attachToRoot is true, the layout's children are added into this LinearLayout,
        // and the returned view is this object itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_life_tool_header, this, true);

        LinearLayout alarmLayout = view.findViewById(R.id.alarm_layout);
        LinearLayout todoLayout = view.findViewById(R.id.todo_layout);
        LinearLayout festivalLayout = view.findViewById(R.id.fes_layout);

        alarmLayout.setOnClickListener(this);
        todoLayout.setOnClickListener(this);
        festivalLayout.setOnClickListener(this);
    }

    public void reportExposure() {
        AdEventTracker.trackEvent("view", -2061L, 2, 0, "", "");
        AdEventTracker.trackEvent("view", -2062L, 2, 0, "", "");
        AdEventTracker.trackEvent("view", -2063L, 2, 0, "", "");
    }

    @Override
    public void onClick(View view) {
        // In this file only the three shortcut layouts register this listener. The intent is
        // created first and receives its extra in whichever branch matches.
        Intent intent = new Intent(context, UGCDataListActivity.class);
        if (view.getId() == R.id.alarm_layout) {
            intent.putExtra("intent_pos", 4);
            AdEventTracker.trackEvent("click", -2061L, 2, 0, "", "");
        } else if (view.getId() == R.id.todo_layout) {
            intent.putExtra("intent_pos", 0);
            AdEventTracker.trackEvent("click", -2062L, 2, 0, "", "");
        } else if (view.getId() == R.id.fes_layout) {
            intent.putExtra("intent_pos", 3);
            AdEventTracker.trackEvent("click", -2063L, 2, 0, "", "");
        }
        context.startActivity(intent);
    }
}
