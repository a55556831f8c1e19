/*
 * Wrapper over a Context for package lookups, permission checks and caller identity checks. Most
 * methods forward straight to the PackageManager or the Context. The identity checks choose a path
 * by platform version. The uid-to-package check uses AppOpsManager from KitKat on and the uid's
 * package list before that. The instant-app check sends a caller with this process's uid to
 * InstantAppChecker and looks up other callers by package name.
 */
package com.google.android.gms.common.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    private final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public final boolean isPackageOfUid(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                // AppOpsManager.checkPackage throws SecurityException when the package does not
                // belong to the uid; that is mapped to false, and a normal return means the
                // package matches.
                AppOpsManager systemService = (AppOpsManager) this.context.getSystemService("appops");
                if (systemService != null) {
                    systemService.checkPackage(uid, packageName);
                    return true;
                }
                // A missing service is not treated as a mismatch: only SecurityException is
                // caught, so this NullPointerException reaches the caller.
                throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
            } catch (SecurityException e) {
                return false;
            }
        } else {
            String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
            // A null package name or no packages for the uid gives false; otherwise an exact match
            // among the uid's packages gives true.
            if (!(packageName == null || packagesForUid == null)) {
                for (String candidate : packagesForUid) {
                    if (packageName.equals(candidate)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public int checkCallingOrSelfPermission(String permName) {
        return this.context.checkCallingOrSelfPermission(permName);
    }

    public int checkPermission(String permName, String packageName) {
        return this.context.getPackageManager().checkPermission(permName, packageName);
    }

    public CharSequence getAppLabel(String pName) throws PackageManager.NameNotFoundException {
        // The ApplicationInfo is looked up with no flags, so an unknown package throws
        // NameNotFoundException before any label is read.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(pName, 0));
    }

    public boolean isCallerInstantApp() {
        // When the binder caller has this process's own uid, the cached check on this app's
        // context gives the answer.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppChecker.isInstantApp(this.context);
        }
        if (PlatformVersion.isAtLeastO()) {
            // getNameForUid can return null for an unknown uid; in that case, and on platforms
            // before O, the caller is reported as not an instant app.
            String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
