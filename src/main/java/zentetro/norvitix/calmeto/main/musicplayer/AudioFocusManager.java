package zentetro.norvitix.calmeto.main.musicplayer;

import android.media.AudioManager;

import us.zaltemex.common.app.AppContextHolder;

/**
 * Process-wide holder for audio focus on the music stream, shared through getInstance.
 */
public class AudioFocusManager {
    private static AudioManager audioManager;
    private static AudioFocusManager instance;
    private boolean focusLost;
    private FocusCallback callback;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    public AudioFocusManager() {
        AudioFocusManager audioFocusManager = this;
        this.focusChangeListener = i -> audioFocusManager.onFocusChange(i);
    }

    interface FocusCallback {
        void playOrStop();
    }

    /**
     * The AudioManager is fetched only when the first instance is created. A directly constructed
     * instance leaves it null until getInstance has run once.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
            audioManager = (AudioManager) AppContextHolder.getInstance().getApplicationContext().getSystemService("audio");
        }
        return instance;
    }

    public void requestOrAbandonFocus(boolean request) {
        if (audioManager != null) {
            if (request) {
                AudioManager audioManager2 = audioManager;
                if (audioManager2 != null) {
                    // Stream 3 is STREAM_MUSIC and hint 1 is AUDIOFOCUS_GAIN, a long-term focus
                    // request.
                    audioManager2.requestAudioFocus(this.focusChangeListener, 3, 1);
                    return;
                }
                return;
            }
            AudioManager audioManager3 = audioManager;
            if (audioManager3 != null) {
                audioManager3.abandonAudioFocus(this.focusChangeListener);
            }
        }
    }

    /**
     * 音频焦点切换监听回调
     */
    private void onFocusChange(int i) {
        FocusCallback focusCallback;
        FocusCallback focusCallback3;
        // -3, -2 and -1 are the duck, transient and permanent loss codes. All three mark focus as
        // lost and fire the same callback.
        if (i == -3) {
            this.focusLost = true;
            if ((focusCallback3 = this.callback) != null) {
                focusCallback3.playOrStop();
            }
        } else if (i == -2) {
            this.focusLost = true;
            if ((focusCallback3 = this.callback) != null) {
                focusCallback3.playOrStop();
            }
        } else if (i == -1) {
            this.focusLost = true;
            if ((focusCallback3 = this.callback) != null) {
                focusCallback3.playOrStop();
            }
        } else if (i == 1 && this.focusLost) {
            this.focusLost = false;
            if ((focusCallback = this.callback) != null) {
                focusCallback.playOrStop();
            }
        }
    }

    public void setCallback(FocusCallback focusCallback) {
        this.callback = focusCallback;
    }
}
