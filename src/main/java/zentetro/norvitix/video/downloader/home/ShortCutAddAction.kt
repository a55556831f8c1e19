/*
 * Handles the confirm button of the add-to-home-screen dialog. It reads and trims the typed name
 * from shortCutView and checks it with FileUtils. A rejected name only shows a toast and leaves
 * the dialog open for editing. An accepted name becomes a FrequentVisit with the page URL, which
 * is handed to GridSiteManager as the request's parameter. The result callback shows one toast per
 * known status: already present, added, or failed. For every status, including unknown ones, it
 * then dismisses the dialog. Each toast gets its activity from HomeMenuDialog.getActivity.
 */
package zentetro.norvitix.video.downloader.home

import android.view.View
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.FrequentVisit
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager
import zentetro.norvitix.video.downloader.tab.Tab
import zentetro.norvitix.video.downloader.ui.CustomDialog
import zentetro.norvitix.video.downloader.ui.SpannableEditText
import zentetro.norvitix.video.downloader.ui.ToastUtils
import zentetro.norvitix.video.storage.util.FileUtils

class ShortCutAddAction(
    private val shortCutView: View,
    private val curUrl: String?,
    private val homeMenuDialog: HomeMenuDialog,
    private val webViewTab: Tab?
) :
    Function1<CustomDialog, Unit> {

     override fun invoke(dialog: CustomDialog) {
        addShortCut(dialog)
    }

    fun addShortCut(dialog: CustomDialog) {
        val shortCutTitle =
            shortCutView.findViewById<SpannableEditText>(R.id.short_cut_pop_icon_title)!!.getText().toString()
                .trim { it <= ' ' }
        val title = shortCutTitle
        //name不能包含特殊符号
        if (FileUtils.isContainsNotCreateDirChar(title)) {
            //name中包含非法字符
            ToastUtils.showMessage(
                HomeMenuDialog.getActivity(homeMenuDialog),
                HomeMenuDialog.getActivity(homeMenuDialog)!!.getString(R.string.short_cut_name_not_match)
            )
        } else {
            val bookmark = FrequentVisit()
            bookmark.url = curUrl
            bookmark.title = title
            GridSiteManager.loadFrequentSites(DaoManager.INSTANCE.session)
                .map { status: GridSiteManager.FavoriteStatus ->
                    when (status) {
                        GridSiteManager.FavoriteStatus.Existing ->
                            ToastUtils.showMessage(
                                HomeMenuDialog.getActivity(homeMenuDialog),
                                HomeMenuDialog.getActivity(homeMenuDialog)!!.getString(R.string.main_screen_exists)
                            )

                        GridSiteManager.FavoriteStatus.Success ->
                            ToastUtils.showMessage(
                                HomeMenuDialog.getActivity(homeMenuDialog),
                                HomeMenuDialog.getActivity(homeMenuDialog)!!.getString(R.string.main_screen_success)
                            )

                        GridSiteManager.FavoriteStatus.Failure ->
                            ToastUtils.showMessage(
                                HomeMenuDialog.getActivity(homeMenuDialog),
                                HomeMenuDialog.getActivity(homeMenuDialog)!!.getString(R.string.main_screen_add_error)
                            )

                        else -> {
                        }
                    }
                    dialog.dismiss()
                }
                .onMain()
                .param(bookmark)
        }
    }
}
