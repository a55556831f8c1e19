package zentetro.norvitix.video.downloader.share.callback;

/** Told when a share has been handed to another app. */
public interface ShareListener {
    /** usedShareApp: the share target, 0 when the user picks it in the system chooser. */
    void onShared(int usedShareApp);
}
