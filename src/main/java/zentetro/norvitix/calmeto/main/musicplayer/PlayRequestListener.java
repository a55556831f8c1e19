/*
 * Forwards a playlist row tap to PlaylistManager.playAudio, passing the row index, the bean and
 * true as the third argument.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

public final class PlayRequestListener implements PlayListDialog.OnItemClickListener {
    PlayRequestListener() {
    }

    @Override
    public void onItemClick(int i, AudioBean audioBean) {
        PlaylistManager.INSTANCE.playAudio(i, audioBean, true);
    }
}
