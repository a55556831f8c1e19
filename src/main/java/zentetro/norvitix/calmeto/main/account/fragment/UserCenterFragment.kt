/*
 * Builds the account page of the app: score, avatar, display name, subscription and ad expiry
 * badges, a swipeable mission carousel, a row of suggested games and a fixed list of setting
 * shortcuts. onViewCreated sets up the static views and registers for EventBus events. Each
 * onResume reloads the games (the cached JSON from AppPrefs first, then the network), refreshes
 * the user-center info and logs a page-show event. Network callbacks parse JSON, save selected
 * fields through UserInfoUtils or AppPrefs, and switch to the main thread before touching views
 * through mBinding or requireView lookups. Login and reload events either refetch the info or
 * reset the page to its signed-out look. A result from the avatar picker sends the chosen index to
 * the server, and a successful reply starts another info fetch.
 */
package zentetro.norvitix.calmeto.main.account.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.common.unit.AppStateChecker
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.report.StatReport
import com.common.unit.util.EventBusUtils
import com.common.unit.util.JsonUtils
import com.google.gson.reflect.TypeToken
import us.zaltemex.common.utils.ThreadUtils

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity
import zentetro.norvitix.calmeto.main.account.activity.UploadAvatarActivity
import zentetro.norvitix.calmeto.main.account.bean.BaseResp
import zentetro.norvitix.calmeto.main.account.bean.GameData
import zentetro.norvitix.calmeto.main.account.bean.GameDataItem
import zentetro.norvitix.calmeto.main.account.bean.UserCenterInfo
import zentetro.norvitix.calmeto.main.account.bean.UserCenterResp
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.calmeto.main.account.billing.BillingActivity
import zentetro.norvitix.calmeto.main.account.view.SimpleViewPager2Indicator
import zentetro.norvitix.calmeto.main.account.viewmodel.UserCenterViewModel
import zentetro.norvitix.video.downloader.activity.WebViewActivity
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents
import zentetro.norvitix.calmeto.main.language.LanguageHelper
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo
import zentetro.norvitix.video.downloader.R as ViewIds
import zentetro.norvitix.calmeto.main.start.binding.FragmentUserCenterBinding
import zentetro.norvitix.calmeto.main.start.binding.ItemMissionCenterBinding
import zentetro.norvitix.video.downloader.AnalyticsProxy
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity
import zentetro.norvitix.video.downloader.downwebvideo.WebVideoUtils
import zentetro.norvitix.video.downloader.home.HomeContainer
import zentetro.norvitix.video.downloader.home.MenuDialog
import zentetro.norvitix.video.storage.util.ScreenUtils
import zentetro.norvitix.video.logging.SystemBarHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import us.zaltemex.common.utils.AppPrefs
import com.common.unit.util.DateUtils

/**
 * Implements View.OnClickListener so that bottomIcon and nextIcon share the single onClick
 * dispatcher further down.
 */
class UserCenterFragment : Fragment(), View.OnClickListener {
    companion object {
        private const val ARG_FROM = "arg_from"

        /**
         * The entry label travels in the arguments Bundle, which survives fragment recreation, and
         * onCreate reads it back into from.
         */
        fun newInstance(from: String): UserCenterFragment {
            val fragment = UserCenterFragment()
            val args = Bundle()
            args.putString(ARG_FROM, from)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Action label that dottingClick sends with every click event. It is set in onCreate and is
     * "me" when no argument was given.
     */
    private var from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = arguments?.getString(ARG_FROM, null)
        if (from == null) from = "me"
    }

    /**
     * Set in onCreateView. Most view updates go through it, or through requireView lookups for
     * views it does not expose.
     */
    var mBinding: FragmentUserCenterBinding? = null

    /**
     * Holds the most recently parsed info response, including responses whose code is not 0.
     */
    private var userCenterResp: UserCenterResp? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_center, container, false)
        return mBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroy, so the two @Subscribe handlers stay active from
        // view creation until the fragment is destroyed.
        EventBusUtils.register(this)
        initViews()
        // Fetches only when signed in. onResume runs right after and calls fetchUserCenterInfo
        // again, so the first display can send two requests.
        if (!TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            fetchUserCenterInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        // Every resume refreshes the games, the user info and the page-show statistic, so changes
        // made in other screens show up when the user returns.
        fetchGameData()
        fetchUserCenterInfo()
        dottingShow()
        // Shifts the arrow 8dp toward the end of the reading direction. At a density of 2, 8dp is
        // 16px, so translationX is -16 in right-to-left layouts and 16 otherwise.
        view?.findViewById<ImageView>(ViewIds.id.arrow_icon)?.let {
            it.translationX = if (AppStateChecker.isRtl(context!!)) {
                AppStateChecker.dpToPx(context!!, -(8f)).toFloat()
            } else {
                AppStateChecker.dpToPx(context!!, 8f).toFloat()
            }
        }

    }

