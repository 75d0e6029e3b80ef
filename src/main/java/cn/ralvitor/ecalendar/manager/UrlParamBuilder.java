/*
 * Builds a query string by joining key=value pairs with "&". Only values are URL-encoded as UTF-8,
 * so ("a","x y") then ("b","1") builds "a=x+y&b=1".
 */
package cn.ralvitor.ecalendar.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParamBuilder {

    int          count  = 0;
    private StringBuffer sb = new StringBuffer();

    public void addParam(String key, String value) {
        // count tells whether a pair was already added, so no leading "&" is written.
        if (count != 0) {
            sb.append("&");
        }
        try {
            sb.append(key + "=" + URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        count++;
    }

    public String build() {
        return sb.toString();
    }
}
