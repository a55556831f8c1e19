/*
 * Builds a full-size overlay that inflates the tutorial guide layout into itself, fills in a site
 * item's icon and label and an HTML hint text, then pushes three child views down the screen. Each
 * view's top margin is the status bar height plus a fixed toolbar height plus its own offset, and
 * the hand and hint also get an end margin of one eighth of the content width. Both constructors
 * run the same sequence. All placement is computed once at construction from the screen width and
 * status bar height at that moment.
 */
package zentetro.norvitix.calmeto.main.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.common.unit.util.DensityUtils
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.logging.SystemBarHelper

class TutorialGuideView : FrameLayout {
    constructor(context: Context) : super(context) {
        // Asks to fill the parent in both directions, so the overlay spans whatever container it
        // is added to.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // With attachToRoot set to true, the layout's views become children of this FrameLayout,
        // which is what lets the findViewById calls below find them; each !! throws if an id is
        // missing from the layout.
        LayoutInflater.from(context).inflate(R.layout.layout_tutorial_guide, this, true)
        val statusBarHeight = SystemBarHelper.getStatusBarHeight(context)
        val toolbarHeight = DensityUtils.dpToPx(context, 56f)
        val contentWidth = DensityUtils.getScreenWidth(context)-DensityUtils.dpToPx(context, 8f)*2
        // The icon and name ids are looked up inside the tgSiteTutorial item, so they resolve to
        // that item's own views and not to same-named views elsewhere.
        findViewById<View>(R.id.tgSiteTutorial)!!.findViewById<ImageView>(R.id.item_icon)!!.setImageResource(R.drawable.img_home_site_tutorial)
        findViewById<View>(R.id.tgSiteTutorial)!!.findViewById<TextView>(R.id.item_name)!!.setText(co.android.lib.strongswan.R.string.app_name_tutorial)
        // Html.fromHtml turns the markup in the string resource into styled text.
        findViewById<TextView>(R.id.tgGuideHint)!!.text =
            Html.fromHtml(
                context.getString(co.android.lib.strongswan.R.string.home_guide_navigation_text)
            )
        // Margins are adjusted in place, below the status bar and the toolbar
        (findViewById<LinearLayout>(R.id.tgSiteLayout)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Offsets grow from 64 to 98 to 160, stacking the site row, then the hand animation,
            // then the hint below it; the `as` cast throws if the parent gives non-margin params.
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 64f)}
        (findViewById<LottieAnimationView>(R.id.tgGuideHand)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 98f)
            // Integer division: if dpToPx(8f) gave 24 on a 1080-wide screen, contentWidth is 1032
            // and marginEnd is 129.
            marginEnd = contentWidth/8
        }
        (findViewById<TextView>(R.id.tgGuideHint)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 160f)
            marginEnd = contentWidth/8
        }
    }
    /**
     * Repeats the one-argument constructor step for step, so any change to sizes, offsets or texts
     * must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        LayoutInflater.from(context).inflate(R.layout.layout_tutorial_guide, this, true)
        val statusBarHeight = SystemBarHelper.getStatusBarHeight(context)
        val toolbarHeight = DensityUtils.dpToPx(context, 56f)
        val contentWidth = DensityUtils.getScreenWidth(context)-DensityUtils.dpToPx(context, 8f)*2
        findViewById<View>(R.id.tgSiteTutorial)!!.findViewById<ImageView>(R.id.item_icon)!!.setImageResource(R.drawable.img_home_site_tutorial)
        findViewById<View>(R.id.tgSiteTutorial)!!.findViewById<TextView>(R.id.item_name)!!.setText(co.android.lib.strongswan.R.string.app_name_tutorial)
        findViewById<TextView>(R.id.tgGuideHint)!!.text =
            Html.fromHtml(
                context.getString(co.android.lib.strongswan.R.string.home_guide_navigation_text)
            )
        (findViewById<LinearLayout>(R.id.tgSiteLayout)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 64f)}
        (findViewById<LottieAnimationView>(R.id.tgGuideHand)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 98f)
            marginEnd = contentWidth/8
        }
        (findViewById<TextView>(R.id.tgGuideHint)!!.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = statusBarHeight+toolbarHeight+DensityUtils.dpToPx(context, 160f)
            marginEnd = contentWidth/8
        }
    }
}
