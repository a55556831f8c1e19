/*
 * Groups three callback interfaces: two no-argument actions, five strings delivered together, and
 * a single view click.
 */
package com.syrenor.videoplayer.ui;

import android.view.View;

public class PopupCallbacks {

    public interface ActionCallbacks {
        void onPrimary();
        void onSecondary();
    }

    public interface ValuesCallback {
        void onValues(String a, String b, String c, String d, String e);
    }

    public interface ClickListener {
        void onClick(View v);
    }
}
