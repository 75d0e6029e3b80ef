/*
 * Records analytics events by building an ADEventBean, handing it to the PeacockManager instance
 * obtained with the application context and ThemeColors.PEACOCK_KEY, writing a log line and, when
 * CalendarUtils.isDebug is set, also pushing it into the floating log window. There are three
 * entry points: trackEvent builds the bean and also applies a share side effect, trackEventWithCm
 * builds it with an extra c_m field, and trackEventBean forwards a bean the caller built. Each
 * wraps its work in a catch-all that only prints the stack trace, so a failure never reaches the
 * caller.
 */
package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.life.floatlog.FloatLogWindow;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 统一处理事件记录
 *
 */
public class AdEventTracker {
	/**
	 * 
	 * @param event_type 事件类型
	 * @param c_id 模块ID
	 * @param md 事件来源
	 * @param subId 子模块ID
	 * @param pos 显示位置
	 * @param args 额外信息
	 */
	public static void trackEvent(String event_type, long c_id, int md,
			int subId, String pos, String args) {
		try {
			// The timestamp is taken here, so the event time is the moment of this call.
			ADEventBean adEventBean = new ADEventBean(event_type, System.currentTimeMillis(), c_id, md, subId);
			adEventBean.pos = pos;
			adEventBean.args = args;
			PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.PEACOCK_KEY).addAdEventUGC(ApplicationManager.appContext, adEventBean);
			CalendarUtils.log("peacock---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md
					+ "---pos:" + pos + "---args:" + args);
			// The floating window copy is made only while the static debug flag is on; the Peacock
			// submission above happens either way.
			if(CalendarUtils.isDebug) {
				FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(adEventBean);
			}
			AppPreferences settings = AppPreferences.getInstance(ApplicationManager.appContext);
			// Only a "share" event changes state, and only when both isNeedGrade() and isShared()
			// are true; clearing the shared flag makes this fire once per setShared(true).
			if (StringUtils.isEqual(event_type,"share")&&settings.isNeedGrade() && settings.isShared()) {
				AppModeState.enabled = true;
				settings.setShared(false);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Same as trackEvent plus the c_m field, but without the share side effect.
	 */
	public static void trackEventWithCm(String event_type, long c_id, int md,
			int subId, String pos, String args, String c_m) {
		try {
			ADEventBean adEventBean = new ADEventBean(event_type, System.currentTimeMillis(), c_id, md, subId);
			adEventBean.c_m = c_m;
			adEventBean.pos = pos;
			adEventBean.args = args;
			PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.PEACOCK_KEY).addAdEventUGC(ApplicationManager.appContext, adEventBean);
			CalendarUtils.log("peacock---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md
					+ "---pos:" + pos + "---args:" + args + "---c_m:" + c_m);
			if(CalendarUtils.isDebug) {
				FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(adEventBean);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * The caller's timestamp and ids are kept as set; nothing is stamped here.
	 */
	public static void trackEventBean(ADEventBean adEventBean) {
		try {
			PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.PEACOCK_KEY).addAdEventUGC(ApplicationManager.appContext, adEventBean);
			CalendarUtils.log("peacock---->event_type:" + adEventBean.e + "---c_id:" + adEventBean.c_m + "---md:" + adEventBean.md
					+ "---pos:" + adEventBean.pos + "---args:" + adEventBean.args + "---c_m:" + adEventBean.c_m);
			if(CalendarUtils.isDebug) {
				FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(adEventBean);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
