package zentetro.norvitix.calmeto.main.search.helper;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import us.zaltemex.common.utils.NetworkUtils;
import com.common.unit.CacheDirectories;
import com.common.unit.net.ErrorCode;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.util.DebugLog;
import com.common.unit.util.LifecycleUtils;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.home.DvbCacheDirs;
import zentetro.norvitix.calmeto.main.home.bean.MusicPlateInfoBean;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache;
import zentetro.norvitix.calmeto.main.search.bean.HotkeyListBean;
import zentetro.norvitix.calmeto.main.search.bean.SuggestKeyBean;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.view.PageStateLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Fetches the hotkey list for a key, stores it in HotkeyCache and reports to listener on the UI
 * thread. Listener calls are skipped whenever getActivity() is null.
 */
public class HotkeyLoader extends LifecycleUtils {
    private String TAG = "SearchKeywordHelper";
    // 关键词数据来源：网络或本地
    private final int sourceNet = 0;
    private final int sourceLocal = 1;
    private boolean                  pending;
    private HotkeyLoadCallback       listener;
    private boolean                  checkActivity = true;


    public HotkeyLoader() {
    }

    public HotkeyLoader(Fragment fragment) {
        super(fragment);
        pending = false;
    }

    public void setListener(HotkeyLoadCallback listener) {
        this.listener = listener;
    }

    public void setCheckActivity(boolean check) {
        this.checkActivity = check;
    }


