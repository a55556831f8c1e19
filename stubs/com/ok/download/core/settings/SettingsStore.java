// Stand-in for the OkDownload fork's SettingsStore: OkDownload's own DownloadDispatcher setting under the fork's name.
package com.ok.download.core.settings;

import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

public final class SettingsStore {
    private SettingsStore() {
    }

    /** How many tasks OkDownload runs at once. */
    public static void setMaxDownloadNum(int maxDownloadNum) {
        DownloadDispatcher.setMaxParallelRunningCount(maxDownloadNum);
    }
}
