/*
 * Holds a shared, non-final static empty-string default.
 */
package zentetro.norvitix.calmeto.main.api;

public class StringDefaults {
    public static String emptyText = "";

}
