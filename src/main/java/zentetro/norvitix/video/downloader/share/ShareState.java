package zentetro.norvitix.video.downloader.share;

/**
 * The file that the last share prepared, set when ShareDialog has its content ready.
 */
final class ShareState {
    /**
     * Null until a share has prepared a file; each share overwrites it.
     */
    static String filePath;

    private ShareState() {
    }
}
