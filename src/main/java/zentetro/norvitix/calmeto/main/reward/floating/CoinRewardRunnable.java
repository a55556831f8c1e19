/*
 * Deferred task posted by CoinReportCallback; when run it passes the stored coin count to the
 * callback's CountDownView to show the +coins label.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import org.json.JSONObject;

final class CoinRewardRunnable implements Runnable {
    final int coins;
    final CoinReportCallback callback;
    final JSONObject rewardInfo;

    @Override
    public final void run() {
        CountDownView.displayAddedCoins(callback.countDownView, this.coins);
    }

    CoinRewardRunnable(int coins, CoinReportCallback callback, JSONObject rewardInfo) {
        this.coins = coins;
        this.callback = callback;
        this.rewardInfo = rewardInfo;
    }
}
