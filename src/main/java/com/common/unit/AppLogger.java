/*
 * Sets the logging switches from the app's debuggable state. init asks AppStateChecker, stores the
 * answer and its negation in the debuggable and release fields that this class inherits, then
 * copies release into the four public flags so other code can read one static value. init must run
 * before those flags are read, since until then they keep Java's default of false.
 */
package com.common.unit;

import android.content.Context;
import android.util.Log;

public class AppLogger extends com.badlogic.utils.LogHelper {

    public static boolean flagOne;
    public static boolean flagTwo;
    public static boolean flagThree;
    public static boolean flagFour;

    /**
     * All four flags end up equal to release, which is the negation of debuggable as returned by
     * AppStateChecker.isDebuggable.
     */
    public static void init(Context context) {
        debuggable = AppStateChecker.isDebuggable(context);
        release = !debuggable;

        flagFour = flagThree = flagTwo = flagOne = release;

        Log.i("wjw02", "ALog--mark-->" + debuggable);
        v("wjw02",
                "TemplateScaleMoveFragment-setData->-XXXXX" +
                        "->333333-XXXXX->444444");
        // A release build passes an empty string instead of the marker text.
        v("wjw02", !debuggable ? "" :
                ("XXXX-XXXx-xxxx->555555"));
        v("wjw02",
                "TemplateScaleMoveFragment-setData->-XXXXX" +
                        "->333333-XXXXX->444444");
        v("wjw02", !debuggable ? "" :
                ("XXXX-XXXx-xxxx->555555"));

        v("wjw02", !debuggable ? "" :
                ("XXXX-XXXx-xxxx->555555"));
        i(!release ? "200717s-VideoDetailsActiv-setListHeadData-xxxxx->xxxxx" : "");

    }
}
