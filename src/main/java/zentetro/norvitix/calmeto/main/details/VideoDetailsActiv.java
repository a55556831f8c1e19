package zentetro.norvitix.calmeto.main.details;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.SafeHandler;
import com.common.unit.ToastUtils;
import com.google.android.exoplayer3.default_;
import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.VideoListHolder;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import java.util.List;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    /**
     * Actions on the channel subscription of the current video.
     */
    public enum SubscribeAction {
        /**
         * The declaration order fixes ordinal() and the order of values(), so inserting or
         * reordering constants changes any stored ordinal. The names are lower case, so valueOf()
         * needs the exact lower-case spelling.
         */
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    /**
     * These static fields belong to the class, not to one screen. Every instance shares them, and
     * they outlive a destroyed instance until overwritten.
     */
    public static String from = "";
    /**
     * This is separate from the per-instance analysisThread2 below. Assigning one never changes
     * the other.
     */
    public static AnalysisThread analysisThread;
    public static SafeHandler sharedUnitCallback;
    public static PlayAnalysisHelper changeListener;
    private static String label = "";
    /**
     * This is read once, when the class is initialised, from the running-merge task status; it is
     * final and never follows later changes to that status.
     */
    public static final int downloadItemId = DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId();
    /**
     * This is public, static and not final, so any code can change it, and the change is seen by
     * every instance.
     */
    public static int payloadRefresh = 13149275;
    private int dpSize2;
    private int dpSize3;
    private int dpSize5;
    private int dpSize8;
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    /**
     * Both lists stay null until assigned, so code that reads them first must check for null.
     */
    private List<String> historyList;
    private List<ToastUtils> itemList;
    AudioManager audioManager;
    private PlayerView playerView;
    private long lastRecordTime;
    private long firstRecordTime;
    private long lastPlayTime;
    private default_ player;
    private FrameLayout rootLayout;
    private FrameLayout playerContainer;
    private FrameLayout.LayoutParams containerParams;
    private int downloadingIndex;
    private VideoListHolder currentVideo;
    private View loadingView;
    private String groupId;
    Drawable downloadIcon;
    AnimationDrawable downloadAnimation;
    Drawable downloadDoneIcon;
    Drawable downloadErrorIcon;
    Drawable downloadIconWhite;
    AnimationDrawable downloadAnimationWhite;
    Drawable downloadDoneIconWhite;
    Drawable downloadErrorIconWhite;
    private VideoCutFragment cutFragment;
    private ScreenShotFragment screenShotFragment;
    private int dpSize24;
    private int collapsedTitleHeight;
    private int bgCornerRadius;
    private int bgStrokeColor;
    private int screenHeight;
    /**
     * Counters and positions start at 0, and flags start false, until code sets them.
     */
    private int bufferCount;
    private int currentTab;
    private VideoInfo curVideoDetails;
    private zentetro.norvitix.calmeto.main.details.list.DetailsList.Item detailsItem;
    private CountDownTimer bufferTimer;
    private CountDownTimer autoPlayTimer;
    private VideoListFragment bottomListFragment;
    private Bitmap coverBitmap;
    private DetailsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AnalysisThread analysisThread2;
    private com.syravel.down.webdata.bean.VideoInfo webDownInfo;
    private DetailsContent.DetailsItem detailsCallback;
    private String localCategory;
    private String localTitle;
    private String thumbUrl;
    private EvaluateWebView webView;
    private RelativeLayout controlLayout;
    private SeekBar progressBar;
    private long duration;
    private VideoListFragment recommendFragment;
    private VideoListFragment commentFragment;
    private VideoListFragment downloadListFragment;
    private boolean interestChecked;
    private boolean interestPending;
    private VideoInfo nextVideoDetails;
    private boolean floatingPending;
    private com.common.unit.net.DefaultRequestCallback netReceiver;
    View coverView;
    private String playUrl;
    private ViewGroup dotContainer;
    private OrientationEventListener orientationListener;
    private boolean isSqContent;
    /**
     * These finals, along with dpSize28, dpSize360 and allowAutoRotate, must be assigned exactly
     * once on every construction path and cannot be updated after a configuration change.
     */
    private final boolean isTablet;
    private final boolean isLandscape;
    private SafeHandler handler;
    private SafeHandler handler2;
    private String url;
    private boolean firstLoad;
    private String playListId;
    private String channelId;
    private String videoId;
    private String title;
    private String analysisKey;
    private String autoPlayKey;
    private boolean isFavorite;
    private boolean isSubscribed;
    private boolean descExpanded;
    private boolean firstPlay;
    private String localVideoPath;
    private String localAudioPath;
    private String curDowningUri;
    private boolean downloading;
    private int curDowningProgress;
    private int curDowningGroupStatus;
    private String videoPath;
    private String audioPath;
    private boolean isAudioOnly;
    private boolean isExpanded;
    private boolean hasResolutions;
    private String videoUrl;
    private String format;
    private String coverUrl;
    private String description;
    private long playedSeconds;
    private boolean isLocalPlayback;
    private boolean headDataPending;
    private boolean autoPlayPending;
    private PlayerView.ControlListener controlListener;
    private boolean autoPlayEnabled;
    private com.syrenor.videoplayer.ui.PlayerDialog.OnSelectListener dialogSelectListener;
    private com.syrenor.videoplayer.ui.PlayerDialog.OnDismissListener dialogDismissListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener shareClickListener;
    private boolean allowBackground;
    private PlayerView.FullscreenListener fullscreenListener;
    private PlayerView.ResizeListener resizeListener;
    private View.OnClickListener downloadClickListener;
    private View.OnClickListener audioClickListener;
    private PlayerView.GestureListener gestureListener;
    private boolean canLoadMore;
    private boolean hasPlayed;
    private PlayerView.ProgressListener progressListener;
    private View.OnClickListener retryClickListener;
    private PlayerView.ErrorListener errorListener;
    private PlayerView.StateListener stateListener;
    private PlayerView.ClickListener topClickListener;
    private Runnable hideRunnable;
    private Runnable updateRunnable;
    private PlayerView.ClickListener bottomClickListener;
    /**
     * This is boxed, so it stays null until first set, and arithmetic on it before then throws
     * NullPointerException.
     */
    private Long lastEnterFullTime;
    private int lastPosition;
    /**
     * This starts as null, not as nothing, until it is first assigned, so callers must handle null
     * separately.
     */
    private SubscribeAction subscribeAction;
    private boolean hopeLandscape;
    private boolean isLoggedIn;
    private boolean isFirstLoad;
    private boolean isRetrying;
    private boolean foreground;
    private boolean isReportSent;
    private List<String> audioResolutions;
    private boolean isBuffering;
    boolean hasLocalFile;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    boolean hasPlayError;
    boolean subscriptionStatus;
    boolean isFullscreen;
    private final int dpSize28;
    private final int dpSize360;
    private boolean controlsVisible;
    private boolean webLoaded;
    private View.OnClickListener subscribeClickListener;
    private View.OnClickListener channelClickListener;
    private View.OnClickListener castClickListener;
    private boolean isPaused;
    private long startInitTime;
    private boolean isDestroyed;
    private boolean audioFocusGranted;
    /**
     * This boxed flag has three states. Null means not yet known, which is not the same as false,
     * and unboxing it while null throws NullPointerException.
     */
    private Boolean networkAvailable;
    private final boolean allowAutoRotate;
}
