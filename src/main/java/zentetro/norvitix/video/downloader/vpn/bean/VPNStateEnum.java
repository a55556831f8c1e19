package zentetro.norvitix.video.downloader.vpn.bean;

/**
 * The states the VPN panel shows.
 */
public enum VPNStateEnum {
    /**
     * The name has an underscore, so any lookup by name string must use DIS_CONNECTED.
     */
    DIS_CONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR
}
