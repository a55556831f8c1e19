/*
 * Collects small static nested classes used as event messages. Each is either an empty marker,
 * where the class alone carries the meaning, or a holder of public fields set by its constructor
 * or directly by the sender. None holds logic beyond storing values, apart from the two factory
 * methods that build a dismiss event for a fixed scope.
 */
package zentetro.norvitix.calmeto.main.home.bean;

import com.download.corevpn.model.VpnInfo;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

import java.util.List;

public class EventbusEvents {

    public static class ServerListGuideEvent {
    }

    public static class SplashHideEvent {
        public boolean adShowed;

        public SplashHideEvent(boolean adShowed) {
            this.adShowed = adShowed;
        }
    }

    public static class RemoveUserDislikeEvent {
        public DiscoverVideos.DataBean.ListBean listBean;
        public int adapterPosition;

        /**
         * The position parameter is stored as adapterPosition, so a receiver can locate the item
         * in its adapter without searching for listBean.
         */
        public RemoveUserDislikeEvent(DiscoverVideos.DataBean.ListBean listBean, int position) {
            this.listBean = listBean;
            adapterPosition = position;
        }
    }

    public static class VideoListRefreshDoneEvent {
    }

    public static class ChangeBottomBarToRefreshEvent {
    }

    public static class BottomBarRefreshEvent {
    }

    public static class GoHomeEvent {
    }

    public static class SearchResultEvent {
        public String url;
        public String from;
        public String word;

        /**
         * Parameter order is from, url, word, which differs from field order; swapping the first
         * two strings still compiles, so argument order must be checked at call sites.
         */
        public SearchResultEvent(String from, String url, String word) {
            this.url = url;
            this.from = from;
            this.word = word;
        }
    }

    public static class DismissDialogEvent {
        public enum TYPE {
            ALL, TOP
        }

        /**
         * ALL and TOP are the only scopes; dismissAll and dismissTop each build an event for one
         * of them without naming the enum.
         */
        public TYPE type;

        public DismissDialogEvent(TYPE type) {
            this.type = type;
        }

        public static DismissDialogEvent dismissAll() {
            return new DismissDialogEvent(TYPE.ALL);
        }

        public static DismissDialogEvent dismissTop() {
            return new DismissDialogEvent(TYPE.TOP);
        }
    }

    public static class HideVpnUiEvent {
    }

    public static class DownloadFileSucEvent {
    }

    /**
     * Like the other field-only events here, this has no constructor, so authSuc starts false
     * until the sender sets it.
     */
    public static class VpnConnAuthEvent {
        public boolean authSuc;
    }

    public static class VpnConnEvent {
        public String conn;
    }

    /**
     * Every field defaults to null or false; a sender sets only the values it needs before
     * sending.
     */
    public static class VpnStartLinkEvent {
        public VpnInfo hVpnInfo;
        public boolean isTwoRetryConnect;
        public boolean isAutoMode;
        public boolean onlySetting;
    }

    public static class VpnLinkEvent {
        public String icon;
        public boolean isBt;
        public String name;
        public String desc;
    }

    public static class VpnLayoutClickEvent {
    }

    public static class AllSitesGuideShowEvent {
    }

    public static class AllSitesGuideEvent {
    }

    public static class WebsiteAddFullEvent {
    }

    public static class ReloadUserInfo {
    }

    public static class RelaunchAppEvent {
        public String from;

        public RelaunchAppEvent(String from) {
            this.from = from;
        }

        /**
         * These are the named from values, but the constructor accepts any string and does not
         * check it against them.
         */
        public static final String FROM_SETTING = "setting";
        public static final String FROM_MAIN = "main";
    }

    public static class GoogleMainYtbShow {
    }

    public static class NetConnEvent {
        public boolean isConn;
    }

    public static class SubscribeSuccess {
    }

    public static class TemplateInited {
    }

    public static class ShowTaskGuide {
    }

    public static class FinishPassiveTask {
        public FinishPassiveTask(String type, int coinCount) {
            this.type = type;
            this.coinCount = coinCount;
        }

        /**
         * This constructor leaves coinCount at its default of 0, so a receiver cannot tell an
         * omitted count from an explicit zero.
         */
        public FinishPassiveTask(String type) {
            this.type = type;
        }

        public String type;
        public int coinCount;
    }

    public static class ShowRewardDialog {
        public int max;

        public ShowRewardDialog(int max) {
            this.max = max;
        }
    }

    public static class ShortVideoLikeEvent {
        public ShortVideoLikeEvent(DiscoverVideos.DataBean.ListBean entity) {
            this.entity = entity;
        }

        public DiscoverVideos.DataBean.ListBean entity;
    }

    public static class ShortsVideoUpdateEvent {
        public ShortsVideoUpdateEvent(boolean isRefresh, List<DiscoverVideos.DataBean.ListBean> entities) {
            this.isRefresh = isRefresh;
            // The list reference is stored as given, not copied, so later changes by the sender
            // are visible to anyone holding the event.
            this.entities = entities;
        }

        public boolean isRefresh;
        public List<DiscoverVideos.DataBean.ListBean> entities;
    }

    public static class ShortsVideoEvent {
        /**
         * The -1 default is always replaced by the only constructor, so it appears only when -1 is
         * passed explicitly.
         */
        public int currentPosition = -1;

        public ShortsVideoEvent(int currentPosition) {
            this.currentPosition = currentPosition;
        }
    }

    public static class OpenDrawerEvent {
    }

    public static class LoginEvent {
        public String from;
    }

    public static class LogoutEvent {
    }
}
