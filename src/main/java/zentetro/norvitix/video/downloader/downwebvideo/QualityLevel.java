/*
 * Filter levels for the video list; INITIALIZE means no filter has been chosen yet.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

public enum QualityLevel {
    INITIALIZE,
    LOW_QUALITY,
    HIGH_QUALITY,
    SHOW_ALL_QUALITY,
}
