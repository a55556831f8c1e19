/*
 * Keeps a process-wide JSON object of key/value pairs, mirrored to one file per app key under the
 * storage directory. The singleton loads the file once when it is created. Reads come from memory,
 * reloaded from disk before each lookup in debug mode, and each put rewrites the whole object as a
 * single UTF string. In debug mode, logged errors are also rethrown as RuntimeException.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.PathUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public final class JsonPersister {

    /**
     * Static and set nowhere in this file; at construction it is still false, because INSTANCE is
     * built during class initialisation.
     */
    protected static boolean debugMode;

    protected JSONObject json;

    protected String filePath;

    protected File file;

    private static JsonPersister INSTANCE = new JsonPersister();

    private JsonPersister() {
        load(debugMode);
        if (json == null) {
            json = new JSONObject();
        }
    }

    public static JsonPersister getInstance() {
        return INSTANCE;
    }

    /**
     * The path is computed once and then cached. While the context or app key is missing it stays
     * null and this returns null, so put keeps values only in memory. Mode "rws" makes each write
     * reach the storage device synchronously.
     */
    private RandomAccessFile openFile() {
        RandomAccessFile out;
        if (filePath == null) {
            Context appContext = ConfigUtils.getContext();
            String qid = Utils.getAppKey(appContext);
            if (appContext != null && qid != null) {
                filePath = PathUtils.getStorageDir(appContext) + "QHA_JSON_PERSISTER_" + qid;
            }
        }
        if (filePath == null) {
            return null;
        }
        try {
            if (file == null) {
                file = new File(filePath);
            }
            file.getParentFile().mkdirs();
            out = new RandomAccessFile(file, "rws");
        } catch (Throwable e) {
            logError(e);
            out = null;
        }
        return out;
    }

    private void load(boolean clearIfNotExist) {
        RandomAccessFile in = openFile();
        if (in == null) {
            return;
        }
        String p = null;
        try {
            // an empty file leaves the current data untouched
            if (in.length() <= 0) {
                return;
            }
            // readUTF reads a two-byte length prefix and then modified UTF-8, matching the
            // writeUTF in put.
            p = in.readUTF();
        } catch (Throwable e) {
            logError(e);
        } finally {
            try {
                in.close();
            } catch (Throwable ignore) {

            }
        }
        if (p != null && p.length() > 0) {
            try {
                json = new JSONObject(p);
            } catch (Throwable e) {
                logError(e);
            }
        } else if (clearIfNotExist) {
            json = null;
        }
        if (json == null) {
            json = new JSONObject();
        }
    }

    private boolean hasKey(String key) {
        // In debug mode each lookup first reloads from disk, so reads reflect the file's current
        // content.
        if (debugMode) {
            load(debugMode);
        }
        return json != null && json.has(key);
    }

    public final String getString(String key) {
        if (!hasKey(key)) {
            return null;
        }
        try {
            return json.getString(key);
        } catch (Throwable e) {
            logError(e);
            return null;
        }
    }

    public final Long getLong(String key) {
        if (!hasKey(key)) {
            return null;
        }
        try {
            return json.getLong(key);
        } catch (Throwable e) {
            logError(e);
            return null;
        }
    }

    /**
     * The value stays in memory even when the file cannot be opened or written. writeUTF writes
     * from offset 0 and throws for text over 65535 encoded bytes; outside debug mode that error is
     * only logged.
     */
    public final JsonPersister put(String key, Object object) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put(key, object);
            if (json == null) {
                return this;
            }
            RandomAccessFile out = openFile();
            if (out == null) {
                return this;
            }
            try {
                out.writeUTF(json.toString());
            } catch (Throwable e) {
                logError(e);
            } finally {
                try {
                    out.close();
                } catch (Throwable ignore) {
                }
            }
        } catch (Throwable e) {
            logError(e);
        }
        return this;
    }

    private static void logError(Throwable e) {
        Utils.logError("QHA_JSON_PERSISTER", "", e);
        if (debugMode) {
            throw new RuntimeException(e);
        }
    }

}
