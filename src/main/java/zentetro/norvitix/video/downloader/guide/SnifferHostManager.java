/*
 * Decides whether a hostname matches the server host saved in preferences, and records hosts for
 * which the guide has already been shown. fetchServerHost asks HttpApi for the config when the
 * network is up, and ServerHostCallback saves the answer under key_server_host_name. isServerHost
 * loads that string into serverHost on demand and runs a case-sensitive substring test. One
 * instance is created by HostManagerHolder and reached through getInstance or
 * Companion.getInstance.
 */
package zentetro.norvitix.video.downloader.guide;

import us.zaltemex.common.utils.NetworkUtils;
import com.common.unit.net.DefaultRequestCallback;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import us.zaltemex.common.app.AppContextHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import us.zaltemex.common.utils.AppPrefs;

public final class SnifferHostManager {
    public static final SnifferHostManager.Companion Companion = new SnifferHostManager.Companion((DefaultConstructorMarker) null);
    /**
     * Taken from the holder's static field when this class is initialized.
     */
    private static final SnifferHostManager instance = SnifferHostManager.HostManagerHolder.INSTANCE.getInstance();
    /**
     * Cached copy of the stored hostname. It is reloaded from preferences while null or empty, so
     * once a non-empty value is cached, later saves by ServerHostCallback are not seen by this
     * instance.
     */
    private String serverHost;

    public static final SnifferHostManager getInstance() {
        return instance;
    }

    public final void fetchServerHost() {
        // With no network the request is skipped, and the saved hostname stays as it was.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
        } else {
            HttpApi.getSnifferPicConfig((DefaultRequestCallback) (new ServerHostCallback()));
        }
    }

    /**
     * Returns false for an empty or already marked hostname. Otherwise it tests whether the cached
     * server host contains hostname. With a stored "abc.def", the hostname "def" gives true and
     * "DEF" gives false.
     */
    public final boolean isServerHost(String hostname) {
        Intrinsics.checkParameterIsNotNull(hostname, "hostname");
        CharSequence sequence = hostname;
        boolean isEmpty;
        if (sequence.length() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty) {
            return false;
        } else if (this.isHostMarked(hostname)) {
            return false;
        } else {
            sequence = this.serverHost;
            if (sequence != null && sequence.length() != 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            if (isEmpty) {
                this.serverHost = AppPrefs.getString("key_server_host_name", "");
            }

            boolean notFound = false;
            String savedHost = this.serverHost;
            if (savedHost != null) {
                // ignoreCase is false, so hostname must appear in the stored string with exactly
                // the same case, at any position.
                return StringsKt.contains(savedHost, hostname, false);
            } else {
                return notFound;
            }
        }
    }

    /**
     * The hostname itself is the preference key, so it shares one key space with other entries
     * such as key_server_host_name.
     */
    public final void markHost(String hostname) {
        Intrinsics.checkParameterIsNotNull(hostname, "hostname");
        AppPrefs.putBoolean(hostname, true);
    }

    private final boolean isHostMarked(String hostname) {
        // A key that was never written reads as false, so unmarked hosts go on to the substring
        // test.
        return AppPrefs.getBoolean(hostname, false);
    }

    private SnifferHostManager() {
    }

    public SnifferHostManager(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Stands in for a Kotlin companion object, and getInstance just forwards to the static method.
     */
    public static final class Companion {
        public final SnifferHostManager getInstance() {
            return SnifferHostManager.getInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Creates the single instance through the marker constructor, because the no-argument
     * constructor is private.
     */
    private static final class HostManagerHolder {
        public static final SnifferHostManager.HostManagerHolder INSTANCE = new SnifferHostManager.HostManagerHolder();
        private static final SnifferHostManager instance = new SnifferHostManager((DefaultConstructorMarker) null);

        public final SnifferHostManager getInstance() {
            return instance;
        }
    }
}
