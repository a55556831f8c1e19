package zentetro.norvitix.video.downloader.share.callback;

/** Told when the user has shared, with the share target that was used. */
public interface ShareListener {
    /**
     * The target arrives as an int code whose meaning the caller sets.
     */
    void onShared(int usedShareApp);
}
