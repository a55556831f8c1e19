/*
 * Callback contract for handling a command from an action code, URL, index and user agent,
 * reporting a boolean.
 */
package zentetro.norvitix.video.downloader.tab.stream;

public interface CommandHandler {
    boolean handleCommand(int action, String url, int index, String userAgent);
}
