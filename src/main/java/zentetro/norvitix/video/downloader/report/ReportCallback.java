/*
 * Response handler for feedback submissions from VideoEventReporter; successful responses and
 * failures are both discarded.
 */
package zentetro.norvitix.video.downloader.report;

import com.common.unit.net.DefaultRequestCallback;

public final class ReportCallback extends DefaultRequestCallback {
    ReportCallback() {
    }

    @Override
    public void onResponse(String data) {
    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
