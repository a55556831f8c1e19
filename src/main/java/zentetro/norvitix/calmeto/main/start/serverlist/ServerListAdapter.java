/*
 * Feeds a RecyclerView of VPN servers from ServerItem rows of three kinds: view type 0 is an
 * automatic-choice row, 1 a banner with a title, and any other value a server row. getItemViewType
 * reads each row's viewType, and onCreateViewHolder inflates the matching layout and holder. The
 * bind methods fill server rows with flag, city, description, load, VIP mark and connection state.
 * Row clicks go to the ServerSelectListener, while the VIP icon opens billing.
 */
package zentetro.norvitix.calmeto.main.start.serverlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.calmeto.main.account.billing.BillingActivity;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter {

    /**
     * Holder for a server row. Its server field is set on each full bind and is what a row click
     * reports, with isAutoChoose false; payload binds leave it unchanged.
     */
    private class ServerHolder extends RecyclerView.ViewHolder {

        TextView cityText;
        TextView descText;
        ImageView checkedIcon;

        ImageView flagIcon;
        ImageView loadIcon;
        ImageView vipIcon;
        TextView btText;
        VpnInfo server;

        View itemLayout;

        ServerHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.server_item_layout);
            cityText = itemView.findViewById(R.id.tv_city);
            descText = itemView.findViewById(R.id.tv_desc);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            flagIcon = itemView.findViewById(R.id.iv_flag);
            loadIcon = itemView.findViewById(R.id.iv_load);
            vipIcon = itemView.findViewById(R.id.iv_vip);
            btText = itemView.findViewById(R.id.tv_bt);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onServerSelected(server, false);
                    }
                }
            });
        }
    }

    private class AutoHolder extends RecyclerView.ViewHolder {

        View itemLayout;

        AutoHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.server_item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        // The automatic row always reports the first list row's server, with
                        // isAutoChoose true, whatever its own position.
                        selectListener.onServerSelected(servers.get(0).server, true);
                    }
                }
            });
        }
    }

    private class BannerHolder extends RecyclerView.ViewHolder {

        TextView bottomText;
        View itemLayout;

        BannerHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.banner_item_layout);
            // Only bottomText is used in binding; itemLayout gets no listener, so banner rows do
            // not select anything.
            bottomText = itemView.findViewById(R.id.server_banner_bottom);
        }
    }

    private final Context context;

    /**
     * The adapter's own copy of the rows; setServers replaces its contents, so later additions or
     * removals in the caller's list do not reach the adapter.
     */
    private final List<ServerItem> servers = new ArrayList<>();

    private ServerSelectListener selectListener;

    public ServerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the RecyclerView, so the new rows appear only after a notify call.
     */
    public void setServers(List<ServerItem> servers) {
        this.servers.clear();
        this.servers.addAll(servers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 2, the ServerItem default, or any value other than 0 and 1 falls to the server
        // layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.server_list_item_auto, parent, false);
            return new AutoHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.server_list_item_banner, parent, false);
            return new BannerHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.serversel_list_item, parent, false);
            return new ServerHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Auto and banner rows are always fully rebound. A server row with payloads only rereads
        // its text and state through bindServerItem, skipping the flag load and the server
        // assignment; empty payloads mean a full bind.
        if (holder instanceof AutoHolder || holder instanceof BannerHolder) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof ServerHolder) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                bindServerItem(((ServerHolder) holder), position);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ServerItem serverItem = servers.get(position);

        if (holder instanceof AutoHolder) {
            // the auto item has nothing to bind
        } else if (holder instanceof BannerHolder) {
            // A banner holder is filled only when the row's viewType is 1. A title matching
            // neither banner string leaves the recycled view's previous text and colour.
            if (serverItem.viewType == 1) {
                BannerHolder bannerHolder = (BannerHolder) holder;
                if (serverItem.title.equals(context.getString(co.android.lib.strongswan.R.string.item_banner_highspeed))) {
                    bannerHolder.bottomText.setText(serverItem.title);
                    bannerHolder.bottomText.setTextColor(Color.parseColor("#FF0000"));
                } else if (serverItem.title.equals(context.getString(co.android.lib.strongswan.R.string.item_banner_normal))) {
                    bannerHolder.bottomText.setText(serverItem.title);
                    bannerHolder.bottomText.setTextColor(android.graphics.Color.parseColor("#99000000"));
                }
            }
        } else if (holder instanceof ServerHolder) {
            final ServerHolder serverHolder = (ServerHolder) holder;
            serverHolder.server = serverItem.server;

            // An empty or null img shows the default flag without loading; otherwise that drawable
            // is also the error fallback.
            if (TextUtils.isEmpty(serverHolder.server.img)) {
                serverHolder.flagIcon.setImageResource(R.drawable.server_flag_default);
            } else {
                ImageLoadUtils.loadImageWithError(context, serverHolder.server.img, serverHolder.flagIcon, R.drawable.server_flag_default);
            }
            bindServerItem(serverHolder, position);

        }

    }

    private void bindServerItem(ServerHolder serverHolder, int position) {
        // A negative position, such as -1, is skipped.
        if (position < 0) {
            return;
        }
        ServerItem serverItem = servers.get(position);
        if (serverItem != null && serverItem.server != null) {
            VpnInfo server = serverItem.server;
            serverHolder.cityText.setText(server.city);
            // End-aligned description when the app language tag equals Persian's language,
            // start-aligned otherwise.
            if (TextUtils.equals(LanguageHelper.getLanguageTag(serverHolder.descText.getContext()), LanguageHelper.PERSIAN.getLanguage())) {
                serverHolder.descText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else {
                serverHolder.descText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            serverHolder.descText.setText(server.desc);
            // Marked connected only if this server matches what pickNonVipServer returns and a
            // connection is up. Then the checked icon shows and the background gets the highlight
            // colour; otherwise it is reset to white, clearing a recycled highlight.
            boolean isConnectedServer = server.isSameServer(VpnLinkManager.getInstance().pickNonVipServer())
                    && VpnLinkManager.getInstance().isConnected();
            serverHolder.checkedIcon.setVisibility(isConnectedServer ? View.VISIBLE : View.GONE);
            if (isConnectedServer) {
                serverHolder.checkedIcon.setImageResource(R.drawable.ic_radio_button_checked);
                serverHolder.itemView.setBackgroundColor(android.graphics.Color.parseColor("#FFF7EB"));
            } else {
                serverHolder.itemView.setBackgroundColor(android.graphics.Color.parseColor("#FFFFFF"));
            }
            serverHolder.btText.setVisibility(View.GONE);
            // The load icon follows the first character: "15" or "1" gives level 1, "2" gives
            // level 2, and anything else, such as "3" or "", gives level 3. With a null load, the
            // icon keeps what a recycled view showed.
            if (server.server_load != null) {
                if (server.server_load.startsWith("1")) {
                    serverHolder.loadIcon.setImageResource(R.drawable.server_load_1);
                } else if (server.server_load.startsWith("2")) {
                    serverHolder.loadIcon.setImageResource(R.drawable.server_load_2);
                } else {
                    serverHolder.loadIcon.setImageResource(R.drawable.server_load_3);
                }
            }
            serverHolder.vipIcon.setVisibility(server.isVip ? View.VISIBLE : View.GONE);
            // The VIP icon opens billing with the source "VPNlist".
            serverHolder.vipIcon.setOnClickListener(v -> openBilling(v));
        }
    }

    private static void openBilling(View v) {
        BillingActivity.Companion.open(v.getContext(), "VPNlist");
    }

    @Override
    public int getItemCount() {
        // servers is final and initialised, so this is simply its size, 0 when empty.
        return servers == null || servers.size() == 0 ? 0 : servers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list or an out-of-range position falls back to type 0, the automatic row.
        if (servers.isEmpty() || servers.size() <= position) return 0;
        return servers.get(position).viewType;
    }

    public void setSelectListener(ServerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ServerSelectListener {
        /**
         * isAutoChoose is true only for clicks on the automatic row.
         */
        void onServerSelected(VpnInfo server, boolean isAutoChoose);
    }
}
