package cn.ralvitor.ecalendar.common.helper.glide;

import java.util.Locale;

public class GlideHelper {

    /** Whether the url names a GIF (its path ends with ".gif", before any query). */
    public static boolean isGif(String url) {
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }
}
