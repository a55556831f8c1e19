/*
 * Handles the server reply to a video-watch report by reading the reply's data object. A positive
 * task_status is stored in the shared CountDownManager. A positive amount schedules a
 * CoinRewardRunnable on the view, so the +coins label appears no sooner than 1500 ms after the
 * last coin animation started.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import android.text.TextUtils;

import com.common.unit.net.DefaultRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.log.Logger;

public final class CoinReportCallback extends DefaultRequestCallback {
    final CountDownView countDownView;


    CoinReportCallback(CountDownView view) {
        this.countDownView = view;
    }

    @Override
    public void onResponse(String response) {
        Logger.error("hjy-cdv", "refreshView: reportTaskVideoWatch response " + response);

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optJSONObject("data") != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        int amount = data.optInt("amount");
                        int taskStatus = data.optInt("task_status", 0);
                        // A zero or missing task_status leaves the manager's status unchanged.
                        if (taskStatus > 0) {
                            CountDownManager.Companion.getInstance().setTaskStatus(taskStatus);
                        }

                        if (amount > 0) {
                            // Example: the coin animation started at t=10000 and the reply arrives
                            // at t=10400, so 10000+1500-10400 = 1100 ms delay. A reply after
                            // t=11500 gives a negative wait, which is clamped to 0 and posted at
                            // once.
                            long waitInterval = CountDownView.getLastCoinTime(countDownView) + (long)1500 - System.currentTimeMillis();
                            countDownView.postDelayed((Runnable)(new CoinRewardRunnable(amount, this, data)), Math.max(waitInterval, (long)0));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailure(int code, String errMsg) {
        Logger.error("CountDownManagerV2", "reportTaskVideoWatch onFailure code = " + code);
    }
}
