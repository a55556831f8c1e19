/*
 * Do-nothing implementation of ISettingObserver, so a subclass overrides only the callback it
 * needs.
 */
package zentetro.norvitix.video.downloader.settings;

public class SettingObserver implements ISettingObserver {
    @Override
    public void onSnifferConsole(String message) {

    }

    @Override
    public void searchEnginChanged(int index) {

    }
}
