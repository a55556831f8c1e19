package zentetro.norvitix.calmeto.main.startup;

import zentetro.norvitix.calmeto.main.config.AdBlockRuleUpdater;

/**
 * Start-up work that the splash runs beside the config loaders: the ad-block rules are brought up
 * to date from the server.
 */
public final class DvbStarter {
    /**
     * Created when the class loads, so init can be called from any start-up path without setup.
     */
    private static final DvbStarter INSTANCE = new DvbStarter();

    private DvbStarter() {
    }

    public static DvbStarter getInstance() {
        return INSTANCE;
    }

    /**
     * Every call asks the updater again; nothing here skips a repeated call.
     */
    public void init() {
        AdBlockRuleUpdater.getInstance().update();
    }
}
