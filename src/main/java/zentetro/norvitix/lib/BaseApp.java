/*
 * Abstract Application base that keeps static references to the running instance and its base
 * context and looks up the current process name. It splits startup into two subclass hooks that
 * receive the same process name: one runs synchronously in onCreate on the main thread, the other
 * on NetworkExecutor. attachBaseContext runs before onCreate, so getContext works from that point
 * on, and both methods assign instance.
 */
package zentetro.norvitix.lib;

import android.app.Application;
import android.content.Context;

import zentetro.norvitix.lib.executor.NetworkExecutor;
import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.ProcessUtils;

public abstract class BaseApp extends Application {
    public String toString() {
        return this.getClass().getSimpleName();
    }

    protected static volatile BaseApp instance;
    protected volatile Context context;
    protected static String processName, sessionId;
    public static String currentActivity;
    public static String oldActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        this.instance = getThis();
        processName = ProcessUtils.getProcessName(this);
        syncInitByProcess(processName);
        NetworkExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the async hook are caught and printed so they do not escape onto
                // the executor thread.
                try {
                    asyncInitByProcess(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        this.instance = getThis();
        this.context = base;
        BLog.d("mtest", "BaseApp attachBaseContext context: "+this.context.hashCode());
    }

    protected abstract void syncInitByProcess(String processName);

    protected abstract void asyncInitByProcess(String processName);

    public static Context getContext() {
        return getApp().context;
    }

    public static BaseApp getApp() {
        return instance;
    }

    public BaseApp getThis() {
        return this;
    }
}
