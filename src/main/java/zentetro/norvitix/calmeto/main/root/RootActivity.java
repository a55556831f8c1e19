/*
 * Base activity that reapplies the saved app language on create, configuration change and resume.
 * It manages a splash fragment tagged "splash" inside a container view that subclasses supply
 * through setSplashLayoutContainer: onStart adds it when canShowSplash is set, and removeSplash
 * hides the container and drops it. As an event-bus subscriber on the main thread it shows the
 * new-user reward dialog and reacts to finished passive tasks. showSubscribe hands the splash
 * decision to the subscription flow.
 */
package zentetro.norvitix.calmeto.main.root;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.android.lib.strongswan.R;

import co.calmeto.lib.ad.showlimit.AdLog;

import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ToastUtils;

import zentetro.norvitix.video.downloader.activity.WebViewActivity;
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.language.SnackbarHelper;
import zentetro.norvitix.calmeto.main.reward.RewardDialog;
import zentetro.norvitix.calmeto.main.reward.RewardManager;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.SplashFragment;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import us.zaltemex.common.utils.AppPrefs;

public class RootActivity extends AppCompatActivity {

    /**
     * Stays null until a subclass sets it; while null, showSplash adds nothing and removeSplash
     * only removes an existing fragment.
     */
    private View splashLayoutContainer;
    /**
     * Set in onDestroy so removeSplash leaves a destroyed activity alone; reset to false in
     * onCreate.
     */
    private boolean activityDestroyed;
    /**
     * Read on every onStart, so clearing it keeps the splash from being added when the activity
     * comes back to the foreground.
     */
    private boolean canShowSplash = true;


    protected final View getSplashLayoutContainer() {
        return splashLayoutContainer;
    }

    protected final void setSplashLayoutContainer(final View splashLayoutContainer) {
        this.splashLayoutContainer = splashLayoutContainer;
    }

    protected final boolean getCanShowSplash() {
        return canShowSplash;
    }

