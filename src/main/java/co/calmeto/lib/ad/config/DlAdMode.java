/*
 * Priority modes an ad can carry; DlAdWrapper maps integers onto them.
 */
package co.calmeto.lib.ad.config;

public enum DlAdMode {
    /**
     * 优先级高
     */
    HIGH,
    CAROUSEL,
    /**
     * 优先级低
     */
    LOW,
}
