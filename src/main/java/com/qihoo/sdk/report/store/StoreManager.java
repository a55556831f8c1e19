/*
 * Static front for the DataStore from StoreFactory. Each entry point creates the store on first
 * use, passes the app key from Utils.getAppKey, and forwards the record. Saving events with
 * doCheck, and saving exceptions, then consults the report policy, which starts an upload when the
 * mode is 1. Terminate records and raw values are stored without that check.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.config.ControlFlag;

import org.json.JSONObject;

public final class StoreManager {
    public static DataStore store;

    public static void init(Context ctx) {
        StoreFactory.init(ctx);
        store = StoreFactory.getStore();
    }

    public static boolean isInitialized() {
        return store != null;
    }

    public static void reportData(Context ctx, JSONObject dataObj, long now, QHStatAgent.DataUploadLevel dataUploadLevel) {
        // Lazy init on first use; the same guard repeats in each method below, so any one of them
        // may be called first.
        if (store == null) {
            init(ctx);
        }
        String qid = Utils.getAppKey(ctx);
        store.saveData(ctx, qid, dataObj, now, dataUploadLevel);
    }

    public static void saveEvent(Context ctx, JSONObject eventObj, boolean doCheck, QHStatAgent.DataUploadLevel dataUploadLevel) {
        if (store == null) {
            init(ctx);
        }
        String qid = Utils.getAppKey(ctx);
        store.saveRecord(ctx, qid, "event", eventObj, dataUploadLevel);
        if (doCheck) {
            checkReportPolicy(ctx);
        }
    }

    public static void saveException(Context ctx, String errContent, JSONObject errObj) {
        if (store == null) {
            init(ctx);
        }
        String qid = Utils.getAppKey(ctx);
        // Exceptions always use level L5 and always run the policy check.
        store.saveRecordWithContent(ctx, qid, "exception", errContent, errObj, QHStatAgent.DataUploadLevel.L5);
        checkReportPolicy(ctx);
    }

    public static void saveTerminate(Context ctx, JSONObject obj) {
        if (store == null) {
            init(ctx);
        }
        String qid = Utils.getAppKey(ctx);
        // Terminate records skip the report-policy check.
        store.saveRecord(ctx, qid, "terminate", obj, QHStatAgent.DataUploadLevel.L5);
    }

    public static boolean hasPending(Context ctx) {
        if (store == null) {
            init(ctx);
        }
        return store.hasPendingData(ctx);
    }

    public static boolean isStoreReady(Context ctx) {
        if (store == null) {
            init(ctx);
        }
        return store.isReady();
    }

    public static void save(Context ctx, String qid, String data) {
        if (store == null) {
            init(ctx);
        }
        store.saveValue(ctx, qid, data);
    }

    public static void setFlag(Context ctx, String qid, ControlFlag flag) {
        if (store == null) {
            init(ctx);
        }
        store.setControlFlag(ctx, qid, flag);
    }

    /**
     * Any mode other than 1 does nothing here. Errors are logged and not rethrown, so callers such
     * as saveEvent complete once the record is stored.
     */
    public static void checkReportPolicy(Context ctx) {
        try {
            int mode = Utils.getReportPolicyMode(ctx);
            Utils.logDebug("QHStore", "getReportPolicyMode=" + mode);
            if (mode == 1) {
                Utils.triggerUpload(ctx, false);
            }
        } catch (Throwable e) {
            Utils.logError("QHStore", "", e);
        }
    }


}
