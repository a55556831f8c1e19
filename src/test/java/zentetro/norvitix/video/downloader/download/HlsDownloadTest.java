/*
 * Serves a two-segment HLS playlist and its segments, then checks the finished row. Its duration
 * is the sum of the segments, and its file is a local playlist whose entries point at the segment
 * files in the row's m3u8 folder. The playlist answer is held on a latch until the test has given
 * the shadow media reader a two-second duration for each expected segment file. Those durations
 * are therefore in place before the app reads them. The written playlist is parsed back with the
 * m3u8 library.
 */
package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.TrackData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus;

/** An HLS playlist on a page is fetched, then its segments, and rewritten to a local playlist over the segment files. */
@RunWith(RobolectricTestRunner.class)
public class HlsDownloadTest {
    private final CountDownLatch gate = new CountDownLatch(1);
    private DownloadRun run;

    @After
    public void stop() {
        gate.countDown();
        run.server.stop(0);
    }

    @Test
    public void anHlsPlaylistIsFetchedBySegmentAndRewrittenToALocalPlaylist() throws Exception {
        run = new DownloadRun();
        // The "/hls/" context matches every path under it, so one handler serves the playlist and
        // both segments.
        run.server.createContext("/hls/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the playlist waits; segment requests are answered at once.
            if (path.endsWith(".m3u8")) {
                try {
                    gate.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                DownloadRun.send(exchange, ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.ts\n"
                        + "#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
            } else {
                // seg0 gets 3000 bytes and seg1 gets 5000, so the size check on the second track
                // tells the two apart.
                DownloadRun.send(exchange, new byte[path.endsWith("seg0.ts") ? 3000 : 5000]);
            }
        });
        run.start();

        run.pageOffersFile("/hls/list.m3u8", "application/vnd.apple.mpegurl", 0);
        // The row's m3u8 folder is set before the playlist is answered, which is why this wait can
        // end while the gate is still closed.
        DownloadItemData row = DownloadRun.waitForRow(() -> !DownloadRun.rows().isEmpty()
                && DownloadRun.rows().get(0).getM3u8Folder() != null);
        // The device's media reader: each segment lasts two seconds.
        for (String segment : new String[] {"0.ts", "1.ts"}) {
            // The local segments are named 0.ts and 1.ts in the folder, not the served seg0.ts and
            // seg1.ts.
            ShadowMediaMetadataRetriever.addMetadata(new File(row.getM3u8Folder(), segment).getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        gate.countDown();

        row = DownloadRun.waitForRow(DownloadRun.firstRowIs(TaskStatus.SucceededStatus.INSTANCE));
        // Two segments of 2000 ms each give 4000.
        assertEquals(4000, row.getDuration());
        try (FileInputStream in = new FileInputStream(row.getFileAbsName())) {
            List<TrackData> tracks = new PlaylistParser(in, Format.EXT_M3U, Encoding.UTF_8).parse()
                    .getMediaPlaylist().getTracks();
            assertEquals(2, tracks.size());
            File segment = new File(tracks.get(1).getUri().replaceFirst("^file:/+", "/"));
            assertEquals(new File(row.getM3u8Folder(), "1.ts"), segment);
            assertEquals(5000, segment.length());
            // The rewritten entry keeps the two-second duration, within 0.01.
            assertEquals(2f, tracks.get(1).getTrackInfo().duration, 0.01f);
        }
    }
}
