/*
 * Holds one process-wide PackageHelper, which is created on the first request. The helper is bound
 * to the application context when one exists, rather than to the context passed in.
 */
package com.google.android.gms.common.packages;

import android.content.Context;

public class PackageHelperHolder {
    private static PackageHelperHolder INSTANCE = new PackageHelperHolder();
    private PackageHelper helper = null;

    private synchronized PackageHelper ensureHelper(Context context) {
        // Only the first call's context is used; each later call gets the same helper, whatever
        // context it passes.
        if (this.helper == null) {
            Context ctx;
            if (context.getApplicationContext() != null) {
                ctx = context.getApplicationContext();
            } else {
                ctx = context;
            }
            this.helper = new PackageHelper(ctx);
        }
        return this.helper;
    }

    public static PackageHelper getHelper(Context context) {
        return INSTANCE.ensureHelper(context);
    }
}
