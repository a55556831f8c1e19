/*
 * Records a custom analytics event on the caller's thread. It checks the control-config permission
 * and the sampling plan, refreshes the session, stores the built event record, and may start an
 * upload at once. getExecutor separately supplies a lazily created single-thread executor wrapped
 * by WatcherHandlerManager.
 */
package com.qihoo.sdk.report.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.store.StoreManager;
import com.qihoo.sdk.report.watch.WatcherHandlerManager;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.SessionUtils;
import com.qihoo.sdk.report.common.ReportUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventReporter {
    public static ThreadLocal<Bundle> threadBundle = new ThreadLocal<>();

    /**
     * volatile, so the double-checked creation in getExecutor publishes a fully built executor to
     * other threads.
     */
    private static volatile ExecutorService executor;

    public static ExecutorService getExecutor(Context ctx) {
        // Double-checked locking means only the first caller to find the field null inside the
        // lock creates the executor, and every later call returns the same one; its tasks run one
        // at a time in submission order.
        if (executor == null) {
            synchronized (EventReporter.class) {
                if (executor == null) {
                    WatcherHandlerManager.getInstance(ctx);
                    executor = WatcherHandlerManager.wrapExecutor(Executors.newSingleThreadExecutor());
                }
            }
        }
        return executor;
    }

    public static void reportEvent(Context ctx, String eventId, String label, Map<String, Object> attributes, int count, final QHStatAgent.DataUploadLevel dataUploadLevel,
                                   QHStatAgent.SamplingPlan samplingPlan, String entrypoint, AbTestTag tag) {
        Utils.logDebug("Event", "onEvent:" + eventId + ",DataUploadLevel:" + dataUploadLevel.name());
        QHStatAgent.init(ctx);
        Context appCtx = ConfigUtils.getAppContext(ctx);
        boolean fromActivity = ctx instanceof Activity;
        boolean fromService = !fromActivity && ctx instanceof Service;

        /*既不是Activity也不是Service时，记录调用栈以判断调用方*/
        boolean fromAny = !fromActivity && !fromService;
        StackTraceElement[] ste = null;
        if (fromAny) {
            ste = Thread.currentThread().getStackTrace();
        }
        // The timestamp is taken before the checks and the storage, so the event carries the time
        // of the call.
        long time = System.currentTimeMillis();
        try {
            Utils.setSamplingPlan(ctx, samplingPlan.name());
            // Control flag 16 gates custom events; ids starting with "$" bypass that flag but
            // still go through sampling.
            boolean accept = (ConfigUtils.getControlConfig(appCtx).isEnabled(16) || eventId.startsWith("$"));
            if (!accept) {
                Utils.logWarn("Event", "Qdas SDK  没有开通'自定义事件'权限，如需开通，请联系数据中心", null);
                return;
            }
            boolean shouldReport = ConfigUtils.isSampled(appCtx, samplingPlan.name());
            if (!shouldReport) {
                Utils.logWarn("Event", "Qdas SDK  '自定义事件'设置了'采样'，如有问题，请联系数据中心", null);
                return;
            }
            Utils.logDebug("Event", "SamplingPlan:" + samplingPlan.name() + ",shouldReport:" + shouldReport);
            // The session flag is true for a Service caller, or when the captured stack shows
            // QHStatAgent.onEvent; for an Activity caller ste stays null.
            SessionUtils.updateSession(appCtx, fromService || Utils.isCalledFrom(ste, QHStatAgent.class.getName(), "onEvent"));
            // The record is always saved at level L5, whatever dataUploadLevel was passed, and
            // doCheck=true runs the report-policy check afterwards.
            StoreManager.saveEvent(appCtx, com.qihoo.sdk.report.common.EventBuilder.build(appCtx, eventId, label, attributes, count, entrypoint, tag, time), true, QHStatAgent.DataUploadLevel.L5);
            // An immediate upload happens for L9, or in debug mode when uploading is allowed; for
            // example, L5 outside debug mode is only stored.
            if (dataUploadLevel == QHStatAgent.DataUploadLevel.L9 ||
                    (QHConfig.isDebugMode(appCtx) && Utils.canUpload(appCtx))) {
                ReportUtils.setUploadLevel(appCtx, QHStatAgent.DataUploadLevel.L9.name());
                Utils.triggerUpload(appCtx, true);
            }

        } catch (Throwable ex) {
            // Errors inside the try are logged, and also sent as an error report when env flag 2
            // is set; anything thrown while doing this is swallowed.
            try {
                if (Utils.hasFlag(ConfigUtils.getEnvFlags(), 2)) {
                    QHStatAgent.onError(appCtx, Utils.getStackTraceString(ex), "dcsdk");
                }
                Utils.logError("Event", "", ex);
            } catch (Throwable ignore) {
            }
        }
    }
}
