/*
 * Snapshot posted on the event bus by MusicPlayerService at each playback change: state, track
 * (null for NOT_INIT), position and playlist.
 */
package zentetro.norvitix.video.downloader.music.service;

import zentetro.norvitix.video.downloader.music.AudioBean;

import java.util.List;

public class PlaybackEvent {

    public enum PlaybackState {
        NOT_INIT,
        PLAYING,
        PAUSED,
        STOP
    }

    private PlaybackState state;
    private AudioBean bean;
    /**
     * Holds the player's position in milliseconds at posting time, not a pending seek.
     */
    private long seekPosition;
    private List<AudioBean> musicList;

    public PlaybackEvent(
            PlaybackState state,
            AudioBean bean,
            long seekPosition,
            List<AudioBean> musicList
    ) {
        this.state = state;
        this.bean = bean;
        this.seekPosition = seekPosition;
        this.musicList = musicList;
    }

    public PlaybackState getState() {
        return state;
    }

    public AudioBean getBean() {
        return bean;
    }

}
