package cn.ralvitor.ecalendar.tools.systemcalendar.under4;

import cn.ralvitor.ecalendar.tools.systemcalendar.SelectSystemCalendarActivity;

/**
 * The calendar picker for systems below API 14; on the app's minimum SDK it is the same screen.
 */
public class SelectSystemCalendarActivityUnder4 extends SelectSystemCalendarActivity {
}
