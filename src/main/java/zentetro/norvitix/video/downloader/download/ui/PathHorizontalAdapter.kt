package zentetro.norvitix.video.downloader.download.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The folder breadcrumb of the path picker: one entry a folder name, "›" between them; the
 * last, current folder stands out. The list is the caller's and is read at each refresh.
 */
class PathHorizontalAdapter(private val context: Context, private val names: List<String>?) : BaseAdapter() {

    override fun getCount(): Int = names?.size ?: 0

    override fun getItem(position: Int): Any? = names?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        val view = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            textSize = 14f
            // 8 dp in pixels, so a density of 2.0 gives 16.
            val padding = (8 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, 0, padding, 0)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // A position past the end of the list shows as empty text.
        val name = names?.getOrNull(position) ?: ""
        // Only the first entry has no separator: ["a", "b"] shows as "a" and "› b".
        view.text = if (position == 0) name else "› $name"
        // Only the last entry, the current folder, is drawn dark.
        view.setTextColor(if (position == count - 1) Color.parseColor("#222222") else Color.parseColor("#888888"))
        return view
    }
}
