/*
 * Binds each suggestion item to an inflated card, reports an exposure event on each bind, and
 * opens a player page in a tab when a card is clicked. A click hides the owner through the
 * optional OnHideListener and packs every item's id and h as JSON into the page URL. Two
 * preference flags then choose between that built URL, a staging variant of it and the item's own
 * URL. A click stat carrying the item's 1-based rank goes out last. btList, action and keyword are
 * fixed at construction and shared by binding and clicks.
 */
package com.dorvotia.do_.do_.suggest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.unit.report.StatReport;
import com.google.gson.Gson;

import com.dorvotia.do_.do_.bean.VideoSearchBean;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.ui.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Shows suggestion cards from btList. The action and keyword go URL-encoded into the player URL
 * and unchanged into the click stats.
 */
public class DownloadSugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<SugSearchBean.SugV2> btList;
    private String action;

    private String keyword;

    public DownloadSugAdapter(Context context, List<SugSearchBean.SugV2> btList, String action, String keyword) {
        this.mContext = context;
        this.btList = btList;
        this.action = action;
        this.keyword = keyword;
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards instead of failing.
        return btList != null ? btList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_sug_download_card, parent, false);
        return new SugViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Recycled holders keep old state, so every view below is set again on each bind.
        final SugSearchBean.SugV2 bean = btList.get(position);
        // The same drawable is shown while the image loads and when it fails.
        RequestBuilder builder = Glide.with(mContext)
                .load(bean.getImg())
                .placeholder(R.drawable.bg_default_sug_video)
                .error(R.drawable.bg_default_sug_video);
        builder.into(((SugViewHolder) holder).thumb);

        ((SugViewHolder) holder).playIcon.setVisibility(View.VISIBLE);

        ((SugViewHolder) holder).author.setText(bean.getName());

        ((SugViewHolder) holder).score.setVisibility(View.GONE);

        // The listener captures this bind's bean and position, so the stat rank matches the slot
        // the card had when it was bound.
        holder.itemView.setOnClickListener(view -> {
            openItem(bean, position, view);
        });

        // Each array holds one entry, so index 0 of every array lines up with the single vid; the
        // empty strings fill slots that have no value here.
        try {
            JSONObject exposureJson = new JSONObject();
            exposureJson.put("key", "sugbox");
            JSONArray strategysArr = new JSONArray();
            strategysArr.put("");
            exposureJson.put("strategys", strategysArr);
            JSONArray timeArr = new JSONArray();
            timeArr.put(System.currentTimeMillis());
            exposureJson.put("time_stamps", timeArr);
            JSONArray tidsArr = new JSONArray();
            tidsArr.put("");
            exposureJson.put("tids", tidsArr);
            exposureJson.put("type", 12);
            JSONArray vidsArr = new JSONArray();
            vidsArr.put(bean.getId());
            exposureJson.put("vids", vidsArr);
            JSONArray authorArr = new JSONArray();
            authorArr.put("");
            exposureJson.put("authorids", authorArr);
            JSONArray playlistArr = new JSONArray();
            playlistArr.put("");
            exposureJson.put("playlistids", playlistArr);

            // This runs on every bind, so scrolling a card off screen and back reports it again.
            VideoEventReporter.PROVIDER.getReporter().reportEvent(exposureJson);

        } catch (JSONException e) {
            // A JSON failure only skips the exposure report; the card is still shown and
            // clickable.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the item has both a non-empty id and a non-empty h, so items missing
     * either are not clickable in effect.
     */
    private void openItem(SugSearchBean.SugV2 item, int position, View view) {
        if (btList == null || btList.size() <= 0) {
            return;
        }

        if (!TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getH())) {
            if (listener != null) {
                // Hiding happens before the tab load, and only if a listener was set.
                listener.onHide();
            }
            String wd = keyword;
            String act = action;
            String status = "duckduckgo";
            String from = "suggest";
            String currentId = item.getId();

            //构造其它的推荐list
            List<VideoSearchBean> list = new ArrayList<>();
            for (int i = 0; i < btList.size(); i++) {
                VideoSearchBean videoBean = new VideoSearchBean(btList.get(i).getId(), btList.get(i).getH());

                list.add(videoBean);
            }

            // Gson writes the beans' fields, e.g. id "a" and h "b" give [{"id":"a","h":"b"}],
            // which is then URL-encoded as one parameter.
            String listStr = new Gson().toJson(list);

            // status and from are fixed ASCII words and are appended without encoding; wd, act,
            // currentid and list are encoded.
            String suggestPlayerUrl = "https://resv2.media.example/apph5/videos/info.html?"
                    + "wd=" + Uri.encode(wd)
                    + "&act=" + Uri.encode(act)
                    + "&status=" + status
                    + "&from=" + from
                    + "&currentid=" + Uri.encode(currentId)
                    + "&list=" + Uri.encode(listStr);

            // When the debug flag is set, the same query string goes to the staging page instead.
            boolean isDebugServer = AppPrefs.getBoolean("v2mate_debug_server_feedbak", false);
            String finalPlayerUrl = isDebugServer ? "https://test1.staging.example/info.html?"
                    + "wd=" + Uri.encode(wd)
                    + "&act=" + Uri.encode(act)
                    + "&status=" + status
                    + "&from=" + from
                    + "&currentid=" + Uri.encode(currentId)
                    + "&list=" + Uri.encode(listStr) : suggestPlayerUrl;

            // With the switch off (the default) and a non-empty item URL, the item's URL wins;
            // e.g. url "x" loads "x". With the switch on, or with an empty URL, the built page URL
            // is used.
            boolean isSugJumpLanding = AppPrefs.getBoolean("mmkv_key_dl_sug_sq_switch", false);
            String realPlayerUrl = !isSugJumpLanding && !TextUtils.isEmpty(item.getUrl()) ? item.getUrl() : finalPlayerUrl;
            TabController.INSTANCE.loadUrl(realPlayerUrl, false, false, TabContent.OpenMode.OneBoxTabType.ONEBOX);

            StatReport.ReportEvent.SegBean bean = new StatReport.ReportEvent.SegBean();
            bean.setAction(action);
            bean.setQuery(keyword);
            bean.setType("videolist");
            bean.setDataId(item.getH());
            // Rank is 1-based: position 0 reports "1".
            bean.setExt2(String.valueOf(position + 1));
            // The stat uses h, not id, as the data id.
            AnalyticsProxy.fetchConfig("tvp_browser_sugbox_click", bean);
        }
    }

    public interface OnHideListener {
        void onHide();
    }

    /**
     * Public and null by default; openItem checks it before calling.
     */
    public OnHideListener listener;

    public void setListener(OnHideListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the card's views once per inflated layout so binds only set content.
     */
    public static class SugViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView thumb;

        private ImageView playIcon;

        private TextView author;

        private TextView score;

        public SugViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.item_search_sug_sq_card_thumb);
            playIcon = view.findViewById(R.id.item_search_sug_sq_card_play);
            author = view.findViewById(R.id.item_search_sug_sq_card_author);
            score = view.findViewById(R.id.item_search_sug_sq_card_score);
        }
    }
}
