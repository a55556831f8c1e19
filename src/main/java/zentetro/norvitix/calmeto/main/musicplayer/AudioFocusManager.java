/*
 * Keeps one shared handle on the system audio service and tracks whether this app holds long-term
 * music focus. getInstance creates the instance and fetches AudioManager from the application
 * context. requestOrAbandonFocus then requests or releases focus through a single listener. Every
 * loss, and any regain that follows a loss, is routed to the registered FocusCallback's
 * playOrStop, and the focusLost flag remembers that a loss occurred.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.content.Context;
import android.media.AudioManager;

import us.zaltemex.common.app.AppContextHolder;

public class AudioFocusManager {
    private static AudioManager audioManager;
    private static AudioFocusManager instance;
    private boolean focusLost;
    private FocusCallback callback;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    public AudioFocusManager() {
        // The listener is built once per instance so the same object goes to both
        // requestAudioFocus and abandonAudioFocus, because abandoning matches on that object.
        this.focusChangeListener = focusChange -> onFocusChange(focusChange);
    }

    interface FocusCallback {
        void playOrStop();
    }

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
            // audioManager is static and is set only here, so requestOrAbandonFocus does nothing
            // until getInstance has run.
            audioManager = (AudioManager) AppContextHolder.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return instance;
    }

    public void requestOrAbandonFocus(boolean request) {
        if (audioManager != null) {
            if (request) {
                if (audioManager != null) {
                    // AUDIOFOCUS_GAIN is a long-term focus request.
                    audioManager.requestAudioFocus(this.focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    return;
                }
                return;
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this.focusChangeListener);
            }
        }
    }

    /**
     * 音频焦点切换监听回调
     */
    private void onFocusChange(int focusChange) {
        // The duck, transient and permanent loss codes all mark focus as lost and fire the same
        // callback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            this.focusLost = true;
            if (this.callback != null) {
                this.callback.playOrStop();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            this.focusLost = true;
            if (this.callback != null) {
                this.callback.playOrStop();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.focusLost = true;
            if (this.callback != null) {
                this.callback.playOrStop();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && this.focusLost) {
            this.focusLost = false;
            if (this.callback != null) {
                this.callback.playOrStop();
            }
        }
    }

    public void setCallback(FocusCallback focusCallback) {
        this.callback = focusCallback;
    }
}
