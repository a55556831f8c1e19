/*
 * Holds ARGB colours as two-entry arrays indexed by theme. Many names are aliases of one array
 * object. The fields are final but their elements are not, so writing one element of an alias
 * changes every name that shares that array.
 */
package zentetro.norvitix.video.logging;

/**
 * Colours of the settings rows, dialogs and title bars; index 0 is the day theme, 1 the night
 * theme.
 */
public class ThemeColors {

    public static final int[] background = {0xFFFFFFFF, 0xFF1E1E1E};
    /**
     * backgroundColors is the same array object as background, not a copy; the alias lines below
     * work the same way.
     */
    public static final int[] backgroundColors = background;
    /**
     * Alpha 0xDE is 222/255, about 87% opacity of black or white. The 0x8A below is about 54% and
     * 0x61 about 38%.
     */
    public static final int[] titleText = {0xDE000000, 0xDEFFFFFF};
    public static final int[] textPrimary = titleText;
    public static final int[] titleTextColors = titleText;
    public static final int[] labelTextColors = titleText;
    public static final int[] itemTextColors = titleText;
    public static final int[] textSecondary = {0x8A000000, 0x8AFFFFFF};
    public static final int[] descTextColors = textSecondary;
    public static final int[] valueTextColors = textSecondary;
    public static final int[] headerTextColors = textSecondary;
    public static final int[] textTip = {0x61000000, 0x61FFFFFF};
    public static final int[] highlightTextColors = {0xFF304FFE, 0xFF8C9EFF};
    public static final int[] undesiredText = {0xFFF44336, 0xFFEF9A9A};
    public static final int[] alertColors = {0xFFF44336, 0xFFEF5350};
    /**
     * Alpha 0x1F is 31/255, about 12%, so lines are faint tints of black or white. The scroll
     * thumb's 0x42 is about 26%.
     */
    public static final int[] line = {0x1F000000, 0x1FFFFFFF};
    public static final int[] lineColors = line;
    public static final int[] divider = line;
    public static final int[] scrollThumb = {0x42000000, 0x42FFFFFF};
}
