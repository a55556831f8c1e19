/*
 * String constants naming the two protocol types, the key that carries a protocol type, and a
 * status key.
 */
package com.norvitix.corevpn.utils;

public class VpnConstants {
    /***协议类型****/
    public static final String PROTOCOL_IPSEC = "protocol_ipsec";
    public static final String PROTOCOL_SSR = "protocol_ov";

    public static final String EXTRA_KEY_PROTOCOL = "protocol_type";

    /***Vpn连接状态****/
    public static final String STATUS = "status";
}
