/*
 * Hot tab of search: a one-column grid of hot keywords for the fixed key "adultcatetag", built on
 * the base class loading. Keywords load when the view is created, again on resume only if none are
 * shown and none are in flight, and on retry from the status view or the page state layout. The
 * adapter holds titleList itself, so each refill in the base class shows after
 * notifyDataSetChanged.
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

public class SearchHotFragment extends SearchBaseFragment {

    private RecyclerView recyclerView;
    private HotSearchAdapter adapter;
    public SearchLayoutView searchView;
    private String typeKey;
    /**
     * Held from onAttach to onDetach and handed to the status view; null outside that window.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    public void setupTitle(View view) {
        LinearLayout titleView = view.findViewById(R.id.search_title_layout);

        titleView.setBackground(getActivity().getResources().getDrawable(R.drawable.search_hot_bg));

        ImageView iconImageView = view.findViewById(R.id.search_title_icon);
        iconImageView.setBackgroundResource(R.drawable.ic_hot_red);

        TextView searchTitleView = view.findViewById(R.id.search_title);
        searchTitleView.setTextColor(getContext().getResources().getColor(R.color.about_text_color));
        searchTitleView.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.search_tab_hot_query));
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logEventWithParam("search_page_view_hot", "tab_name", "hot");

        // The load started in setupRecycler is usually pending or done by the first resume, so
        // this reloads only when the list is empty and no request is in flight.
        if (titleList == null || titleList.size() <= 0) {
            if (loading)
                return;

            loadHotkeys(adapter, this, type);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeKey = getArguments().getString("type_key");
        }

        // The type for this tab is always "adultcatetag"; the type_key argument goes to typeKey,
        // not to type.
        type = "adultcatetag";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.hot_search_layout, container, false);

        recyclerView = view.findViewById(R.id.list1);
        // The status view attaches to the root of the inflated view and retries with the same
        // adapter and key; it relies on context, which onAttach sets before onCreateView.
        statusView = new SearchStatusView(context, (ViewGroup) view.getRootView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHotkeys(adapter, SearchHotFragment.this, type);
            }
        });
        setupTitle(view);

        pageStateLayout = view.findViewById(R.id.pageStateLayout);
        pageStateLayout.setOnStatePageClickListener(new PageStateLayout.StatePageClickListener() {
            @Override
            public void onRetryClick() {
                loadHotkeys(adapter, SearchHotFragment.this, type);
            }
        });

        setupRecycler();

        return view;
    }

    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // searchView is read here, so it must be assigned before the view is created for the
        // adapter to receive it.
        adapter = new HotSearchAdapter("hot_search", searchView);
        recyclerView.setAdapter(adapter);
        adapter.setData(titleList);

        // Runs after the adapter exists, so a cache hit can notify it right away.
        loadHotkeys(adapter, this, type);
    }
}
