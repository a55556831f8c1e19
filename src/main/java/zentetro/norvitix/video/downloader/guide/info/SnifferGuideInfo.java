/*
 * Gson model for the sniffer picture config reply, with field names matching the JSON keys.
 * dl_sniffer_pic holds a map object whose hostname is the value ServerHostCallback reads. Each
 * nested level is null when the JSON omits it.
 */
package zentetro.norvitix.video.downloader.guide.info;

import java.io.Serializable;

public final class SnifferGuideInfo implements Serializable {
    private final long serialVersionUID = -671958543348052007L;
    private SnifferPicInfo dl_sniffer_pic;

    public final SnifferPicInfo getDlSnifferPic() {
        return this.dl_sniffer_pic;
    }

    public static final class SnifferPicInfo implements Serializable {
        private Object list;
        private HostInfo map;

        public final HostInfo getMap() {
            return this.map;
        }

        public static final class HostInfo implements Serializable {
            private String hostname;

            public final String getHostname() {
                return this.hostname;
            }
        }
    }
}