    /**
     * An empty token after a login event means the user signed out, so the page falls back to its
     * signed-out state. updateTopUi also posts this event with from "change-avatar" when the
     * avatar URL changes. The refetch it triggers here then finds the stored URL already matching,
     * so no further event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.LoginEvent) {
        Log.d(TAG, "from: ${event.from}")
        if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            resetViews()
        } else {
            fetchUserCenterInfo()
        }
    }

    /**
     * Any reload request simply runs the same guarded info fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.ReloadUserInfo) {
        fetchUserCenterInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
    }

    /**
     * Fills the top area from a parsed info record. It returns early once the fragment is
     * detached, because requireContext and requireView would throw. The three expiry fields are
     * treated as seconds remaining and shown as an absolute date: vip_expire 86400 shows
     * tomorrow's date in yyyy-MM-dd.
     */
    fun updateTopUi(data: UserCenterInfo) {
        if (activity == null) return
        mBinding?.let {
            // Persian forces the name to align to the end; every other language aligns it to the
            // start.
            if (TextUtils.equals(
                    LanguageHelper.getLanguageTag(requireContext()),
                    LanguageHelper.PERSIAN.language
                )
            ) {
                requireView().findViewById<TextView>(ViewIds.id.user_name)!!.gravity = Gravity.END
            } else {
                requireView().findViewById<TextView>(ViewIds.id.user_name)!!.gravity = Gravity.START
            }
            it.footerText.text = "${data.score}"
            // The score is also stored so it is available outside this page.
            UserInfoUtils.putUserScore(data.score)

            // The listeners are attached again on every update. The check runs at tap time, so a
            // user who signs out afterwards is sent to sign-in instead of billing.
            requireView().findViewById<ImageView>(ViewIds.id.crown_img)!!.setOnClickListener { v ->
                if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                    SignInActivity.start(v.context, "me_profile")
                } else {
                    BillingActivity.open(v.context, "me_profile")
                }
            }
            requireView().findViewById<TextView>(ViewIds.id.crown_date)!!.setOnClickListener { v ->
                if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                    SignInActivity.start(v.context, "me_profile")
                } else {
                    BillingActivity.open(v.context, "me_profile")
                }
            }

