/*
 * Enumerates four quality modes, and their declaration order sets each constant's ordinal.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

public enum SnifferQuality {
    INITIALIZE,
    LOW_QUALITY,
    HIGH_QUALITY,
    SHOW_ALL_QUALITY;
}
