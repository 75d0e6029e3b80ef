package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppSettings;

/**
 * Applies a skin at start when none was ever chosen: the default (yanzhi) skin, so the stored
 * theme colours exist before the first screen reads them.
 */
public class SkinInitializer {

    public static void initSkin(Context context) {
        if (TextUtils.isEmpty(AppSettings.getInstance(context).getThemeName())) {
            SkinManager.applySkin(SkinManager.createYanzhiSkin(), true);
        }
    }
}
