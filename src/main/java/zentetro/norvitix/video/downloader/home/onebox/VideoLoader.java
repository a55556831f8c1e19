/*
 * Fetches discover, liked and shuffled short videos, plus single-video details, playback resources
 * and related videos, and hands the results to one of two listener interfaces. Each constructor
 * sets only one listener, and every callback is guarded by a null check. An instance built for
 * DiscoverPageCallback therefore silently drops the results of the detail methods, and the
 * reverse. Server calls go through HttpApi with DefaultRequestCallback, while loadRemoteVideos
 * opens its own HttpURLConnection inside a task given to TurboExecutor. List failures carry codes:
 * -1 when no network is available, 0 for an empty or unusable result, and 1 for a failed or
 * non-200 request.
 */
package zentetro.norvitix.video.downloader.home.onebox;

import android.content.Context;
import android.util.Log;

import com.common.unit.net.DefaultRequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import com.common.unit.AppStateChecker;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;
import zentetro.norvitix.video.downloader.bean.LikedVideos;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.TurboExecutor;

public class VideoLoader {

    /**
     * Receives the results of loadVideoDetail, loadResource and loadFlowVideos; each load has one
     * success method and one failure method.
     */
    public interface DiscoverListener {

        void onDetailLoaded(DiscoverVideos.DataBean.ListBean detailVideo);

        void onDetailFailed();

        void onResourceLoaded(List<DiscoverVideos.DataBean.ListBean.ResourceBean> resourceList);

        void onResourceFailed();

        void onFlowLoaded(List<DiscoverVideos.DataBean.ListBean> alternativeList, boolean isLoadMore);

        void onFlowFailed();
    }


    /**
     * Receives the results of the list loaders. loadVideos uses onPageLoaded and onLoadFailed,
     * while the liked and remote loaders use onListLoaded and onErrorCode, with the codes
     * described above.
     */
    public interface DiscoverPageCallback {
        void onListLoaded(List<DiscoverVideos.DataBean.ListBean> list, boolean isRefresh, String nextPageToken);

        void onLoadFailed(int errorCode, boolean isRefresh);

        void onPageLoaded(List<DiscoverVideos.DataBean.ListBean> resultList, String nextPageToken, boolean isRefresh);

        void onErrorCode(int code);
    }

    /**
     * Set only by the DiscoverPageCallback constructor; detailListener is set only by the other
     * one, so one of the two is always null.
     */
    private DiscoverPageCallback listCallback;
    private DiscoverListener detailListener;
    private Context context;

    public VideoLoader(DiscoverPageCallback discoverCallback) {
        this.listCallback = discoverCallback;
        this.context = AppContextHolder.getContext();
    }

    public VideoLoader(DiscoverListener flowListener) {
        this.detailListener = flowListener;
        this.context = AppContextHolder.getContext();
    }

    // Random value used as the displayed like, share and download counts
    private long randomCount() {
        // The upper bound of nextLong is exclusive, so values run from 1000 to 99999, and each of
        // the three counts is drawn separately.
        return ThreadLocalRandom.current().nextLong(1000L, 100000L);
    }

