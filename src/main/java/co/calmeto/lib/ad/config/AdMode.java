/*
 * Ad display modes; AdModeEntry picks one from an ad's list position.
 */
package co.calmeto.lib.ad.config;

public enum AdMode {
    HIGH, CAROUSEL, LOW,

}
