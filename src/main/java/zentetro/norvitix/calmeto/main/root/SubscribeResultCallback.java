/*
 * Callback for the subscription flow that ignores whether the user subscribed: it marks the splash
 * as shown globally and posts a SplashHideEvent carrying the hideSplash value given by
 * RootActivity.showSubscribe.
 */
package zentetro.norvitix.calmeto.main.root;

import com.common.unit.util.EventBusUtils;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeListener;
import zentetro.norvitix.video.downloader.AppGlobals;

final class SubscribeResultCallback implements SubscribeListener.NextStepListener {
    final boolean hideSplash;

    @Override
    public final void next(boolean isSubscribe) {
        AppGlobals.setSplashShown(true);
        EventBusUtils.post(new EventbusEvents.SplashHideEvent(hideSplash));
    }

    SubscribeResultCallback(final boolean hideSplash) {
        this.hideSplash = hideSplash;
    }
}
