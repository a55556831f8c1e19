/*
 * Calls HttpApi endpoints against the backend that Screens.useBackend sets up before each test.
 * Replies are read through the app's beans, managers and Gson. Replies arrive on other threads, so
 * each call passes a Reply whose latch the test blocks on. signIn stores an access token that the
 * later user-centre and reward calls in the same test carry. Tests that change shared settings or
 * server state put them back in finally blocks.
 */
package zentetro.norvitix.calmeto.main.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.Md5Util;
import zentetro.norvitix.calmeto.main.account.bean.LoginResp;
import zentetro.norvitix.calmeto.main.account.bean.UserCenterResp;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.ads.entity.DlAdConfGpEntity;
import zentetro.norvitix.calmeto.main.reward.bean.TaskResponse;
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.update.NewVersionInfo;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;
import zentetro.norvitix.video.downloader.guide.SnifferHostManager;
import zentetro.norvitix.video.downloader.home.contentflow.ChannelNavManager;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * Each group of the backend's endpoints, called through HttpApi as the app calls it, answered by
 * the backend stand-in that the app's debug-server setting points at, and read by the app's own
 * beans and parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    /** The host's part: the backend stand-in runs and the app's server settings point at it. */
    @Before
    public void pointTheAppAtTheBackendStandIn() {
        Screens.useBackend();
    }

    /** HttpApi answers on OkHttp's threads: this callback keeps the reply for the test to wait on. */
    private static class Reply extends DefaultRequestCallback {
        /**
         * A count of one means the first callback of either kind releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        /**
         * This field stays 0 unless onFailure runs, so body() treats any non-zero code as a failed
         * call.
         */
        int failure;

        @Override
        public void onResponse(String body) {
            this.body = body;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String msg) {
            failure = code;
            done.countDown();
        }

        /**
         * Waits at most 10 seconds, then fails the test on a timeout or a failure code. Otherwise
         * it returns the raw body.
         */
        String body() throws InterruptedException {
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            assertEquals("failure", 0, failure);
            return body;
        }

        JSONObject data() throws Exception {
            // Parses the whole body and returns its data object. It throws JSONException if there
            // is none.
            return new JSONObject(body()).getJSONObject("data");
        }
    }

    private static String signIn() throws Exception {
        Reply reply = new Reply();
        // A random account id for each call keeps every test's user apart, so coin and task counts
        // start fresh.
        HttpApi.submitSpeedToken("g-" + UUID.randomUUID(), "Ann", "ann@mail.example", null, null, "google.com", "id-token", reply);
        LoginResp login = new Gson().fromJson(reply.body(), LoginResp.class);
        String token = login.getData().get(0).getAccess_token();
        // The token is stored so that the following HttpApi calls in the same test run as this
        // user.
        UserInfoUtils.putAccessToken(token);
        return token;
    }

    @Test
    public void theSnifferHostsComeFromTheConfigByKey() throws Exception {
        SnifferHostManager.getInstance().fetchServerHost();
        // ServerHostCallback stores the hosts of dl_sniffer_pic when the reply comes
        Screens.waitFor(() -> !AppPrefs.getString("key_server_host_name").isEmpty());
        // Checks one host the config lists and one it does not.
        assertTrue(SnifferHostManager.getInstance().isServerHost("music.example"));
        assertFalse(SnifferHostManager.getInstance().isServerHost("other.example"));
    }

    @Test
    public void channelNavigationFillsTheChannelList() throws Exception {
        Reply reply = new Reply();
        HttpApi.getChannelNav(reply);
        // saveChannelNav returns true for a reply it accepts and stores. The channels then come
        // back in the reply's order.
        assertTrue(ChannelNavManager.getInstance().saveChannelNav(reply.body()));
        List<String> names = new ArrayList<>();
        for (HomeChannelNavBean.DataBean.ListBean channel : ChannelNavManager.getInstance().getChannels()) {
            names.add(channel.getName());
        }
        assertEquals(List.of("Trending", "Music", "Travel", "Shorts"), names);
    }

    @Test
    public void aReplyWithoutDataKeepsTheStoredChannelNavigation() throws Exception {
        Reply reply = new Reply();
        HttpApi.getChannelNav(reply);
        String stored = reply.body();
        assertTrue(ChannelNavManager.getInstance().saveChannelNav(stored));
        // A reply with code 0 but no data is refused, and it must not overwrite the copy stored
        // under mmkv_key_channel_nav.
        assertFalse(ChannelNavManager.getInstance().saveChannelNav("{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals(stored, AppPrefs.getString("mmkv_key_channel_nav"));
    }

    @Test
    public void feedPagesFollowTheNextPageToken() throws Exception {
        Reply first = new Reply();
        // A null token asks for the first page. With a page size of 6 and 10 items in the feed,
        // the first page has 6 items and next token 6. The second page has the remaining 4 and an
        // empty token, which marks the end.
        HttpApi.getChannelList(null, "6", "video", "1001", first);
        DiscoverVideos.DataBean page1 = ShortsVideoDataManager.getInstance().parseVideoData(first.body());
        assertEquals(6, page1.getList().size());
        assertEquals("6", page1.getNpt());

        Reply second = new Reply();
        HttpApi.getChannelList(page1.getNpt(), "6", "video", "1001", second);
        DiscoverVideos.DataBean page2 = ShortsVideoDataManager.getInstance().parseVideoData(second.body());
        assertEquals(4, page2.getList().size());
        assertEquals("", page2.getNpt());
        // Different first ids show that the second page starts past the first page rather than at
        // its top.
        assertFalse(page1.getList().get(0).getId().equals(page2.getList().get(0).getId()));
    }

    @Test
    public void videoSearchFindsTheTitlesWithTheWords() throws Exception {
        Reply reply = new Reply();
        HttpApi.getSearchSuggestions("piano cover", "video", null, reply);
        // The results are nested: data.list holds groups, and the first group's list holds the
        // videos.
        JSONArray videos = reply.data().getJSONArray("list").getJSONObject(0).getJSONArray("list");
        assertEquals(1, videos.length());
        assertEquals("Piano cover of a summer song", videos.getJSONObject(0).getString("name"));
    }

    @Test
    public void videoSuggestionsAfterTheEngineListShrinks() throws Exception {
        // The stored engine was the third of an earlier list; the list now holds one engine.
        AppPrefs.putInt("mmkv_key_dl_sec_policy_search_img_id", 2);
        SearchEngineManager.INSTANCE.setSearchEngines(new Gson().fromJson("{\"list\":[{\"name\":\"Google\"}]}", SiteSearchBean.class).getList());
        try {
            Reply reply = new Reply();
            HttpApi.getVideoSuggestions("piano", reply);
            assertEquals(0, new JSONObject(reply.body()).getInt("code"));
        } finally {
            // Restores an empty engine list so later tests in this JVM do not see the one engine
            // set here.
            SearchEngineManager.INSTANCE.setSearchEngines(new ArrayList<>());
        }
    }

    @Test
    public void signInCreatesTheUserTheUserCentreShows() throws Exception {
        signIn();
        Reply reply = new Reply();
        // A new user's centre shows the sign-in email, with default_user and vip_expire both 0.
        HttpApi.getSpeedInfo(reply);
        UserCenterResp centre = new Gson().fromJson(reply.body(), UserCenterResp.class);
        assertEquals(0, centre.getCode());
        assertEquals("ann@mail.example", centre.getData().getEmail());
        assertEquals(0, centre.getData().getDefault_user());
        assertEquals(0, centre.getData().getVip_expire());
    }

    @Test
    public void watchedRoundsAddCoinsToTheSignedInUser() throws Exception {
        signIn();
        Reply watch = new Reply();
        // One watched round earns 10 coins. The task list then shows progress 1 and the user
        // centre's score becomes 10, so all three agree.
        HttpApi.reportVideoWatch(watch, "video_watchtime_for_daily");
        JSONObject reward = watch.data();
        assertEquals(10, reward.getInt("amount"));
        assertEquals(2, reward.getInt("task_status"));

        Reply tasks = new Reply();
        HttpApi.getTaskIndexList("1", tasks);
        TaskResponse list = new Gson().fromJson(tasks.body(), TaskResponse.class);
        assertEquals("1", list.getData().getList().get(0).progressUser);

        Reply centre = new Reply();
        HttpApi.getSpeedInfo(centre);
        assertEquals(10, new Gson().fromJson(centre.body(), UserCenterResp.class).getData().getScore());
    }

    @Test
    public void regionFollowsTheServersSetting() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        try {
            // The region is server state shared by the tests, so it is set back to us afterwards,
            // even when the assertion fails.
            backend.setRegion("cn");
            Reply reply = new Reply();
            HttpApi.fetchRegion(reply);
            assertEquals("cn", new JSONObject(reply.body()).getString("region"));
        } finally {
            backend.setRegion("us");
        }
    }

    @Test
    public void updateConfigIsListedAndDownloadedWithItsMd5() throws Exception {
        final DlAdConfGpEntity[] entity = new DlAdConfGpEntity[1];
        final CountDownLatch listed = new CountDownLatch(1);
        // Uses SelfDefaultRequestCallback instead of Reply. An array slot and a latch carry the
        // parsed entity out of the callback thread.
        HttpApi.getAdmobConfig(new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String data) {
                entity[0] = new Gson().fromJson(data, DlAdConfGpEntity.class);
                listed.countDown();
            }

            @Override
            public void onFailure(int code, String msg) {
                listed.countDown();
            }
        });
        // A failure also counts the latch down but leaves entity[0] null.
        assertTrue(listed.await(10, TimeUnit.SECONDS));
        DlAdConfGpEntity.SubEntity.ListEntity update = entity[0].dl_adconf_norvitix_admob.list.get(0);
        assertEquals("update_config", update.name);

        Reply file = new Reply();
        HttpApi.openUrl(update.url, file);
        String content = file.body();
        // Checks the downloaded file against the md5 listed beside it, taken by Md5Util over the
        // body string.
        assertEquals(update.md5, Md5Util.md5String(content));
        NewVersionInfo version = new Gson().fromJson(content, NewVersionInfo.class);
        assertTrue(version.isEnable());
        assertEquals(2000, version.getVersionCode());
    }

    @Test
    public void reportsAreStoredAndCounted() throws Exception {
        Reply first = new Reply();
        HttpApi.reportLog(first, "{\"event\":[{\"key\":\"sp_video_click\",\"param\":{\"id\":\"10001\"}}]}");
        // Only the rise of one is checked, since other tests may already have stored reports on
        // the shared backend.
        int before = first.data().getInt("count");
        Reply second = new Reply();
        HttpApi.reportLog(second, "{\"event\":[{\"key\":\"sp_video_click\",\"param\":{\"id\":\"10002\"}}]}");
        assertEquals(before + 1, second.data().getInt("count"));
    }

    @Test
    public void anUnknownVideoComesBackAsAFailure() throws Exception {
        Reply reply = new Reply();
        HttpApi.getVideoInfo("no-such-video", "720", reply);
        // Reply.body() is not used here because it asserts that no failure came. Instead the latch
        // is awaited directly and the failure code is read.
        assertTrue(reply.done.await(10, TimeUnit.SECONDS));
        assertEquals(100404, reply.failure);
    }
}
