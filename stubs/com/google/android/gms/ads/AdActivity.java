// Stand-in for AdMob's AdActivity (play-services-ads, not served): a full-screen placeholder ad with a close button.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the SDK's AdActivity, which renders the served ad, this stub only shows a fixed "Ad"
 * label with a Close button.
 */
public class AdActivity extends Activity {
    private static Runnable pendingClose;
    private Runnable onClose;

    /** Opens the placeholder screen; onShown runs once it is on its way, onClosed when it ends. */
    public static void present(Context context, Runnable onShown, Runnable onClosed) {
        pendingClose = onClosed;
        Intent intent = new Intent(context, AdActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        MobileAds.post(onShown);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClose = pendingClose;
        pendingClose = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView label = new TextView(this);
        label.setText("Ad");
        label.setTextSize(48);
        label.setTextColor(Color.WHITE);
        root.addView(label);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onClose != null) {
            Runnable r = onClose;
            onClose = null;
            r.run();
        }
    }
}
