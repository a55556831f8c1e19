/*
 * Hosts A/B-test clients behind a ContentProvider so that other processes can drive them through
 * call(). Each request names an operation in the method string and carries an app key in extras
 * under "key_appkey". METHOD_INIT builds one ABTestClientImpl per app key and registers it in the
 * shared instances map, and each later operation looks that client up by the same key. Callers
 * must therefore run METHOD_INIT for a key before other calls on it. Results, and any Throwable
 * caught along the way, travel back in the returned Bundle.
 */
package com.qihoo.sdk.report.abtest;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.qihoo.sdk.report.common.ContextHolder;

public class ABTestProvider extends ContentProvider {

    /**
     * Holds the client for each app key, shared by all calls; in this class it is written only
     * under the class lock during METHOD_INIT.
     */
    static final HolderMap<String, ABTestClient> instances = new HolderMap<>();

    static final ContextHolder<Context> contextHolder = new ContextHolder<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }


    /**
     * The table-style operations do nothing: query, getType and insert return null, and delete and
     * update return 0, so all work goes through call.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri url) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ABTestLog.debug(String.format("call: pid:%d,tid:%d",android.os.Process.myPid(),Thread.currentThread().getId()));
        // The reply starts empty, so null extras or an unrecognised method name come back as a
        // Bundle with no entries.
        Bundle retBundle = new Bundle(getClass().getClassLoader());
        if (extras == null) {
            return retBundle;
        }
        Context context = null;
        String appKey = null;
        try {
            context = contextHolder.get();
            // Setting the class loader lets Parcelables such as ABTestConfig and TestInfo be
            // unmarshalled from the caller's Bundle.
            extras.setClassLoader(ABTestConfig.class.getClassLoader());
            appKey = extras.getString("key_appkey");

            if (method.equals("METHOD_INIT")) {
                // The lock makes the already-initialised check and the put a single step, so two
                // concurrent METHOD_INIT calls for the same key build only one client.
                synchronized (ABTestProvider.class) {
                    ContextHolder holder = instances.map.get(appKey);
                    // A second init for a key that already has a client is ignored with a warning
                    // and returns an empty Bundle.
                    if (null != holder && null != holder.value) {
                        ABTestLog.warn(String.format("appkey:%s already init.", appKey));
                        return retBundle;
                    }
                    ABTestRuntime.INSTANCE.init(context);
                    ABTestConfig config = extras.getParcelable("key_config");
                    assert config != null;
                    // The per-key data store is attached to the config before the config is handed
                    // to instance.init.
                    config.dataStore = new ABTestDataStore(context, appKey);
                    ABTestClientImpl instance = new ABTestClientImpl();
                    instance.init(context, config);
                    instances.put(appKey, instance);
                    return retBundle;
                }
            }
            ABTestClient instance = instances.get(appKey);

            if (method.equals("METHOD_SET_CUSTOMLABELS")) {
                instance.setCustomLabels(extras.getBundle("key_CustomLabels"));
            } else if (method.equals("METHOD_GET_CURRENTTESTS")) {
                retBundle.putParcelableArray("ret", instance.getCurrentTests());
            } else if (method.equals("onActivityResumed")) {
                instance.onActivityResumed(extras);
            } else if (method.equals("onActivityPaused")) {
                instance.onActivityPaused();
            } else if (method.equals("onActivityNewIntent")) {
                instance.onActivityNewIntent(extras.getString("dataString"));
            } else if (method.equals("onJoinTest")) {
                instance.onJoinTest((TestInfo)extras.getParcelable("joinTest"));
            } else if (method.equals("getTestByEVentName")) {
                // Both values come from the preferences of this app key, and each is "" when
                // absent.
                String abTestdataJson = ABTestPrefs.getString(getContext(), appKey, "join_abtest_testList", "");
                String tests = ABTestPrefs.getString(getContext(), appKey, "abtest_cachedTests", "");
                retBundle.putString("testList", abTestdataJson);
                retBundle.putString("tests", tests);
            } else if (method.equals("getTestList")) {
                retBundle.putString("testList", ABTestPrefs.getString(getContext(), appKey, "join_abtest_testList", ""));
            }

            ABTestLog.debug("call method:" + method + ",extras= " + extras);

        } catch (Throwable e) {
            // Failures never propagate to the caller; the Throwable is serialised into the reply
            // under "ex", next to anything already put.
            retBundle.putSerializable("ex", e);
            ABTestLog.error(String.format("execute call:%s error.", method), e);
        }

        return retBundle;
    }


}
