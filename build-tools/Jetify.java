// Build tool, not app code: rewrites an AAR's classes.jar from the old android.support names to AndroidX with Jetifier's processor and its bundled default config, as the Android Gradle build does.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Collections;

public class Jetify {
    /** Usage: Jetify IN.jar OUT.jar */
    public static void main(String[] args) {
        // The bundled default config supplies the android.support to AndroidX mappings. With
        // reversedMode false, names are rewritten only in that direction.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false /* reversedMode */, false /* rewritingSupportLib */, true /* useFallbackIfTypeIsMissing */,
                false /* allowAmbiguousPackages */, false /* stripSignatures */, null /* dataBindingVersion */,
                TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // args[0] is read and args[1] is written; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException. copyUnmodifiedLibsAlso writes OUT.jar even when nothing
        // in it was rewritten.
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))),
                true /* copyUnmodifiedLibsAlso */, false /* skipLibsWithAndroidXReferences */);
    }
}
