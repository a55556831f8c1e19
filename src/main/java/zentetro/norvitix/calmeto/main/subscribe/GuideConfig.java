/*
 * Holds the display settings of a guide as strings and offers typed accessors that turn bad values
 * into defaults. isShow and isAfterAd parse booleans, and getSplashTimes, getDailyShow and
 * getDelayShow parse ints; the snake_case getters and setters expose the raw strings. scenes,
 * template_type and icon_style have only raw accessors.
 */
package zentetro.norvitix.calmeto.main.subscribe;

public class GuideConfig {
    private String is_show;
    private String splash_times;
    private String daily_show;
    private String after_ad;
    private String delay_show;
    private String template_type;
    private String icon_style;
    private String scenes;

    /**
     * Boolean.parseBoolean does not throw; it returns true only for "true" in any letter case, so
     * null, "1" or "yes" give false.
     */
    public boolean isShow() {
        try {
            return Boolean.parseBoolean(is_show);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isAfterAd() {
        try {
            return Boolean.parseBoolean(after_ad);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Integer.parseInt throws on null, empty, "3.5" or " 5", and each of these gives 0 here; "5"
     * gives 5.
     */
    public int getSplashTimes() {
        try {
            return Integer.parseInt(splash_times);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getDailyShow() {
        try {
            return Integer.parseInt(daily_show);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getDelayShow() {
        try {
            return Integer.parseInt(delay_show);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Raw accessors return the stored string as is, with no parsing or default.
     */
    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public String getTemplate_type() {
        return template_type;
    }

    public void setTemplate_type(String template_type) {
        this.template_type = template_type;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getSplash_times() {
        return splash_times;
    }

    public void setSplash_times(String splash_times) {
        this.splash_times = splash_times;
    }

    public String getDaily_show() {
        return daily_show;
    }

    public void setDaily_show(String daily_show) {
        this.daily_show = daily_show;
    }

    public String getAfter_ad() {
        return after_ad;
    }

    public void setAfter_ad(String after_ad) {
        this.after_ad = after_ad;
    }

    public String getDelay_show() {
        return delay_show;
    }

    public void setDelay_show(String delay_show) {
        this.delay_show = delay_show;
    }

    public String getIcon_style() {
        return icon_style;
    }

    public void setIcon_style(String icon_style) {
        this.icon_style = icon_style;
    }
}
