/*
 * Keeps one text record in "Speed.log" under the browser's default download directory. On read,
 * the first four characters of the first line are taken as a password and the rest of that line as
 * an email. write replaces the file's contents, while appendLine rewrites the file as its old
 * first line followed by the new text. Both writers report any exception as false.
 */
package zentetro.norvitix.calmeto.main.language;

import android.text.TextUtils;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class CredentialFile {

    private static String path;

    static {
        // The path is fixed once, when the class loads, so later changes to the download directory
        // are not seen.
        path = BrowserSettings.instance.getDefaultDownloadDir() + "/Speed.log";
    }

    public static boolean write(String content) {
        boolean b = true;
        try {
            // FileOutputStream truncates the file, and getBytes uses the platform default charset.
            FileOutputStream fos = new FileOutputStream(path);
            byte[] bytes = content.getBytes();
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }

        return b;
    }

    public static boolean appendLine(String content) {
        boolean b = true;
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line = bf.readLine();
            content = line + content;
            byte[] bytes = content.getBytes();
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            b = false;
            e.printStackTrace();
        }

        return b;
    }

    /**
     * 获取密码
     * @return 密码
     */
    public static String getPassword() {
        String password = null;
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line = bf.readLine();
            if (!TextUtils.isEmpty(line)) {
                password = line.substring(0, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * 获取邮箱
     * @return 邮箱
     */
    public static String getEmail() {
        String email = null;
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String line = bf.readLine();
            if (!TextUtils.isEmpty(line)) {
                email = line.substring(4, line.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

}
