/*
 * Finds the app's channel name by scanning the installed APK's zip entries for one starting with
 * META-INF/zhwnlchannel and keeping the text after its first underscore. getChannelOrDefault
 * caches a non-empty result in the static channel field, so the zip is read once per process; an
 * empty result is not treated as cached, so the scan repeats on the next call.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取打包渠道号
 */
public class ChannelUtils {
    public static String channel;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    public static String getChannelOrDefault(Context context, String defaultName) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        CalendarUtils.log("jdoe--->getChannel start");
        long currentTimeMillis = System.currentTimeMillis();
        channel = readChannelFromApk(context, "zhwnlchannel");
        CalendarUtils.log("jdoe--->getChannel time:" + (System.currentTimeMillis() - currentTimeMillis));
        if (TextUtils.isEmpty(channel)) {
            return defaultName;
        } else {
            return channel;
        }
    }

    private static String readChannelFromApk(Context context, String channelPrefix) {
        String channel = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        String name = "META-INF/" + channelPrefix;
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(apkPath);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first matching entry is used; the scan stops there.
                if (entryName.startsWith(name)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (apkZip != null) {
                    apkZip.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // E.g. META-INF/zhwnlchannel_abc_def splits into three parts and yields abc_def; an entry
        // without an underscore, or no match at all, yields an empty string.
        String[] split = channel.split("_");
        if (split == null || split.length < 2) {
            return "";
        } else {
            return channel.substring(split[0].length() + 1);
        }
    }


    public static void reset(Context context, String what) {
    }
}
