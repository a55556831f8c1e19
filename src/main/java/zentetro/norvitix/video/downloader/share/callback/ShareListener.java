package zentetro.norvitix.video.downloader.share.callback;

/** Told when a share went out, with the share target that was used. */
public interface ShareListener {
    void onShared(int usedShareApp);
}
