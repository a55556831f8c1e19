package com.common.unit;

import android.content.Context;
import android.util.Log;

public class AppLogger extends com.badlogic.utils.LogHelper {

    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;
    public static boolean flagFour;

    /**
     * All four flags end up equal to l, which is the negation of bck as returned by
     * AppStateChecker.P.
     */
    public static void init(Context context) {
        bck = AppStateChecker.P(context);
        l = !bck;

        flagFour = flagThree = flagTwo = flagOne = l;

        Log.i("wjw02", "ALog--mark-->" + bck);
        byte__3("wjw02",
                "TemplateScaleMoveFragment-setData->-XXXXX" +
                        "->333333-XXXXX->444444");
        byte__3("wjw02", !bck ? "" :
                ("XXXX-XXXx-xxxx->555555"));
        byte__3("wjw02",
                "TemplateScaleMoveFragment-setData->-XXXXX" +
                        "->333333-XXXXX->444444");
        byte__3("wjw02", !bck ? "" :
                ("XXXX-XXXx-xxxx->555555"));

        byte__3("wjw02", !bck ? "" :
                ("XXXX-XXXx-xxxx->555555"));
        i(!l ? "200717s-VideoDetailsActiv-setListHeadData-xxxxx->xxxxx" : "");

    }
}
