/*
 * Shows search results as rows, each with a thumbnail, an HTML-rendered title, an optional
 * duration label, the publisher name and a play count with relative time. Each row records its
 * position in the root view's tag. Its throttled click handler reads that tag to pick the bean
 * from the adapter's current data list, opens VideoDetailsActivity with the whole list and reports
 * a "hot" result click. Data problems during binding are caught, so a bad item never stops the
 * list from drawing.
 */
package zentetro.norvitix.video.downloader.home.searchresult.adapter

import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.syrenor.videoplayer.util.TimeFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.common.unit.AppStateChecker
import com.common.unit.util.DateUtils
import com.jakewharton.rxbinding4.view.clicks
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager
import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity
import zentetro.norvitix.calmeto.main.start.binding.RcItemSearchResultLocalBinding
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean
import zentetro.norvitix.video.downloader.check.ImageLoadUtils
import zentetro.norvitix.video.downloader.home.contentflow.adapter.PageMode
import zentetro.norvitix.video.downloader.inject.VideoEventTracker
import io.reactivex.rxjava3.functions.Consumer
import us.zaltemex.common.app.AppContextHolder
import java.util.concurrent.TimeUnit

class SearchResultAdapter(
    private val mKeyWord: String,
    private val mFrom: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Click handlers read this property when the tap happens, so if it is replaced, taps open
     * entries from the new list.
     */
    var data: ArrayList<ListBean> = arrayListOf()
    private var layoutInflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflater is created from the first parent's context and reused for every later view
        // holder.
        if (layoutInflater == null) layoutInflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<RcItemSearchResultLocalBinding>(
            layoutInflater!!,
            R.layout.rc_item_search_result_local,
            parent,
            false
        )
        return SearchResultViewHolder(binding, data)
    }

    /**
     * The cast is valid because onCreateViewHolder only ever returns SearchResultViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchResultViewHolder).bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Skips loading when ImageLoadUtils reports the view's context as invalid. Both listener
     * callbacks return false, so Glide goes on with its default handling, setting the image or
     * applying failure handling. rect_bg shows while the image loads.
     */
    private fun loadImage(bean: ListBean, img: ImageView) {
        val imgUrl = bean.img
        try {
            if (!ImageLoadUtils.isContextInvalid(img.context)) {
                Glide.with(img.context)
                    .load(imgUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .placeholder(R.drawable.rect_bg)
                    .into(img)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
    }

    inner class SearchResultViewHolder(
        private var mBinding: RcItemSearchResultLocalBinding,
        private var mDataList: ArrayList<ListBean>
    ) : RecyclerView.ViewHolder(mBinding.root) {

        fun bind(itemBean: ListBean, position: Int) {
            // Binding is called again when a view is recycled, so the tag always holds the row's
            // current position.
            mBinding.root.tag = position

            try {
                val context = AppContextHolder.getContext()
                // Gives the duration label a rounded background with a 2dp corner radius.
                mBinding.duration.background = AppStateChecker.createRoundDrawable(
                    0x8A000000.toInt(),
                    AppStateChecker.dp(context, 2f)
                )

                val screenSize = AppStateChecker.getScreenSize(context)
                // Position the duration label relative to the thumbnail, on the side given by the layout direction
                try {
                    val layoutParams = mBinding.thumbnail.layoutParams as FrameLayout.LayoutParams
                    // Worked example: leftMargin 16, width 120 and 10dp as 10px give 146. With
                    // screenSize[0] at 1080, the label's margin becomes 934, set as leftMargin in
                    // RTL and as rightMargin otherwise.
                    val rightMargin =
                        (layoutParams.leftMargin + layoutParams.width + AppStateChecker.dp(context, 10f))
                    if (AppStateChecker.isRtl(context)) {
                        (mBinding.duration.layoutParams as FrameLayout.LayoutParams).leftMargin =
                            (screenSize[0] - rightMargin).toInt()
                    } else {
                        (mBinding.duration.layoutParams as FrameLayout.LayoutParams).rightMargin =
                            (screenSize[0] - rightMargin).toInt()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                loadImage(itemBean, mBinding.thumbnail)
                mBinding.title.text = Html.fromHtml(itemBean.title ?: "")

                // dura holds seconds and is converted to milliseconds, so "75" becomes 75000. A
                // value that is not numeric throws, and the catch below skips the rest of the
                // fields.
                if ("0".equals(itemBean.dura, ignoreCase = true)) {
                    mBinding.duration.visibility = View.GONE
                } else {
                    mBinding.duration.text =
                        TimeFormatter.formatTime(itemBean.dura.toInt() * 1000)
                    mBinding.duration.visibility = View.VISIBLE
                }
                mBinding.siteName.text = itemBean.pub_name ?: ""
                // playNum and ctime must parse as Long, or the exception ends binding for this
                // row.
                mBinding.watchCount.text = String.format(
                    "%s  %s",
                    ShortsVideoDataManager.getInstance().formatCount(itemBean.playNum.toLong()),
                    DateUtils.getRelativeTime(context, itemBean.ctime.toLong())
                )
            } catch (e: Exception) {
                // Items with malformed data are shown as far as they got
            }
            // clicks() installs the container's click listener, so the subscription from each bind
            // takes over from the one before it. throttleFirst drops taps that come within 500 ms
            // of the last accepted tap, so one quick double tap opens the details screen only
            // once.
            mBinding.container.clicks()
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Unit> {
                    override fun accept(t: Unit) {
                        val index = mBinding.root.tag as Int
                        // This changes the shared bean, so its from value stays "searchresult"
                        // after the click.
                        val bean = data[index]
                        bean.from = "searchresult"
                        val context = mBinding.container.context
                        VideoDetailsActivity.startVideoDetails(
                            context,
                            bean,
                            data,
                            index,
                            PageMode.SwipeFullscreen.value
                        )
                        VideoEventTracker.INSTANCE.reportJuheResultClick("hot", mKeyWord, mFrom)
                    }
                })
            // Sets the binding's item variable for any expressions the layout binds to it.
            mBinding.setItem(itemBean)
        }
    }
}