            // VIP takes precedence: the crown shows the VIP date and the ad icon is hidden. Only
            // without VIP do the VPN and ad expiries decide what the crown and ad icon show.
            if (data.vip_expire > 0L) {
                requireView().findViewById<ImageView>(ViewIds.id.crown_img)!!
                    .setImageResource(R.drawable.ic_crown_light)
                requireView().findViewById<TextView>(ViewIds.id.crown_date)!!
                    .setText(DateUtils.formatDate(System.currentTimeMillis() + data.vip_expire * 1000, "yyyy-MM-dd"))

                requireView().findViewById<ImageView>(ViewIds.id.ad_img)!!.setVisibility(View.GONE)
            } else {
                requireView().findViewById<ImageView>(ViewIds.id.crown_img)!!
                    .setImageResource(R.drawable.ic_crown_gray)
                requireView().findViewById<TextView>(ViewIds.id.crown_date)!!.text = ""
                // A VPN expiry lights the crown with the VPN date. When both this and ads_expire
                // are 0 or less, the crown stays gray with an empty date.
                if (data.vpn_expire > 0L) {
                    requireView().findViewById<ImageView>(ViewIds.id.crown_img)!!
                        .setImageResource(R.drawable.ic_crown_light)
                    requireView().findViewById<TextView>(ViewIds.id.crown_date)!!
                        .setText(DateUtils.formatDate(System.currentTimeMillis() + data.vpn_expire * 1000, "yyyy-MM-dd"))
                }
                // When ads_expire is 0 or less, the ad icon and date are left as they were.
                // resetViews is what turns them gray and empty.
                if (data.ads_expire > 0L) {
                    requireView().findViewById<ImageView>(ViewIds.id.ad_img)!!
                        .setImageResource(R.drawable.ic_ad_light)
                    requireView().findViewById<TextView>(ViewIds.id.ad_date)!!
                        .setText(DateUtils.formatDate(System.currentTimeMillis() + data.ads_expire * 1000, "yyyy-MM-dd"))
                }
            }
            if (!TextUtils.isEmpty(data.photo_url)) {
                Log.d(
                    TAG,
                    "updateTopUi: ${UserInfoUtils.getUserAvatarUrl()} ${data.photo_url}"
                )
                // Saving the new URL before posting makes the resulting refetch see matching URLs
                // and stop there instead of posting again.
                if (!TextUtils.equals(UserInfoUtils.getUserAvatarUrl(), data.photo_url)) {
                    UserInfoUtils.putUserAvatarUrl(data.photo_url)
                    val event = EventbusEvents.LoginEvent()
                    event.from = "change-avatar"
                    EventBusUtils.post(event)
                }
                // A 180dp corner radius combined with CenterCrop makes the image fully round for
                // any avatar up to 360dp across.
                Glide.with(requireActivity())
                    .load(data.photo_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(
                        CenterCrop(), RoundedCorners(
                            ScreenUtils.dpToPx(
                                requireContext(),
                                180f
                            )
                        )
                    ).into(it.bottomIcon)
            }
            // An empty name leaves the name already shown in place instead of blanking it.
            if (!TextUtils.isEmpty(data.display_name)) {
                it.bottomText.text = data.display_name
            }
        }
    }

    /**
     * Assigned in initViews before the mission observer is registered, and the observer is the
     * first code to use it.
     */
    private lateinit var mMissionCenterAdapter: MissionCenterAdapter
    private val TAG = "UserCenterFragment"
    /**
     * Restores the signed-out look: zero score, no avatar image, a sign-in label, gray crown and
     * ad icons, and empty dates.
     */
    private fun resetViews() {
        mBinding?.let {
            it.footerText.text = "0"
            // Resource 0 clears the image instead of loading a placeholder.
            it.bottomIcon.setImageResource(0)
            it.bottomText.text = getText(co.android.lib.strongswan.R.string.sign_in)
            requireView().findViewById<TextView>(ViewIds.id.crown_date)!!.setText("")
            requireView().findViewById<TextView>(ViewIds.id.ad_date)!!.setText("")
            requireView().findViewById<ImageView>(ViewIds.id.crown_img)!!.setImageResource(R.drawable.ic_crown_gray)
            requireView().findViewById<ImageView>(ViewIds.id.ad_img)!!.setImageResource(R.drawable.ic_ad_gray)
        }
    }

    /**
     * The page-show event records only whether the user is signed in, as ext "yes" or "no".
     */
    private fun dottingShow() {
        val bean = StatReport.ReportEvent.SegBean().apply {
            setAction("me")
            setExt(if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) "no" else "yes")
        }
        AnalyticsProxy.fetchConfig("tvp_me_page_show", bean)
    }

    /**
     * Every click event carries the entry label as its action, the sign-in state as ext, and an
     * optional detail in ext2.
     */
    fun dottingClick(type: String?, ext: String? = null) {
        val bean = StatReport.ReportEvent.SegBean().apply {
            setType(type)
            setAction(from)
            if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                setExt("no")
            } else {
                setExt("yes")
            }
            setExt2(ext)
        }
        AnalyticsProxy.fetchConfig("tvp_me_page_click", bean)
    }

    private fun initViews() {
        // The root's top margin is set to the status bar height. The layout params are cast to a
        // nullable type, so a root that has no params yet is skipped.
        mBinding?.let {
            (it.root.layoutParams as FrameLayout.LayoutParams?)?.topMargin =
                SystemBarHelper.getStatusBarHeight(requireContext())

            it.footerText.setText("0")
            it.footerText.setOnClickListener { v ->
                dottingClick("mycoin", null)
                // Signed-out users are sent to sign-in, and signed-in users to the coin center web
                // page.
                if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                    SignInActivity.start(v.context, "me_page")
                } else {
                    WebViewActivity.startCoinCenter(context)
                }
            }
            // Shows the cached avatar URL right away, before the network info arrives to replace
            // it.
            Glide.with(requireActivity())
                .load(UserInfoUtils.getUserAvatarUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(
                    CenterCrop(), RoundedCorners(
                        ScreenUtils.dpToPx(
                            requireContext(),
                            180f
                        )
                    )
                ).into(it.bottomIcon)
            it.bottomIcon.setOnClickListener(this)
            it.nextIcon.setOnClickListener(this)
            if (!TextUtils.isEmpty(UserInfoUtils.getUserName())) {
                it.bottomText.text = UserInfoUtils.getUserName()
            }
            // The indicator follows the pager through the page-change callback below, so swiping
            // updates the dots.
            mMissionCenterAdapter = MissionCenterAdapter(LayoutInflater.from(requireContext()))
            requireView().findViewById<ViewPager2>(ViewIds.id.mission_vp)!!.adapter =
                mMissionCenterAdapter
            requireView().findViewById<ViewPager2>(ViewIds.id.mission_vp)!!.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    requireView().findViewById<SimpleViewPager2Indicator>(ViewIds.id.mission_indicator)!!.setCurrentItem(
                        position
                    )
                }
            })
            // The ViewModel is scoped to this fragment. Each emitted mission list replaces the
            // adapter data and rebinds the indicator, so the dot count matches the new list.
            ViewModelProvider(this).get(UserCenterViewModel::class.java)
                .observerMissionList(this) { taskList ->
                    Log.d(TAG, "observerMissionList: ${taskList.size}")
                    mMissionCenterAdapter.setData(taskList)
                    mMissionCenterAdapter.notifyDataSetChanged()
                    requireView().findViewById<SimpleViewPager2Indicator>(ViewIds.id.mission_indicator)!!.setViewPager2(
                        it.pager
                    )
                }

            // The four shortcuts are added in the order written, so the order on screen follows
            // this code. Each one logs its click before navigating.
            it.bottomRightLayout.addView(assembleSettingItem(R.drawable.ic_upgrade_to_vip, co.android.lib.strongswan.R.string.upgrade_to_vip) { v ->
                dottingClick("upgrade_to_vip", null)
                BillingActivity.open(v.context, "Setting")
            })

            it.bottomRightLayout.addView(assembleSettingItem(co.android.lib.strongswan.R.drawable.ic_settings_faq, co.android.lib.strongswan.R.string.help_amp_feedback) {
                dottingClick("faq", null)
                MenuDialog.openFeedback(requireActivity())
            })

            it.bottomRightLayout.addView(assembleSettingItem(co.android.lib.strongswan.R.drawable.ic_settings_join, co.android.lib.strongswan.R.string.share) {
                dottingClick("share", null)
                HomeContainer.share(requireActivity())
            })

            it.bottomRightLayout.addView(assembleSettingItem(co.android.lib.strongswan.R.drawable.ic_settings_setting, co.android.lib.strongswan.R.string.common_settings) {
                dottingClick("setting", null)
                startActivity(SpnSettingActivity::class.java)
            })
        }
    }

    /**
     * Launches the given class through the host activity with no extras.
     */
    private fun startActivity(cls: Class<*>) {
        val intent = Intent(requireContext(), cls)
        requireActivity().startActivity(intent)
    }

    /**
     * Inflates one shortcut row. It is inflated without a parent, so the root's layout attributes
     * are not applied, and the container supplies default params when the row is added.
     */
    private fun assembleSettingItem(
        drawableRes: Int,
        descRes: Int,
        clickListener: View.OnClickListener,
    ): View {
        val settingItemView = layoutInflater.inflate(R.layout.view_setting_item, null)
        settingItemView.findViewById<ImageView>(co.android.lib.strongswan.R.id.icon)!!.setImageResource(drawableRes)
        settingItemView.findViewById<TextView>(R.id.name)!!.setText(descRes)
        settingItemView.setOnClickListener(clickListener)
        return settingItemView
    }

    /**
     * Skips the request only when there is neither a token nor a stored VIP expiry. A signed-out
     * user whose saved VIP expiry is above 0 still fetches.
     */
    private fun fetchUserCenterInfo() {
        if (UserInfoUtils.getUserAccessToken().isNullOrEmpty() && UserInfoUtils.getVipExpire() <= 0L) {
            resetViews()
            return
        }
        Log.d(TAG, "fetchUserCenterInfo start: ")
        // Runs the request and handles the reply. Failures are only logged. A reply with code 0
        // saves the VIP fields on an IO coroutine and updates the UI on the main thread; the two
        // run independently, so neither waits for the other. Parse errors and other exceptions
        // from the reply are caught and logged.
        HttpApi.getSpeedInfo(object : DefaultRequestCallback() {
            override fun onFailure(code: Int, msg: String?) {
                Log.d(TAG, "fetchUserCenterInfo onFailure: $msg")
            }

            override fun onResponse(bodyStr: String?) {
                Log.d(TAG, "fetchUserCenterInfo onResponse: $bodyStr")
                try {
                    val data = JsonUtils.fromJson(bodyStr, UserCenterResp::class.java)
                    userCenterResp = data
                    if (data.code == 0) {
                        GlobalScope.launch(Dispatchers.IO) {
                            if (data.data != null) {
                                // An empty product name keeps the stored one. The VIP expiry and
                                // first-registration flag are overwritten on every successful
                                // reply.
                                if (!TextUtils.isEmpty(data.data!!.vip_product_name)) {
                                    UserInfoUtils.putVipProductName(data.data!!.vip_product_name)
                                }
                                UserInfoUtils.putVipExpire(data.data!!.vip_expire)
                                UserInfoUtils.putVipFirstLogin(data.data!!.vip_first_reg)
                            }
                        }
                        ThreadUtils.runOnUiThread { data.data?.let { updateTopUi(it) } }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "onResponse Exception: ", e)
                }
            }
        })
    }

    /**
     * Tapping the follower or following count or label only records a click event; ext2 is an
     * empty string.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                // Tapping the avatar or background opens sign-in for a signed-out user; a
                // signed-in user's avatar opens the avatar picker, whose choice comes back to
                // onActivityResult.
                R.id.bg,
                R.id.user_avatar
                    -> {
                    if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                        SignInActivity.start(this.context, "me_page")
                    } else if (it.id == R.id.user_avatar) {
                        startActivityForResult(Intent(context, UploadAvatarActivity::class.java),
                            UserCenterFragmentKt.UPLOAD_AVATAR_REQUEST_CODE)
                    }
                }

                R.id.follower_count,
                R.id.follower_text
                    -> {
                    dottingClick("follower", "")
                }

                R.id.following_count,
                R.id.following_text
                    -> {
                    dottingClick("following", "")
                }
            }
        }
    }

    /**
     * Handles only request code 100 with RESULT_OK. The picker returns a drawable resource id,
     * which is shown at once, and a zero-based position, which is sent to the server as a
     * one-based index. Position 2 becomes "3", and a missing position defaults to 0 and becomes
     * "1".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: ${requestCode} ${resultCode} ${data}")
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val selectedRes = data?.getIntExtra("args_selected_avatar", -1)
            val position = data?.getIntExtra("args_position", 0)
            Log.d(TAG, "onActivityResult selectedRes: $selectedRes")
            // -1 is the default used when the extra is missing, so the avatar changes only when
            // the picker actually chose one.
            if (selectedRes != null && selectedRes != -1) {
                Log.d(TAG, "onActivityResult: update avatar")
                mBinding?.bottomIcon?.setImageResource(selectedRes)
                position?.let {
                    applyAvatar(it + 1)
                }
            }
        }
    }

    /**
     * Sends the avatar index to the server. A reply with code 0 refetches the user info, which
     * loads the server's photo URL and may post a change-avatar event. Any other code or a parse
     * error is only logged.
     */
    private fun applyAvatar(index: Int) {
        Log.d(TAG, "applyAvatar: $index")
        HttpApi.fetchSpeedAvatar(index.toString(), object : DefaultRequestCallback() {
            override fun onFailure(code: Int, msg: String?) {
                Log.e(TAG, "applyAvatar onFailure: $code $msg")
            }

            override fun onResponse(bodyStr: String?) {
                Log.d(TAG, "applyAvatar onResponse: $bodyStr")
                try {
                    val resp: BaseResp<Boolean> = JsonUtils.fromJson(
                        bodyStr, object : TypeToken<BaseResp<Boolean>>() {}.type
                    )
                    if (resp.code == 0) {
                        fetchUserCenterInfo()
                        Log.d(TAG, "applyAvatar successful: ${resp.msg}")
                    } else {
                        Log.d(TAG, "applyAvatar failed: ${resp.msg}")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "applyAvatar onResponse: ", e)
                }
            }

        })
    }

    /**
     * Builds one game tile with width 0 and weight 1, so the tiles split the row equally; with
     * four games, each takes a quarter.
     */
    private fun assembleGameItem(
        gameName: String?,
        logoUrl: String?,
        clickListener: View.OnClickListener,
    ): View {
        val gameItemView = layoutInflater.inflate(R.layout.view_game_item, null)
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        gameItemView.layoutParams = params
        gameItemView.findViewById<TextView>(R.id.name)!!.text = gameName
        Glide.with(gameItemView.context)
            .load(logoUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(
                CenterCrop(), RoundedCorners(
                    ScreenUtils.dpToPx(
                        gameItemView.context,
                        8f
                    )
                )
            ).into(gameItemView.findViewById<ImageView>(R.id.img)!!)
        gameItemView.setOnClickListener(clickListener)
        return gameItemView
    }

    /**
     * A null list or a missing container leaves the current tiles untouched. Otherwise the
     * container is cleared first, so the network result replaces the cached tiles instead of being
     * added after them.
     */
    fun assembleGameList(list: List<GameDataItem>?) {
        if (list != null) {
            if (requireView().findViewById<LinearLayout>(ViewIds.id.gameCenterContainer1) != null){
                requireView().findViewById<LinearLayout>(ViewIds.id.gameCenterContainer1)!!.removeAllViews()
                for (item in list) {
                    requireView().findViewById<LinearLayout>(ViewIds.id.gameCenterContainer1)!!.addView(
                        assembleGameItem(
                            item.title,
                            item.logo_url
                        ) {
                            // Each tile opens its game page with the entry label "me" and then
                            // records a featuregame click.
                            WebViewActivity.startSingleGame(it.context, item.url, "me")
                            val bean = StatReport.ReportEvent.SegBean().apply {
                                setType("featuregame")
                                // The game id is read from fixed character positions 59 until 68
                                // of the URL; a URL that is null or shorter than 68 characters
                                // reports no id.
                                item.url?.takeIf { u -> u.length >= 68 }?.let { u -> setDataId(u.substring(59, 68)) }
                            }
                            // Uses the compat reporting call here, unlike the other click events,
                            // which go through dottingClick.
                            AnalyticsProxy.fetchConfigCompat("tvp_me_page_click", bean)
                        })
                }
            }
        }
    }

    private fun fetchGameData() {
        // Show the cached game list first, then refresh it from the server
        GlobalScope.launch(Dispatchers.IO) {
            // The cached copy is read and parsed off the main thread, and only the rendering moves
            // to Main, so stored JSON shows without waiting for the network.
            val localStr = AppPrefs.getString(
                MMKV_KEY_GAMES_DATA
            )
            if (!localStr.isNullOrEmpty()) {
                val localData: BaseResp<GameData> =
                    JsonUtils.fromJson(
                        localStr,
                        object : TypeToken<BaseResp<GameData>>() {}.type
                    )
                withContext(Dispatchers.Main) {
                    val gameData = localData.data?.dl_me_sug_game_pro
                    if (gameData != null) {
                        assembleGameList(gameData.list)
                    }
                }
            }
        }
        // Requests the same key that is cached. Replies that arrive after the activity is gone are
        // dropped before any parsing.
        HttpApi.getKeyList("dl_me_sug_game_pro", object : DefaultRequestCallback() {
            override fun onResponse(bodyStr: String?) {
                Log.e(TAG, "fetchGameData onResponse: $bodyStr")
                if (!WebVideoUtils.isActivityAlive(activity)) {
                    return
                }
                try {
                    if (bodyStr != null) {
                        val gameResp: BaseResp<GameData> =
                            JsonUtils.fromJson(
                                bodyStr,
                                object : TypeToken<BaseResp<GameData>>() {}.type
                            )
                        // A code-0 reply is rendered only while the view still exists, and the raw
                        // body is then saved as the next cached copy. Other codes are logged and
                        // leave the cache unchanged. Exceptions and request failures are silently
                        // ignored.
                        if (gameResp.code == 0) {
                            GlobalScope.launch(Dispatchers.Main) {
                                val gameData = gameResp.data?.dl_me_sug_game_pro
                                if (gameData != null && view != null) {
                                    assembleGameList(gameData.list)
                                }
                            }
                            AppPrefs.putString(MMKV_KEY_GAMES_DATA, bodyStr)
                        } else {
                            Log.e(TAG, "onFailure: ${gameResp.msg}")
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(code: Int, msg: String?) {
            }
        })
    }

    /**
     * AppPrefs key for the raw JSON of the last successful games reply.
     */
    val MMKV_KEY_GAMES_DATA = "mmkv_key_games_data"

    /**
     * An inner class, so its click handler can call the fragment's dottingClick. It copies each
     * incoming list into its own list, so later changes to the caller's list do not affect it.
     */
    inner class MissionCenterAdapter(private var layoutInflater: LayoutInflater) :
        RecyclerView.Adapter<MCViewHolder>() {
        private val dataTask: MutableList<TaskInfo> = ArrayList()

        fun setData(taskBean: List<TaskInfo>) {
            dataTask.clear()
            dataTask.addAll(taskBean)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MCViewHolder {
            val binding: ViewDataBinding = DataBindingUtil.inflate(
                layoutInflater,
                R.layout.item_mission_center,
                parent,
                false
            )
            return MCViewHolder(binding)
        }

        /**
         * Binds one mission card: icon with 8dp rounded corners, name, button text and a
         * center-cropped background. Taps are logged with the task id and then routed by needLogin
         * and urlType.
         */
        override fun onBindViewHolder(holder: MCViewHolder, position: Int) {
            val taskInfo = dataTask[position]
            val binding = holder.binding as ItemMissionCenterBinding
            Glide.with(holder.itemView.context)
                .load(taskInfo.taskIcon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(
                    CenterCrop(), RoundedCorners(
                        ScreenUtils.dpToPx(
                            holder.itemView.context,
                            8f
                        )
                    )
                ).into(binding.taskIcon)
            binding.desc.setText(taskInfo.name)
            binding.action.text = taskInfo.taskBtnText
            Glide.with(holder.itemView.context)
                .load(taskInfo.taskBg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(
                    CenterCrop()
                ).into(binding.background)
            binding.root.setOnClickListener { v ->
                dottingClick("task", taskInfo.taskId)
                // When needLogin is 1, only signed-out users are sent to sign-in; a signed-in tap
                // does nothing beyond the click event.
                if (taskInfo.needLogin == 1) {
                    //跳转登录
                    if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
                        SignInActivity.start(holder.itemView.context, "me_page")
                    }
                } else {
                    // urlType "2" selects an in-app action: "undefined" posts a GoHomeEvent,
                    // "subscription" opens billing, and any other content does nothing. Every
                    // other urlType opens the task in the web view.
                    if (TextUtils.equals("2", taskInfo.urlType)) {
                        if (taskInfo.urlContent == "undefined") {
                            EventBusUtils.post(EventbusEvents.GoHomeEvent())
                        } else if (taskInfo.urlContent == "subscription") {
                            BillingActivity.open(v.context, "me_banner")
                        }
                    } else {
                        //跳转单链
                        WebViewActivity.startSingleTask(v.context, taskInfo)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return dataTask.size
        }
    }

    /**
     * Holds the generic binding; onBindViewHolder casts it to the mission item binding.
     */
    class MCViewHolder(binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        var binding: ViewDataBinding

        init {
            this.binding = binding
        }
    }

}
