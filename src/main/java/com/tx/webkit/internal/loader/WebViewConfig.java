/*
 * Locates the WebView core package and describes it as a base directory, a version string and a
 * core file. getPackageConfig reads the version from the global or renderer properties file under
 * a base directory and expects the core APK in a subdirectory named after that version, falling
 * back to scanning for a file whose name starts with the version prefix. getBuildinConfig instead
 * points at a native library in the app's own library directory, and getBuildinAssetsConfig
 * extracts the APK from assets into the cache directory, re-extracting when the app's last update
 * time changes. The static helpers build directories under the app data directory and set
 * world-readable and executable permissions on them.
 */
package com.tx.webkit.internal.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tx.webkit.internal.WebViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

/**
 * WebView安装包配置信息
 */
public class WebViewConfig {

    /**
     * Key in the CORE_PREF preferences holding the app's lastUpdateTime from the last asset
     * extraction.
     */
    public static final String APP_VERSION_PREF = "WebViewConfig.Version";

    public static final String CORE_PREF = "tx_webview_core_pref";

    public static final String CORE_DIR_NAME = "tx_webview"; // 核心基础目录

    public static final String CORE_FILE_NAME = "TxWebView.apk"; // 核心文件名

    public static final String VERSION_FILE_NAME_PREFIX = "qwv_ver_"; // qwv_ver_{xxx}版本文件名前缀

    public static final String DIR_NATIVE_LIBRARY_NAME = "lib/armeabi-v7a"; // Native库目录

    private static final String SEPARATOR = "_";

    /**
     * Property key read from and written to both the global and the renderer properties files.
     */
    private static final String GLOBAL_CONFIG_VERSION = "version";

    private static final String GLOBAL_CONFIG_FILE_NAME = "global_config.properties";

    private static final String RENDERER_CONFIG_FILE_NAME = "renderer_config.properties";

    // 默认优化目录名
    private static final String CORE_OPT_DIR_NAME = "opt";
    // SO文件前缀
    private static final String LIB_QWV_APK_PREFIX = "libtxv_";

    private String mVersion;
    /**
     * Null for the config built by getBuildinConfig, so callers that read it must handle null.
     */
    private File mBaseDir;
    private File mWebViewApk;

    //------------------------------------------------------------------------------------------------------------------

    public WebViewConfig(File baseDir, String version, File webViewApk) {
        mBaseDir = baseDir;
        mVersion = version;
        mWebViewApk = webViewApk;
    }

    // 获取目录
    public File getBaseDir() {
        return mBaseDir;
    }

    // 获取版本
    public String getVersion() {
        return mVersion;
    }

    // 获取WebView的核心apk文件
    public File getWebViewApk() {
        return mWebViewApk;
    }

    // 获取Native库目录
    public File getNativeLibraryDir() {
        // Gives null rather than a relative "lib/armeabi-v7a" path when no base directory was set.
        if (mBaseDir != null) {
            return new File(mBaseDir, DIR_NATIVE_LIBRARY_NAME);
        }

        return null;
    }

