/*
 * Forwards screen-on, screen-off and user-present broadcasts to one listener set through
 * setScreenStateListener. The receiver is an inner class, so it reads the current listener of its
 * enclosing ScreenReceiverUtil at each broadcast.
 */
package us.zaltemex.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiverUtil {

  private static final String TAG = ScreenReceiverUtil.class.getSimpleName();
  private ScreenStateListener listener;

  public void setScreenStateListener(ScreenStateListener listener) {
    this.listener = listener;
  }

  public interface ScreenStateListener {

    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
  }

  public class SreenBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // With no listener set, broadcasts are ignored.
      if (listener == null){
        return;
      }

      if (Intent.ACTION_SCREEN_ON.equals(action)) {
        listener.onScreenOn();
      } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        listener.onScreenOff();
      } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
        listener.onUserPresent();
      }
    }
  }


}
