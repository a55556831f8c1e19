/*
 * Sends error messages to the Android log and, when enabled, to a log file. logError checks the
 * configured level, formats the text and appends the process id, thread id, class name and the
 * caller's file and line, then calls Log.e. If file logging is configured, the text is queued on
 * one background thread, so file writes run one at a time in call order. init replaces the shared
 * volatile LogConfig and passes its file limits to LogFileWriter before initialising that class.
 */
package zentetro.norvitix.calmeto.main.util;

import android.os.Environment;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {


    private static volatile LogConfig config = new LogConfig();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static boolean init(String packageName, LogConfig config) {
        applyConfig(config);
        return LogFileWriter.init(packageName);
    }

    /**
     * 获取配置信息
     *
     * @return 配置信息
     */
    public static LogConfig getConfig() {
        return config;
    }

    /**
     * 配置Log
     *
     * @param config 配置信息
     * @return true表示日志文件配置有效, 否则为false
     */
    private static boolean applyConfig(LogConfig config) {
        // A null config falls back to defaults. The result is true only when the file size is
        // positive and a file name is set.
        if (config == null) {
            config = new LogConfig();
        }
        Logger.config = config;

        LogFileWriter.setMaxFileCount(config.maxEntries);
        LogFileWriter.setMaxFileSize(config.maxFileSize);
        return !(config.maxFileSize <= 0 || isEmpty(config.fileName));
    }

    public static void logError(Object tagObject, String format, Object... args) {
        if (!isLoggable()) {
            return;
        }

        try {
            // Both caller lookups are made directly from here, so they sit at the same stack
            // depth.
            logAndWrite(tagObject, format, getCallerLine(), getCallerFile(), args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    private static String getClassName(Object tag) {
        return (tag instanceof String) ? (String) tag : tag.getClass().getSimpleName();
    }

    private static void writeToFile(final String message) {
        // The time is taken on the calling thread, so the entry keeps the moment it was logged
        // rather than the moment the queued write runs. Nothing is written while external storage
        // is unmounted, and any write failure is discarded.
        final long time = System.currentTimeMillis();
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (isExternalStorageMounted())
                    try {
                        LogFileWriter.write(LogFileWriter.getLogDir(), config.fileName, message, false, time);
                    } catch (Throwable e) {
                    }
            }
        });
    }

    private static void writeStackTrace(String message, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        stringWriter.write(message);
        stringWriter.write("\n");
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        writeToFile(stringWriter.toString());
    }

    private static String buildMessage(Object obj, String fileName, int lineNum, String format) {
        int pid = android.os.Process.myPid();
        // For example: "Disk full(P:1234)(T:1)(C:Player)at (Player.java:42)".
        String mFormatMessage = format + "(" + "P:" + pid + ")" + "(" + "T:" + Thread.currentThread().getId() + ")" + "(" + "C:" + getClassName(obj) + ")" + "at (" + fileName + ":" + lineNum + ")";
        return mFormatMessage;
    }

    /****获取调用当前Log方法的类的函数所在的源代码行数***/
    private static int getCallerLine() {
        // Index 4 picks a frame at a fixed depth, so it names logError's caller only while it is
        // called directly from logError. Any extra wrapper layer would shift it to another frame.
        int targetPosition = 4;
        return Thread.currentThread().getStackTrace()[targetPosition].getLineNumber();
    }

    /****获取调用当前Log方法的类的函数所在的文件名***/
    private static String getCallerFile() {
        int targetPosition = 4;

        return Thread.currentThread().getStackTrace()[targetPosition].getFileName();
    }


    /**
     * @param throwable 异常信息
     * @return 异常消息字符串
     */
    public static String getStackTraceString(Throwable throwable) {
        // Captures the text that printStackTrace would print into a string.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    private static String resolveTag(Object tagObject) {
        String tag = config.tag;
        // config.tag overrides everything. Otherwise a String tag is used as is, and any other
        // object gives its simple class name.
        return tag == null ? ((tagObject instanceof String) ? (String) tagObject : tagObject.getClass().getSimpleName()) : tag;
    }

    /**
     * 检查指定的Log级别是否已经开启, 可通过{@link #init(String, LogConfig)}进行配置
     *
     * @return true, 已经开启, false未开启
     */

    private static boolean isLoggable() {

        // The default level DEBUG (3) is at most WARN (5), so logging is on; setting level to
        // ERROR or ASSERT silences logError.
        return config.level <= Log.WARN;
    }

    /**
     * 检测SD是否mounted
     *
     * @return true, 已经mount, false未mount
     */
    private static boolean isExternalStorageMounted() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        // Only the read-write mounted state counts; a read-only mount returns false.
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            result = true;
        }

        return result;
    }

    private static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    private static boolean isFileLoggable() {
        // Copies the volatile field once, so all three checks read the same config.
        LogConfig cfg = config;
        return cfg.logToFile && cfg.maxFileSize > 0 && !isEmpty(cfg.fileName);
    }

    private static void logAndWrite(Object tagObject, String format, int lineNum, String fileName, Object... args) {
        try {
            // The last argument also reaches String.format. If it is a Throwable, it is also
            // attached to the log entry and its stack trace goes to the file.
            String message = buildMessage(tagObject, fileName, lineNum, String.format(format, args));
            if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                Throwable throwable = (Throwable) args[args.length - 1];
                Log.e(resolveTag(tagObject), message, throwable);
                if (isFileLoggable()) {
                    writeStackTrace(message, throwable);
                }
            } else {
                Log.e(resolveTag(tagObject), message);
                if (isFileLoggable()) {
                    writeToFile(message);
                }
            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed, so logging never throws into the caller.
            e.printStackTrace();
        }
    }

    /**
     * Log配置, 用于初始化Log工具
     *
     */
    public static class LogConfig {
        /****
         * Log默认tag
         */
        public String tag;
        /****
         * Log默认级别
         */
        public int level = Log.DEBUG;
        /**
         * File output is off by default; logToFile must be set for isFileLoggable to pass.
         */
        public boolean logToFile = false;
        /****
         * 允许存储日志文件的最大个数
         */
        public int maxEntries = 4;
        /****
         * 每个日志文件的最大大小
         */
        public int maxFileSize = 32 * 1024;
        /****
         * 日志文件名
         */
        public String fileName = "logs.txt";
    }


}
