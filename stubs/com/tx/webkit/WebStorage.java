// Stand-in for the web kernel SDK's WebStorage: hands on to android.webkit.WebStorage.
package com.tx.webkit;

public class WebStorage {
    public interface QuotaUpdater {
        void updateQuota(long newQuota);
    }

    private static WebStorage sInstance;

    public static WebStorage getInstance() {
        if (sInstance == null) {
            sInstance = new WebStorage();
        }
        return sInstance;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
