/*
 * Stores two single-line text files, named by infoFileName and deviceFileName, in a system folder
 * under the external storage root, and deletes files or folder trees by path. The info file holds
 * a JSON object: initInfoFile writes it once with imei, imsi and mac from AppSettings, and
 * putInfoValue reads it, adds or replaces one key and rewrites the whole file. Reads return only
 * the first line, or an empty string when the file is missing, empty or unreadable, and writes
 * replace the whole file. Errors are printed and not thrown, so callers cannot tell a failed write
 * from a successful one.
 */
package cn.ralvitor.ecalendar.manager;

import android.os.Environment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 提供文件操作方法
 * 
 */
public class SystemInfoFiles {

	/**
	 * These names are not final, so reassigning either one redirects every later read and write to
	 * a different file in systemDir.
	 */
	public static String infoFileName = "info";
	public static String deviceFileName = "device";
	public static final String cameraDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	public static final String picturesDir = Environment.getExternalStorageDirectory() + "/Pictures/";
	/**
	 * Ends with a slash so that file names can be appended directly.
	 */
	private final static String systemDir = Environment.getExternalStorageDirectory().getPath() + "/system/";

	/**
	 * 根据文件的绝对路径，删除文件
	 */
	public static boolean deleteRecursive(String filePath) {
		// Returns false for a null path or a path that does not exist; otherwise it returns true
		// even if a delete call fails.
		if (null == filePath) {
			CalendarUtils.log("FileHelper", "Invalid param. filePath: " + filePath);
			return false;
		}
		File file = new File(filePath);
		if (!file.exists())
			return false;
		// Children are removed before the folder itself because File.delete fails on a directory
		// that is not empty.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				CalendarUtils.log("FileHelper", "delete filePath: " + files[i].getAbsolutePath());
				if (files[i].isDirectory()) {
					deleteRecursive(files[i].getAbsolutePath());
				} else {
					files[i].delete();
				}
			}
		}
		CalendarUtils.log("FileHelper", "delete filePath: " + file.getAbsolutePath());
		file.delete();
		return true;
	}

	/**
	 * 读取info信息
	 */
	public static String readInfo() {
		String info = "";
		File dir = new File(systemDir + infoFileName);
		if (dir.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dir)));
				// Only the first line is kept; readLine returns null for an empty file, and the
				// check below turns that into an empty string.
				info = reader.readLine();
				reader.close();
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		if (TextUtils.isEmpty(info)) {
			info = "";
		}
		return info;
	}

	/**
	 * 将info写到存储中
	 * 
	 * @param content
	 *            要写入的内容
	 */
	public static void writeInfo(String content) {
		// Empty or null content leaves any existing file untouched, so writeInfo cannot clear the
		// file.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		File dir = new File(systemDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File infoFile = new File(systemDir + infoFileName);
		if (!infoFile.exists()) {
			try {
				infoFile.createNewFile();
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		try {
			// FileOutputStream truncates the file, and getBytes encodes with the platform default
			// charset.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(infoFile));
			bos.write(content.getBytes());
			bos.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * 读取 device 信息
	 */
	public static String readDevice() {
		String device = "";
		File dir = new File(systemDir + deviceFileName);
		if (dir.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dir)));
				device = reader.readLine();
				reader.close();
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		if (TextUtils.isEmpty(device)) {
			device = "";
		}
		return device;
	}

	/**
	 * 将device 写到存储中
	 * 
	 * @param content
	 *            要写入的内容
	 */
	public static void writeDevice(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		File dir = new File(systemDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File devFile = new File(systemDir + deviceFileName);
		if (!devFile.exists()) {
			try {
				devFile.createNewFile();
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(devFile));
			bos.write(content.getBytes());
			bos.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * 向SD卡的info文件写入一个键值
	 */
	public static void putInfoValue(String key, String value) {
		// An empty value is ignored, so this method cannot clear a key.
		if (TextUtils.isEmpty(value)) {
			return;
		}
		String str = readInfo();
		JSONObject json = null;
		try {
			if (TextUtils.isEmpty(str)) {
				json = new JSONObject();
			} else {
				// If the stored text is not valid JSON, the constructor throws, json stays null
				// and nothing is written, so the old file stays as it is.
				json = new JSONObject(str);
			}
			// An existing key is overwritten; for example, a file holding imei and mac holds imei,
			// mac and k after putInfoValue("k", "v").
			json.put(key, value);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		if (null == json) {
			return;
		}

		File dir = new File(systemDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File infoFile = new File(systemDir + infoFileName);
		if (!infoFile.exists()) {
			try {
				infoFile.createNewFile();
			} catch (IOException ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(infoFile));
			bos.write(json.toString().getBytes());
			bos.close();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * 初始化位于sd卡内的info文件
	 */
	public static void initInfoFile() {
		long start = System.currentTimeMillis();
		File file = new File(systemDir + infoFileName);
		// Any existing file counts as initialized, even an empty one.
		if (file.exists()) {
			// 已经初始化过
			return;
		}
		CalendarUtils.log("zhangsan initInfoFile start");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("imei", AppSettings.getInstance(ApplicationManager.appContext).getImei());
			jsonObject.put("imsi", AppSettings.getInstance(ApplicationManager.appContext).getImsi());
			jsonObject.put("mac", AppSettings.getInstance(ApplicationManager.appContext).getMac());
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		CalendarUtils.log("zhangsan initInfoFile info:" + jsonObject);
		// jsonObject.toString() yields at least "{}", so the empty-content check in writeInfo
		// never skips this write.
		SystemInfoFiles.writeInfo(jsonObject.toString());
		CalendarUtils.log("zhangsan initInfoFile cost:" + (System.currentTimeMillis() - start));
	}
}
