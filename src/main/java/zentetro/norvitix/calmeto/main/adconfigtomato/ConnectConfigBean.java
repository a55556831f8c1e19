/*
 * Holds the countdown settings in minutes, filled by Gson from JSON keys that match the field
 * names; the initial values are the defaults.
 */
package zentetro.norvitix.calmeto.main.adconfigtomato;

public class ConnectConfigBean {

    private boolean enable = true;
    private int start_mintime = 20;
    private int start_maxtime = 30;
    private int add_mintime =10;
    private int add_maxtime =30;

    public boolean isEnable() { return enable; }

    public int getStartMinTime() { return start_mintime; }

    public int getStartMaxTime() { return start_maxtime; }

    public int getAddMinTime() { return add_mintime; }

    public int getAddMaxTime() { return add_maxtime; }
}
