/*
 * Holds one choice shown in a settings list: its display title, the int index saved when it is
 * picked, whether it is drawn as selected, and an optional string key.
 */
package zentetro.norvitix.calmeto.main.settings;

public class SettingOption {
    private String title;
    private int index;
    private boolean selected;
    /**
     * Public and mutable; the three-argument constructor leaves it null.
     */
    public String key;

    public SettingOption(String title, int index, boolean selected) {
        this.title = title;
        this.index = index;
        this.selected = selected;
    }

    public SettingOption(String title, String key, int index, boolean selected) {
        this.key = key;
        this.title = title;
        this.index = index;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }
}
