/*
 * Feeds media JSON straight to VideoDownloadInfo.parseMediaChoices. With one media item every
 * entry of its list becomes an option and the result is marked single choice. With two items there
 * is one option per item, taken from the item's first entry, and the result is not single choice.
 * An entry's "type" is carried as the option's format, and an entry without a quality is given
 * 360p.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chooser's options parsed from a page's media JSON: one item offers its qualities, several offer one each. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadInfoTest {

    @Test
    public void oneMediaItemOffersEachQualityAndSeveralOfferTheirFirst() {
        // One item with two entries; the second has no quality.
        String one = "{\"media\":[{\"list\":[{\"quality\":\"720p\",\"src\":\"http://127.0.0.1/a720.mp4\"},"
                + "{\"src\":\"http://127.0.0.1/a.mp4\"}]}]}";
        DownCheckBeanOuter<VideoDownloadInfo> single = VideoDownloadInfo.parseMediaChoices(one, "cb");
        assertTrue(single.isSingleChoice);
        assertEquals(2, single.downCheckBeanList.size());

        // Two items: the first lists a.mp4 then a360.mp4, the second one m3u8 entry.
        String two = "{\"media\":[{\"list\":[{\"quality\":\"720p\",\"src\":\"http://127.0.0.1/a.mp4\"},"
                + "{\"quality\":\"360p\",\"src\":\"http://127.0.0.1/a360.mp4\"}]},"
                + "{\"list\":[{\"quality\":\"480p\",\"src\":\"http://127.0.0.1/b.m3u8\",\"type\":\"m3u8\"}]}]}";
        DownCheckBeanOuter<VideoDownloadInfo> multi = VideoDownloadInfo.parseMediaChoices(two, "cb");
        assertFalse(multi.isSingleChoice);
        // Two options, one per item; a360.mp4 is not offered.
        assertEquals(2, multi.downCheckBeanList.size());
        for (VideoDownloadInfo info : multi.downCheckBeanList) {
            // The m3u8 entry's "type" becomes its format; the other option must be the first
            // item's first entry, a.mp4.
            if (info.downloadurl.endsWith("b.m3u8")) {
                assertEquals("m3u8", info.format);
            } else {
                assertEquals("http://127.0.0.1/a.mp4", info.downloadurl);
            }
        }
        // the option without a quality gets 360p
        boolean found = false;
        // Checked over the single-item result, whose a.mp4 entry had no quality.
        for (VideoDownloadInfo info : single.downCheckBeanList) {
            found |= info.downloadurl.endsWith("/a.mp4") && info.resolution.equals("360p");
        }
        assertTrue(found);
    }
}
