/*
 * Singleton with two device checks: MIUI when Build.HOST contains lower-case "miui", Meizu when
 * Build.BRAND equals "MEIZU" ignoring case.
 */
package zentetro.norvitix.video.storage.util;

import android.os.Build;

import kotlin.text.StringsKt;

public final class RomChecker {
    public static final RomChecker INSTANCE = new RomChecker();

    private RomChecker() {
    }

    public final boolean isMiui() {
        return StringsKt.contains(Build.HOST, "miui", false);
    }

    public final boolean isMeizu() {
        return StringsKt.equals(Build.BRAND, "MEIZU", true);
    }
}
