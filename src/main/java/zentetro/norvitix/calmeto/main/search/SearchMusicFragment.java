/*
 * Music tab of the hot search pager, built like the movie tab with a green title, a music note
 * icon, the "hot_search_music" adapter tag and the "musiccatetag" type. onCreate sets the type.
 * onCreateView inflates hot_search_layout, wires the status view click and the page state retry to
 * reload, and sets up a one-column list fed from the inherited titleList and loadHotkeys. Each
 * onResume logs a "search_page_view_hot" event tagged "music" and reloads while titleList is still
 * empty.
 */
package zentetro.norvitix.calmeto.main.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.search.adapter.HotSearchAdapter;
import zentetro.norvitix.calmeto.main.search.helper.SearchStatusView;
import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;
import zentetro.norvitix.calmeto.main.view.PageStateLayout;
import zentetro.norvitix.video.downloader.R;

public class SearchMusicFragment extends SearchBaseFragment {

    /**
     * Kept from onAttach until onDetach. onCreateView hands it to SearchStatusView, and attach
     * always comes before that.
     */
    private Context context;

    /**
     * setupRecycler passes it to the adapter during onCreateView, so it must be assigned before
     * that.
     */
    public SearchLayoutView searchListener;
    private RecyclerView gridRecycler;
    private HotSearchAdapter hotSearchAdapter;


    public void bindTitle(View view) {

        LinearLayout title_layout = (LinearLayout) view.findViewById(R.id.search_title_layout);

        // Uses getActivity() and getContext(), so it is only valid while attached. onCreateView,
        // its only caller here, meets that.
        title_layout.setBackground(getActivity().getResources().getDrawable(R.drawable.search_music_bg));
        ImageView title_img = (ImageView) view.findViewById(R.id.search_title_icon);
        title_img.setBackgroundResource(R.drawable.ic_music_note_green);
        TextView title_tv = (TextView) view.findViewById(R.id.search_title);
        title_tv.setTextColor(getContext().getResources().getColor(co.android.lib.strongswan.R.color.saver_item_download_color));
        title_tv.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.tab_music));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logEventWithParam("search_page_view_hot", "tab_name", "music");
        // An empty or missing titleList on resume triggers a load. On first show this can follow
        // the load setupRecycler already started.
        if (titleList == null || titleList.size() <= 0) {
            loadHotkeys(hotSearchAdapter, this, type);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // The type is assigned before onCreateView so that every load started there uses the music
        // key.
        type = "musiccatetag";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        view = mInflater.inflate(R.layout.hot_search_layout, container, false);
        gridRecycler = (RecyclerView) view.findViewById(R.id.list1);
        // getRootView() on the unattached, freshly inflated view returns that view, so the status
        // view lives inside this layout.
        statusView = new SearchStatusView(context, (ViewGroup) view.getRootView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHotkeys(hotSearchAdapter, SearchMusicFragment.this, type);
            }
        });
        bindTitle(view);

        pageStateLayout = (PageStateLayout) view.findViewById(R.id.pageStateLayout);
        pageStateLayout.setOnStatePageClickListener(new PageStateLayout.StatePageClickListener() {
            @Override
            public void onRetryClick() {
                loadHotkeys(hotSearchAdapter, SearchMusicFragment.this, type);
            }
        });

        setupRecycler();
        return view;
    }

    private void setupRecycler() {
        GridLayoutManager layout = new GridLayoutManager(getContext(), 1);
        gridRecycler.setLayoutManager(layout);
        hotSearchAdapter = new HotSearchAdapter("hot_search_music", searchListener);
        gridRecycler.setAdapter(hotSearchAdapter);
        // The adapter starts from whatever titleList holds now. The inherited loadHotkeys call
        // right after is what fills it.
        hotSearchAdapter.setData(titleList);
        loadHotkeys(hotSearchAdapter, SearchMusicFragment.this, type);
    }
}
