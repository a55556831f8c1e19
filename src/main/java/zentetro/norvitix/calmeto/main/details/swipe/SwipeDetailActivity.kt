/*
 * Shows a vertical, one-page-at-a-time feed of videos passed in through the intent, mixes native
 * ad rows into the list, and plays the current page with a single reused PlayerView and ExoPlayer.
 * The pager listener, the end-of-play listener and the ad close handler all go through playAt,
 * which releases the old player, reports the outgoing video, binds the page's like and download
 * buttons, builds a new player and attaches the view to the new page. Several fields are shared
 * across these steps: mCurPlayPos tells every report which entry is playing, and pageChanging
 * tells the buffer and first-frame listeners whether a load is the first one for a page. A daily
 * watch-time countdown is started and paused from the lifecycle methods and from player state
 * changes, and the countdown view follows the visible page. More pages are fetched through
 * VideoLoader near the end of the list, and ads are spliced in each time.
 */
package zentetro.norvitix.calmeto.main.details.swipe

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import co.calmeto.lib.ad.AdErrorHandler
import co.calmeto.lib.ad.core.AbstractAdListener
import co.calmeto.lib.ad.core.AdBase
import co.calmeto.lib.ad.nativead.AdMobNativeAd
import co.calmeto.lib.ad.nativead.NativeAdBase
import co.calmeto.lib.ad.showlimit.AdShowHelper
import co.calmeto.lib.ad.showlimit.CountryHelper

import com.syrenor.videoplayer.exo.PlayerView
import com.syrenor.videoplayer.exo.ExtraControls
import com.syrenor.videoplayer.exo.PlayerHelper
import com.syrenor.videoplayer.util.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.common.unit.AppStateChecker
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport
import com.common.unit.util.DensityUtils
import com.common.unit.util.StatusBarUtils
import com.common.unit.util.EventBusUtils
import us.zaltemex.common.utils.ThreadUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding4.view.clicks
import com.google.gson.Gson
import zentetro.norvitix.video.downloader.check.FileNames

import zentetro.norvitix.download.ytb.shorts.listener.PageChangeListener
import zentetro.norvitix.download.ytb.shorts.manager.ViewPagerLayoutManager
import zentetro.norvitix.calmeto.main.account.activity.SignInActivity
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.details.VideoListFragment
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager
import zentetro.norvitix.calmeto.main.reward.floating.FloatingRewardEvent
import zentetro.norvitix.calmeto.main.try_.ShareHelper
import zentetro.norvitix.calmeto.main.start.DvbApplication
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.BrowserHelper
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean
import zentetro.norvitix.video.downloader.downwebvideo.DownloadDialog
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter
import zentetro.norvitix.video.downloader.home.onebox.VideoLoader
import zentetro.norvitix.video.downloader.permission.PermissionManager
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import zentetro.norvitix.video.downloader.report.VideoEventReporter

import us.zaltemex.common.app.AppContextHolder

import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the PlayerHelper host for the PlayerView. Most of the helper callbacks near the end
 * return fixed values or do nothing.
 */
