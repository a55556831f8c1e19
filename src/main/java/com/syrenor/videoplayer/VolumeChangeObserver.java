/*
 * Reports changes to the music stream volume to a single listener. The constructor gets the
 * AudioManager from the application context. registerReceiver installs a new broadcast receiver
 * for volume-changed broadcasts, first unregistering any earlier one. unregisterReceiver removes
 * the receiver and clears the listener. The receiver holds the observer only weakly and reads the
 * current volume from it before calling the listener. A registration flag makes unregisterReceiver
 * do nothing until registerReceiver has run.
 */
package com.syrenor.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import kotlin.Unit;

import java.lang.ref.WeakReference;

public final class VolumeChangeObserver {

    public static final Companion companion = new Companion();
    private final Context mContext;
    private final AudioManager audioManager;
    private Companion.VolumeBroadcastReceiver volumeReceiver;
    private Companion.VolumeListener volumeListener;
    private boolean mRegistered;

    public VolumeChangeObserver(Context mContext) {
        this.mContext = mContext;
        Object systemService = mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The field stays null when the service is not an AudioManager, and getCurrentVolume then
        // reports -1.
        this.audioManager = (systemService instanceof AudioManager ? (AudioManager) systemService : null);
    }


    public final void setVolumeListener(Companion.VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public final Companion.VolumeListener getVolumeListener() {
        return this.volumeListener;
    }


    public final int getCurrentVolume() {
        // A result of -1 means no AudioManager is available; the receiver skips the listener for
        // any negative volume.
        return (this.audioManager != null ? this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1);
    }

    public final void registerReceiver() {
        try {
            // Unregistering the earlier receiver before making a new one keeps repeated calls from
            // stacking receivers. Any failure there is caught and logged, so a new receiver is
            // still installed.
            if (volumeReceiver != null) {
                mContext.unregisterReceiver(volumeReceiver);
                volumeReceiver = null;
                Log.d("wjw", "200714p-VolumeChangeObserver-registerReceiver-un-01");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wjw", "200714p-VolumeChangeObserver-registerReceiver-un-printStackTrace" + Unit.INSTANCE);
        }
        this.volumeReceiver = new Companion.VolumeBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.registerReceiver(volumeReceiver, filter);
        // This flag is the only guard in unregisterReceiver, so that method is a no-op until
        // registration succeeds.
        mRegistered = true;
        Log.d("wjw", "200714p-VolumeChangeObserver-registerReceiver-");
    }

    public final void unregisterReceiver() {
        if (mRegistered) {
            try {
                mContext.unregisterReceiver(volumeReceiver);
                // Unregistering also drops the listener, so a caller that registers again must set
                // the listener again.
                volumeListener = null;
                mRegistered = false;
                Log.d("wjw", "200714p-VolumeChangeObserver-unregisterReceiver-");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Receives the volume read from AudioManager, always zero or greater.
         */
        public interface VolumeListener {
            void onVolumeChanged(int volume);
        }

        public static final class VolumeBroadcastReceiver extends BroadcastReceiver {
            /**
             * A weak reference lets the observer be collected while its receiver is still
             * registered; after that, broadcasts are ignored.
             */
            private final WeakReference<VolumeChangeObserver> volumeChangeObserverRef;

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // 只处理媒体播放声音的改变
                    if ("android.media.VOLUME_CHANGED_ACTION".equals(intent != null ? intent.getAction() : null) && (intent != null ? intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) : -1) == AudioManager.STREAM_MUSIC) {
                        // Reached only when the stream-type extra equals STREAM_MUSIC. A null
                        // intent or a missing extra falls back to -1 and is dropped.
                        VolumeChangeObserver observer = this.volumeChangeObserverRef.get();
                        if (observer != null) {
                            VolumeListener listener = observer.getVolumeListener();
                            if (listener != null) {
                                // The volume comes from AudioManager rather than the broadcast
                                // extras, so it reflects the stream's value at the time of
                                // handling.
                                int volume = observer.getCurrentVolume();
                                if (volume >= 0) {
                                    listener.onVolumeChanged(volume);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            public VolumeBroadcastReceiver(VolumeChangeObserver volumeChangeObserver) {
                this.volumeChangeObserverRef = new WeakReference<>(volumeChangeObserver);
            }
        }
    }
}
