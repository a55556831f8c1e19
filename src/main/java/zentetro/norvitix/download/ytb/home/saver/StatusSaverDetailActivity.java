/*
 * Shows a swipe-to-dismiss pager of status items, opened at a page index passed in the launch
 * intent, with a back button and a download button. The download button asks for storage
 * permission, then opens the downloaded-files screen. While the activity is started, it watches
 * the shared list of active downloads and plays a Lottie animation when a running task is found.
 * It hides the animation when none of the tasks is running or the list is empty. The activity also
 * serves as the pages' player helper, and it answers every feature query with false or null.
 */
package zentetro.norvitix.download.ytb.home.saver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.common.unit.util.DensityUtils;

import zentetro.norvitix.download.ytb.home.saver.adapter.StatusSaverPagerAdapter;
import zentetro.norvitix.calmeto.main.myfile.MyFileActivity;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.view.YtbViewPager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import us.zaltemex.common.app.AppContextHolder;

import java.util.List;

public class StatusSaverDetailActivity extends SwipeBackActivity implements View.OnClickListener, PlayerHelper {

    private StatusSaverPagerAdapter pagerAdapter;
    private RelativeLayout layout;
    private YtbViewPager viewPager;
    private int initPosition;
    private io.reactivex.rxjava3.disposables.CompositeDisposable disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();

    private LottieAnimationView lottieView;
    /**
     * Kept across observer callbacks: true after a non-empty list with no running task, false once
     * a running task is seen; a null list leaves it unchanged.
     */
    private boolean hasPendingDownload;