    /**
     * Both offline branches end in the same NET failure, because loadFromLocal passes a sourceNet
     * call straight to notifyFailure.
     */
    public void loadHotkeys(final String key, final PageStateLayout pageState, boolean is_from_client)
    {
        if (!NetworkUtils.isNetworkAvailable(DvbApplication.getContext())) {
            if (pageState != null) pageState.resetPageState();
            if (is_from_client) {
                loadFromLocal("", sourceNet, ErrorCode.NET.getId(), "网络异常");
            } else {
                notifyFailure(sourceNet, ErrorCode.NET.getId(), "网络异常");
            }
            return;
        }

        HttpApi.getHotkeyTypes(key, new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(final String response) {
                // With checkActivity on, a response that arrives after the host is gone is dropped
                // entirely, including the cache update.
                if (checkActivity) {
                    if (!isAlive()) {
                        Log.e("mtest", " onResponse getActivity() is null");
                        return;
                    }
                }

                // Hiding the page state has to run on the UI thread; the rest of onResponse stays
                // on the callback thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageState != null) pageState.resetPageState();
                        }
                    });
                }

                DebugLog.d("mtest", "onResponse getMusicLangInfo response: " + response);
                // An empty body counts as a network failure, not a parse failure.
                if (TextUtils.isEmpty(response)) {
                    DebugLog.e(TAG, "返回数据为空");
                    notifyFailure(sourceNet, ErrorCode.NET.getId(), "网络异常");
                    return;
                }

                HotkeyListBean hotkeyListBean;
                try {
                    // Gson can return null instead of throwing; that case is handled further down.
                    hotkeyListBean = new Gson().fromJson(response, HotkeyListBean.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    notifyFailure(sourceNet, ErrorCode.PARSE.getId(), "PARSE异常");
                    return;
                }

                if (HotkeyCache.getInstance() != null) {
                    // The parsed bean, even if null, replaces any earlier entry for this key.
                    HotkeyCache.getInstance().hotkeyCache.put(key, hotkeyListBean);
                    // For "adultcatetag" the old suggestions are emptied first, so a response with
                    // no items leaves suggestKeys empty rather than stale.
                    if ("adultcatetag".equals(key)) {

                        if (HotkeyCache.getInstance().suggestKeys != null) {
                            HotkeyCache.getInstance().suggestKeys.clear();
                        }
                        else {
                            HotkeyCache.getInstance().suggestKeys = new ArrayList<>();
                        }
                    }

                    if (hotkeyListBean != null && hotkeyListBean.list != null && hotkeyListBean.list.size() > 0) {
                        List<SuggestKeyBean> suggestKeyBeans = new ArrayList<>();

                        for (int i = 0; i < hotkeyListBean.list.size(); ++i) {
                            SuggestKeyBean bean = new SuggestKeyBean();
                            bean.setTitle(hotkeyListBean.list.get(i).title);
                            suggestKeyBeans.add(bean);
                        }

                        if ("adultcatetag".equals(key)) {
                            HotkeyCache.getInstance().suggestKeys.addAll(suggestKeyBeans);
                        }

                        // The refresh broadcast goes out for any key, but only when the list has
                        // at least one item.
                        Intent refreshKeyIntent = new Intent();
                        refreshKeyIntent.setAction("action_handle_refresh_hot_key");
                        refreshKeyIntent.putExtra("extra_app_switch_notify", AppPrefs.getBoolean(
                                "mmkv_key_need_show_download_button", false));
                        refreshKeyIntent.putExtra("extra_app_refresh_tab", false);
                        LocalBroadcastManager
                                .getInstance(DvbApplication.getContext())
                                .sendBroadcast(refreshKeyIntent);
                    }
                }

                // A null bean is reported as a parse failure after the cache has already been
                // written.
                if (hotkeyListBean != null) {
                    notifyResult(hotkeyListBean, null);
                } else {
                    notifyFailure(sourceNet, ErrorCode.PARSE.getId(), "PARSE异常");
                }
            }

            @Override
            public void onFailure(final int code, final String msg) {
                // With no activity the page state is left as it is and nothing is reported.
                if (getActivity() == null) {
                    DebugLog.e("mtest", "onFailure getActivity() is null");
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pageState != null) pageState.resetPageState();
                    }
                });

                // The request's own code and msg are not passed on; the listener always receives a
                // PARSE code here.
                loadFromLocal("", sourceNet, ErrorCode.PARSE.getId(), "PARSE异常");
            }
        });
    }


    /**
     * A network-source call only forwards the error. Only sourceLocal reads the cached music plate
     * file under DvbCacheDirs.musicNewDir.
     */
    private void loadFromLocal(final String key, final int from, final int errCode, final String errMsg) {
        // 页面处理
        if (from == sourceNet) {
            notifyFailure(from, errCode, errMsg);
            return;
        }

        if (sourceLocal == from) {
            String dir;
            File file;

            dir = DvbCacheDirs.musicNewDir;
            file = new File(dir, "file_music_plate.txt");

            if (!file.exists()) {
                notifyFailure(from, errCode, errMsg);
                return;
            }

            String info = CacheDirectories.readFile(file);
            if (TextUtils.isEmpty(info)) {
                notifyFailure(from, errCode, errMsg);
                return;
            }

            MusicPlateInfoBean hotkeyBean;
            try {
                hotkeyBean = new Gson().fromJson(info, MusicPlateInfoBean.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                notifyFailure(from, ErrorCode.PARSE.getId(), "PARSE异常");
                return;
            }

            if (hotkeyBean != null) {
                notifyResult(hotkeyBean, null);
            } else {
                notifyFailure(from, ErrorCode.PARSE.getId(), "PARSE异常");
            }
        }
    }

    /**
     * Only sourceNet failures reach the listener; local-source failures are dropped.
     */
    private void notifyFailure(final int from, final int errCode, final String errMsg) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (from == sourceNet) {
                    if (listener != null) {
                        listener.onFailure(errCode, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Only HotkeyListBean data is passed to onHotkeysLoaded.
     */
    private void notifyResult(final Object data, final Object extra) {

        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data instanceof HotkeyListBean) {
                    // 热点关键字
                    if (listener != null) {
                        listener.onHotkeysLoaded((HotkeyListBean) data);
                    }
                } else if (data instanceof MusicPlateInfoBean) {

                }
            }
        });
    }


    /**
     * Both methods are invoked on the UI thread.
     */
    public interface HotkeyLoadCallback {
        void onHotkeysLoaded(HotkeyListBean hotkeys);
        void onFailure(int code, String msg);
    }
}
