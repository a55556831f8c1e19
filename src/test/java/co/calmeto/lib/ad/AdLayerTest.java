/*
 * Each test starts with the in-memory show interval reset, the SystemClock set to the wall clock,
 * a bare activity built, existing ads destroyed and the load error code at 0. The helpers preload
 * one timing and run the main looper, ask DlAdShowHelper for the ad of one placement, or start the
 * launcher and report which activity it opened. tearDown clears the VIP expiry and the error code,
 * so only the test that sets them sees their effect.
 */
package co.calmeto.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.calmeto.lib.ad.config.AdRule;
import co.calmeto.lib.ad.config.PlacementInfo;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.AdmobInterstitial;
import co.calmeto.lib.ad.nativead.NativeAdBase;
import co.calmeto.lib.ad.open_ads.AdmobOpenAd;
import co.calmeto.lib.ad.showlimit.AdBannerHelper;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.AdShowStorage;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.downloader.MainActivity;

/** The ad layer as the app's screens drive it: the launcher's start ad, config from the assets, preload, show, limits. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    /**
     * The bare activity each test attaches, preloads and shows from; it is rebuilt in setUp for
     * every test.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The interval between shows is kept in memory only; each test starts as a new process.
        java.lang.reflect.Field lastShow = AdShowHelper.class.getDeclaredField("lastShowMillis");
        lastShow.setAccessible(true);
        lastShow.setLong(null, 0L);
        // The day counters ask DateUtils whether a stored time is today; the host's clock starts
        // elsewhere, so it is set to the wall clock the app's own code reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AdErrorHandler.destroyAll();
        // Zero is the code under which the tests expect loads to succeed; the failed-load test
        // sets 3.
        MobileAds.loadErrorCode = 0;
    }

    @After
    public void tearDown() {
        // The VIP test stores an expiry one day ahead; putting 0 back keeps later tests from being
        // treated as VIP.
        AppPrefs.putLong("key_billing_vip_expire", 0);
        MobileAds.loadErrorCode = 0;
    }

    /**
     * Loads every placement of the timing for the US source, then idles the main looper so
     * callbacks posted by the load have run before the caller asserts.
     */
    private void preload(String timing) {
        new AdErrorHandler.Builder(activity).setSource("US").setPlacement(timing).build().load();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the ad ready for that placement under page key US, or null when there is none, as
     * the failed-load and VIP tests assert.
     */
    private AdBase showFor(String placement) {
        return new DlAdShowHelper.Builder(activity).withPageKey("US").withPlacements(placement).build().showAd();
    }

    /**
     * Lets ten seconds of main-looper time pass so the launcher's delayed steps run, then returns
     * the class name of the activity it started: AdActivity when the start ad is shown,
     * MainActivity when it is skipped.
     */
    private static String launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theLauncherShowsItsStartAdUntilTheDayLimitSkipsIt() {
        // Compared against the count read here, since it need not be 0 when the test begins.
        int before = AdShowStorage.getDayShowCount("app_start");
        assertEquals(AdActivity.class.getName(), launch());
        assertEquals(before + 1, AdShowStorage.getDayShowCount("app_start"));

        // app_start allows three shows a day in the shipped limits: then the launcher goes straight on.
        AdShowStorage.saveDayShowCount("app_start", 3);
        // With the count already at the limit the launcher opens MainActivity directly, and the
        // count stays at 3 because no show was recorded.
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals(3, AdShowStorage.getDayShowCount("app_start"));
    }

    @Test
    public void placementsTimingsAndLimitsComeFromTheAssets() {
        // The assertions below read AdManager's static maps and AdConfig right after this call, so
        // it is the call that has to fill them.
        AdErrorHandler.attachActivity(activity, false);
        assertTrue(AdManager.placements.get("app_start").getAds().get(0).ad instanceof AdmobOpenAd);
        assertTrue(AdManager.timingObjects.get("launch") instanceof PlacementInfo);
        assertEquals("switch_app", ((AdRule) AdManager.timingObjects.get("switch_app")).adName);
        // The same limit of 3 that the launcher and open-ad tests reach by saving a count of 3.
        assertEquals(3, AdConfig.getViewsMax(activity, "app_start"));
    }

    @Test
    public void launchPreloadFillsItsPlacements() {
        preload("launch");
        // One preload of the launch timing fills both app_start and switch_app, which is why the
        // show tests below preload only launch.
        assertTrue(AdErrorHandler.getAdsForPlacements("app_start").get(0).isLoaded());
        assertTrue(AdErrorHandler.getAdsForPlacements("switch_app").get(0).isLoaded());
    }

    @Test
    public void failedLoadLeavesThePlacementEmptyAndNoAdToShow() {
        // With a non-zero code the preload fails, which the isLoaded check below confirms.
        MobileAds.loadErrorCode = 3;
        preload("launch");
        AdBase ad = AdErrorHandler.getAdsForPlacements("switch_app").get(0);
        assertFalse(ad.isLoaded());
        // The failure is stored under the ad id, a slash and the error code set above, so the key
        // ends in "/3", with a positive value.
        assertTrue(AppPrefs.getLong(ad.getAdId() + "/3") > 0);
        // A placement whose ad failed to load gives no ad to show.
        assertNull(showFor("switch_app"));
    }

    @Test
    public void interstitialShowsOnceThenTheIntervalHoldsTheNext() {
        preload("launch");
        AdBase ad = showFor("switch_app");
        assertTrue(ad instanceof AdmobInterstitial);
        // Checked before the show, so the false at the end can only come from the show recorded in
        // between.
        assertTrue(AdShowHelper.canShow(activity, "switch_app"));
        int before = AdShowStorage.getDayShowCount("switch_app");

        // Showing and recording is one call: it starts the ad's activity and adds one to the day
        // count, both checked next.
        assertTrue(AdShowHelper.showAndRecord(ad));
        assertEquals(AdActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, AdShowStorage.getDayShowCount("switch_app"));
        // The interval now blocks another show; setUp's reset of lastShowMillis to 0 is what lets
        // the first canShow pass in each test.
        assertFalse(AdShowHelper.canShow(activity, "switch_app"));
    }

    @Test
    public void theFirstShowOfANewDayCountsFromOne() {
        preload("launch");
        AdBase ad = showFor("switch_app");
        // Yesterday's three shows, and no count read yet today.
        AppPrefs.putLong("millis_show_switch_app", System.currentTimeMillis() - 86_400_000L);
        AppPrefs.putInt("day_show_count_switch_app", 3);

        assertTrue(AdShowHelper.showAndRecord(ad));
        assertEquals(1, AdShowStorage.getDayShowCount("switch_app"));
    }

    @Test
    public void launchOpenAdShowsAndItsShowsReachTheDayLimit() {
        preload("launch");
        AdmobOpenAd openAd = (AdmobOpenAd) AdErrorHandler.getAdsForPlacements("app_start").get(0);
        // A one-element array so the anonymous listener can set it; its onAdTimeout call is what
        // this test takes as the ad being on screen.
        boolean[] onScreen = {false};
        openAd.listener = new AbstractAdListener() {
            @Override
            public void onAdTimeout() {
                onScreen[0] = true;
            }
        };
        int before = AdShowStorage.getDayShowCount("app_start");
        assertTrue(openAd.showWithActivity(activity));
        // Idling lets the callbacks the show posted run before onScreen and isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen[0] && openAd.isShowing());
        assertEquals(before + 1, AdShowStorage.getDayShowCount("app_start"));

        // app_start allows three shows a day in the shipped limits.
        AdShowStorage.saveDayShowCount("app_start", 3);
        // Once the count reaches the limit of 3, the placement counts as having hit its day limit.
        assertTrue(AdShowHelper.isDayLimitReached(activity, "app_start"));
    }

    @Test
    public void vipUsersGetNoAdLoadedOrShown() {
        AdErrorHandler.attachActivity(activity, false);
        // An expiry one day ahead makes this run VIP, so even after the preload below nothing is
        // loaded and no ad is returned.
        AppPrefs.putLong("key_billing_vip_expire", System.currentTimeMillis() + 86_400_000L);
        preload("launch");
        assertFalse(AdErrorHandler.getAdsForPlacements("switch_app").get(0).isLoaded());
        assertNull(showFor("switch_app"));
    }

    @Test
    public void bannerProxyPlacesALoadedBanner() {
        AdErrorHandler.attachActivity(activity, false);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // shouldShowAd places the banner in the container full width and wrap-content high through
        // AdBannerHelper; the other methods give fixed answers: every ad type enabled, limit 0,
        // unit id quit_app_banner and timeout 320.
        new DlBannerAdProxy().show(activity, new AdCallback() {
            public boolean isAdEnabled(String adType) { return true; }
            public int getAdLimit(int width) { return 0; }
            public boolean shouldShowAd(AdBase ad, int priority) {
                return AdBannerHelper.showBannerAd(container, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), ad, priority);
            }
            public void onAdLoaded(AdBase ad) { }
            public String getAdUnitId() { return "quit_app_banner"; }
            public int getAdTimeout() { return 320; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if a banner loaded and was placed through shouldShowAd before the looper
        // went idle.
        assertTrue(AdBannerHelper.hasBanner(container));
    }

    @Test
    public void nativeAdRendersIntoADialogContainerAndCountsClicks() {
        // The connect_succ timing is preloaded because it is the one expected to fill
        // report_native.
        preload("connect_succ");
        AdBase ad = showFor("report_native");
        assertTrue(ad instanceof NativeAdBase);
        FrameLayout container = new FrameLayout(activity);
        ((NativeAdBase) ad).renderInto(container, R.layout.layout_admob_native_report, null);
        // The rendered layout is expected to show the loaded ad's headline text "Ad".
        assertEquals("Ad", ((TextView) container.findViewById(R.id.ad_headline)).getText().toString());

        // Clicks are counted per day like shows; one click on the call-to-action view must add
        // exactly one.
        int clicks = AdShowStorage.getDayClickCount("report_native");
        container.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(clicks + 1, AdShowStorage.getDayClickCount("report_native"));
    }

    @Test
    public void aSelectedServerGivesTheAdsItsCountryCode() throws Exception {
        VpnInfo server = new VpnInfo();
        server.parseJson(new JSONObject("{\"country\":\"US\",\"city\":\"New York\"}"));
        GeoLocator.getInstance(activity).setSelectedServer(server);
        try {
            assertEquals("US", CountryHelper.getCountryCode(activity));
        } finally {
            GeoLocator.getInstance(activity).setSelectedServer(null);
        }
    }
}
