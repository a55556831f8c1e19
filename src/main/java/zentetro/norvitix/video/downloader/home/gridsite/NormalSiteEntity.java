/*
 * Holds a site's title, icon resource id and URL, with only the icon readable through a getter.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

public class NormalSiteEntity {

    String title;
    int icon;
    String url;

    public NormalSiteEntity(String title, int icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // The label says NormalSiteCellEntity and the icon id is printed in quotes like the
        // strings.
        return "NormalSiteCellEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
