/*
 * Gson model of the ad-config index: a root holding dl_adconf_norvitix_admob, whose list entries
 * carry name, url, md5 and version. AdConfigLoader reads name, url and md5 of each entry.
 */
package zentetro.norvitix.calmeto.main.ads.entity;

import java.io.Serializable;
import java.util.List;

public class DlAdConfGpEntity implements Serializable {
    private static final long serialVersionUID = -671958543348052007L;
    public SubEntity dl_adconf_norvitix_admob;

    public static class SubEntity implements Serializable{
        public Object map;
        public List<ListEntity> list;

        public static class ListEntity implements Serializable {
            public String name;
            public String url;
            public String md5;
            public String version;
        }
    }

}
