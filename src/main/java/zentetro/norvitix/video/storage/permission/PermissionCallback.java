package zentetro.norvitix.video.storage.permission;

/**
 * The answer to a runtime permission request.
 */
public interface PermissionCallback {
    /**
     * Called once, when every permission that was asked for is held.
     */
    void onGranted();

    /** The first permission that was refused. */
    void onDenied(String permission);
}
