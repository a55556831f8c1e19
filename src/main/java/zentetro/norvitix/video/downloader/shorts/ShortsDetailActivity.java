/*
 * Opens a full-screen detail screen for one short video. The static start method packs a start
 * position, a media source string and the tapped list entry into an Intent, and init reads them
 * back to build a single-page fragment pager. onCreate calls
 * FloatingWindowHelper.stopPlayerService only after that pager exists. The toolbar's navigation
 * tap reaches onClick, which closes the activity. The lifecycle overrides only call the
 * superclass.
 */
package zentetro.norvitix.video.downloader.shorts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.common.unit.AppStateChecker;

import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.view.YtbViewPager;
import zentetro.norvitix.video.logging.SystemBarHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

/**
 * Hosts the shorts detail pager. As a PlayerHelper it always answers false (extra controls,
 * local file, playback started, layouts, guide; also floating window, auto play, locked, full
 * screen, looping, muted). It returns null for extra controls, background view and seek bars, and
 * its other callbacks do nothing: the pager's fragment handles taps, downloads and playback.
 */
public class ShortsDetailActivity extends BaseActivity implements View.OnClickListener , PlayerHelper {

    private int initPosition;
    private String mediaSrc;
    private ShortsDetailPagerAdapter pagerAdapter;
    private YtbViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Read back with getSerializableExtra and cast, so the entity must travel as a Serializable
     * extra.
     */
    private DiscoverVideos.DataBean.ListBean currentEntity;
    private int currentPosition = 0;

    /**
     * The three extra keys written here must match the ones init reads. A mismatch makes init fall
     * back to position 0 and a null source and entity.
     */
    public static void start(Context context, int position, String media_src, DiscoverVideos.DataBean.ListBean entity){
        Intent intent = new Intent(context, ShortsDetailActivity.class);
        intent.putExtra("init_position", position);
        intent.putExtra("media_src", media_src);
        intent.putExtra("current_entity", entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shorts_detail);
        init();
        FloatingWindowHelper.stopPlayerService(this);
    }

    private void init() {
        // Defaults to 0 when the extra is missing. mediaSrc and currentEntity come back null in
        // that case.
        initPosition = getIntent().getIntExtra("init_position", 0);
        mediaSrc = getIntent().getStringExtra("media_src");
        currentEntity = (DiscoverVideos.DataBean.ListBean) getIntent().getSerializableExtra("current_entity");
        viewPager = findViewById(R.id.view_pager);
        // The adapter passes all three launch values to every fragment it creates, so each page
        // starts from the same entry.
        pagerAdapter = new ShortsDetailPagerAdapter(this, getSupportFragmentManager(), initPosition, mediaSrc, currentEntity);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one neighbouring page alive on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
        // The status bar is made transparent, so the toolbar height below adds the status bar
        // height to keep its 56 dp bar below the status icons.
        SystemBarHelper.INSTANCE.makeStatusBarTransparent(getWindow());
        toolbar = findViewById(R.id.short_video_toolbar);
        toolbar.setNavigationOnClickListener(this);
        ViewGroup.LayoutParams toolbarLp = toolbar.getLayoutParams();
        // Example: a 72 px status bar plus 168 px from dpToPx gives a 240 px toolbar. The params
        // object is changed in onCreate, before the first layout pass, so the new height is used
        // without calling setLayoutParams.
        toolbarLp.height = SystemBarHelper.INSTANCE.getStatusBarHeight(this)
                + AppStateChecker.dpToPx(this,(float) 56);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any view using this listener closes the screen. Here only the toolbar navigation is
        // registered.
        finish();
    }

    public boolean isFloatingWindow() {
        return false;
    }

    public boolean isAutoPlay() {
        return false;
    }

    /**
     * 点击重新播放
     */
    public void onEndRePlayClick(View view) {

    }

    public boolean isLocked() {
        return false;
    }

    /**
     * The runnable is never invoked here, so nothing routed through this helper runs from this
     * activity.
     */
    @Override
    public void runWithDownloadCheck(Context context, Runnable runnable, String path) {

    }

    @Override
    public void registerBackButton(ImageView imageView) {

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
    public boolean hasExtraControls() {
        return false;
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    @Override
    public boolean isLocalFile() {
        return false;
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

    @Override
    public void endGesture() {

    }

    @Override
    public void onClickToFloatingW(View view) {

    }

    @Override
    public void onGestureMove(float x1, float y1, float x2, float y2) {
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isMuted() {
        return false;
    }
}
