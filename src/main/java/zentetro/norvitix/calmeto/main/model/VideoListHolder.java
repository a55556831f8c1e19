/*
 * Wraps a list of VideoInfo objects in one holder object.
 */
package zentetro.norvitix.calmeto.main.model;

import java.util.List;

public class VideoListHolder {

    public List<VideoInfo> videoList;

}
