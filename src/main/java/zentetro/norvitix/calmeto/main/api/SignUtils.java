package zentetro.norvitix.calmeto.main.api;

import com.common.unit.http.HttpUtils;

import java.util.Map;

/**
 * Signs the common request fields the way the VPN requests sign theirs: the lowercase hex
 * HMAC-SHA256, keyed by the device id, of the non-empty fields sorted by name and joined as
 * "k1=v1&k2=v2".
 */
public class SignUtils {

    public static String sign(Map<String, String> params, String key) {
        // Both ends must build the same string, so any change in the fields or their values
        // changes the sign.
        return HttpUtils.hmacSha256Sign(key, HttpUtils.buildQueryString(params));
    }
}
