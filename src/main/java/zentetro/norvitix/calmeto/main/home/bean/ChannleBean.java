/*
 * Holds a channel's title, key and red-dot value, all as plain strings.
 */
package zentetro.norvitix.calmeto.main.home.bean;

public class ChannleBean {
    public String title;
    public String key;
    public String reddot;
}
