/*
 * Base for the cards on the find page: it keeps the host activity and a PeacockManager built from
 * the application context, and requires a view and a bind method.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.psea.sdk.PeacockManager;

public abstract class FindCardBase {
    protected Activity activity;

    protected PeacockManager peacockManager;

    public FindCardBase(Activity activity) {
        this.activity = activity;
        peacockManager = PeacockManager.getInstance(activity.getApplicationContext(), ThemeColors.peacockAppKey);
    }

    public abstract View getCardView();

    /**
     * The card is bound with a ToolGroup and the width available to it.
     */
    public abstract void bindCard(ToolGroup items, int width);
}
