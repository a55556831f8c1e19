/*
 * Acts on commands sent from an error page. Commands that start with the error-page prefix can
 * open a cache-clearing screen, a store page for one VPN app, or a store search for VPN apps. Each
 * of these is started from the stored Context.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.content.Intent;

import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity;
import zentetro.norvitix.video.downloader.tab.stream.CommandHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import zentetro.norvitix.video.downloader.utils.utils;

public class ErrorPageHandler implements CommandHandler {
    
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    
    private final Tab tab;
    
    private final Context context;
    
    private final void clearCache() {
        Intent i = new Intent(this.context, SpnClearTraceActivity.class);
        context.startActivity(i);
    }
    
    /**
     * Opens the store listing for a fixed package id through utils.viewApp.
     */
    private final void openVpnAppInStore() {
        utils.viewApp(context, "free.vpn.unblock.proxy.turbovpn");
    }
    
    private final void openVpnSearch() {
        utils.searchApps(context, "vpn", "http://play.google.com/store/search?q=vpn");
    }
    
    @Override
    public boolean handleCommand(int errorCode, @Nullable String command, int param1, @Nullable String param2) {
        // Keywords are tested in order, so a command containing both clear_cache and download only
        // clears the cache; a null or unmatched command does nothing.
        if (command != null) {
            if (command.startsWith("$error_page_command")) {
                if (command.contains("clear_cache")) {
                    this.clearCache();
                } else if (command.contains("download")) {
                    this.openVpnAppInStore();
                } else if (command.contains("search_vpn")) {
                    this.openVpnSearch();
                }
            }
        }

        // Returns false on every path, including the ones that acted.
        return false;
    }
    
    public ErrorPageHandler(@NotNull Tab tab, @NotNull Context context) {
        super();
        this.tab = tab;
        this.context = context;
    }
    
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