    // 获取优化目录
    public static File getFixedOptDir(Context context, String version) {
        File baseDir = null;
        File optDir = null;
        // If getCoreBaseDir returns null, the exists() call throws, the catch swallows it, and the
        // method returns null.
        try {
            baseDir = getCoreBaseDir(context, context.getPackageName());
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }

            // An empty or null version maps to the shared "opt" subdirectory; otherwise each
            // version gets its own subdirectory, e.g. "123" gives tx_webview/123.
            if (TextUtils.isEmpty(version)) {
                optDir = new File(baseDir, CORE_OPT_DIR_NAME);
            } else {
                optDir = new File(baseDir, version);
            }

            // mkdir creates only the last level, so this relies on the base directory created just
            // above.
            if (!optDir.exists()) {
                optDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return optDir;
    }

    // 获取优化目录
    public File getOptDir() {
        // Returns the same directory as getBaseDir; there is no separate optimization subdirectory
        // for an instance.
        return mBaseDir;
    }

    // 获取WebView核心组件的基础目录
    public static File getCoreBaseDir(Context context, String packageName) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(packageName, 0);

            // Resolves to the package's data directory plus "tx_webview"; null is returned when
            // the package is not found.
            return new File(appInfo.dataDir, CORE_DIR_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 获取版本记录文件
    public static File getVersionFile(String basePath, boolean isGlobal) {
        // The global file is global_config.properties and the renderer file is
        // renderer_config.properties, both directly under basePath.
        if (isGlobal) {
            return new File(basePath, GLOBAL_CONFIG_FILE_NAME);
        }

        return new File(basePath, RENDERER_CONFIG_FILE_NAME);
    }

    // 从外部安装包获取配置(按qwv_ver_版本文件查找)
    private static WebViewConfig getPackageConfig_8_2_1_106(File baseDir) {
        // Fallback lookup used when no properties file gives a version: the version is encoded in
        // a marker file name.
        String version = null;

        // 扫描出所有qwvver文件
        String[] files = baseDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(VERSION_FILE_NAME_PREFIX);
            }
        });
        WebViewAdapter.addLoaderStep("d1");

        // When several marker files exist, the first name returned by list is used; for
        // "qwv_ver_123" the version becomes "123".
        if (files != null && files.length >= 1) {
            version = files[0].substring(VERSION_FILE_NAME_PREFIX.length());
        }

        // 找不到QWV Core版本信息
        if (TextUtils.isEmpty(version)) {
            // A marker file named exactly with the prefix also yields an empty version and ends
            // here.
            WebViewAdapter.addLoaderStep("d2");
            WebViewAdapter.addException("nv");
            return null;
        }

        // 目录下找不到核心文件
        final File webViewApk = new File(baseDir, CORE_FILE_NAME);

        if (!webViewApk.exists()) {
            WebViewAdapter.addLoaderStep("d3=" + version);
            WebViewAdapter.addException("nca");
            return null;
        }

