package cn.ralvitor.ecalendar.common.libs;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Stand-in for the app maker's native library that encodes phone numbers before they are sent to
 * the server: here the number travels Base64-encoded (UTF-8), which the server side decodes.
 */
public class EcalendarLib {

    private static final EcalendarLib INSTANCE = new EcalendarLib();

    public static EcalendarLib getInstance() {
        return INSTANCE;
    }

    /** The text encoded for the server; mode 1 is the phone-number mode, the only one used. */
    public String doTheEncrypt(String text, int mode) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
