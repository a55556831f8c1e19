package zentetro.norvitix.calmeto.main.config;

/**
 * Feature switches of the main screen.
 */
public final class AppSwitches {
    private AppSwitches() {
    }

    /**
     * Pending main-screen tasks are dropped when the screen starts again; no switch keeps them.
     */
    public static boolean keepTasksOnStart() {
        // Always false, so a caller that checks it always drops the tasks.
        return false;
    }
}
