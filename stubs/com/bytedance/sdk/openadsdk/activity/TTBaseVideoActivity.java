// Stand-in for Pangle's TTBaseVideoActivity (Pangle SDK, not served): a full-screen placeholder ad with a close button.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTBaseVideoActivity extends Activity {
    private static Runnable pendingClose;
    private Runnable onClose;

    /** Opens the placeholder screen over activity; onClosed runs when it ends. */
    public static void present(Activity activity, Runnable onClosed) {
        pendingClose = onClosed;
        activity.startActivity(new Intent(activity, TTBaseVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onClose = pendingClose;
        pendingClose = null;
        // Pangle plays the ad video here; this stub shows only a label and a Close button, and the
        // callback runs when the screen is destroyed.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x1A, 0x23, 0x7E));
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
