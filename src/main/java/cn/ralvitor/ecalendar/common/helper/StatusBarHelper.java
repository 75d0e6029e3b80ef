package cn.ralvitor.ecalendar.common.helper;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.statusbar.StatusBarUtil;

public class StatusBarHelper {

    /**
     * 统一设置状态栏颜色，Android 6.0 以上使用 StatusBar 库设置，5.0 至 6.0 使用半透明背景色
     * 修改状态栏背景色和图标颜色
     * @param activity      目标Activity
     * @param statusBarColor    状态栏背景色
     * @param isDarkFont    图标颜色是否是深色，背景色太浅时要使用深色的图标
     */
    public static void setStatusBarColor(Activity activity, int statusBarColor, boolean isDarkFont) {
        // Dark status-bar icons need API 23, so 5.x ignores the requested color and uses a
        // translucent dark one. Below 5.0 nothing changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){  //android 6.0以上系统
            StatusBarUtil.setColor(activity, statusBarColor, isDarkFont);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  //android 5.0以上系统
            StatusBarUtil.setColor(activity,
                    ContextCompat.getColor(activity, R.color.color_80333333),isDarkFont);  //半透明
        }
    }

    /**
     * 是否 Android4.4及以上版本
     * @return true 是
     */
    public static boolean isKitKatOrLater(){
        // KITKAT is API 19.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