    protected final void setCanShowSplash(final boolean canShowSplash) {
        this.canShowSplash = canShowSplash;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageHelper.refreshLanguage(this);
        final Resources resources = getResources();
        final Configuration configuration = resources.getConfiguration();
        // Sets right-to-left or left-to-right layout from the saved locale; the same steps repeat
        // in onConfigurationChanged and onResume so a configuration change or a return from
        // another screen does not leave the old language or direction in place.
        configuration.setLayoutDirection(LanguageHelper.getSavedLocale(this));
        activityDestroyed = false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.refreshLanguage(this);
        final Resources resources = getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.setLayoutDirection(LanguageHelper.getSavedLocale(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageHelper.refreshLanguage(this);
        final Resources resources = getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.setLayoutDirection(LanguageHelper.getSavedLocale(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so with the flag set the splash is
        // attempted on every return, subject to the checks in showSplash.
        if (canShowSplash) {
            showSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.activityDestroyed = true;
    }

    public void showSplash() {
        // The application-level permission must allow it and no ad dialog may be pending;
        // otherwise nothing happens.
        if (DvbApplication.isBackgroundLongEnough() && !AdConfigManager.getInstance().isPending()) {
            AdLog.i("kcc", "show splash 1");
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // Prevents a second splash when onStart fires again while the first is still attached.
            if (fragmentManager.findFragmentByTag("splash") != null) {
                return;
            }
            final View container = this.splashLayoutContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                final Fragment fragment = new SplashFragment();
                fragment.setArguments(new Bundle());

                // commitAllowingStateLoss lets the add go through even after instance state has
                // been saved, at the cost of the transaction not being restored with that state.
                fragmentManager.beginTransaction().add(container.getId(), fragment, "splash").commitAllowingStateLoss();


            }
        }
    }

    public void removeSplash(final boolean immediate) {
        AdLog.i("kcc", "removeSpah", new Exception());
        // Once onDestroy has run, the whole removal is skipped.
        if (!activityDestroyed) {
            final View container = this.splashLayoutContainer;
            if (container != null) {
                container.setVisibility(View.GONE);

            }
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final Fragment fragment = fragmentManager.findFragmentByTag("splash");
            if (fragment != null) {
                // With immediate set the removal runs synchronously before this method returns;
                // otherwise it is queued.
                if (immediate) {
                    fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(final EventbusEvents.ShowRewardDialog event) {
        if (event != null) {
            showRewardDialog(event.max);
        }
    }

    private final void showRewardDialog(final int max) {
        final Locale locale = Locale.ENGLISH;
        final String string = getString(R.string.reward_new_user_title);
        final Object[] format = {max};
        // Locale.ENGLISH keeps the number in Western digits whatever the app language; with max =
        // 500 the title's placeholder becomes 500.
        final String result = String.format(locale, string, Arrays.copyOf(format, format.length));
        final RewardDialog rewardDialog = new RewardDialog(this);
        // Touching outside cancels the dialog, which runs the cancel listener below instead of the
        // button listener.
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.show();
        AnalyticsProxy.setUserId("tvp_new_pop_show");
        rewardDialog.setMessage(result);
        rewardDialog.setButtonClickListener(new RewardDialogClickListener(rewardDialog));
        rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface it) {
                // Cancelling still sets the guide flag and posts ShowTaskGuide, then shows the
                // failure toast formatted with the same max, here in the default locale.
                AppPrefs.putBoolean("mmkv_key_need_show_task_guide", true);
                EventBusUtils.post(new EventbusEvents.ShowTaskGuide());
                final Context context = RootActivity.this;
                final String string = RootActivity.this.getString(R.string.toast_get_new_user_reward_fail);
                final Object[] format = {max};
                final String result = String.format(string, Arrays.copyOf(format, format.length));
                ToastUtils.showShortToast(context, result);
                AnalyticsProxy.setUserId("tvp_new_pop_close");
            }
        });
        // Records when the dialog was last shown, in epoch milliseconds.
        AppPrefs.putLong("mmkv_key_timestamp_show_reward_new_user_dialog", System.currentTimeMillis());
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvent(final EventbusEvents.FinishPassiveTask event) {
        if (event != null) {
            finishPassiveTask(event);
        }
    }

    private final void finishPassiveTask(final EventbusEvents.FinishPassiveTask event) {
        final String type = event.type;
        // Only the exact string "register" takes this branch, since equals must match after the
        // hash test; null and every other type fall to the snackbar.
        if (type != null && type.hashCode() == -690213213 && type.equals("register")) {
            final Context context = this;
            final String string = getString(R.string.toast_get_new_user_reward);
            final Object[] format = {event.coinCount};
            final String result = String.format(string, Arrays.copyOf(format, format.length));
            ToastUtils.showShortToast(context, result);
            // Marks the new-user task done, so RewardDialogClickListener no longer starts it.
            AppPrefs.putBoolean("mmkv_key_have_finish_new_user_task", true);
            AnalyticsProxy.setUserId("tvp_new_pop_succ");

        } else {
            // The snackbar is given the splash container as its view, takes text and button label
            // from RewardManager for this type, and its action opens the task center with an empty
            // string.
            SnackbarHelper.showSnackbar(splashLayoutContainer, this, zentetro.norvitix.video.downloader.R.layout.snackbar_finish_passive_task, zentetro.norvitix.video.downloader.R.id.tv_msg, RewardManager.getInstance().getTaskMessage(event.type), zentetro.norvitix.video.downloader.R.id.tv_action, RewardManager.getInstance().getTaskButtonText(event.type), new View.OnClickListener() {
                @Override
                public final void onClick(final View it) {
                    WebViewActivity.startTaskCenter(RootActivity.this, "");
                }
            });
        }
    }

    public final void showSubscribe(final boolean hideSplash) {
        // Does nothing while subscriptions are disabled, so no SplashHideEvent is posted from here
        // then.
        if (SubscribeManager.subscribeEnabled) {
            SubscribeManager.checkAndStartSubscribe(this, "vip_back_app", hideSplash, true, new SubscribeResultCallback(hideSplash));
        }
    }
}
