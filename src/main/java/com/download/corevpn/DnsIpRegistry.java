/*
 * Holds static sets of DNS server addresses. The local set is filled with fixed entries plus
 * addresses looked up for a fixed list of domains; the remote set is parsed from a server reply.
 * getAllDnsIps merges the two sets, setRemoteDnsServers replaces the remote one, and
 * resolveDomains only ever grows the local one. The public methods are synchronized on the class.
 */
package com.download.corevpn;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import us.zaltemex.common.log.Logger;

public class DnsIpRegistry {
    private static Set<String> resolvedIps = new HashSet<String>();

    private static Set<String> remoteDnsIps = new HashSet<String>();


    public static List<String> defaultDnsIps = Arrays.asList("203.0.113.1",
            "203.0.113.2",
            "203.0.113.3",
            "203.0.113.4",
            "203.0.113.5",
            "203.0.113.5",
            "203.0.113.6");

    private static String[] excludedHosts = new String[]{};

    /**
     * Returns the live set itself, so edits made by the caller change the registry.
     */
    public static synchronized Set<String> getResolvedIps() {
        return resolvedIps;
    }

    /**
     * With no remote servers, the live resolved set itself is returned. Otherwise a new set holds
     * both lists, with duplicates collapsed.
     */
    public static synchronized Set<String> getAllDnsIps() {
        if (remoteDnsIps.size() == 0) {
            return resolvedIps;
        }

        Set<String> dnsIps = new HashSet<>();
        for (String ip : resolvedIps) {
            dnsIps.add(ip);
            Logger.debug("tcpDns", "sProxyNormal " + ip);
        }

        for (String ip : remoteDnsIps) {
            dnsIps.add(ip);
            Logger.debug("tcpDns", "sRemoteDns " + ip);
        }
        return dnsIps;
    }

    // The last comma-separated entry is not taken.
    public static synchronized void setRemoteDnsServers(String dnsServers) {
        remoteDnsIps.clear();
        if (!TextUtils.isEmpty(dnsServers)) {
            // Example: "a,b,c" stores a and b, and a string with no comma stores nothing. Entries
            // are not trimmed.
            String[] ipList = dnsServers.split(",");
            for (int i = 0; i < ipList.length - 1; i++) {
                String item = ipList[i];
                remoteDnsIps.add(item);
            }
        }
    }

    /**
     * Adds the fixed addresses, then looks up each listed domain and adds every address returned.
     * A domain that fails to resolve is skipped. Nothing is removed, so repeated calls only grow
     * the set. The class lock is held for the whole run, so the other methods wait until all
     * lookups finish.
     */
    public static synchronized void resolveDomains() {
        resolvedIps.add("203.0.113.2");
        resolvedIps.add("203.0.113.7");
        resolvedIps.add("203.0.113.8");
        resolvedIps.add("203.0.113.9");
        resolvedIps.add("203.0.113.10");
        resolvedIps.add("203.0.113.11");
        resolvedIps.add("203.0.113.4");

        String[] queryDomains = "a1.alpha.example,a2.alpha.example,a3.alpha.example,a2.beta.example,b1.beta.example,a4.alpha.example,a2.gamma.example,delta.example,a2.epsilon.example"
                .split(",");
        if (queryDomains.length == 0) return;
        for (String domain : queryDomains) {
            try {
                // A new client is built for each domain, but only its dns() resolver is used here.
                List<InetAddress> dnsIpList = buildHttpClient().dns().lookup(domain);
                for (int i = 0; i < dnsIpList.size(); i++) {
                    String ip = dnsIpList.get(i).getHostAddress();
                    resolvedIps.add(ip);
                }
            } catch (UnknownHostException e) {
            }
        }
    }

    /**
     * The hostname check rejects empty names and any name in excludedHosts, then defers to the
     * platform default verifier. Connect and read time out after 20 s and 30 s.
     */
    private static synchronized OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {

                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if (TextUtils.isEmpty(hostname)) {
                            return false;
                        }

                        return !Arrays.asList(excludedHosts).contains(hostname)
                                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
