/*
 * Checks whether external storage is mounted, and copies the bundled share icon resource to
 * ThemeColors.shareIconPath the first time.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.os.Environment;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareIconManager {
    /**
     * 判断sdcard是否准备好
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 复制分享图标
     */
    public static void copyShareIcon(Context context) throws Exception {
        File f = new File(ThemeColors.shareIconPath);
        if (!isSdCardMounted())
            return;
        // An existing file is never overwritten, so a changed resource is not copied again.
        if (f.exists())
            return;
        InputStream is = context.getResources().openRawResource(R.raw.icon_share);
        FileOutputStream fos = new FileOutputStream(f);
        byte[] buffer = new byte[8192];
        int count = 0;
        // read returns -1 at end of stream, which ends the loop; I/O errors propagate to the
        // caller.
        while ((count = is.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
        }
        fos.close();
        is.close();
    }
}
