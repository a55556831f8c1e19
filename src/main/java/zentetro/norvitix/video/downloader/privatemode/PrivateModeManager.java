/*
 * Gives one shared instance through which the private-mode flag is read and flipped; the flag
 * itself lives in BrowserSettings.instance, so isEnabled and toggle always act on the stored
 * setting. The instance is built in InstanceHolder's static initializer, which runs when this
 * class's static block first touches InstanceHolder, and Companion.getInstance just forwards to
 * the static getInstance.
 */
package zentetro.norvitix.video.downloader.privatemode;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PrivateModeManager {
    public static final Companion COMPANION;
    private static final PrivateModeManager INSTANCE;

    public static final PrivateModeManager getInstance() {
        return INSTANCE;
    }

    public final boolean isEnabled() {
        return BrowserSettings.instance.getIsPrivateMode();
    }

    public final void toggle() {
        // Reads the current setting and stores its negation, so true becomes false and false
        // becomes true.
        BrowserSettings.instance.setIsPrivateMode(!this.isEnabled());
    }

    static {
        COMPANION = new Companion((DefaultConstructorMarker) null);
        INSTANCE = InstanceHolder.INSTANCE.getInstance();
    }

    private PrivateModeManager() {

    }

    public static final class Companion {
        private Companion() {
        }

        public final PrivateModeManager getInstance() {
            return PrivateModeManager.getInstance();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class InstanceHolder {
        public static final InstanceHolder INSTANCE;
        private static final PrivateModeManager instance;

        public final PrivateModeManager getInstance() {
            return instance;
        }

        static {
            INSTANCE = new InstanceHolder();
            instance = new PrivateModeManager((DefaultConstructorMarker) null);
        }
    }

    public PrivateModeManager(DefaultConstructorMarker marker) {
        this();
    }
}
