/*
 * Runs as a white, full-width, bottom-docked dialog activity that collects feedback on one
 * discovered video. start puts the video bean and its list position into the intent, and onCreate
 * reads them back before adding two menu rows. "Not interested" reports an event at once. "Report"
 * switches the ViewSwitcher to reasons built from a JSON string in AppPrefs, and the back arrow
 * clears them and switches back. Choosing "not interested" or any reason shows a toast and posts a
 * RemoveUserDislikeEvent with the bean and position. It then closes the activity.
 */
package zentetro.norvitix.video.downloader.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.calmeto.main.language.LanguageHelper
import zentetro.norvitix.calmeto.main.root.RootActivity
import zentetro.norvitix.video.downloader.R.id as ViewIds
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.report.VideoEventReporter
import zentetro.norvitix.video.downloader.bean.DiscoverVideos
import com.common.unit.report.StatReport.ReportEvent.SegBean
import com.common.unit.util.EventBusUtils
import us.zaltemex.common.utils.AppPrefs

import org.json.JSONArray
import org.json.JSONObject

class VideoMoreDialogActivity : RootActivity() {

    companion object {
        /**
         * The bean is passed as a serializable extra, matching getSerializableExtra in
         * loadArguments.
         */
        fun start(
            context: Context,
            listBean: DiscoverVideos.DataBean.ListBean,
            adapterPosition: Int
        ) {
            context.startActivity(
                Intent(
                    context,
                    VideoMoreDialogActivity::class.java
                ).apply {
                    putExtra(
                        "args_video_bean",
                        listBean
                    )
                    putExtra("args_video_bean_position", adapterPosition)
                }
            )
        }
    }

