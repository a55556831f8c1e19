/*
 * Fills a RecyclerView with VPN servers: adapter position 0 is an automatic-choice header and each
 * later position p shows serverList entry p - 1. Server rows show the city, description, a flag
 * image, a load icon, and a check mark with a highlight when the row is the server VpnAgent has
 * selected and VpnLinkManager reports connected. A bind that carries a payload refreshes only that
 * state and keeps the flag image. Clicks go to the OnItemClickListener: the header passes the
 * first server with isAuto true, server rows pass their own server with false.
 */
package zentetro.norvitix.video.downloader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.calmeto.lib.ad.image.DlGlideProxy;

import com.norvitix.corevpn.VpnAgent;
import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.link.VpnLinkManager;

import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ServerItem> serverList;
    private OnItemClickListener itemClickListener;

    /**
     * isAuto is true only for clicks on the header row.
     */
    public static interface OnItemClickListener {
        void onClick(ServerItem server, boolean isAuto);
    }

    private static final int VIEW_TYPE_AUTO = 0;
    private static final int VIEW_TYPE_SERVER = 1;

    public ServerAdapter(Context context, List<ServerItem> serverList) {
        this.context = context;
        this.serverList = serverList;
    }

    /**
     * Only the reference is replaced; the caller must call a notify method for the list to redraw.
     */
    public void setServerList(List<ServerItem> serverList) {
        this.serverList = serverList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AUTO) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.server_list_item_auto, parent, false);
            return new HeaderVH(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.serversel_list_item, parent, false);
            return new ServerVH(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (holder instanceof HeaderVH) {
            onBindViewHolder(holder, position);
        } else if (holder instanceof ServerVH) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                ServerVH serverVH = (ServerVH) holder;
                // The first adapter position is the auto header
                updateView(serverVH, position - 1);
            }

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind.
        if (position == 0 && holder instanceof HeaderVH) {
            HeaderVH headerVH = (HeaderVH) holder;
        } else if (holder instanceof ServerVH) {
            // Adapter positions are shifted by one for the header, so position 3 shows serverList
            // index 2.
            ServerItem server = serverList.get(position - 1);
            ServerVH serverVH = (ServerVH) holder;
            // With no image URL the default flag is set directly; otherwise it serves as both
            // placeholder and error image while DlGlideProxy loads the URL.
            if (TextUtils.isEmpty(server.img)){
                serverVH.ivFlag.setImageResource(R.drawable.server_flag_default);
            } else {
                DlGlideProxy.displayImage(this.context, server.img, serverVH.ivFlag, R.drawable.server_flag_default, R.drawable.server_flag_default, null);
            }
            updateView(serverVH, position - 1);
        }

    }

    private void updateView(ServerVH serverVH, int position) {
        // A negative index can only come from the header position and is ignored.
        if (position < 0) return;

        ServerItem server = serverList.get(position);
        serverVH.tvCity.setText(server.city);
        serverVH.tvDesc.setText(server.desc);

        boolean isSelected = server.isSameServer(VpnAgent.getInstance(context).getSelectedServer());
        // A row counts as connected only when it is the selected server and the link is connected;
        // a selected but unconnected server looks like any other row.
        boolean isConnected = isSelected && VpnLinkManager.getInstance().isConnected();
        serverVH.ivChecked.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        if (isConnected) {
            serverVH.ivChecked.setImageResource(R.drawable.ic_radio_button_checked);
            serverVH.itemView.setBackgroundColor(Color.parseColor("#FFF7EB"));
        } else {
            serverVH.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // tvBT is hidden on every row.
        serverVH.tvBT.setVisibility(View.GONE);
        // Only the first character of server_load is checked: "1" or "15" give load icon 1, "2"
        // gives icon 2, anything else gives icon 3; null leaves the icon unchanged.
        if (server.server_load != null) {
            if (server.server_load.startsWith("1")) {
                serverVH.ivLoad.setImageResource(R.drawable.server_load_1);
            } else if (server.server_load.startsWith("2")){
                serverVH.ivLoad.setImageResource(R.drawable.server_load_2);
            } else {
                serverVH.ivLoad.setImageResource(R.drawable.server_load_3);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows no rows, not even the header; 5 servers give 6 rows.
        return serverList == null || serverList.size() == 0 ? 0 : 1 + serverList.size();
    }

    private class HeaderVH extends RecyclerView.ViewHolder {

        View itemLayout;

        HeaderVH(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.server_item_layout);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The automatic choice is reported as the first server in the list.
                        itemClickListener.onClick(serverList.get(0), true);
                    }
                }
            });
        }
    }


    private class ServerVH extends RecyclerView.ViewHolder {

        View itemLayout;

        TextView tvCity;

        TextView tvDesc;
        ImageView ivChecked;
        ImageView ivFlag;
        ImageView ivLoad;
        TextView tvBT;

        ServerVH(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.server_item_layout);
            tvCity = itemView.findViewById(R.id.tv_city);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivChecked = itemView.findViewById(R.id.iv_checked);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            ivLoad = itemView.findViewById(R.id.iv_load);
            tvBT = itemView.findViewById(R.id.tv_bt);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition() can be -1 while the item is being removed; such
                        // clicks are ignored.
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) return;
                        // The adapter position is shifted by one to skip the header, matching the
                        // mapping used when binding.
                        itemClickListener.onClick(serverList.get(adapterPosition - 1), false);
                    }
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a server row.
        if (position == 0) {
            return VIEW_TYPE_AUTO;
        } else {
            return VIEW_TYPE_SERVER;
        }
    }

}
