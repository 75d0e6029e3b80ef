package cn.ralvitor.ecalendar.common;

import android.util.Base64;

public class Base64Helper {

    /** Base64 text of the bytes, on one line. */
    public static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
