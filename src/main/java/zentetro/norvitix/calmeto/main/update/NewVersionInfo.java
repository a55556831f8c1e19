/*
 * Gson fills this from the update-config JSON. The snake_case field names must match the JSON
 * keys. Initializers supply the defaults for missing keys: disabled, version -1, type 1.
 */
package zentetro.norvitix.calmeto.main.update;

public class NewVersionInfo {
    private boolean enable = false;
    private long version_code = -1;
    private String title;
    private String describe;
    /**
     * Hours between prompts. UpdateChecker multiplies it into milliseconds, and 0 or less disables
     * the wait.
     */
    private double interval;
    private String gp_url;
    // update type : 1 : 主动更新 2：强制更新 other: 主动更新无关闭按钮
    private int update_type = 1;

    public boolean isEnable() {
        return enable;
    }

    public long getVersionCode() {
        return version_code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return describe;
    }

    public double getIntervalHours() {
        return interval;
    }

    public String getGpUrl() {
        return gp_url;
    }

    public int getUpdateType() {
        return update_type;
    }
}
