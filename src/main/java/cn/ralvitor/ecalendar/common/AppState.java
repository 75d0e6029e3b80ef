package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

/** Values one screen hands to the next one it opens. */
public class AppState {
    /** The system calendar event of the item being opened. */
    public static SystemCalendarEvent currentEvent;
    /** The data a guide fills into the add screen; the add screen clears it when saved. */
    public static RecordGuideNetBean.PreloadData guidePreloadData;
    /** Text shared into the app from another app. */
    public static String sharedData;
}
