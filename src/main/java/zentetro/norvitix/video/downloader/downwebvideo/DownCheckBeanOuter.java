/*
 * Holds a parsed entry list together with the isSingleChoice flag that parseCloudJSON sets from
 * its group count.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import java.io.Serializable;
import java.util.List;

public class DownCheckBeanOuter<T> implements Serializable {

    public boolean isSingleChoice = true;

    public List<T> downCheckBeanList;

    public DownCheckBeanOuter() {
        super();
    }
}
