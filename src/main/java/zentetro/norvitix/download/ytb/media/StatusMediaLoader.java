package zentetro.norvitix.download.ytb.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import zentetro.norvitix.download.ytb.home.saver.StatusSaverActivity;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/**
 * The status saver's files on external storage: the statuses that the messenger keeps in its
 * status folders, and the copies already saved (the saver's SAVE_PATH and the download folder).
 */
public class StatusMediaLoader {
    private static final StatusMediaLoader instance = new StatusMediaLoader();

    /** WhatsApp's status folders, the older place first and then the one under Android/media. */
    private static final String[] STATUS_DIRS = {
            "WhatsApp/Media/.Statuses", "Android/media/com.whatsapp/WhatsApp/Media/.Statuses"};
    /** The same folders of WhatsApp Business. */
    private static final String[] OTHER_STATUS_DIRS = {
            "WhatsApp Business/Media/.Statuses", "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"};

    public static StatusMediaLoader getInstance() {
        return instance;
    }

    public List<LocalAudioBean> getStatusFiles(Context context) {
        // Both folders' files are joined. The same status found in both appears twice.
        return listFiles(external(STATUS_DIRS));
    }

    public List<LocalAudioBean> getOtherStatusFiles(Context context) {
        return listFiles(external(OTHER_STATUS_DIRS));
    }

    /** The statuses saved by the saver's pages (StatusSaverActivity.SAVE_PATH). */
    public List<LocalAudioBean> getSavedWhatsAppFiles(Context context) {
        return listFiles(new File(StatusSaverActivity.SAVE_PATH));
    }

    /** The files in the download folder, where a status saved as a download lands. */
    public List<LocalAudioBean> getSavedOtherFiles(Context context) {
        // Lists every file in the download folder, not only saved statuses.
        return listFiles(new File(BrowserSettings.instance.getDefaultDownloadDir()));
    }

    private static File[] external(String[] dirs) {
        File[] folders = new File[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            // Folders that do not exist are skipped later, because listFiles returns null for
            // them.
            folders[i] = new File(Environment.getExternalStorageDirectory(), dirs[i]);
        }
        return folders;
    }

    /** The files (no folders, no hidden files such as .nomedia) of the folders that exist. */
    private static List<LocalAudioBean> listFiles(File... folders) {
        List<LocalAudioBean> list = new ArrayList<>();
        for (File folder : folders) {
            // Also null when the folder cannot be read; that folder then adds nothing.
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Subfolders and names starting with a dot are skipped.
                if (file.isFile() && !file.getName().startsWith(".")) {
                    list.add(new LocalAudioBean(file));
                }
            }
        }
        return list;
    }

    /** Newest file first. */
    public static class FileComparator implements Comparator<LocalAudioBean> {
        @Override
        public int compare(LocalAudioBean a, LocalAudioBean b) {
            // b is compared before a to get descending time. A file that is gone has lastModified
            // 0 and sorts last.
            return Long.compare(new File(b.getFileAbsName()).lastModified(), new File(a.getFileAbsName()).lastModified());
        }
    }
}
