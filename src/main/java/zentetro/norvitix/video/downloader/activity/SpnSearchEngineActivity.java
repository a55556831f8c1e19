/*
 * Shows a list of search-engine rows with check marks and saves the one the user taps. onResume
 * reads the current choice from SearchEngineManager into selectedEngine and draws it with
 * updateSelection. A tap on an unchecked row in onClick replaces selectedEngine, redraws the rows
 * and stores the choice through BrowserSettings.instance. For each engine it handles,
 * updateSelection unchecks every row before checking one, and it sets SearchApi.useGoogleSuggest
 * to true only for Google. setupCheckViews only themes the rows in onCreate; the check marks are
 * first drawn by onResume, which runs after onCreate.
 */
package zentetro.norvitix.video.downloader.activity;

import android.os.Bundle;
import android.view.View;

import zentetro.norvitix.calmeto.main.search.api.SearchApi;
import zentetro.norvitix.video.logging.ThemeColors;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager.SearchEngine;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.CommonCheckItemView;
import zentetro.norvitix.video.downloader.ui.TitleLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SpnSearchEngineActivity extends TxActivity implements View.OnClickListener {
    private static final int engineSettingCode = 61;
    public static final Companion Companion = new Companion(null);
    /**
     * Engine shown as checked; set at construction, reloaded in onResume and replaced in onClick,
     * and both of those pass it to updateSelection.
     */
    private SearchEngine selectedEngine = SearchEngineManager.INSTANCE.getDefaultType();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_search_engine);
        ((TitleLayout) findViewById(R.id.title_bar)).setTitle(getResources().getString(R.string.url_select_engine));
        // Closes the screen when the title bar's back button is tapped.
        final class BackAction extends Lambda implements Function0 {
            BackAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                close();
                return Unit.INSTANCE;
            }

            public final void close() {
                SpnSearchEngineActivity.this.finish();
            }
        }
        BackAction backAction = new BackAction();
        ((TitleLayout) findViewById(R.id.title_bar)).setBackClickListener(backAction);
        ((CommonCheckItemView) findViewById(R.id.search_engine_qihoo_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_youtube_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_baidu_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_google_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_wiki_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_bing_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_shenma_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_twitter_view)).setOnClickListener(this);
        ((CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view)).setOnClickListener(this);
        // Only themes the rows; which row is checked is set later by onResume.
        setupCheckViews();
    }

    /**
     * Each engine case returns early when its row is already checked, so re-tapping the current
     * engine redraws and saves nothing. The qihoo, baidu and shenma rows have listeners but no
     * case, so a tap there leaves the switch with selectedEngine unchanged and saves it again. The
     * title_layout_back_bg case calls finish() and then still reaches the redraw and save below.
     */
    @Override
    public void onClick(View view) {
        // Throws at once on a null view, before the switch reads its id.
        Intrinsics.checkNotNullParameter(view, "v");
        switch (view.getId()) {
            case R.id.search_engine_bing_view:
                // The guard reads the row's own check state, so it depends on updateSelection
                // having checked the row that matches selectedEngine.
                if (((CommonCheckItemView) findViewById(R.id.search_engine_bing_view)).getCheckState()) {
                    return;
                }
                // Each case stores the engine type's INSTANCE singleton, which updateSelection
                // compares against with Intrinsics.areEqual.
                this.selectedEngine = SearchEngine.BingType.INSTANCE;
                break;
                case R.id.search_engine_duckduckgo_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.DuckDuckGoType.INSTANCE;
                break;
            case R.id.title_layout_back_bg:
                finish();
                break;
            case R.id.search_engine_yahoo_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.YahooType.INSTANCE;
                break;
            case R.id.search_engine_wiki_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_wiki_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.WikiType.INSTANCE;
                break;
            case R.id.search_engine_google_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_google_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.GoogleType.INSTANCE;
                break;
            case R.id.search_engine_youtube_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_youtube_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.YouTubeType.INSTANCE;
                break;
            case R.id.search_engine_twitter_view:
                if (((CommonCheckItemView) findViewById(R.id.search_engine_twitter_view)).getCheckState()) {
                    return;
                }
                this.selectedEngine = SearchEngine.TwitterType.INSTANCE;
                break;
        }        updateSelection(this.selectedEngine);
        // Saved after the redraw; for the seven engines updateSelection handles, the stored value
        // and the checked row then name the same engine.
        BrowserSettings.instance.setSearchEngineType(this.selectedEngine);
    }

    /**
     * Each handled engine first clears all ten rows, then shows and checks its own row, leaving
     * exactly one row checked. An engine that matches none of the seven branches leaves the rows
     * as they were.
     */
    private final void updateSelection(SearchEngine searchEngine) {
        // Reset first so the flag ends true only in the Google branch and stays false for every
        // other engine, including unmatched ones.
        SearchApi.useGoogleSuggest = false;
        if (Intrinsics.areEqual(searchEngine, SearchEngine.DuckDuckGoType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view)).setCheckState(true);
        } else if (Intrinsics.areEqual(searchEngine, SearchEngine.GoogleType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_google_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_google_view)).setCheckState(true);
            SearchApi.useGoogleSuggest = true;
        } else if (Intrinsics.areEqual(searchEngine, SearchEngine.YahooType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view)).setCheckState(true);
        } else if (Intrinsics.areEqual(searchEngine, SearchEngine.WikiType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_wiki_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_wiki_view)).setCheckState(true);
        } else if (Intrinsics.areEqual(searchEngine, SearchEngine.BingType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_bing_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_bing_view)).setCheckState(true);
        } else if (Intrinsics.areEqual(searchEngine, SearchEngine.TwitterType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_twitter_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_twitter_view)).setCheckState(true);
        } else if (Intrinsics.areEqual(searchEngine, (Object) SearchEngine.YouTubeType.INSTANCE)) {
            clearCheckStates();
            ((CommonCheckItemView) findViewById(R.id.search_engine_youtube_view)).setCheckVisibility(0);
            ((CommonCheckItemView) findViewById(R.id.search_engine_youtube_view)).setCheckState(true);
        }
    }

    /**
     * Unchecks all ten rows, including qihoo, baidu and shenma, which updateSelection never
     * checks; check visibility is left as it was.
     */
    private final void clearCheckStates() {
        ((CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_qihoo_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_baidu_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_google_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_wiki_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_bing_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_shenma_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_twitter_view)).setCheckState(false);
        ((CommonCheckItemView) findViewById(R.id.search_engine_youtube_view)).setCheckState(false);
    }

    /**
     * Applies the day theme to the ten rows and sets the content background to the first entry of
     * ThemeColors.backgroundColors.
     */
    private final void setupCheckViews() {
        refreshViews(
                (CommonCheckItemView) findViewById(R.id.search_engine_duckduckgo_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_youtube_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_qihoo_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_baidu_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_google_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_bing_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_shenma_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_yahoo_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_twitter_view),
                (CommonCheckItemView) findViewById(R.id.search_engine_wiki_view));
        findViewById(R.id.content).setBackgroundColor(ThemeColors.backgroundColors[0]);
    }

    /**
     * The try wraps the whole loop, so an exception on one row is printed and skips the rows after
     * it instead of failing onCreate. A row missing from the layout arrives as null from
     * findViewById and is handled the same way.
     */
    private final void refreshViews(CommonCheckItemView... views) {
        try {
            for (CommonCheckItemView view : views) {
                view.applyDayTheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so a choice changed elsewhere replaces whatever
        // this screen last held.
        this.selectedEngine = SearchEngineManager.INSTANCE.getDefaultType();
        updateSelection(this.selectedEngine);
    }
}
