/*
 * Plain data holder for one home-grid site: id, logo URL, title and URL.
 */
package zentetro.norvitix.video.downloader.home;

public class GridSiteModel {
    public long id;
    public String logoUrl;
    public String title;
    public String url;
}