class SwipeDetailActivity : SwipeBackActivity(), View.OnClickListener,
    PlayerHelper {
    private val TAG = "SwipeDetailActivity"
    private var mRecyclerView: RecyclerView? = null
    private var imgReaderToolbar: Toolbar? = null
    private var mAdapter: SwipeAdapter? = null
    private var shareListener: SwipeAdapter.OnShareClickListener? = null
    private var mVPLayoutManager: ViewPagerLayoutManager? = null
    /**
     * Index of the first page to show. readIntentExtras remaps it after ad rows are inserted, so
     * that it still points at the same video.
     */
    private var mInitPosition = 0
    /**
     * Round-robin cursor into the country-filtered native ad list used by fillAdView. It is reset
     * to 0 once it reaches the list size.
     */
    private var adIndex = 0
    private var playerView: PlayerView? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Screen width scaled by 204/360. For example, a 1080 px wide screen gives 1080 * 204 / 360 =
     * 612.
     */
    private var coverHeight = 0
    /**
     * Set when buffering starts and read when buffering ends, to measure the load or rebuffer time
     * in milliseconds.
     */
    private var startTime: Long = 0
    /**
     * True from playAt until the first frame renders. While it is set, a buffering end counts as
     * the initial load rather than a rebuffer.
     */
    private var pageChanging = false
    private var speedFragment: VideoListFragment? = null
    private var dataLoader: VideoLoader? = null
    private var mTaskView: CountDownView? = null
    private var downloadTips: LinearLayout? = null
    private var actionText: TextView? = null
    /**
     * Continuation token from the last loaded page, handed back to the loader to fetch the next
     * one.
     */
    private var mNpt: String? = null
    /**
     * Runs the delayed play retry and the download tip timers on the main thread. onDestroy
     * cancels the retry.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Adapter index of the page that currently owns the player, or -1 before the first playback.
     * Every report reads datas at this index, and closing an ad shifts it.
     */
    private var mCurPlayPos = -1
    /**
     * Starts as the intent list and is replaced by the copy with ads inserted. The adapter is
     * given this list in initView.
     */
    private var entities: ArrayList<ListBean> = ArrayList()
    private var channelId: String = "default"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_swipe_detail)
        StatusBarUtils.setTransparentStatusBar(this)
        // Must run before initView, because the adapter is built from entities and the pager
        // scrolls to mInitPosition.
        readIntentExtras()
        initView()
        EventBusUtils.register(this)
    }

    override fun onStart() {
        super.onStart()
        // Selects the countdown task by key. Every later start and pause call in this class uses
        // the same key.
        CountDownManager.instance.initCurTask("video_watchtime_for_daily")
        EventBusUtils.register(this)
    }

    override fun onResume() {
        super.onResume()
        mTaskView?.resumeCountDown()
        // The status sent is "yes" only when the login status differs from 256.
        AnalyticsProxy.fetchConfigCompat(
            "tvp_wz_watch_circle_show",
            StatReport.ReportEvent.SegBean.SegBeanBuilder()
                .action("detail_page")
                .status(if (UserInfoUtils.getLoginStatus() != 256) "no" else "yes")
                .build()
        )
        // The countdown starts here only if the player is actually playing after the resume.
        // Otherwise onPlayerStateChanged starts it once playback reaches the ready state.
        resumePlayer()
        if (null != this.player) {
            if ((this.player as SimpleExoPlayer).isPlaying()) {
                CountDownManager.instance.start("video_watchtime_for_daily")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing both the player and the countdown keeps watch time from accruing while the page
        // is hidden.
        pausePlayer()
        CountDownManager.instance.pause("video_watchtime_for_daily")
    }

    override fun onStop() {
        super.onStop()
        EventBusUtils.unregister(this)
    }

    /**
     * Clearing playWhenReady keeps the prepared media and position, so resumePlayer continues from
     * the same spot.
     */
    private fun pausePlayer() {
        try {
            player?.setPlayWhenReady(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resumePlayer() {
        try {
            player?.setPlayWhenReady(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tears the page down: it cancels any pending play retry so playAt cannot run afterwards, and
     * clears the PlayerView listeners so they no longer call into this activity. It then stops and
     * releases the player.
     */
    override fun onDestroy() {
        EventBusUtils.unregister(this)
        try {
            mainHandler.removeCallbacks(autoPlayRunnable)
        } catch (ignore: Exception) {
        }
        if (null != playerView) {
            (playerView as PlayerView).stop()
            (playerView as PlayerView).onBufferingEnd()
            (playerView as PlayerView).recycle()
            (playerView as PlayerView).setOnBufferStatusListener(null)
            (playerView as PlayerView).setPlayEndListener(null)
            (playerView as PlayerView).firstFrameListener = null
            (playerView as PlayerView).setSpeedClickListener(null)
            (playerView as PlayerView).releaseHdrComposer()
        }
        playerView = null
        if (null != player) {
            (player as SimpleExoPlayer).stop()
            (player as SimpleExoPlayer).release()
        }
        player = null
        super.onDestroy()
    }

    /**
     * Registered only as the toolbar navigation listener, so any click here closes the page.
     */
    override fun onClick(v: View) {
        finish()
    }

    private fun initView() {
        // The search icon gets a listener that does nothing, so taps on it are consumed.
        findViewById<View>(R.id.iv_search)?.setOnClickListener(NoOpClickListener.instance)
        this.downloadTips = findViewById<View>(R.id.ll_download_tips) as LinearLayout
        this.actionText = findViewById<View>(R.id.tv_action) as TextView
        if (null != actionText) {
            actionText?.setOnClickListener { onActionClick() }
        }
        // Edge tracking is configured, but the gesture is disabled, so swipe-to-close is off on
        // this page.
        this.swipeBackLayout.setEdgeTrackingEnabled(1)
        this.swipeBackLayout.setEnableGesture(false)
        this.imgReaderToolbar = findViewById<View>(R.id.swipe_video_play_toolbar) as Toolbar
        this.imgReaderToolbar!!.setNavigationOnClickListener(this)
        val layoutParams = this.imgReaderToolbar!!.getLayoutParams()
        if (null != layoutParams) {
            // The status bar is transparent, so the toolbar is made tall enough to cover it plus
            // 56dp. For example, a 24dp status bar gives a toolbar 80dp tall in pixels.
            layoutParams.height = DensityUtils.getStatusBarHeight(this) + DensityUtils.dp2px(this, 56f)
        }
        this.mRecyclerView = findViewById<View>(R.id.layout_rv) as RecyclerView
        this.initShareListener()
        this.mAdapter = SwipeAdapter(this)
        this.mAdapter?.setShareListener(shareListener!!)
        // Called with false here, and with true for the pages loaded later in onPageLoaded.
        this.mAdapter!!.setData(entities, false)
        // For ad rows, the adapter asks the activity to render the native ad into the row's
        // container.
        this.mAdapter!!.setAdCallback(object : VideoAdapter.AdBindListener {
            override fun bindAdContainer(container: ViewGroup?, position: Int) {
                this@SwipeDetailActivity.fillAdView(position, container)
            }
        })
        this.mRecyclerView!!.setAdapter(this.mAdapter)
        // Installed after the adapter is set, so scrollToPosition and the page callbacks see the
        // full data list.
        this.initPagerLayout()
    }

    private fun initShareListener() {
        // Sends the share click report and then opens sharing for the entity id. A failure in the
        // report does not stop the share.
        this.shareListener = object : SwipeAdapter.OnShareClickListener {
            override fun onShareClick(entity: ListBean?) {
                if (null != entity) {
                    try {
                        VideoEventTracker.INSTANCE.reportPlayPageClick(
                            entity.from,
                            "video",
                            "fullscreen",
                            entity.id,
                            entity.d_allow,
                            "share",
                            entity.d_allow,
                            entity.site,
                            entity.pub_id
                        )
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                    }
                    ShareHelper.getInstance().shareVideo(
                        this@SwipeDetailActivity as Activity,
                        null,
                        entity.id,
                        null,
                        1,
                        null
                    )
                }
            }
        }
    }

    /**
     * The PlayerView is built once and kept across pages. A new ExoPlayer is built on every call,
     * because playAt has already released the previous one through releasePlayer.
     */
    private fun initPlayer() {
        if (this.playerView == null) {
            val newPlayerView = PlayerView(this)
            this.playerView = newPlayerView
            newPlayerView.setUseController(true)
            newPlayerView.setKeepScreenOn(true)
            val liteProgressBar: ProgressBar = newPlayerView.getLiteProgressBar()
            liteProgressBar.visibility = ViewGroup.GONE
            newPlayerView.setBackBtnVisible(false)
            newPlayerView.getControllerView().setShowFullScreen(false)
            newPlayerView.getControllerView().setShowBackButtonFullScreen(false)
            // Hidden because each page has its own download button, bound in playAt.
            newPlayerView.getmDownBtn()?.visibility = View.GONE
            // No share control to hide: the page's share button is SwipeAdapter's.
            newPlayerView.setRdExitFloatingVisible(false)
            newPlayerView.setFlExitFloatingVisible(false)
            newPlayerView.findViewById<View>(R.id.lock_image_full)?.visibility = View.GONE
            newPlayerView.setScreenSpeedVisible(true)
            // Gestures run while the controller is in use (setUseController(true) above).
            newPlayerView.setMoreVisible(false)
            newPlayerView.setControllerAutoShow(false)
            newPlayerView.setKeepScreenOn(true)
            newPlayerView.setOnBufferStatusListener(this.bufferListener)
            newPlayerView.firstFrameListener = this.renderListener
            newPlayerView.setSpeedClickListener(this.speedClickListener)
            newPlayerView.setPlayEndListener(this.playEndListener)
        }

        // Adaptive track selection, with a bandwidth meter feeding it throughput estimates.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(this as Context).build()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(this as Context, trackSelectionFactory)
        this.player = SimpleExoPlayer.Builder(this as Context).setBandwidthMeter(bandwidthMeter).setTrackSelector(trackSelector).build()
    }

    private fun initPagerLayout() {
        // The layout manager shows one item per page and reports page changes through the listener
        // below. That listener drives all page-driven playback.
        this.mVPLayoutManager = ViewPagerLayoutManager(this)
        this.mRecyclerView!!.setLayoutManager(this.mVPLayoutManager)
        this.mRecyclerView!!.scrollToPosition(this.mInitPosition)
        this.mVPLayoutManager?.setPageListener(object : PageChangeListener {
            // Plays the initial page without reporting a previous video, unless that page is an ad
            // row.
            override fun onPageEmptied() {
                if (this@SwipeDetailActivity.mInitPosition >= 0) {
                    val temp = this@SwipeDetailActivity.mAdapter!!.datas[mInitPosition] as ListBean
                    if (temp.isAd) {
                        return
                    }
                }
                this@SwipeDetailActivity.playAt(this@SwipeDetailActivity.mInitPosition, false)
                try {
                    // If playAt found no laid-out view, mCurPlayPos can still be -1. The lookup
                    // then throws and is caught here.
                    val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                    this@SwipeDetailActivity.reportPlayPage(temp)
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }

            // On an ad page, playback pauses and mCurPlayPos stays on the last video. On a video
            // page, playAt reports the previous video first, and then the countdown view moves to
            // the new page.
            override fun onPageSettled(position: Int, isBottom: Boolean) {
                val temp = this@SwipeDetailActivity.mAdapter!!.datas[position] as ListBean
                if (temp.isAd) {
                    this@SwipeDetailActivity.pausePlayer()
                    return
                }
                this@SwipeDetailActivity.playAt(position, true)
                this@SwipeDetailActivity.updateTaskView(this@SwipeDetailActivity.mCurPlayPos)
                try {
                    val current = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                    this@SwipeDetailActivity.reportPlayPage(current)
                } catch (ignore: Exception) {
                    ignore.printStackTrace()
                }
            }

            override fun onPageSelected(isNext: Boolean, position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Pauses for any nonzero scroll state and resumes when the state returns to 0, so
                // nothing plays mid-swipe.
                if (state != 0) {
                    this@SwipeDetailActivity.pausePlayer()
                } else {
                    this@SwipeDetailActivity.resumePlayer()
                }
            }
        })
    }

    private fun reportPlayPage(entity: ListBean) {
        VideoEventTracker.INSTANCE.reportPlayPageShow(
            entity.from,
            "video",
            "fullscreen",
            entity.id,
            entity.d_allow,
            entity.site,
            entity.pub_id
        )
    }

    /**
     * Each page's view holder contains its own CountDownView. Pointing mTaskView at the holder for
     * this position lets onEvent and the lifecycle resume reach the visible page. Nothing changes
     * when the holder is not laid out or is not a SwipeViewHolder.
     */
    private fun updateTaskView(position: Int) {
        val holder = this.mRecyclerView!!.findViewHolderForAdapterPosition(position)
        if (holder is SwipeAdapter.SwipeViewHolder) {
            this.mTaskView = holder.getMTaskView()
            this.mTaskView?.setFrom("detail_page")
            this.mTaskView?.resumeCountDown()
            Log.e(
                "dev-cdv",
                "setMTaskView" + holder.getTitleView().text.toString()
            )
        }
    }

    private fun readIntentExtras() {
        // The cast requires an ArrayList extra, which is what start puts in.
        val extraData = this.intent.getSerializableExtra("extra_video_entities")
        this.entities = extraData as ArrayList<ListBean>
        this.mInitPosition = this.intent.getIntExtra("extra_init_position", 0)
        // The entry at the initial position is remembered before ads are inserted. An empty list
        // leaves mark null and keeps the raw position.
        val mark: ListBean? = if (this.entities.size > 0) {
            this.entities[this.mInitPosition]
        } else {
            null
        }
        // For example, [A, B, C, D] with position 1 becomes [A, ad, B, C, ad, D], and indexOf then
        // moves the start to 2 so that B is still shown first.
        val insertAdEntities: ArrayList<ListBean> = insertAdItems(this.entities, this.mInitPosition)
        this.entities = insertAdEntities

        if (null != mark && insertAdEntities.indexOf(mark) >= 0) {
            this.mInitPosition = insertAdEntities.indexOf(mark)
        }

        // Sent as the channel key in every play report and in each page request.
        this.channelId = this.intent.getStringExtra("extra_channel_id") ?: "default"

        this.coverHeight = DensityUtils.getScreenWidth(this) * 204 / 360

        // The loader delivers later pages to EntitiesLoadListener, which appends them with ads
        // added.
        this.dataLoader = VideoLoader(EntitiesLoadListener())
    }

    private fun generateRandomCount(): Long {

        // The result lies between 1000 and 99999 inclusive, because the upper bound of nextLong is
        // exclusive.
        return ThreadLocalRandom.current().nextLong(1000L, 100000L)
    }


    private fun loadMore(loader: VideoLoader?) {
        // The stored token and channel select the next page. onPageLoaded updates mNpt in turn.
        loader?.loadVideos(false, this.mNpt, this.channelId)
    }

    /**
     * Moves playback to the given page. If that page is already playing, it returns at once.
     * Otherwise it releases the old player and cancels any pending retry; when the page has no
     * laid-out view, nothing else happens and no player is attached.
     */
    private fun playAt(position: Int, reportPrevious: Boolean) {
        if (position == this.mCurPlayPos && this.player != null && (this.player as SimpleExoPlayer).isPlaying) {
            return
        }
        this.pageChanging = true
        this.releasePlayer()
        mainHandler.removeCallbacks(autoPlayRunnable)
        val itemView = this.mVPLayoutManager?.findViewByPosition(position)
        if (itemView != null) {
            // The reports run before mCurPlayPos is reassigned, because they read the outgoing
            // entry at that index.
            if (reportPrevious) {
                this.reportPlayEnd()
                this.reportWatchTime()
            }
            val itemBean = this.mAdapter!!.datas[position]
            if (itemBean != null) {
                // Loads more once the page is within the last four entries. For example, with 20
                // items, positions 16 to 19 trigger a load.
                if (position > -5 + this.mAdapter!!.datas
                        .size) {
                    this.loadMore(this.dataLoader)
                }
                val layoutVideoPlay = itemView.findViewById<ViewGroup>(R.id.layout_video_play)!!
                val playParams = layoutVideoPlay.layoutParams as RelativeLayout.LayoutParams
                // -1 is MATCH_PARENT for both dimensions, so the player slot fills the page.
                playParams.width = -1
                playParams.height = -1
                playParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                val container: ViewGroup = itemView.findViewById<ViewGroup>(R.id.rl_container)!!
                val ivDownload: ImageView? = container.findViewById<ImageView>(R.id.iv_download)
                val ivFavorite: ImageView? = container.findViewById<ImageView>(R.id.iv_favorite)
                val tvFavorite = container.findViewById<TextView>(R.id.tv_favorite)
                if (ivDownload != null) {
                    // The download button is shown only when d_allow is "1". INVISIBLE keeps its
                    // space in the layout.
                    if ("1" == itemBean.d_allow) {
                        ivDownload.visibility = View.VISIBLE
                    } else {
                        ivDownload.visibility = View.INVISIBLE
                    }
                    // throttleFirst drops any repeated taps within 500 ms of the first one.
                    ivDownload.clicks()
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .subscribe({
                            PermissionManager.getInstance().requestStoragePermission(this@SwipeDetailActivity, object : PermissionManager.PermissionListener {
                                override fun onDenied() {

                                }

                                override fun onGranted() {
                                    this@SwipeDetailActivity.downloadVideo(itemBean)
                                }
                            }, DvbApplication.getContext().getString(co.android.lib.strongswan.R.string.download_request))
                        })
                }
                if (ivFavorite != null) {
                    ivFavorite.clicks()
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .subscribe({
                            val userToken = UserInfoUtils.getUserAccessToken()
                            // Without an access token, the user is sent to sign in and the like
                            // state is left untouched.
                            if (userToken.isNullOrEmpty()) {
                                SignInActivity.start(this@SwipeDetailActivity, "other")
                            } else {
                                // Removes a like when the button is already selected, otherwise
                                // adds one. For example, a likeNum of "10" on an unselected button
                                // becomes 11 and the button becomes selected.
                                val likeNum: Long =
                                    if (ivFavorite.isSelected) itemBean.likeNum.toLong() - 1 else itemBean.likeNum.toLong() + 1
                                itemBean.likeNum = likeNum.toString()
                                tvFavorite!!.text = likeNum.toString()
                                ivFavorite.isSelected = !ivFavorite.isSelected
                                tvFavorite!!.isSelected = !tvFavorite.isSelected
                                itemBean.likeStatus = ivFavorite.isSelected
                                if (ivFavorite.isSelected) {
                                    ivFavorite.visibility = View.VISIBLE
                                    reportLike("add", itemBean)
                                } else {
                                    ivFavorite.visibility = View.VISIBLE
                                    reportLike("del", itemBean)
                                }
                                // Posts the updated bean so EventBus subscribers see the new like
                                // state and count.
                                EventBusUtils.post(itemBean)

                                try {
                                    val temp =
                                        this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                                    VideoEventTracker.INSTANCE.reportPlayPageClick(
                                        temp.from,
                                        "video",
                                        "fullscreen",
                                        temp.id,
                                        temp.d_allow,
                                        if (ivFavorite.isSelected) "like" else "dislike",
                                        temp.d_allow,
                                        temp.site,
                                        temp.pub_id
                                    )
                                } catch (ignore: Exception) {
                                    ignore.printStackTrace()
                                }
                            }
                        })
                }

                // The order matters. A new player is built, the view is reset, and the cover is
                // shown. A YouTube url fetch may then start, and mCurPlayPos is set before the
                // attach and startPlayback calls that read it.
                this.initPlayer()
                this.playerView?.setControllerAutoShow(false)
                this.playerView?.resetPlaybackState()
                this.setPlayerView(itemBean.img)
                this.preparePlayerBean(itemBean)
                this.mCurPlayPos = position
                this.attachPlayerView(layoutVideoPlay)
                startPlayback(mCurPlayPos)
            }
        }

    }


    /**
     * On a buffering end while pageChanging is set, the initial load time is reported. Otherwise,
     * a rebuffer is reported only when it lasted more than 3000 ms.
     */
    private val bufferListener: PlayerView.BufferStatusListener = object : PlayerView.BufferStatusListener {
        override fun onBufferingStart() {
            startTime = System.currentTimeMillis()
        }

        override fun onBufferingEnd() {
            try {
                val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                val currentPlayer = this@SwipeDetailActivity.player
                if (currentPlayer != null) {
                    // Falls back to the entry's dura in seconds when the player has no duration
                    // yet. For example, a dura of "45" gives 45000 ms, reported as 45.
                    var duration = currentPlayer.getDuration()
                    if (duration <= 0) {
                        duration = temp.dura.toLong() * 1000
                    }
                    if (pageChanging) {
                        VideoEventTracker.INSTANCE.reportPlayLoad(
                            channelId,
                            channelId,
                            "video",
                            "fullscreen",
                            temp.d_allow,
                            temp.id,
                            "${duration / 1000}",
                            System.currentTimeMillis() - startTime,
                            duration / 1000,
                            AppStateChecker.buildUniqueId(temp.id),
                            temp.site,
                            temp.title,
                            temp.pub_id
                        )
                    } else {
                        if (System.currentTimeMillis() - startTime > 3000) {
                            VideoEventTracker.INSTANCE.reportPlayBuffer(
                                channelId,
                                channelId,
                                "video",
                                "fullscreen",
                                temp.d_allow,
                                temp.id,
                                "${duration / 1000}",
                                System.currentTimeMillis() - startTime,
                                duration / 1000,
                                AppStateChecker.buildUniqueId(temp.id),
                                temp.site,
                                temp.title,
                                temp.pub_id
                            )
                        }
                    }
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * The first rendered frame clears pageChanging, so the play start report is sent once per
     * page. It returns false each time.
     */
    private val renderListener: PlayerView.FirstFrameListener = object : PlayerView.FirstFrameListener {
        override fun done(): Boolean {
            if (pageChanging) {
                pageChanging = false
                try {
                    val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                    val currentPlayer = this@SwipeDetailActivity.player
                    if (currentPlayer != null) {
                        var duration = currentPlayer.getDuration()
                        if (duration <= 0) {
                            duration = temp.dura.toLong() * 1000
                        }
                        VideoEventTracker.INSTANCE.reportPlayStart(
                            channelId,
                            channelId,
                            duration / 1000,
                            "video",
                            "fullscreen",
                            temp.d_allow,
                            temp.id,
                            "${duration / 1000}",
                            AppStateChecker.buildUniqueId(temp.id),
                            temp.site,
                            temp.title,
                            temp.pub_id
                        )
                        this@SwipeDetailActivity.preparePlayer(temp)
                    }
                } catch (ignore: Exception) {
                }
            }
            return false
        }
    }

    /**
     * Scrolls to the next item when a video ends. onPageSettled then plays it, or pauses if the
     * item is an ad.
     */
    private val playEndListener: PlayerView.PlayEndListener = object : PlayerView.PlayEndListener {
        override fun onPlayEnd(): Boolean {
            try {
                mRecyclerView!!.smoothScrollToPosition(this@SwipeDetailActivity.mCurPlayPos + 1)
            } catch (e: Exception) {
            }
            return true
        }

    }

    private val speedClickListener: View.OnClickListener =
        View.OnClickListener { speedSelect() }



    /**
     * Retries the current page. startPlayback schedules it when no url is available yet, for
     * example while a YouTube resource fetch is still pending.
     */
    private val autoPlayRunnable: Runnable = Runnable { playAt(mCurPlayPos, false) }

    private fun reportLike(action: String, entity: ListBean) {
        HttpApi.setUserAction(
            action,
            "like",
            "video",
            HttpApi.assembleSingleData(entity, entity.id),
            LikeRequestCallback()
        )
    }

    /**
     * Returns "" when the entry has no resources.
     */
    private fun getFirstResourceUrl(entity: ListBean): String {
        return if (entity.resource != null && entity.resource.size > 0) {
            entity.resource[0].url
        } else {
            ""
        }
    }

    /**
     * dura is in seconds. A value of "0", or a null entry, yields the text "0". Any other value is
     * formatted from milliseconds.
     */
    private fun getDurationText(entity: ListBean?): String {
        var duration = "0"
        if (entity == null) {
            return duration
        }
        if (!"0".equals(entity.dura, true)) {
            duration = TimeFormatter.formatTime(entity.dura.toInt() * 1000)
        }
        return duration
    }

    /**
     * Builds the cloud download payload {media:[{list:[{src, quality, type, data_id}, ...]}],
     * thumb, duration, title}. It prefixes the payload with "cloud_download" and hands it to
     * DownloadDialog through the bundle. Each resource's type is its own mime when that is m3u8,
     * and otherwise the mime guessed from the first resource url.
     */
    private fun downloadVideo(entity: ListBean?) {
        if (entity == null) {
            return
        }
        try {
            val downObj = JSONObject()
            val media = JSONArray()
            val lists = JSONArray()
            val mime = FileNames.getMimeType(getFirstResourceUrl(entity))
            for (resource in entity.resource) {
                val list = JSONObject()
                list.put("src", resource.url)
                list.put("quality", resource.quality)
                list.put(
                    "type",
                    if ("m3u8".equals(
                            resource.mime,
                            true
                        )
                    ) resource.mime else mime
                )
                list.put("data_id", entity.id)
                lists.put(list)
            }
            val mediaEl = JSONObject()
            mediaEl.put("list", lists)
            media.put(mediaEl)
            downObj.put("media", media)
            downObj.put("thumb", entity.img)
            downObj.put("duration", getDurationText(entity))
            downObj.put("title", entity.title)
            val downJson = "cloud_download$downObj"
            val bundle = Bundle()
            bundle.putString("web_down_key", "Cloud_Download")
            bundle.putString("web_down_cloud_download", downJson)
            bundle.putString("web_down_title", entity.title)
            bundle.putString("down_src_url", "Home_Videos_Detail")
            bundle.putString("down_from_key", "Home_Videos_Detail")
            val downloadDialog = DownloadDialog(this)
            downloadDialog.setBundle(bundle)
            downloadDialog.setShowTips(false)
            downloadDialog.setCallback(object : DownloadDialog.Callback {
                override fun downloadCallBack(isSuccess: Boolean) {
                    reportVideoClick(entity)
                    // After the dialog reports back, the downloads tip shows for 3000 ms.
                    mainHandler.post { setTipsVisibility(View.VISIBLE) }
                    mainHandler.postDelayed({ setTipsVisibility(View.GONE) }, 3000)
                }

            })

            downloadDialog.show()

            try {
                VideoEventTracker.INSTANCE.reportPlayPageClick(
                    entity.from,
                    "video",
                    "fullscreen",
                    entity.id,
                    entity.d_allow,
                    "download",
                    entity.d_allow,
                    entity.site,
                    entity.pub_id
                )
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setTipsVisibility(visibility: Int) {
        if (null != this.downloadTips) {
            this.downloadTips!!.visibility = visibility
        }
    }

    /**
     * Hides the tip and opens the downloads screen, unless the activity is already finishing.
     */
    private fun onActionClick() {
        if (isFinishing) {
            return
        }
        mainHandler.post { setTipsVisibility(View.GONE) }
        BrowserHelper.openDownloads(this as Context)
    }

    private fun reportVideoClick(entity: ListBean?) {
        if (entity == null) {
            return
        }
        try {
            val click = JSONObject()
            click.put("type", "16")
            click.put("vid", entity.id)
            click.put("videoid", entity.vid)
            click.put("authorid", "")
            VideoEventReporter.getInstance().reportEvent(click)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The completion flag is "1" when the position reaches 90% of the duration. For example, 41000
     * * 100 / 45000 = 91 gives "1". A zero duration makes the division throw, which lands in the
     * catch, so no report is sent.
     */
    private fun reportPlayEnd() {
        try {
            val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
            val currentPlayer = this@SwipeDetailActivity.player
            if (currentPlayer != null) {
                var duration = currentPlayer.getDuration()
                if (duration <= 0) {
                    duration = temp.dura.toLong() * 1000
                }
                VideoEventTracker.INSTANCE.reportPlayEnd(
                    channelId,
                    channelId,
                    "video",
                    "fullscreen",
                    temp.d_allow,
                    temp.id,
                    "${duration / 1000}",
                    if (currentPlayer.currentPosition * 100 / duration >= 90) "1" else "0",
                    currentPlayer.currentPosition / 1000,
                    duration / 1000,
                    AppStateChecker.buildUniqueId(temp.id),
                    temp.site,
                    temp.title,
                    temp.pub_id
                )
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Sent only when some playback position exists. Both the watch time and the video length are
     * in whole seconds.
     */
    private fun reportWatchTime() {
        try {
            val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
            val currentPlayer = this@SwipeDetailActivity.player
            if (currentPlayer != null) {
                var duration = currentPlayer.getDuration()
                if (duration <= 0) {
                    duration = temp.dura.toLong() * 1000
                }
                val watchTime = currentPlayer.currentPosition
                if (watchTime > 0) {
                    val statObj = JSONObject()

                    statObj.put("key", channelId)
                        .put("type", 5)
                        .put("uid", "")
                        .put("vid", temp.id)
                        .put("videoid", temp.vid)
                        .put("watch", watchTime / 1000)
                        .put("vlen", duration / 1000)
                        .put("vstart", 0)
                        .put("vplay", 0)
                        .put("auto", "1")
                        .put("repeat", "0")
                        .put("authorid", "")
                    VideoEventReporter.getInstance().reportEvent(statObj)
                }
            }

        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Releases the ExoPlayer without clearing the field, and resets the view's progress, buffering
     * and error indicators for the next page.
     */
    private fun releasePlayer() {
        (player as SimpleExoPlayer?)?.release()
        playerView?.let {
            it.resetProgress()
            it.onBufferingEnd()
            it.setPlayErrorVisible(false)
        }
    }

    /**
     * Loads the entry's cover image through Glide, tied to this activity's lifecycle, and sets it
     * as the player view's shutter drawable.
     */
    private fun setPlayerView(url: String) {
        val target: CustomTarget<Drawable> =
            object : CustomTarget<Drawable>() {
                override fun onStart() {
                    super.onStart()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    drawable: Drawable,
                    animatableTransition: Transition<in Drawable>?
                ) {

                    try {
                        playerView?.let { playerView1 ->
                            playerView1.setShutterDrawable(drawable.current)
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

            }
        try {
            Glide.with(this).load(url).into(target)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches stream urls only for entries whose site is "youtube" and whose resource list is
     * missing or empty. ResourceFetchCallback fills the list in later.
     */
    private fun preparePlayerBean(entity: ListBean) {
        if ("youtube".equals(entity.site, true)) {
            if (entity.resource != null && !entity.resource.isEmpty()) {
                return
            }
            HttpApi.fetchYtbUrl(entity.vid, ResourceFetchCallback(entity))
        }
    }

    private fun preparePlayer(entity: ListBean?) {
        if (entity == null) {
            return
        }
        try {
            val currentPlayer = this.player
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }

    }

    /**
     * A View can have only one parent, so the player view is detached from the previous page
     * before it is added here. Index 0 places it beneath the container's other children. The
     * listener is removed so that startPlayback's addListener does not register it twice.
     */
    private fun attachPlayerView(playerContainer: ViewGroup) {
        (player as SimpleExoPlayer?)?.setPlayWhenReady(false)
        (player as SimpleExoPlayer?)?.removeListener(playerListener)
        (playerView?.parent as? ViewGroup)?.removeView(playerView)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        playerView?.layoutParams = params

        playerContainer.addView(playerView, 0)
    }

    /**
     * Plays the first resource url of the entry as a progressive stream. When no url is available,
     * it schedules a retry in 2000 ms instead.
     */
    private fun startPlayback(position: Int) {
        val entity = mAdapter!!.datas[position] as ListBean
        val resources = entity.resource

        // An empty resource list is treated like a missing url and retried later
        val videoUrl = resources?.takeIf { it.size > 0 }?.get(0)?.url
        if (videoUrl.isNullOrEmpty()) {
            mainHandler.postDelayed(autoPlayRunnable, 2000L)
            return
        }
        val uri = Uri.parse(videoUrl)
        // The user agent string is built from the app context and the given name.
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayerdemo"))
        val mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        playerView?.setPlayer(player)
        playerView?.onBufferingStart()

        player?.addListener(playerListener)

        player?.prepare(mediaSource)

        player?.setPlayWhenReady(true)
        // Marks the entry as played once preparation has been requested.
        entity.setPlayed(true)
    }

    private val playerListener = object : Player.EventListener {
        // Sends a play failure report with the ExoPlayer error type and message. The duration
        // falls back to dura the same way the other reports do.
        override fun onPlayerError(error: ExoPlaybackException) {
            try {
                val temp = this@SwipeDetailActivity.mAdapter!!.datas[mCurPlayPos] as ListBean
                this@SwipeDetailActivity.player?.let { currentPlayer ->
                    val duration = if (currentPlayer.duration <= 0) {
                        temp.dura.toLong() * 1000
                    } else {
                        currentPlayer.duration
                    }
                    VideoEventTracker.INSTANCE.reportPlayFail(
                        channelId,
                        channelId,
                        "video",
                        "fullscreen",
                        temp.d_allow,
                        temp.id,
                        duration / 1000,
                        "errType : ${error.type} msg : ${error.message}",
                        AppStateChecker.buildUniqueId(temp.id),
                        temp.site,
                        temp.title,
                        temp.pub_id
                    )
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            val errorType = error.type
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            // On the initial page the holder may not have been laid out when playback began, so
            // the countdown view is picked up on the first state change that finds it.
            if (mCurPlayPos == mInitPosition) {
                if (getMTaskView() == null) {
                    updateTaskView(mCurPlayPos)
                }
            }
            // The countdown runs only in STATE_READY (3) with playWhenReady set. Buffering,
            // pausing and ending all pause it.
            if (3 == playbackState && playWhenReady) {
                CountDownManager.instance.start("video_watchtime_for_daily")
            } else {
                CountDownManager.instance.pause("video_watchtime_for_daily")
            }
            if (playbackState == 3) {
                // If the player becomes ready after the activity has started finishing, it is
                // released here, so it cannot keep playing in the background.
                if (isFinishing || isDestroyed) {
                    player?.setPlayWhenReady(false)
                    player?.release()
                    player = null
                }
            }
        }
    }

    /**
     * Reuses one fragment. It lists the view's speeds as labels such as "1.5x" and preselects the
     * current speed index.
     */
    private fun speedSelect() {
        val currentPlayerView: PlayerView? = this.playerView
        if (currentPlayerView != null) {
            if (this.speedFragment == null) {
                this.speedFragment = VideoListFragment()
            }

            val speedItems: MutableList<String> = ArrayList()

            for (speed in currentPlayerView.getSpeedData()) {
                speedItems.add(speed.toString() + "x")
            }
            this.speedFragment?.setItems(speedItems, currentPlayerView.getIndexSpeed())
            this.speedFragment?.setSelectListener(this.SpeedSelectListener(currentPlayerView))
            this.speedFragment?.show(
                this.getSupportFragmentManager(),
                "SwipeDetailActivity"
            )
        }
    }

    fun getMTaskView(): CountDownView? {
        return this.mTaskView
    }

    /**
     * Delivered on the main thread, and forwarded to the countdown view of the current page when
     * there is one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FloatingRewardEvent?) {
        if (event != null) {
            this.mTaskView?.let { it.onCountDownEvent(event) }
        }
    }

    /**
     * Renders a native ad into an ad row. The ad cached on the item is reused; when there is none,
     * the next ad in round-robin order is taken from the country-filtered list and cached on the
     * item. The ad is released and the container cleared before each render.
     */
    private fun fillAdView(position: Int, viewGroup: ViewGroup?) {
        val entities = mAdapter!!.datas
        if (entities != null && entities.size > position && entities[position] != null) {
            if (viewGroup == null) {
                return
            }
            val entity = entities[position]
            var nativeAd = entity?.nativeAd
            if (null == nativeAd) {
                val ads = AdErrorHandler.getAdsForPlacements("video_native")
                val countryCode = CountryHelper.getCountryCode(AppContextHolder.getContext())
                val list: MutableList<AdBase> = ArrayList()
                for (ad in ads) {
                    if (ad.isAvailableForCountry(countryCode)) {
                        if (ad is NativeAdBase) {
                            list.add(ad)
                        }
                    }
                }
                if (list.size > 0) {
                    // With three ads, a cursor value of 3 wraps back to 0.
                    if (adIndex >= list.size) {
                        adIndex = 0
                    }
                    val item = entities[position]
                    item?.nativeAd = list[adIndex] as NativeAdBase
                    nativeAd = item?.nativeAd
                } else {
                    return
                }
            }
            if (null == nativeAd) return
            nativeAd.release()
            viewGroup.removeAllViews()
            val currentAd: NativeAdBase = nativeAd
            nativeAd.setListener(object : AbstractAdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                // Closing the ad reloads it and moves to the next page, and plays and reports that
                // page. The ad row is then removed; if ads have become disabled, all remaining ad
                // rows are removed as well.
                override fun onAdClose() {
                    super.onAdClose()
                    currentAd.setListener(null)
                    currentAd.reload()
                    if (position + 1 < mAdapter!!.datas.size) {
                        try {
                            mRecyclerView!!.smoothScrollToPosition(position + 1)
                            playAt(position + 1, true)
                            updateTaskView(position + 1)
                            try {
                                val temp = mAdapter!!.datas[position + 1] as ListBean
                                VideoEventTracker.INSTANCE.reportPlayPageShow(
                                    temp.from,
                                    "video",
                                    "fullscreen",
                                    temp.id,
                                    temp.d_allow,
                                    temp.site,
                                    temp.pub_id
                                )
                            } catch (ignore: Exception) {
                                ignore.printStackTrace()
                            }
                            currentAd.release()
                            viewGroup.removeAllViews()
                            // The ad entry is taken out of the data list and the view is told it
                            // is gone. The playing index moves down with the entries after it.
                            mAdapter!!.datas.removeAt(position)
                            if (mCurPlayPos > position) mCurPlayPos--
                            mAdapter!!.notifyItemRemoved(position)
                            if (isAdDisabled()) {
                                removeAdItems()
                            }
                        } catch (ignore: Exception) {

                        }
                    }
                }

                override fun onAdTimeout() {
                    super.onAdTimeout()
                    // On a timeout, the show time for this placement is recorded.
                    AdShowHelper.saveShowTime("video_native")
                }
            })
            currentAd.renderInto(viewGroup, R.layout.layout_admob_swipe_detail_video, viewGroup.layoutParams)
            currentAd.isReadyToShow()
            // Advances after each render, so the next row without a cached ad gets the next ad.
            ++adIndex
        }
    }

    /**
     * The chosen index refers to the same getSpeedData order that was used to build the labels.
     */
    private inner class SpeedSelectListener(private val speedView: PlayerView) :
        VideoListFragment.ItemSelectListener {
        override fun select(index: Int) {
            try {
                val speedData = this.speedView.getSpeedData()
                this.speedView.setSpeed(speedData[index].toFloat())
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
        }
    }

    private inner class EntitiesLoadListener :
        VideoLoader.DiscoverPageCallback {
        /**
         * Stores the next-page token, fills in random share and download counts, and then appends
         * the page with ads inserted on the main thread.
         */
        override fun onPageLoaded(
            entities: List<ListBean>,
            npt: String?,
            isRefresh: Boolean
        ) {
            mNpt = npt
            for (info in entities) {
                info.shareNum = generateRandomCount().toString()
                info.downloadNum = generateRandomCount().toString()
            }
            ThreadUtils.runOnMainThread {
                // startIndex 0 applies the pattern to the whole page. For example, [a, b, c, d]
                // becomes [a, ad, b, c, ad, d].
                val insertAdEntities: ArrayList<ListBean> = insertAdItems(entities as ArrayList<ListBean>, 0)

                mAdapter!!.setData(insertAdEntities, true)
            }

        }

        override fun onErrorCode(state: Int) {
        }

        override fun onListLoaded(
            entities: List<ListBean>,
            isRefresh: Boolean,
            npt: String?
        ) {
        }

        override fun onLoadFailed(code: Int, isRefresh: Boolean) {
        }
    }

    /**
     * Inserts an ad row before every odd index from startIndex onwards, with ads cycling through
     * the available list. For example, two ads are used as ad0, ad1, ad0, so the same ad object
     * can back several rows. A null list returns a new empty list. When ads are disabled, none are
     * available, or an exception occurs, the list is returned unchanged.
     */
    private fun insertAdItems(
        entities: ArrayList<ListBean>?,
        startIndex: Int = 0
    ): ArrayList<ListBean> {
        if (entities == null || entities.size <= 0 || isAdDisabled()) return entities
            ?: ArrayList<ListBean>()
        try {
            val ads: List<AdBase> = AdErrorHandler.getAdsForPlacements("video_native")
            val tempAds: MutableList<AdBase> = ArrayList<AdBase>()
            val countryCode = CountryHelper.getCountryCode(AppContextHolder.getContext())
            for (ad in ads) {
                if (ad.isAvailableForCountry(countryCode)) {
                    if (ad is NativeAdBase) {
                        tempAds.add(ad)
                    }
                }
            }
            val adCount = tempAds.size
            if (adCount == 0) {
                return entities
            }
            val targetList: ArrayList<ListBean> =
                ArrayList<ListBean>()
            var index = 0
            for (i in 0 until entities.size) {

                // An ad item goes before every second entry from startIndex on
                if (adCount > 0 && i >= startIndex && (i - 1) % 2 == 0) {
                    val adInfo = ListBean()
                    adInfo.isAd = true
                    adInfo.nativeAd = tempAds[index] as NativeAdBase
                    targetList.add(adInfo)
                    index++
                    index %= adCount
                    targetList.add(entities[i])
                } else {
                    targetList.add(entities[i])
                }
            }
            return targetList
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return entities
    }

    /**
     * Removes ad rows from the adapter list in place and notifies the adapter of each removal.
     * Each ad is released first, and AdMob ones are also destroyed.
     */
    private fun removeAdItems() {
        val entities = mAdapter!!.datas
        if (entities != null && entities.size > 0) {
            val size = entities.size
            var i = 0
            while (i < size) {
                if (entities[i] != null) {
                    if (entities[i]!!.isAd) {
                        val nativeAd = entities[i]!!.nativeAd
                        if (nativeAd != null) {
                            nativeAd.release()
                            (nativeAd as? AdMobNativeAd)?.destroy()
                        }
                        entities.removeAt(i)
                        mAdapter!!.notifyItemRemoved(i)
                    }
                }
                i++
            }
        }
    }

    // True when native ads must not be shown on this page
    private fun isAdDisabled(): Boolean {
        // Ads are off when the VIP manager says no ads should be shown, or when the daily limit
        // for the "video_native" placement has been reached.
        return !VipInfoManager.getInstance().isVipShowAd()
                || AdShowHelper.isDayLimitReached(this, "video_native")
    }

    /**
     * Parses the response's "data" object as a ListBean. The resource list is copied onto the
     * waiting entry only when it is non-empty, so that the delayed retry in startPlayback can find
     * a url.
     */
    private class ResourceFetchCallback internal constructor(private val entity: ListBean) :
        DefaultRequestCallback() {
        override fun onResponse(response: String) {
            try {
                val objects = JSONObject(response).optJSONObject("data")
                if (objects != null) {
                    val info = Gson().fromJson<ListBean>(
                        objects.toString(),
                        object : TypeToken<ListBean?>() {}.type
                    )
                    val resources = (info as ListBean).resource
                    if (resources != null && !resources.isEmpty()) {
                        entity.resource = resources
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun onFailure(code: Int, errMsg: String) {
        }
    }

    /**
     * The like request result is only logged, and the like state changed in the UI stays as it is
     * on failure.
     */
    private class LikeRequestCallback : DefaultRequestCallback() {
        override fun onResponse(response: String) {
            Log.d("DiscoverVideosAdapter", "onResponse: $response")
        }

        override fun onFailure(code: Int, errMsg: String) {
            Log.e("DiscoverVideosAdapter", "onFailure: " + code + " " + errMsg)
        }
    }

    /**
     * A shared listener that ignores clicks.
     */
    private object NoOpClickListener : View.OnClickListener {
        val instance: View.OnClickListener = this
        override fun onClick(v: View) {
        }
    }

    fun onEndRePlayClick(v: View?) {
    }

    /**
     * These PlayerHelper answers describe a swipe layout with no extra controls, no seek bars, no
     * background view, no guide and no gesture handling.
     */
    override fun onClickToFloatingW(v: View?) {
    }

    override fun hasExtraControls(): Boolean {
        return false
    }

    override fun getExtraControls(): ExtraControls? {
        return null
    }

    override fun registerBackButton(backButton: ImageView?) {
    }

    override fun getBackgroundView(): View? {
        return null
    }

    override fun onGestureMove(fromX: Float, fromY: Float, toX: Float, toY: Float) {
    }

    override fun endGesture() {
    }

    override fun isLocalFile(): Boolean {
        return false
    }

    override fun isPlaybackStarted(): Boolean {
        // Reports playback as started whenever a player instance is assigned.
        return player != null
    }

    override fun isSwipeLayout(): Boolean {
        return true
    }

    override fun isNewLayout(): Boolean {
        return false
    }

    override fun shouldShowFirstEnterGuide(): Boolean {
        return false
    }

    override fun getSeekBar(): SeekBar? {
        return null
    }

    override fun getFullScreenSeekBar(): SeekBar? {
        return null
    }

    /**
     * Runs the download immediately, with no check first.
     */
    override fun runWithDownloadCheck(context: Context?, download: Runnable, requestText: String?) {
        download.run()
    }

    companion object {
        /**
         * Opens the page on the given entry. The list must be an ArrayList, so that it can be put
         * as a Serializable extra. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK
         * to start an activity, and a null context does nothing.
         */
        fun start(
            context: Context?,
            entities: List<ListBean>,
            postion: Int,
            channelId: String?
        ) {
            if (context != null) {
                val intent = Intent(context, SwipeDetailActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.putExtra("extra_video_entities", entities as ArrayList<*>)
                intent.putExtra("extra_init_position", postion)
                intent.putExtra("extra_channel_id", channelId)
                context.startActivity(intent)
            }
        }
    }
}
