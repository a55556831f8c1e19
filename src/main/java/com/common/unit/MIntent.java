package com.common.unit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Intent whose {@link Intent#getExtras()} returns null instead of throwing when the extras cannot be read.
 */
public class MIntent extends Intent {
    public MIntent() {
        super();
    }

    public MIntent(String action, Uri uri) {
        super(action, uri);
    }


    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
