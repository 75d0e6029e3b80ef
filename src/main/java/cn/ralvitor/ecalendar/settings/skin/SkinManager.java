/*
 * Manages the active skin: it resolves files inside the current theme's folder, caches bitmaps
 * decoded from them, and switches themes. applySkin writes a ThemeBean's name and colors into
 * AppSettings and copies the stored values back into the static ThemeColors fields. It then posts
 * a SettingSlot event so that listeners can refresh. applyScheduledColors instead overrides
 * ThemeColors directly from a JSON entry during a time window, and writes no settings. The
 * create*Skin methods build fixed presets that can be passed to applySkin.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.ralvitor.ecalendar.event.SettingSlot;
import cn.ralvitor.ecalendar.bean.ThemeBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SkinManager {
	/**
	 * Shared by all callers and keyed by full file path. The path includes the theme name, so
	 * entries of different themes never collide, and they stay until clearCache is called.
	 */
	public static Map<String, Bitmap> bitmapCache = new HashMap<>();
	/**
	 * Twelve avatar drawable ids; createKonglanSkin and createYanzhiSkin use two of these same
	 * ids.
	 */
	public static int[] avatarIcons = new int[] {
			R.drawable.skin_img_avatar_item_yanzhi,
			R.drawable.skin_img_avatar_item_guotong,
			R.drawable.skin_img_avatar_item_zhusha,
			R.drawable.skin_img_avatar_item_qianhong,
			R.drawable.skin_img_avatar_item_tuofen,
			R.drawable.skin_img_avatar_item_konglan,
			R.drawable.skin_img_avatar_item_bilan,
			R.drawable.skin_img_avatar_item_tailan,
			R.drawable.skin_img_avatar_item_meizi,
			R.drawable.skin_img_avatar_item_zhuqing,
			R.drawable.skin_img_avatar_item_liuqing,
			R.drawable.skin_img_avatar_item_moqing,
	};
	
	/** 获取当前皮肤文件夹下某一文件的路径 */
	public static String getSkinPath(Context context, String fileName) {
		// The result is skinDir, then the theme name, a slash and the file name. For theme
		// bg_konglan and file a.jpg it is skinDir + "bg_konglan/a.jpg"; skinDir is joined as is,
		// so it must carry its own trailing separator.
		return ThemeColors.skinDir + AppSettings.getInstance(context).getThemeName() + "/" + fileName;
	}
	
	public static Bitmap loadBitmap(Context context, String fileName) {
		String path = getSkinPath(context, fileName);
		// This checks containsKey rather than null: a path whose decode failed is cached as null,
		// so later calls return null without reading the file again.
		if (bitmapCache.containsKey(path))
			return bitmapCache.get(path);
		
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// The result is stored even when decodeFile returned null.
		bitmapCache.put(path, bitmap);
		return bitmap;
	}

	public static void clearCache() {
		// Drops the references only; no bitmap is recycled here.
		bitmapCache.clear();
	}
	
	/** 应用皮肤 */
	public static void applySkin(ThemeBean data, boolean force) {
		if (data == null)
			return;
		// Without force, the stored theme name is lowercased and compared with data.description as
		// given. A match returns before anything is written or posted.
		if (!force) {
			String oldDescription = AppSettings.getInstance(ApplicationManager.appContext).getThemeName().toLowerCase();
			if (oldDescription.equals(data.description)) {
				return;
			}
		}
		// 将皮肤名称和颜色信息写入配置
		AppSettings.getInstance(ApplicationManager.appContext).setThemeName(data.description);
		AppSettings.getInstance(ApplicationManager.appContext).setThemeColors(data.fontColor, data.themeColor);
		// Settings are written first and the int colors are then read back from them, so
		// ThemeColors holds exactly what was stored rather than the raw hex strings.
		ThemeColors.themeColorOne = AppSettings.getInstance(ApplicationManager.appContext).getThemeColorOneInt();
		ThemeColors.themeColorTwo = AppSettings.getInstance(ApplicationManager.appContext).getThemeColorTwoInt();
		// Runs after both theme colors are set and before the alert colors are updated.
		ThemeColors.applyThemeColors();
		AppSettings.getInstance(ApplicationManager.appContext).setAlertColors(data.subColor, data.dotColor);
		ThemeColors.alertColor = AppSettings.getInstance(ApplicationManager.appContext).getAlertColorInt();
		ThemeColors.dotColor = AppSettings.getInstance(ApplicationManager.appContext).getAlertColorRgb();
		// 标记用户已更换默认背景
		AppPreferences.getInstance(ApplicationManager.appContext).setUserChangeDefaultBg(true);
		// 广告主题清除
		if (AppPreferences.getInstance(ApplicationManager.appContext).getNowAdBgSkinId() >= 0)
			AppPreferences.getInstance(ApplicationManager.appContext).setUserChangeAdSkinBg(AppPreferences.getInstance(ApplicationManager.appContext).getNowAdBgSkinId(), true);

		// 清除背景图选择
		ApplicationManager.getInstance().setCurrentBitmap(null, 0);
		// Set before the event is posted, so any SettingSlot receiver already sees the updated
		// settings, ThemeColors and this flag.
		MainActivity.isSkinChanged = true;
		de.greenrobot.event.EventBus.getDefault().post(new SettingSlot());
	}

	/**
	 * The override applies when is_open is 1 and the current time in milliseconds lies in
	 * [startTime, endTime], bounds included. A missing time reads as 0, so a missing endTime keeps
	 * the override off: at time 1000 with endTime 0, currentTime <= endTime fails.
	 */
	public static void applyScheduledColors(JSONObject themeJson) {
		if (themeJson == null) {
			return;
		}
		try {
			if (themeJson.has("is_open")) {
				int isOpen = themeJson.optInt("is_open");
				long startTime = themeJson.optLong("startTime");
				long endTime = themeJson.optLong("endTime");
				long currentTime = System.currentTimeMillis();

				if (isOpen == 1 && currentTime >= startTime && currentTime <= endTime) {
					int colorOneTemp, colorTwoTemp, dotColorTemp;

					// optString yields an empty string for an absent key, which selects the fixed
					// fallback Color.rgb(208, 63, 63). Otherwise the value is hex without '#',
					// which is added here together with an "FF" alpha argument.
					String themeColorStr = themeJson.optString("text");
					String alertColorStr = themeJson.optString("icon");
					String dotColorStr = themeJson.optString("point");

					if (StringUtils.isEmpty(themeColorStr)) {
						colorOneTemp = Color.rgb(208, 63, 63);
					} else {
						colorOneTemp = CalendarUtils.parseColorWithAlpha("#" + themeColorStr, "FF");
					}

					if (StringUtils.isEmpty(alertColorStr)) {
						colorTwoTemp = Color.rgb(208, 63, 63);
					} else {
						colorTwoTemp = CalendarUtils.parseColorWithAlpha("#" + alertColorStr, "FF");
					}
					if (StringUtils.isEmpty(dotColorStr)) {
						dotColorTemp = Color.rgb(208, 63, 63);
					} else {
						dotColorTemp = CalendarUtils.parseColorWithAlpha("#" + dotColorStr, "FF");
					}
					// All three colors are computed before any field is assigned, so an exception
					// thrown while parsing leaves ThemeColors untouched.
					ThemeColors.themeColorOne = colorOneTemp;
					ThemeColors.themeColorTwo = colorTwoTemp;
					// Nothing is written to settings, so this override is not persisted by this
					// method.
					ThemeColors.isScheduledColor = true;
					ThemeColors.dotColor = dotColorTemp;
					ApplicationManager.getInstance().setCurrentBitmap(null, colorTwoTemp);
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, and the method returns normally.
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}


	/**
	 * Each preset returns a new pinned, unselected ThemeBean whose description becomes the theme
	 * name that applySkin stores. No preset sets subColor, which applySkin saves as the alert
	 * color.
	 */
	public static ThemeBean createKonglanSkin() {
		ThemeBean themeBean = new ThemeBean();
		themeBean.description = "bg_konglan";
		themeBean.pinned = true;
		themeBean.selected = false;
		themeBean.fontColor = "559EDF";
		themeBean.themeColor = "63B4FD";
		themeBean.avatarRes = R.drawable.skin_img_avatar_item_konglan;
		themeBean.dotColor = "ff3322";
		return themeBean;
	}

	public static ThemeBean createYanzhiSkin() {
		ThemeBean themeBean = new ThemeBean();
		themeBean.description = "bg_yanzhi_default";
		themeBean.pinned = true;
		themeBean.selected = false;
		themeBean.fontColor = "D03F3F";
		themeBean.themeColor = "D03D3D";
		themeBean.avatarRes = R.drawable.skin_img_avatar_item_yanzhi;
		themeBean.dotColor = "7FAEF8";
		return themeBean;
	}

	/**
	 * Unlike the two presets above, this one and the next two set no avatarRes.
	 */
	public static ThemeBean createMoonSkin() {
		ThemeBean themeBean = new ThemeBean();
		themeBean.description = "bg_moon_default";
		themeBean.pinned = true;
		themeBean.selected = false;
		themeBean.fontColor = "28165F";
		themeBean.themeColor = "28165F";
		themeBean.dotColor = "ff3322";
		return themeBean;
	}

	public static ThemeBean createLuckSkin() {
		ThemeBean themeBean = new ThemeBean();
		themeBean.description = "bg_luck_default";
		themeBean.pinned = true;
		themeBean.selected = false;
		themeBean.fontColor = "E04E31";
		themeBean.themeColor = "E04E31";
		themeBean.dotColor = "7FAEF8";
		return themeBean;
	}

	public static ThemeBean createAlmanacSkin() {
		ThemeBean themeBean = new ThemeBean();
		themeBean.description = "bg_almanac_default";
		themeBean.pinned = true;
		themeBean.selected = false;
		themeBean.fontColor = "3A2D19";
		themeBean.themeColor = "3A2D19";
		themeBean.dotColor = "ff3322";
		return themeBean;
	}
}
