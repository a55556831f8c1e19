/*
 * Callback contract for two settings events: a console message and a change of search engine,
 * given as an index.
 */
package zentetro.norvitix.video.downloader.settings;

public interface ISettingObserver {
    void onSnifferConsole(String message);

    void searchEnginChanged(int index);
}
