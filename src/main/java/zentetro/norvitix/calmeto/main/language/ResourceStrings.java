/*
 * Looks up a string resource through the context held by AppContextHolder and returns an empty
 * string if the lookup throws, for example on an unknown id.
 */
package zentetro.norvitix.calmeto.main.language;

import us.zaltemex.common.app.AppContextHolder;

public class ResourceStrings {

    public static String getResourceString(int resId) {
        String text = "";
        try {
            text = AppContextHolder.getContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