    /**
     * The receiving onCreate reads this under the same key and falls back to page 0 if it is
     * absent.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, StatusSaverDetailActivity.class);
        intent.putExtra("init_position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_status_saver_detail);
        setupStatusBar();

        initPosition = getIntent().getIntExtra("init_position", 0);

        layout = (RelativeLayout) findViewById(R.id.saver_detail_layout);
        // The inset listener below removes the top inset so content draws under the transparent
        // status bar; this padding pushes the layout back below it by the bar's height.
        int topPadding = DensityUtils.getStatusBarHeight(AppContextHolder.getInstance());
        layout.setPadding(0, topPadding, 0, 0);

        viewPager = (YtbViewPager) findViewById(R.id.saver_detail_viewpager);
        pagerAdapter = new StatusSaverPagerAdapter(this, getSupportFragmentManager(), initPosition);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);

        findViewById(R.id.saver_detail_back).setOnClickListener(this);
        findViewById(R.id.saver_detail_download).setOnClickListener(this);

        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        lottieView = findViewById(R.id.saver_file_lottie);

        new ViewModelProvider(this);
        // Tied to this activity as lifecycle owner, so updates are delivered only while it is
        // started, and each update re-runs refreshDownloadStatus.
        DownloadFacade.holder.getInstance().getAllDownloadingLiveData().observe(this, this::refreshDownloadStatus);
    }

    /**
     * Scans in order until the first running task. For example, with statuses [paused, running],
     * the first item sets the flag true, the second resets it to false, starts the animation if
     * idle, and ends the loop, so nothing is hidden. With [paused, paused], the flag stays true
     * and the animation is hidden.
     */
    private void refreshDownloadStatus(@Nullable List<DownloadItemData> downloadItemData) {
        if (downloadItemData != null) {
            for (DownloadItemData itemData : downloadItemData) {
                if (itemData.getStatus().getId() != DownloadItemData.TaskStatus.RunningStatus.INSTANCE.getId()) {
                    hasPendingDownload = true;
                    continue;
                }
                hasPendingDownload = false;
                if (!lottieView.isAnimating()) {
                    showLottie(lottieView);
                }
                break;
            }
        }

        // An empty list skips the loop and leaves the flag at its old value, so the size check is
        // what hides the animation in that case.
        if (hasPendingDownload || downloadItemData != null && downloadItemData.size() == 0) {
            hideLottie(lottieView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing disposes whatever was added while leaving the container reusable after a later
        // restart.
        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saver_detail_back:
                finish();
                break;
            case R.id.saver_detail_download:
                PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Looks up the fragment the adapter holds at index 0; a null result skips
                        // only the report, and the files screen still opens with the status_page
                        // source tag.
                        StatusSaverDetailFragment fragment = (StatusSaverDetailFragment) pagerAdapter.getFragment(0);
                        if (fragment != null) {
                            fragment.reportDownloadButton();
                        }
                        MyFileActivity.start(StatusSaverDetailActivity.this, "status_page");
                    }

                    @Override
                    public void onDenied() {

                    }
                }, "visit download files");
                break;
        }
    }

    protected void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Each inset pass goes through applyWindowInsets, and requestApplyInsets triggers a
            // first pass right away.
            decorView.setOnApplyWindowInsetsListener((v, insets) -> applyWindowInsets(v, insets));
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
            // Only LAYOUT_STABLE is set, so the status bar itself stays visible over the content.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    // Drops the top inset so the content can draw behind the transparent status bar
    private static WindowInsets applyWindowInsets(View v, WindowInsets insets) {
        // Lets the view consume the insets as it normally would first, then rebuilds them with the
        // top system-window inset set to zero and left, right and bottom kept.
        WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
        return defaultInsets.replaceSystemWindowInsets(
                defaultInsets.getSystemWindowInsetLeft(),
                0,
                defaultInsets.getSystemWindowInsetRight(),
                defaultInsets.getSystemWindowInsetBottom());
    }

    /**
     * These PlayerHelper methods turn the player features off: no extra controls, no floating
     * window, no gestures, no download. The getters for controls, views and seek bars return null.
     */
    @Override
    public boolean hasExtraControls() {
        return false;
    }

    @Override
    public boolean isLocalFile() {
        return false;
    }

    @Override
    public void onClickToFloatingW(View v) {

    }

    @Override
    public void registerBackButton(ImageView lockScreen) {

    }

    @Override
    public void onGestureMove(float start_x, float start_y, float end_x, float end_y) {
    }

    @Override
    public void endGesture() {

    }

    public void onEndRePlayClick(View playAgain) {

    }

    @Override
    public ExtraControls getExtraControls() {
        return null;
    }

    @Override
    public SeekBar getSeekBar() {
        return null;
    }

    @Override
    public SeekBar getFullScreenSeekBar() {
        return null;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    @Override
    public void runWithDownloadCheck(Context activity, Runnable play, String time) {

    }

    @Override
    public boolean isPlaybackStarted() {
        return false;
    }

    @Override
    public boolean isSwipeLayout() {
        return false;
    }

    @Override
    public boolean isNewLayout() {
        return false;
    }

    @Override
    public boolean shouldShowFirstEnterGuide() {
        return false;
    }

    public void showLottie(LottieAnimationView lottie) {
        // Posted to the view's queue and run 100 ms later; each run reloads the asset and starts
        // the animation again from the start.
        lottie.postDelayed(() -> playLottie(lottie), 100L);
    }

    private static void playLottie(LottieAnimationView lottie) {
        lottie.setVisibility(View.VISIBLE);
        lottie.setAnimation("status_saver_download.json");
        lottie.playAnimation();
    }

    public void hideLottie(LottieAnimationView lottie) {
        // Posted without delay, so the stop runs on the next pass of the UI queue.
        lottie.post(() -> stopLottie(lottie));
    }

    private static void stopLottie(LottieAnimationView lottie) {
        // Acts only while the animation is running; a view that is visible but idle keeps its
        // current visibility.
        if (lottie != null && lottie.isAnimating()) {
            lottie.cancelAnimation();
            lottie.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every observer this activity registered on the shared downloads LiveData,
        // including the status refresher set up in onCreate.
        DownloadFacade.holder.getInstance().getAllDownloadingLiveData().removeObservers(this);
    }
}