    /**
     * Requests one video's details. The parsed ListBean gets random like, share and download
     * counts and the caller's from tag before it reaches onDetailLoaded.
     */
    public void loadVideoDetail(String videoId, String source, final String from) {
        HttpApi.getVideoInfo(videoId, source, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // A code field of either 200 or 0 counts as success; any other code goes to
                    // onDetailFailed.
                    if (code == 200 || code == 0) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            // The data object is turned back into a string so that Gson can map it
                            // onto ListBean through the TypeToken.
                            ListBean video = new Gson().fromJson(dataJson.toString(), new TypeToken<ListBean>(){}.getType());
                            if (video != null) {
                                video.setLikeNum(String.valueOf(randomCount()));
                                video.setShareNum(String.valueOf(randomCount()));
                                video.setDownloadNum(String.valueOf(randomCount()));
                                video.setFrom(from);
                                if (detailListener != null) {
                                    detailListener.onDetailLoaded(video);
                                }
                            } else if (detailListener != null) {
                                detailListener.onDetailFailed();
                            }
                        }
                    } else if (detailListener != null) {
                        detailListener.onDetailFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (detailListener != null) {
                    detailListener.onDetailFailed();
                }
            }
        });
    }

    /**
     * Resolves playable resources for a video URL through fetchYtbUrl. Success needs a data object
     * whose resource list is non-empty, so an empty list or a missing resource field goes to
     * onResourceFailed.
     */
    public void loadResource(String videoUrl) {
        HttpApi.fetchYtbUrl(videoUrl, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson != null) {
                        ListBean video = new Gson().fromJson(dataJson.toString(), new TypeToken<ListBean>(){}.getType());
                        if (video != null && video.getResource() != null && !video.getResource().isEmpty()) {
                            if (detailListener != null) {
                                detailListener.onResourceLoaded(video.getResource());
                            }
                        } else if (detailListener != null) {
                            detailListener.onResourceFailed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (detailListener != null) {
                    detailListener.onResourceFailed();
                }
            }
        });
    }

    /**
     * Loads videos related to videoId, paging with the continuation token. isLoadMore is passed
     * back unchanged, so the listener can tell a first page from a further one.
     */
    public void loadFlowVideos(final boolean isLoadMore, String continuation, String videoId) {
        HttpApi.getRelatedVideos(continuation, videoId, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                // Parsing is left to ShortsVideoDataManager; a null result, a null list and an
                // empty list all count as failure.
                DataBean resultData = ShortsVideoDataManager.getInstance().parseVideoData(response);
                if (resultData != null && resultData.getList() != null && !resultData.getList().isEmpty()) {
                    if (detailListener != null) {
                        detailListener.onFlowLoaded(resultData.getList(), isLoadMore);
                    }
                } else if (detailListener != null) {
                    detailListener.onFlowFailed();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (detailListener != null) {
                    detailListener.onFlowFailed();
                }
            }
        });
    }

    /**
     * Sends a like action for the video, with the item's data attached. A null item returns before
     * any request. Both callbacks ignore the reply, so no local like state changes here.
     */
    public void toggleLike(String action, String videoId, ListBean shorts) {
        if (shorts == null) {
            return;
        }
        HttpApi.setUserAction(action, "like", videoId,
                HttpApi.assembleSingleData(shorts, shorts.getId()),
                new DefaultRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                    }

                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
    }

    /**
     * Shared response handler for loadVideos. A non-empty list goes to onPageLoaded with the
     * page's npt token and the caller's isLoadMore flag; anything else goes to onLoadFailed with
     * code 0.
     */
    private void onVideosLoaded(String response, boolean isLoadMore) {
        Log.d("DiscoverModelhjy", "loadVideos:onResponse: " + response);
        DataBean resultData =
                ShortsVideoDataManager.getInstance().parseVideoData(response);
        if (resultData != null && resultData.getList() != null
                && !resultData.getList().isEmpty()) {
            if (listCallback != null) {
                listCallback.onPageLoaded(resultData.getList(), resultData.getNpt(), isLoadMore);
            }
        } else if (listCallback != null) {
            listCallback.onLoadFailed(0, isLoadMore);
        }
    }

    /**
     * Requests one page of ten channel videos of type video. The npt handed to onPageLoaded is
     * passed in as nextPageToken.
     */
    public void loadVideos(final boolean isLoadMore, String nextToken, String channelId) {
        Log.d("DiscoverModel", "loadVideos: " + channelId);
        if (!AppStateChecker.isNetworkAvailable(AppContextHolder.getContext())
                && listCallback != null) {
            listCallback.onLoadFailed(-1, isLoadMore);
            return;
        }
        HttpApi.getChannelList(nextToken, "10", "video", channelId,
                new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                onVideosLoaded(response, isLoadMore);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d("DiscoverModelhjy", "loadVideos:onFailure: " + s);
                if (listCallback != null) {
                    listCallback.onLoadFailed(1, isLoadMore);
                }
            }
        });
    }

    /**
     * Gson maps the whole body onto LikedVideos. Each entry's content.key already holds a
     * ListBean, so the page is flattened into a plain list in server order; for example, three
     * entries give a three-item list. A missing or empty list is reported as onErrorCode(0).
     */
    private void onLikedVideosLoaded(String response, boolean isLoadMore) {
        LikedVideos likedResult = new Gson().fromJson(response, LikedVideos.class);
        if (likedResult != null && likedResult.data != null
                && likedResult.data.list != null && !likedResult.data.list.isEmpty()) {
            if (listCallback != null) {
                List<DataBean.ListBean> videoList = new ArrayList<>();
                for (LikedVideos.ListItem item : likedResult.data.list) {
                    videoList.add(item.content.key);
                }
                listCallback.onListLoaded(videoList, isLoadMore, likedResult.data.npt);
            }
        } else if (listCallback != null) {
            listCallback.onErrorCode(0);
        }
    }

    /**
     * Fetches one page of liked short videos, ten per page. The page number is sent as a string,
     * so page 2 goes out as "2".
     */
    public void loadLikedVideos(final boolean isLoadMore, boolean includePrivate, int pageNumber) {
        if (!AppStateChecker.isNetworkAvailable(AppContextHolder.getInstance())) {
            if (listCallback != null) {
                listCallback.onErrorCode(-1);
            }
            return;
        }
        HttpApi.syncUserActions("like", "short_video", 10,
                String.valueOf(pageNumber), new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                onLikedVideosLoaded(response, isLoadMore);
            }

            @Override
            public void onFailure(int i, String s) {
                if (listCallback != null) {
                    listCallback.onErrorCode(1);
                }
            }
        });
    }

    /**
     * Checks connectivity on the calling thread, then hands the blocking fetch to TurboExecutor.
     * All results and errors from this path are reported from within that task.
     */
    public void loadRemoteVideos(final boolean isLoadMore, boolean isShuffle) {
        if (!AppStateChecker.isNetworkAvailable(AppContextHolder.getInstance())) {
            if (listCallback != null) {
                listCallback.onErrorCode(-1);
            }
            return;
        }
        TurboExecutor.execute(() -> fetchTikVideos(isShuffle, isLoadMore));
    }

    private void fetchTikVideos(boolean isShuffle, boolean isLoadMore) {
        try {
            // The host comes from a preference with a built-in default and must end with a slash,
            // because the API paths are appended to it directly.
            String host = AppPrefs.getString("v2mate_debug_shorts_server_key", "https://tik.fail/");
            String apiUrl = host + "api/recent";
            // isShuffle selects the random endpoint; otherwise the recent endpoint is used.
            if (isShuffle) {
                apiUrl = host + "api/random";
            }
            URL url = new URL(apiUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read are each capped at 8000 ms. A stalled server ends in
            // SocketTimeoutException, which is an IOException and is reported as code 1.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                String jsonResponse = readStream(conn.getInputStream());
                // The second argument is true only on a first load, when isLoadMore is false. This
                // source has no page token, so onListLoaded receives null.
                List<ListBean> videoList = ShortsVideoDataManager.getInstance().parseVideoList(jsonResponse, !isLoadMore, true);
                if (videoList != null && !videoList.isEmpty()) {
                    if (listCallback != null) {
                        listCallback.onListLoaded(videoList, isLoadMore, null);
                    }
                } else if (listCallback != null) {
                    listCallback.onErrorCode(0);
                }
            } else if (listCallback != null) {
                listCallback.onErrorCode(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listCallback != null) {
                listCallback.onErrorCode(1);
            }
        }
    }

    /**
     * Reads the body line by line and joins the lines with no separator, which keeps JSON intact
     * but drops the newlines. On a read error, whatever text was read so far is returned.
     */
    private String readStream(InputStream inputStream) {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the connection's input
            // stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }
}
