/*
 * Feeds InstagramParser hand-built pages whose post data sits in a window.__additionalDataLoaded
 * script, and checks what comes back. A full post yields one edge with its media node, which a
 * file URL from another path and query still finds. A page without the script gives null. A post
 * with only is_video and video_url still yields its media.
 */
package com.syravel.down.webdata.bean.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The post page parser that feeds the chooser: the media of a post's data script, then the edge that a sniffed file belongs to. */
@RunWith(RobolectricTestRunner.class)
public class InstagramParserTest {

    @Test
    public void aPostScriptYieldsItsMediaAndTheSniffedFileFindsIt() {
        // The post JSON nests the media under graphql.shortcode_media; height and width are given
        // as strings.
        String media = "{\"graphql\":{\"shortcode_media\":{\"id\":\"4711\",\"is_video\":true,"
                + "\"display_url\":\"http://127.0.0.1/media/cover_4711.jpg\","
                + "\"video_url\":\"http://127.0.0.1/media/clip_4711.mp4\",\"video_duration\":12.5,"
                + "\"dimensions\":{\"height\":\"720\",\"width\":\"1280\"}}}}";
        // The first script holds no post data, so the test passes only if the parser moves past it
        // to the script with the call.
        String html = "<html><head><script>var other = 1;</script>"
                + "<script>window.__additionalDataLoaded('/p/4711/'," + media + ");</script></head></html>";

        List<Edge> edges = InstagramParser.parseEdges(html);
        assertEquals(1, edges.size());
        MediaNode node = edges.get(0).node;
        assertTrue(node.is_video);
        assertEquals("http://127.0.0.1/media/clip_4711.mp4", node.video_url);
        // The sniffed URL shares only the file name clip_4711.mp4 with video_url. Its path and
        // query differ, yet the very same edge object must come back.
        assertSame(edges.get(0), InstagramParser.findNodeByUrl(edges, "http://127.0.0.1/cdn/clip_4711.mp4?x=1"));

        // A page without the data script gives null, not an empty list.
        assertNull(InstagramParser.parseEdges("<html><script>var nothing = 0;</script></html>"));
    }

    @Test
    public void aShortPostScriptYieldsItsMedia() {
        // Only is_video and video_url are present, with no id, display URL, duration or
        // dimensions.
        String html = "<html><script>window.__additionalDataLoaded('/p/9/',{\"graphql\":{\"shortcode_media\":"
                + "{\"is_video\":true,\"video_url\":\"http://127.0.0.1/v9.mp4\"}}});</script></html>";

        List<Edge> edges = InstagramParser.parseEdges(html);
        assertEquals(1, edges.size());
        assertEquals("http://127.0.0.1/v9.mp4", edges.get(0).node.video_url);
    }
}
