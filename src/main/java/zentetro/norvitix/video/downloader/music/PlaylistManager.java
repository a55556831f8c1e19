package zentetro.norvitix.video.downloader.music;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The music player's list and which of its tracks is current. Moving to another track marks it
 * playing (state 1), the old one not (state 0), and tells the listener, which moves the player.
 * Tracks that failed to play are skipped by playNext.
 */
public final class PlaylistManager {

    public static final PlaylistManager INSTANCE = new PlaylistManager();

    /** The track being played, set here and by the player screen. */
    public static AudioBean currentAudio;

    /** Told about each change of the current track. */
    public interface OnAudioChangeListener {
        void onAudioChange(int oldIndex, AudioBean audio, int newIndex, AudioBean newAudio,
                           boolean notifyClickListener);
    }

    private final List<AudioBean> playlist = new ArrayList<>();
    /** Indexes of tracks that failed to play. */
    private final Set<Integer> errorIndexes = new HashSet<>();
    private final Random random = new Random();
    private OnAudioChangeListener listener;

    private PlaylistManager() {
    }

    public void setListener(OnAudioChangeListener listener) {
        this.listener = listener;
    }

    /** Replaces the list; the current track stays current when the new list holds it. */
    public void setPlaylist(List<AudioBean> list) {
        // Passing the manager's own list back is ignored. Otherwise clear() would empty it before
        // the copy.
        if (list == playlist) {
            return;
        }
        playlist.clear();
        // Error marks are indexes into the old list, so they are dropped with it.
        errorIndexes.clear();
        if (list != null) {
            playlist.addAll(list);
        }
    }

    public List<AudioBean> getPlaylist() {
        return playlist;
    }

    public void clearPlaylist() {
        playlist.clear();
        errorIndexes.clear();
        currentAudio = null;
    }

    /** Index of the current track in the list, 0 when it holds none. */
    private int currentIndex() {
        // indexOf compares with equals, which AudioBean does not override, so only the same object
        // matches.
        int index = playlist.indexOf(currentAudio);
        // Without a current track in the list, index 0 counts as current, so playNext then starts
        // after the first track.
        return index < 0 ? 0 : index;
    }

    /** Makes the track at index current and tells the listener. */
    public void playAudio(int index, AudioBean audio, boolean notifyClickListener) {
        // The old index is read before currentAudio changes. It is 0 when there was no current
        // track.
        int oldIndex = currentIndex();
        AudioBean oldAudio = currentAudio;
        if (oldAudio != null) {
            oldAudio.setState(0);
        }
        if (audio != null) {
            audio.setState(1);
        }
        currentAudio = audio;
        if (listener != null) {
            listener.onAudioChange(oldIndex, oldAudio, index, audio, notifyClickListener);
        }
    }

    /** Tells the listener again about the current track, so the views catch up with it. */
    public void replayCurrent(boolean notifyClickListener) {
        if (playlist.isEmpty()) {
            return;
        }
        int index = currentIndex();
        AudioBean audio = playlist.get(index);
        if (listener != null) {
            listener.onAudioChange(index, audio, index, audio, notifyClickListener);
        }
    }

    /**
     * Moves to the next playable track: a random other one when shuffling, else the following one,
     * wrapping at the end. Returns false when no other track can play.
     */
    public boolean playNext(boolean shuffle) {
        int size = playlist.size();
        if (size == 0 || !hasPlayableItems()) {
            return false;
        }
        int current = currentIndex();
        int next = current;
        // There are at most size tries, and hasPlayableItems has already ruled out a list where
        // every track failed.
        for (int tries = 0; tries < size; tries++) {
            // Shuffling needs two or more tracks, or no index other than current exists.
            if (shuffle && size > 1) {
                do {
                    next = random.nextInt(size);
                } while (next == current);
            } else {
                next = (next + 1) % size;
            }
            if (!errorIndexes.contains(next)) {
                break;
            }
        }
        // A random pick can still end on a failed track after size tries.
        if (errorIndexes.contains(next)) {
            return false;
        }
        playAudio(next, playlist.get(next), true);
        return true;
    }

    /** Moves to the track before the current one, wrapping at the start. */
    public void playPrevious() {
        int size = playlist.size();
        if (size == 0) {
            return;
        }
        // Adding size keeps the sum non-negative: at index 0 of 5 tracks, (0 - 1 + 5) % 5 = 4.
        int previous = (currentIndex() - 1 + size) % size;
        playAudio(previous, playlist.get(previous), true);
    }

    /** Makes the track at index current. Returns false when it already is or is out of range. */
    public boolean playAt(int index, boolean notifyClickListener) {
        // The track is compared by identity, the same way currentIndex finds it.
        if (index < 0 || index >= playlist.size() || playlist.get(index) == currentAudio) {
            return false;
        }
        playAudio(index, playlist.get(index), notifyClickListener);
        return true;
    }

    public boolean isLastItem() {
        return !playlist.isEmpty() && currentIndex() == playlist.size() - 1;
    }

    public boolean isCurrentError() {
        return errorIndexes.contains(currentIndex());
    }

    public void markCurrentError() {
        if (!playlist.isEmpty()) {
            errorIndexes.add(currentIndex());
        }
    }

    /** Whether some track of the list has not failed to play. */
    public boolean hasPlayableItems() {
        // Marks are only ever indexes within the list, so fewer marks than tracks means at least
        // one can play.
        return errorIndexes.size() < playlist.size();
    }
}