    private var listBean: DiscoverVideos.DataBean.ListBean? = null
    /**
     * Stays -1 when the intent carries no position.
     */
    private var adapterPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_more)
        loadArguments()
        initViews()
    }

    private fun loadArguments() {
        // A missing extra gives null. put with a null value then adds no key, so the reports below
        // carry no vid or videoid.
        listBean =
            intent.getSerializableExtra("args_video_bean") as DiscoverVideos.DataBean.ListBean?
        adapterPosition = intent.getIntExtra("args_video_bean_position", -1)
    }

    /**
     * Order: toast, then the removal event carrying the same bean and position, then the activity
     * closes.
     */
    private fun onReported(context: Context) {
        Toast.makeText(context, R.string.video_report_suc, Toast.LENGTH_SHORT).show()
        EventBusUtils.post(EventbusEvents.RemoveUserDislikeEvent(listBean, adapterPosition))
        finish()
    }

    private fun initViews() {
        // Copies the current window attributes, overrides size and gravity, and assigns them back.
        // The window then spans the full width, wraps its content and sits at the bottom.
        val params = WindowManager.LayoutParams()
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.apply {
            params.copyFrom(attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }

        findViewById<LinearLayout>(R.id.level1Container)!!.addView(
            createMenuItem(
            R.drawable.ic_dissatisfied,
            R.string.video_more_reason1,
            R.string.video_more_desc1,
            false,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Report payload of type 1 with the video ids and empty uid and authorid
                    // strings.
                    JSONObject().apply {
                        put("type", 1)
                        put("vid", listBean?.id)
                        put("videoid", listBean?.vid)
                        put("uid", "")
                        put("authorid", "")
                        Log.d("VideoMoreDialogActivity", "不喜欢: $this")
                        VideoEventReporter.getInstance().reportEvent(this)
                    }
                    AnalyticsProxy.fetchConfig("tvp_browser_more_click", SegBean().apply {
                        setArrt("not_interested")
                    })
                    onReported(v.context)
                }
            }
        ))
        // Unlike the first row, this one shows the extra arrow and does not close the activity; it
        // opens the reason list instead.
        findViewById<LinearLayout>(R.id.level1Container)!!.addView(createMenuItem(
            R.drawable.ic_report,
            R.string.video_more_reason2,
            R.string.video_more_desc2,
            true,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsProxy.fetchConfig("tvp_browser_more_click", SegBean().apply {
                        setArrt("report")
                    })
                    populateReportCategories()
                }
            }
        ))
        findViewById<ImageView>(R.id.arrow_back)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clearReportItems()
            }
        })
    }

    private fun clearReportItems() {
        val reportItemContainer = findViewById<LinearLayout>(R.id.reportItemContainer)!!
        // Removes views from the last down to index 1, so the remaining indices stay valid and
        // child 0 is kept. Clearing on back stops a later reopen from appending duplicate reasons.
        for (index in reportItemContainer.childCount - 1 downTo 1) {
            findViewById<LinearLayout>(R.id.reportItemContainer)!!.removeViewAt(index)
        }
        findViewById<ViewSwitcher>(R.id.viewSwitcher)!!.showPrevious()
    }

    private fun populateReportCategories() {
        // Expected as a JSON array of objects whose "name" is itself a JSON string mapping
        // language tags to labels. Example: name {"en":"Spam","fr":""} under tag fr adds "Spam"
        // from en. When the stored string is empty, nothing is added and the page does not switch.
        val reportCategories: String? = AppPrefs.getString("mmkv_key_dl_report_category")
        if (!TextUtils.isEmpty(reportCategories)) {
            // The array is parsed outside the per-item try, so only errors within single entries
            // are logged and skipped.
            val jsonArray = JSONArray(reportCategories)
            val arraySize = jsonArray.length()
            for (index in 0 until arraySize) {
                try {
                    val jsonArrayItem = jsonArray.getJSONObject(index)
                    val categoryName = jsonArrayItem.optString("name")
                    if (!TextUtils.isEmpty(categoryName)) {
                        val categoryJsonItem = JSONObject(categoryName)

                        // An entry with no key for the current tag adds no item. A missing "en"
                        // key during fallback throws, and the entry is logged and skipped.
                        val currentLanguage: String = LanguageHelper.getLanguageTag(this@VideoMoreDialogActivity)
                        // use the current language's text, or English when that text is empty
                        if (categoryJsonItem.has(currentLanguage)) {
                            val currentLanguageString = categoryJsonItem.getString(currentLanguage)
                            if (!TextUtils.isEmpty(currentLanguageString)) {
                                findViewById<LinearLayout>(R.id.reportItemContainer)!!.addView(
                                    createReportItem(
                                        currentLanguageString
                                    )
                                )
                            } else {
                                findViewById<LinearLayout>(R.id.reportItemContainer)!!.addView(
                                    categoryJsonItem.getString(
                                        "en"
                                    ).let {
                                        createReportItem(
                                            it
                                        )
                                    })
                            }
                        }
                    }
                } catch (exception: Exception) {
                    Log.e("VideoMoreDialogActivity", "showReport: ", exception)
                }
            }
            AnalyticsProxy.setUserId("tvp_browser_report_show")
            // Switches to the reason page even when no entry produced an item.
            findViewById<ViewSwitcher>(R.id.viewSwitcher)!!.showNext()
        }
    }

    private fun createMenuItem(
        iconResId: Int,
        titleResId: Int,
        descriptionResId: Int,
        shouldShowExtra: Boolean,
        clickListener: View.OnClickListener
    ): View {
        val inflater = LayoutInflater.from(this)
        // Passing the container supplies layout params without attaching the view; the caller adds
        // it.
        val view = inflater.inflate(R.layout.item_video_more, findViewById<LinearLayout>(R.id.level1Container)!!, false)
        view.findViewById<ImageView>(R.id.img)!!.setImageResource(iconResId)
        view.findViewById<TextView>(R.id.reason)!!.setText(titleResId)
        view.findViewById<TextView>(R.id.desc)!!.setText(descriptionResId)
        view.findViewById<ImageView>(R.id.more)!!.visibility = if (shouldShowExtra) View.VISIBLE else View.GONE
        view.setOnClickListener(clickListener)
        return view
    }

    private fun createReportItem(item: String): View {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.item_report, findViewById<LinearLayout>(R.id.reportItemContainer)!!, false)
        (view as TextView).setText(item)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Report payload of type 7. "data" is attached while still empty, but it is the
                // same array object, so the reason object added later still appears in the payload
                // and the log.
                JSONObject().apply {
                    put("type", 7)
                    val array = JSONArray()
                    put("data", array)

                    val itemObj = JSONObject().apply {
                        put("tag", "jubaovideo")
                        put("dislike", item)
                        put("vid", listBean?.id)
                        put("videoid", listBean?.vid)
                        put("uid", "")
                        put("authorid", "")
                    }
                    array.put(itemObj)
                    Log.d("VideoMoreDialogActivity", "举报: $this")

                    VideoEventReporter.getInstance().reportEvent(this)
                }
                // Analytics record the chosen reason text as the type and the video id as the data
                // id.
                AnalyticsProxy.fetchConfig("tvp_browser_report_click", SegBean().apply {
                    setType(item)
                    setDataId(listBean?.id)
                })
                onReported(v.context)
            }
        })
        return view
    }
}
