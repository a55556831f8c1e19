/*
 * Response handler for video-click log posts; both the response body and failures are ignored.
 */
package zentetro.norvitix.video.downloader.report;

import com.common.unit.net.DefaultRequestCallback;

public final class ClickCallback extends DefaultRequestCallback {
    ClickCallback() {
    }

    @Override
    public void onResponse(String data) {
    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
