package zentetro.norvitix.calmeto.main.language;

import zentetro.norvitix.calmeto.main.start.DvbApplication;

public class ResourceStrings {

    public static String getResourceString(int resId) {
        String str = "";
        try {
            str = DvbApplication.getContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
