/*
 * Supplies the cache directory path and the file names used for downloaded page scripts.
 */
package zentetro.norvitix.video.downloader.webdata;

import android.content.Context;
import android.widget.Toast;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.utils.FileUtil;

import java.io.File;

/**
 * browser web引入本地JS
 *
 */
public class MaterialConstant {


    public static final String WEB_JS_NAME = "web_js";
    public static final String WEB_FILE_JS_ALLSITES = "file_web_js_allsites.txt";//所有js id
    /**
     * Resolved once when the class loads. If FileUtil.getCacheDir returns null, a toast asks for
     * write permission and the path is the empty string; otherwise the path ends with a separator
     * so file names can be appended.
     */
    public static String WEB_JS_DIR = getDir(AppContextHolder.getContext(), WEB_JS_NAME);

    public static String getDir(Context context, String dir) {
        File mkDir = FileUtil.getCacheDir(context, dir);
        String path = "";
        if (mkDir == null) {
            Toast.makeText(context, context.getResources().getString(R.string.permission_write), Toast.LENGTH_SHORT).show();
        } else {
            path = mkDir.getAbsolutePath() + File.separator;
        }
        return path;
    }

    public static final String MMKV_KEY_NEED_SHOW_DOWNLOAD_BTN = "mmkv_key_need_show_download_button";


}
