/*
 * Holds a media item's height and width, both kept as strings read from JSON.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.io.Serializable;

public class Dimensions  implements Serializable {

    public String height;
    public String width;

}
