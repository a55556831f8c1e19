/*
 * Looks up one query parameter in a url: TruncateUrlPage cuts out the part after "?", and urlSplit
 * splits it into a key/value map and returns the value for the requested key, or an empty string.
 */
package zentetro.norvitix.video.downloader.webdata.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlParseUtil {
    /**
     * 取出url中?后面的参数部分
     *
     * @param url
     * @return
     */
    private static String TruncateUrlPage(String url) {
        // Returns the text after the last "?", so "a?b?c" gives "c"; a one-character url, or one
        // without "?" or ending in it, yields null, since split drops trailing empty pieces.
        String strAllParam = null;
        String[] arrSplit = null;
        url = url.trim();
        arrSplit = url.split("[?]");
        if (url.length() > 1) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strAllParam = arrSplit[i];
                }
            }
        }
        return strAllParam;
    }

    /**
     * 取出url的一个参数值
     *
     * @param url
     * @param key
     * @return
     */
    public static String urlSplit(String url, String key) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {

            return "";
        }

        Map mapRequest = new HashMap();
        String[] arrSplit = null;
        String strCurrentName=key;
        String strCurrentValue = "";

        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return "";
        }
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // Only the text between the first and second "=" is kept as the value, so "x=a=b"
            // stores "a"; a repeated key keeps its last value, and values are not url-decoded.
            arrSplitEqual = strSplit.split("[=]");

            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (arrSplitEqual[0] != "") {
                    // 只有参数没有值，值记为空
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }

        }
        Iterator it = mapRequest.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (strCurrentName.equals(entry.getKey())) {
                strCurrentValue = (String) entry.getValue();
            }
        }
        return strCurrentValue;
    }

}