        return new WebViewConfig(baseDir, version, webViewApk);
    }

    // 从版本配置文件获取外部安装包配置
    public static WebViewConfig getPackageConfig(File baseDir, boolean isGlobal) {
        String webViewVersion = null;
        File versionFile = getVersionFile(baseDir.getAbsolutePath(), isGlobal);
        // The global caller reads the global file; a renderer caller reads its own file and only
        // falls back to the global file when its own is missing.
        if (versionFile.exists()) {
            // 读取配置文件获取版本
            webViewVersion = readProperties(versionFile.getPath(), GLOBAL_CONFIG_VERSION);
            if (isGlobal) {
                // Mirrors the global version into the renderer file and makes it world-readable;
                // any failure while copying, including a missing version value, is ignored so the
                // version just read still stands.
                try {
                    File rendererVersionFile = getVersionFile(baseDir.getAbsolutePath(), false);
                    writeProperties(rendererVersionFile.getAbsolutePath(), GLOBAL_CONFIG_VERSION, webViewVersion);
                    rendererVersionFile.setReadable(true, false);
                } catch (Throwable e) {}
            }
        } else if (!isGlobal) {
            File rendererVersionFile = getVersionFile(baseDir.getAbsolutePath(), true);
            if (rendererVersionFile.exists()) {
                webViewVersion = readProperties(rendererVersionFile.getPath(), GLOBAL_CONFIG_VERSION);
            }
        }

        // 找不到QWV Core版本信息，按版本文件名查找
        if (TextUtils.isEmpty(webViewVersion)) {
            // An empty version from the properties files switches to the marker-file scan.
            return getPackageConfig_8_2_1_106(baseDir);
        }

        WebViewAdapter.addLoaderStep("c1");
        // 版本目录
        File customBaseDir = new File(baseDir, webViewVersion);

        // 目录下找不到核心文件
        final File webViewApk = new File(customBaseDir, CORE_FILE_NAME);
        if (!webViewApk.exists()) {
            WebViewAdapter.addLoaderStep("c2=" + webViewVersion);
            WebViewAdapter.addException("nca:" + webViewVersion);
            return null;
        }

        // The returned base directory is the version subdirectory, so getNativeLibraryDir resolves
        // inside it.
        return new WebViewConfig(customBaseDir, webViewVersion, webViewApk);
    }

    // 从内部Asset内获取，如果找不到则抽出来
    private static WebViewConfig getBuildinAssetsConfig(Context context) {
        if (context.getApplicationInfo() == null) {
            return null;
        }

        File appCacheDir = new File(context.getCacheDir(), CORE_DIR_NAME);
        if (!appCacheDir.exists()) {
            appCacheDir.mkdir();
        }

        File webViewApk = new File(appCacheDir, CORE_FILE_NAME);

        // The app's lastUpdateTime serves as the version; the stored default of 0 makes the first
        // run differ and extract.
        long appVersion = getApkVersion();
        SharedPreferences pref = context.getSharedPreferences(CORE_PREF, Context.MODE_PRIVATE);
        long appOldVersion = pref.getLong(APP_VERSION_PREF, 0);

        // 删除以前的核心组件
        if ((appVersion != appOldVersion)
                && webViewApk.exists()) {
            webViewApk.delete();
        }

        if (!webViewApk.exists()) {
            // The update time is saved only after extracting, so an existing APK with a matching
            // time is reused.
            WebViewAdapter.extractAsset(context, CORE_FILE_NAME, webViewApk);

            // 记录Apk配置
            pref.edit().putLong(APP_VERSION_PREF, appVersion).apply();
        }

        // The version string is the decimal update time and the base directory is the cache
        // subdirectory.
        return new WebViewConfig(webViewApk.getParentFile(), String.valueOf(appVersion), webViewApk);
    }

    // 获取Buildin配置
    public static WebViewConfig getBuildinConfig(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return null;
        }

        // The built-in core is a shared library in the app's own native library directory, with no
        // APK.
        File nativeLibraryDir = new File(appInfo.nativeLibraryDir);

        // SO库不存在
        File soFile = new File(nativeLibraryDir, "libtwv.so");
        if (!soFile.exists()) {
            return null;
        }

        // The APK field holds the .so file here, with a null base directory and empty version.
        return new WebViewConfig(null, "", soFile);
    }

    private static long getApkVersion() {
        // Uses the adapter's application context rather than a caller's context.
        Context context = WebViewAdapter.getApplicationContext();
        PackageManager packagerManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packagerManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception instead of a null
            // return.
            throw new RuntimeException(e);
        }
    }

    // 给内核文件赋可读可执行权限
    public static void exportCoreBaseDir(Context context, File coreBaseDir) {
        // The false owner-only flag grants read and execute to all users, applied to each
        // directory and file recursively.
        coreBaseDir.setExecutable(true, false);
        coreBaseDir.setReadable(true, false);

        File[] files = coreBaseDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    exportCoreBaseDir(context, file);
                } else {
                    file.setExecutable(true, false);
                    file.setReadable(true, false);
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Properties文件读写操作

    private static String readProperties(String filePath, String key) {
        Properties prop = new Properties();
        FileInputStream in = null;
        String value = null;
        try {
            in = new FileInputStream(filePath);
            prop.load(in);
            value = prop.getProperty(key);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    private static boolean writeProperties(String filePath, String key, String value) {
        Properties prop = new Properties();
        FileInputStream in = null;
        FileOutputStream out = null;

        // Loading the existing file first keeps its other keys, since store rewrites the whole
        // file.
        try {
            in = new FileInputStream(filePath);
            prop.load(in);
        } catch (IOException e) {
            // 文件不存在或读取失败时以空配置写入
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Properties rejects a null value, so a null value throws here rather than returning
        // false.
        prop.setProperty(key, value);

        try {
            out = new FileOutputStream(filePath);
            prop.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
            // False only when the file cannot be written; a failed read above still writes the
            // single key.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
