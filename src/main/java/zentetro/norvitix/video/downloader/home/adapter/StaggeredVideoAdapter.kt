/*
 * Supplies a RecyclerView with video cards and ad slots from one in-memory list, choosing the
 * holder type from each item's isAd flag. Callers fill the list with replaceData or appendData and
 * notify the adapter themselves, since neither method does. On bind, ad slots go to the optional
 * AdBindListener, while video cards get a normalized height, Glide-loaded images and a formatted
 * play count, then report an impression on an IO coroutine. The lastItemHeight field is shared
 * across binds so that later cards reuse the height captured from the first one measured.
 */
package zentetro.norvitix.video.downloader.home.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.common.unit.report.StatReport.ReportEvent.SegBean
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager
import zentetro.norvitix.video.storage.util.ScreenUtils
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.bean.DiscoverVideos
import zentetro.norvitix.video.downloader.downwebvideo.WebVideoUtils
import zentetro.norvitix.video.downloader.report.VideoEventReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StaggeredVideoAdapter(
    private val hostActivity: Activity,
    private val mediaSrc: String,
    val action: String,
    private val pageType: Int,
    private val spanCount: Int,
    val channelId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var normalViewType = 0
    private val adViewType = 1

    private var adListener: VideoAdapter.AdBindListener? = null
    private val dataSource = ArrayList<DiscoverVideos.DataBean.ListBean>()

    /**
     * -1 means no height has been captured yet; the first nonzero position to bind stores its
     * layout height here and later binds reuse it.
     */
    private var lastItemHeight = -1

    /**
     * Returns the backing list itself, so callers see later replaceData and appendData changes
     * through it.
     */
    fun getDataSource(): List<DiscoverVideos.DataBean.ListBean> {
        return dataSource
    }

    /**
     * Swaps the contents in place without notifying, so the caller must notify the adapter; the
     * same list object stays shared with every VideoViewHolder.
     */
    fun replaceData(list: List<DiscoverVideos.DataBean.ListBean>) {

        dataSource.clear()
        dataSource.addAll(list)
    }

    /**
     * Adds to the end without notifying; the caller is responsible for signalling the inserted
     * range.
     */
    fun appendData(list: List<DiscoverVideos.DataBean.ListBean>) {
        dataSource.addAll(list)
    }

    /**
     * With null, ad slots are left as inflated, because onBindViewHolder skips binding them.
     */
    fun setAdListener(listener: VideoAdapter.AdBindListener?) {
        adListener = listener
    }

    /**
     * Ad slots get a plain inflated container; every other view type gets a data-bound video card
     * that also receives the backing list, action and span count.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        if (i == adViewType) {
            return VideoAdapter.AdViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(
                        R.layout.item_discover_ad_container,
                        parent, false
                    )
            )
        }
        return VideoViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.layout_staggered_video,
                parent,
                false
            ),
            dataSource, action, spanCount
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        i: Int
    ) {
        // Ad positions return here, so the height logic and impression reporting below apply only
        // to video cards.
        if (getItemViewType(i) == adViewType) {
            adListener?.apply {
                bindAdContainer((holder as VideoAdapter.AdViewHolder).adContainer, i)
            }
            return
        }
        var layoutParams: ViewGroup.LayoutParams? = null
        if (holder is VideoViewHolder) {
            layoutParams = holder.binding.root.layoutParams
        } else if (holder is VideoAdapter.AdViewHolder) {
            layoutParams = holder.adContainer.layoutParams
        }
        // The first item is drawn at 80% of the regular item height.
        if (i == 0) {
            if (layoutParams != null) {
                // Example: with a captured height of 500 px, position 0 gets 400 px; if position 0
                // binds before any capture, it scales its own current layout height instead.
                if (lastItemHeight == -1) {
                    layoutParams.height = (layoutParams.height * 0.8).toInt()
                } else {
                    layoutParams.height = (lastItemHeight * 0.8).toInt()
                }
            }
        } else if (layoutParams != null) {
            // The first nonzero position to bind fixes the shared height, and later differences in
            // other items' layout heights are overwritten.
            if (lastItemHeight == -1) {
                lastItemHeight = layoutParams.height
            }
            layoutParams.height = lastItemHeight
        }

        if (holder is VideoViewHolder) {
            // Stops here once WebVideoUtils reports the host activity not alive; the height
            // changes above have still been applied.
            if (!WebVideoUtils.isActivityAlive(hostActivity)) return
            val bean = dataSource[i]
            holder.binding.setVideo(bean)
            Glide.with(holder.itemView)
                .load(bean.getImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(CenterCrop())
                .into(holder.binding.videoPreview)

            // The large corner radius rounds the publisher icon, and the default avatar serves as
            // both placeholder and error image.
            Glide.with(holder.itemView)
                .load(bean.pub_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_avatar1)
                .error(R.drawable.default_avatar1)
                .transform(
                    CenterCrop(),
                    RoundedCorners(ScreenUtils.dpToPx(holder.binding.root.context, 180f))
                )
                .into(holder.binding.avatar)

            holder.binding.likeDesc.text =
                ShortsVideoDataManager.getInstance().formatCount(bean.getPlayNum().toLong())

            // Report the impression asynchronously.
            GlobalScope.launch(Dispatchers.IO) {
                // The coroutine captures bean and i from this bind, so recycling the holder
                // afterwards does not change what is reported.
                val segBean = SegBean()
                segBean.setDataId(bean.getId())
                segBean.setType("videocard")
                segBean.setExt(bean.pub_id)
                segBean.setExt4(bean.site)
                // Sends a 1-based position: the card at index 0 is reported as "1".
                segBean.setExt2((i + 1).toString())
                segBean.setAction(action)

                AnalyticsProxy.fetchConfigCompat(
                    "tvp_browser_discover_show",
                    segBean
                )

                // Builds a second payload of single-element arrays for this one video; fields with
                // no value hold an empty string in their array.
                try {
                    val extra = JSONObject()
                    extra.put("key", channelId)
                    val strategys = JSONArray()
                    strategys.put(bean.strategy)
                    extra.put("strategys", strategys)
                    val ts = JSONArray()
                    ts.put(System.currentTimeMillis())
                    extra.put("time_stamps", ts)
                    val tids = JSONArray()
                    tids.put("")
                    extra.put("tids", tids)
                    extra.put("type", 12)
                    val vids = JSONArray()
                    vids.put(bean.getId())
                    extra.put("vids", vids)
                    val authorids = JSONArray()
                    authorids.put("")
                    extra.put("authorids", authorids)
                    val playlistids = JSONArray()
                    playlistids.put("")
                    extra.put("playlistids", playlistids)

                    VideoEventReporter.getInstance().reportEvent(extra)
                } catch (e: JSONException) {
                    // A JSON error only drops this second report; the AnalyticsProxy event above
                    // has already been issued.
                    e.printStackTrace()
                }
            }

        }

    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * Reads the backing list directly, so position must be below getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataSource[position].isAd) {
            adViewType
        } else {
            normalViewType
        }
    }
}
