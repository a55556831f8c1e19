/*
 * Shows a full-screen grid of sites grouped under category headers, with a row of category tabs
 * above it that jumps the grid to a chosen category. On first setup the helper loads the site list
 * asynchronously. Its callback builds the tabs from a stored JSON config or a built-in default
 * set, then refills the shared sites list with a header, the matching sites and a separator for
 * each category, recording each header's list position on its tab. The more button swaps the
 * single tab row for a multi-row layout until a tab or the close button is pressed. A tapped site
 * is either handed to the helper (add mode) or loaded through the tab controller, and the screen
 * then finishes.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport;
import com.common.unit.util.DrawableUtils;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.CategoryTab;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.downloader.home.adapter.SiteAdapter;
import zentetro.norvitix.video.downloader.home.adapter.SiteTypeAdapter;
import zentetro.norvitix.video.downloader.home.search.SearchResultHelper;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.video.logging.SystemBarHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.utils.AppPrefs;

public class AddGridSiteActivityNew extends SwipeBackActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView siteRecyclerView;
    private SearchResultHelper siteLoader;

    private SiteAdapter siteAdapter;
    private SiteTypeAdapter typeAdapter;
    private ImageView moreButton;
    private ImageView closeButton;
    private View emptyView;

    private BrowserDaoSession mSession;
    /**
     * Set to true only by updateMoreVisibility when the tab row overflows, and never reset;
     * selectType reads it when collapsing the expanded tab list to decide whether the more button
     * comes back.
     */
    private boolean moreVisible = false;

    /**
     * Flat list shared with the site adapter. Category headers (expanded) and separators (pinned)
     * are interleaved with real sites, and this order defines both the span sizes and the
     * positions stored on the tabs.
     */
    private ArrayList<FrequentVisit> sites = new ArrayList<>();
    private RelativeLayout recyclerContainer;
    private RecyclerView typeRecyclerView;
    private boolean isAdd = false;
    /**
     * Shared with the type adapter, so a tab's adapter position is also its index here.
     */
    private ArrayList<CategoryTab> siteTypes = new ArrayList<>();


    /**
     * Both managers are swapped in and out on the same tab RecyclerView: the linear one for the
     * single row, the flex one for the expanded list.
     */
    private LinearLayoutManager typeLayoutManager;
    private FlexboxLayoutManager flexLayoutManager;

    /**
     * Returns without starting anything when the context is null. The flag travels as the "isAdd"
     * extra and is read back in onCreate, where a missing extra means false.
     */
    public static void start(Context context,boolean isAdd) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AddGridSiteActivityNew.class);
        intent.putExtra("isAdd", isAdd);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        supportRequestWindowFeature(1);
        super.onCreate(bundle);
        SystemBarHelper.INSTANCE.makeStatusBarTransparent(getWindow());
        setContentView(R.layout.activity_add_grid_site_new);
        // The helper, the session and the isAdd flag must all be ready before init, because
        // setupViews passes all three to the site adapter.
        siteLoader = new SearchResultHelper();
        mSession = DaoManager.INSTANCE.getSessionForUse();

        Intent intent = getIntent();
        if (intent != null) {
            isAdd = intent.getBooleanExtra("isAdd", false);
        }
        toolbar = findViewById(R.id.add_grid_sit_toolbar);
        recyclerContainer = findViewById(R.id.rlRv);
        siteRecyclerView = findViewById(R.id.rv);

        typeRecyclerView = findViewById(R.id.rv_type);
        moreButton = findViewById(R.id.site_type_more);
        closeButton = findViewById(R.id.site_type_close);
        emptyView = findViewById(R.id.site_type_empty);

        moreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        init();
        // The event is logged only in browse mode, not when the screen is opened to add a site.
        if (!isAdd) {
            AnalyticsLogger.logEvent("allsite_click");
        }
    }


    private void init() {
        // The status bar is made transparent in onCreate, so the toolbar is made taller by the
        // status bar height on top of its 56dp.
        toolbar.getLayoutParams().height = SystemBarHelper.INSTANCE.getStatusBarHeight(this) + AppStateChecker.dpToPx(this, 56f);
        toolbar.setNavigationOnClickListener(this::closeActivity);
        GradientDrawable drawable = DrawableUtils.createRoundDrawable(this, new float[]{12f, 12f, 12f, 12f, 0f, 0f, 0f, 0f}, "#fffafafa", "", 0);
        recyclerContainer.setBackground(drawable);
        setupViews();

    }
    private void closeActivity(View view) {
        finish();
    }

    /**
     * Headers (expanded) and separators (pinned) fill both grid columns; any other site takes one.
     * For example, a header, three sites and a separator lay out as a full row, then two sites,
     * then one site, then a full row.
     */
    private int getSpanSize(int i) {
        boolean fullWidth = sites.get(i).isExpanded() || sites.get(i).isPinned();
        return fullWidth ? 2 : 1;
    }


    private void setupViews() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(int position) {
                // 不同位置的项占据不同数量的列
                return AddGridSiteActivityNew.this.getSpanSize(position);
            }
        });
        siteRecyclerView.setLayoutManager(layoutManager);
        siteAdapter = new SiteAdapter(this, siteLoader, mSession, sites, isAdd);
        siteRecyclerView.setAdapter(siteAdapter);

        // Completes scrollToPosition's deferred case: once a long scroll settles, the target is
        // scrolled a second time so it lines up with the top.
        siteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                // State 0 is the idle state, so this runs only after the scroll has fully stopped.
                if (pendingScroll && i == 0) {
                    pendingScroll = false;
                    scrollToPosition(recyclerView, pendingPosition);
                }
            }
        });

        // Used only while the tab list is expanded; it reports that it cannot scroll vertically.
        flexLayoutManager = new FlexboxLayoutManager(this, 0, 1) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        typeLayoutManager = new LinearLayoutManager(this);
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeRecyclerView.setLayoutManager(typeLayoutManager);
        typeRecyclerView.addOnScrollListener(scrollListener);

        typeAdapter = new SiteTypeAdapter(this, siteTypes);
        typeRecyclerView.setAdapter(typeAdapter);

        // Runs once, after the tab row is first laid out, to decide whether the more button is
        // needed; the listener then removes itself.
        typeRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                AddGridSiteActivityNew.this.updateMoreVisibility();
                typeRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        typeAdapter.setListener(new SiteTypeAdapter.OnTypeClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setAction("catalog");
                segBean.setArrt(siteTypes.get(i).getTitle());
                boolean typeListExpanded = false;
                if (closeButton.getVisibility() == View.VISIBLE) {
                    typeListExpanded = true;
                }
                selectType(i);
            }
        });


        siteAdapter.setListener(new SiteAdapter.SiteClickListener() {
            @Override
            public void onItemClick(FrequentVisit bookmarkEntity, int i,TextView appName) {
                if (bookmarkEntity == null) {
                    return;
                }
                // In add mode the activity closes only from the helper's callback, so nothing
                // happens here if the callback never fires.
                if (isAdd) {
                    siteLoader.fetchAndTag(mSession, bookmarkEntity,appName, new SearchResultHelper.ItemCallback() {
                        @Override
                        public void onItemSelected(FrequentVisit model) {
                            StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                            segBean.setAction("allsites");
                            segBean.setTitle(model.getTitle());
                            segBean.setUrl(model.getUrl());
                            segBean.setHost(UrlUtils.getHost(model.getUrl()));
                            AddGridSiteActivityNew.this.finish();
                        }
                    });

                } else {
                    StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                    segBean.setAction(String.valueOf(i));
                    segBean.setArrt(bookmarkEntity.getType());
                    segBean.setTitle(bookmarkEntity.getTitle());
                    segBean.setUrl(bookmarkEntity.getUrl());
                    segBean.setHost(UrlUtils.getHost(bookmarkEntity.getUrl()));
                    AnalyticsLogger.logEventWithParam("dl_browser_shortcut_click","website",bookmarkEntity.getUrl());
                    TabController.INSTANCE.loadUrl(bookmarkEntity.getUrl(), false, false, TabContent.OpenMode.AllSitesTabType.ALL_SITES);
                    AddGridSiteActivityNew.this.finish();
                }
            }
        });


        // The list is empty on first setup, so the load always runs then. The helper hands back
        // the sites it loaded, which loadSiteTypes sorts into categories.
        if (sites.size() <= 0) {
            ArrayList<FrequentVisit> unclassify = new ArrayList<>();
            siteLoader.loadSearchResults(siteAdapter, this, unclassify, new SearchResultHelper.ListCallback() {
                @Override
                public void onListLoaded(ArrayList<FrequentVisit> unclassify) {
                    loadSiteTypes(unclassify);
                }
            });
        }

    }

    private boolean pendingScroll;
    private int pendingPosition;
    /**
     * Attached to the tab row. When scrolling stops, it hides the more button if the last tab is
     * visible and shows it otherwise. For example, with 9 tabs and the last visible position 8,
     * the button is hidden.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
            super.onScrollStateChanged(recyclerView, i);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && i == 0) {
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    moreButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Does nothing when the list is null or empty, so no tabs or headers appear in that case.
     */
    private void loadSiteTypes(ArrayList<FrequentVisit> unclassify) {
        if (unclassify != null && unclassify.size() > 0) {
            // With no stored config the nine built-in categories below are used. Otherwise the
            // stored string is read as a JSON array, and Gson maps each object to a CategoryTab.
            String siteTypeConfig = AppPrefs.getString("mmkv_key_all_site_type_config", null);
            if (siteTypeConfig == null) {
                siteTypes.add(new CategoryTab("Download",R.drawable.ic_local_download,R.drawable.ic_get_app,"#FF393F"));
                siteTypes.add(new CategoryTab("Social",R.drawable.ic_social ,R.drawable.ic_social,"#19BC34"));
                siteTypes.add(new CategoryTab("Video",R.drawable.ic_local_movies  ,R.drawable.ic_get_app,"#3A8EFF"));
                siteTypes.add(new CategoryTab("Entertainment",R.drawable.ic_entertainment ,R.drawable.ic_get_app,"#9851FF"));

                siteTypes.add(new CategoryTab("Music", R.drawable.ic_music,R.drawable.ic_get_app,"#FF7F24"));
                siteTypes.add(new CategoryTab("News",R.drawable.ic_news,R.drawable.ic_get_app,"#894746"));
                siteTypes.add(new CategoryTab("Sports",R.drawable.ic_sports, R.drawable.ic_get_app,"#EE0082"));
                siteTypes.add(new CategoryTab("Shopping", R.drawable.ic_shopping,R.drawable.ic_get_app,"#F4B30B"));
                siteTypes.add(new CategoryTab("Tools",R.drawable.ic_tools, R.drawable.ic_get_app,"#14808B"));
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(siteTypeConfig);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jSONObject = (JSONObject) jsonArray.get(i);
                        CategoryTab categoryTab = new Gson().fromJson(jSONObject.toString(), CategoryTab.class);
                        siteTypes.add(categoryTab);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            typeAdapter.replaceItems(siteTypes);
            updateMoreVisibility();

            // Cleared so the rebuild starts from position 0, which the indexes stored on the tabs
            // depend on.
            sites.clear();

            ArrayList<Integer> matchedIndexes = new ArrayList<>();

            for (int typeIndex = 0; typeIndex < siteTypes.size(); typeIndex++) {
                // Header row for the category. Its type and title are the tab title, and it is
                // marked expanded so it spans both columns.
                FrequentVisit site = new FrequentVisit();
                site.setType(siteTypes.get(typeIndex).getTitle());
                site.setTitle(siteTypes.get(typeIndex).getTitle());
                // A logo URL takes precedence. Otherwise the icon id is used unless it is -1, and
                // if neither applies the header gets no image.
                if (!TextUtils.isEmpty(siteTypes.get(typeIndex).getLogo_url())) {
                    site.setLogoUrl(siteTypes.get(typeIndex).getLogo_url());
                } else if (siteTypes.get(typeIndex).getPrimaryId() != -1) {
                    site.setIcon(siteTypes.get(typeIndex).getPrimaryId());
                }
                site.setExpanded(true);
                sites.add(site);
                // The last category gets no trailing separator.
                distributeSites(siteTypes.get(typeIndex), matchedIndexes, unclassify, typeIndex == siteTypes.size() - 1);
            }

        }
    }


    /**
     * Appends the sites whose type equals the tab title to the shared list, right after the header
     * that loadSiteTypes has just added. It records that header's position on the tab, then adds a
     * separator unless this is the last category.
     */
    private void distributeSites(CategoryTab categoryTab, ArrayList<Integer> matchedIndexes, ArrayList<FrequentVisit> toVerifyFavicon, boolean isLast) {

        String type = categoryTab.getTitle();
        matchedIndexes.clear();

        ArrayList<FrequentVisit> categorySites = new ArrayList<>();

        for (int i = 0; i < toVerifyFavicon.size(); i++) {
            if (type.equals(toVerifyFavicon.get(i).getType())) {
                matchedIndexes.add(Integer.valueOf(i));
                categorySites.add(toVerifyFavicon.get(i));
                // The list is sorted again after each match, so once the loop ends the category's
                // sites are in ascending order.
                Collections.sort(categorySites, (o1, o2) -> compareByOrder(o1,o2));
            }
        }
        // The header was just appended, so the last index is its position. For example: the first
        // header is at 0; three sites fill 1 to 3; the separator is at 4; the next header is at 5,
        // so the next tab gets 5.
        categoryTab.setIndex((sites.size() - 1));
        sites.addAll(categorySites);
        for (int k = 0; k < matchedIndexes.size(); k++) {
            toVerifyFavicon.remove(matchedIndexes.get(k));
        }
        if (!isLast) {
            FrequentVisit site2 = new FrequentVisit();
            site2.setPinned(true);
            sites.add(site2);
        }
    }
    /**
     * Sorts by ascending order value, computed as a difference. If reading either value throws,
     * the pair is treated as equal.
     */
    private static int compareByOrder(FrequentVisit bookmarkEntity, FrequentVisit bookmarkEntity2) {
        int result=0;
    try {

        int f1 = bookmarkEntity.getOrder();
        int f2 = bookmarkEntity2.getOrder();
        result = f1 - f2;
    } catch (Exception e) {
        e.printStackTrace();
    }

        return result;
    }

    /**
     * The more button expands the tabs into the flex layout and shows the overlay and close
     * button. Close selects tab 0, and selectType then collapses the list because the close button
     * is visible. Clicks from any other view, the empty overlay included, do nothing here.
     */
    public void onClick(View view) {
        int id = view.getId();
        if ( id != R.id.site_type_close) {
            if (id == R.id.site_type_more) {
                moreButton.setVisibility(View.GONE);
                typeRecyclerView.setBackgroundColor(Color.WHITE);
                typeRecyclerView.stopScroll();
                typeRecyclerView.setLayoutManager(flexLayoutManager);
                typeRecyclerView.setAdapter(typeAdapter);
                emptyView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                new StatReport.ReportEvent.SegBean().setAction("arrow");
            }
        } else {
            typeAdapter.setSelectedPosition(0);
            new StatReport.ReportEvent.SegBean().setAction("arrow");
            selectType(0);
        }
    }


    /**
     * A visible close button means the tab list is expanded. In that case the single row is
     * restored first, then the grid scrolls to the tab's header position.
     */
    private void selectType(int i) {
        boolean typeListExpanded = false;
        if (closeButton.getVisibility() == View.VISIBLE) {
            typeListExpanded = true;
        }
        // Collapse the expanded type list back to a single horizontal row
        if (typeListExpanded) {
            closeButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            typeRecyclerView.setBackgroundColor(Color.TRANSPARENT);
            moreButton.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
            typeRecyclerView.addOnScrollListener(this.scrollListener);
            typeRecyclerView.setLayoutManager(typeLayoutManager);
            typeRecyclerView.setAdapter(typeAdapter);
            int findLastCompletelyVisibleItemPosition = typeLayoutManager.findLastCompletelyVisibleItemPosition();
            int findFirstVisibleItemPosition = typeLayoutManager.findFirstVisibleItemPosition();
            if (i < findFirstVisibleItemPosition || i > findLastCompletelyVisibleItemPosition) {
                // Scrolls to one before the target so the tab to its left also shows; for example,
                // tab 5 scrolls to 4, while tab 0 stays 0.
                typeRecyclerView.scrollToPosition(i < 1 ? i : i - 1);
            }
        }
        int position = siteTypes.get(i).getIndex();
        // An index of -1 is turned into position 0.
        if (position != -1) {
            scrollToPosition(siteRecyclerView, position);
        } else {
            scrollToPosition(siteRecyclerView, position + 1);
        }
    }


    /**
     * Compares the target with the adapter positions of the first and last attached children. A
     * target above them gets a plain smooth scroll. A target among them is scrolled by its child's
     * top offset so it lands at the top. A target below them is scrolled into view and flagged, so
     * the idle listener repeats the call once it has arrived.
     */
    private void scrollToPosition(RecyclerView recyclerView, int i) {
        int childAdapterPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        int childAdapterPosition2 = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (i < childAdapterPosition) {
            recyclerView.smoothScrollToPosition(i);
        } else if (i <= childAdapterPosition2) {
            // Example: the first visible position is 10 and the target is 13, so child 3 is used
            // and the grid scrolls by that child's top.
            int childIndex = i - childAdapterPosition;
            if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(childIndex).getTop());
            }
        } else {
            // Target is below the visible range; finish the scroll once it settles
            recyclerView.smoothScrollToPosition(i);
            pendingPosition = i;
            pendingScroll = true;
        }
    }


    /**
     * Can only turn the more button on, when the last visible tab comes before the final tab.
     * Hiding it is left to the scroll listener and the click handlers.
     */
    private void updateMoreVisibility() {
        LinearLayoutManager linearLayoutManager = typeLayoutManager;
        if (linearLayoutManager != null && siteTypes != null) {
            int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            Logger.e("cccccccccc", "setTypeMoreVisible lastVisibleItem =" + findLastVisibleItemPosition + ", size =" + siteTypes.size());
            if (findLastVisibleItemPosition < siteTypes.size() - 1) {
                moreVisible = true;
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
