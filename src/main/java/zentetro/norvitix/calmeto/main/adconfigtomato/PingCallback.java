/*
 * Receives a ping time in milliseconds, or -1 on failure.
 */
package zentetro.norvitix.calmeto.main.adconfigtomato;

public interface PingCallback {
    void onPingResult(int ping);
}
