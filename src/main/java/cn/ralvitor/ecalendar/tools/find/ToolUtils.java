/*
 * Helpers for tool groups and beans: key lookup, reminder checks, icon lookup, and recording tool
 * use in the calendar database. isDueForUpdate sets the isNew flag in FindToolManager and also
 * backs anyDueForUpdate. saveToDatabase does its work on a new background thread for each call.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class ToolUtils {
    /**
     * Linear search that returns the first group whose key equals the given one, or null; every
     * group must have a non-null key.
     */
    public static ToolGroup findGroupByKey(ArrayList<ToolGroup> arrayList, String key) {
        for(int i = 0; i < arrayList.size(); ++i) {
            if(arrayList.get(i).key.equals(key)) {
                return arrayList.get(i);
            }
        }

        return null;
    }

    /**
     * Stops at the first due bean; a null or empty list gives false.
     */
    public static boolean anyDueForUpdate(ArrayList<AdDex24Bean> list) {
        boolean avail = false;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                avail = ToolUtils.isDueForUpdate(list.get(i));
                if (avail)
                    break;
            }
        }
        return avail;
    }

    /**
     * Each call starts its own thread, so calls run in no fixed order. A bean with a positive adId
     * that already has a history row has that row's count, read from column 14, raised by one.
     * Otherwise inner beans update the row matching their type and inner type, and other beans get
     * a new row.
     */
    public static void saveToDatabase(final AdDex24Bean bean) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);
                Cursor cursor = null;
                if (bean.adId > 0) {
                    cursor = db.queryToolsHistoryByAdId(bean.adId);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(0);
                    int count = cursor.getInt(14);
                    db.updateToolsHistory(id, bean, count + 1);
                    cursor.close();	;
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    /* 内部同类型数据只保留最新的一条数据 */
                    if (bean.returnType.equals("inner")) {
                        cursor = db.queryToolsHistoryByType(bean.returnType, bean.innerType);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(0);
                            int count = cursor.getInt(14);
                            db.updateToolsHistory(id, bean, count + 1);
                        } else {
                            db.insertToolsHistory(bean);
                        }
                        if (cursor != null)
                            cursor.close();
                    } else {
                        db.insertToolsHistory(bean);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Maps eight built-in tool keys to bundled drawables; unknown, null or empty keys give -1.
     */
    public static int iconForTool(String toolKey) {
        if (!TextUtils.isEmpty(toolKey)) {
            if ("ETStream".equals(toolKey)) {
                return R.drawable.tool_jiemeng;
            }
            if ("ETConstellation".equals(toolKey)) {
                return R.drawable.tool_astro;
            }
            if ("ETHuangDaXian".equals(toolKey)) {
                return R.drawable.tool_qian;
            }
            if ("ETHuangLi".equals(toolKey)) {
                return R.drawable.tool_huangli;
            }
            if ("ETNaNianJinRi".equals(toolKey)) {
                return R.drawable.tool_lishi;
            }
            if ("ETGetDays".equals(toolKey)) {
                return R.drawable.tool_calculator;
            }
            if ("ETZeRi".equals(toolKey)) {
                return R.drawable.tool_ji;
            }
            if ("ETMeli".equals(toolKey)) {
                return R.drawable.tool_shengli;
            }
        }
        return -1;
    }

    /**
     * True only when redRemindTime is positive, the stored value for this adId differs from it,
     * and the current time has reached it. With redRemindTime 1000, stored 0 and now 2000 gives
     * true, stored 1000 gives false, and now 500 gives false.
     */
    public static boolean isDueForUpdate(AdDex24Bean bean) {
        boolean avail = false;
        if (bean != null && bean.redRemindTime > 0) {
            avail = true;
            AppPreferences mPreferences = AppPreferences.getInstance(ApplicationManager.appContext);
            long red = mPreferences.getToolsRed(bean.adId);
            if (red != 0 && red == bean.redRemindTime) {
                avail = false;
            } else if(System.currentTimeMillis() < bean.redRemindTime) {
                avail = false;
            }
        }
        return avail;
    }
}
