/*
 * Shows the saved download list and lets the user open, restart, pause, select and delete
 * downloads, plus a floating button that expands into a panel for adding a new task. onCreate
 * wires the views, builds the button, then reads rows from the Room database on a pool thread and
 * hands them to the adapter on the UI thread. Taps depend on the adapter's edit mode: outside it
 * they act on one item by its status, inside it they change the selection that the title, delete
 * dialog and back handling read. The panel's open and close animations share start and end fields
 * that their frame callbacks read on every frame.
 */
package zentetro.norvitix.video.downloader.download;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.BaseActivity;
import zentetro.norvitix.video.downloader.common.MValueAnimator;
import zentetro.norvitix.video.downloader.download.base.DownloadManager;
import zentetro.norvitix.video.downloader.download.base.DownloadUtil;
import zentetro.norvitix.video.downloader.downwebvideo.DragView;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.ui.CustomDialog;
import zentetro.norvitix.video.downloader.utils.DensityUtil;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.video.downloader.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此Activity负责管理下载内容，包含：
 * 1、从数据库读取数据并显示内容
 * 2、控制任务的开始/停止/删除
 * 3、显示状态的更新 {@link DownloadAdapter}
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener{

    // dragView open/close animator
    private MValueAnimator closeValueAnimator, openValueAnimator;
    /**
     * Views of the expandable add-task panel: the orange background whose width is animated, the
     * content shown once it is wide, and the outer content whose width is the open target.
     */
    private View mDragViewContent,mDragViewBg,mDragViewContentOut,mFabContainer,mTopBgView;
    private DragView mAddTaskFab;

    /**
     * The adapter owns both the list data and the edit and selection state that every click
     * handler here queries.
     */
    private DownloadAdapter mAdapter;
    private RecyclerView mDownloadRV;
    private View                mEmptyView        = null;

    /**
     * Built around the adapter in initViews and released in onDestroy.
     */
    private DownloadQueueController mQueueController;
    private ImageView mBackImg,mManagerView,mDeleteImg,mSelectImg;
    private TextView mTitleTV,mLinkTV;
    public TextView mStorageTV;

    /**
     * Built lazily on the first delete request and reused until back or onDestroy sets it to null.
     */
    private CustomDialog mDeleteDialog;

    /**
     * A caller that is not an Activity has no task to start into, so NEW_TASK is added; from an
     * Activity the page joins the caller's task.
     */
    public static Intent getActionDownloadIntent(Context c) {
        final Intent intent = new Intent(c, DownloadActivity.class);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Views and the adapter must exist before createFab and loadData, which use them; the
        // storage task then fills mStorageTV in parallel.
        initViews();
        createFab();
        loadData();
        new GetSDMemoryTask(this).parallelExecute();

        DottingUtil.onEvent(this, "tvp_browser_dl_page_show");

    }

    private void initViews(){
        mTopBgView = findViewById(R.id.fav_top_bg);
        mBackImg = (ImageView) findViewById(R.id.fav_img_back);
        mBackImg.setOnClickListener(this);
        mTitleTV = (TextView) findViewById(R.id.fav_tv_title);
        mTitleTV.setText(R.string.home_menu_download);
        mStorageTV = (TextView) findViewById(R.id.my_file_storage);
        mEmptyView = findViewById(R.id.video_fav_empty_layout);
        ((ImageView)findViewById(R.id.video_fav_empty_img)).setImageResource(R.drawable.b_no_downloads);
        findViewById(R.id.down_empty_guide).setOnClickListener(this);
        mSelectImg = (ImageView) findViewById(R.id.select_img);
        mDeleteImg = (ImageView) findViewById(R.id.delete_img);
        mDeleteImg.setOnClickListener(this);
        mSelectImg.setOnClickListener(this);

        mFabContainer = findViewById(R.id.fab_container);
        mDragViewBg = findViewById(R.id.dragView_bg);
        mDragViewContentOut = findViewById(R.id.dragView_Content_out);
        mDragViewContent = findViewById(R.id.dragView_Content);
        mAddTaskFab = (DragView) findViewById(R.id.dragView);
        mLinkTV=(TextView)findViewById(R.id.file_text_link);
        mDownloadRV = (RecyclerView) findViewById(R.id.fav_rv);
        mDownloadRV.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DownloadAdapter(this);
        // The queue controller receives the adapter so it can push download progress into the rows
        // shown here.
        mQueueController = new DownloadQueueController(mAdapter);
        mDownloadRV.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DownloadAdapter.OnItemClickListener() {
            @Override
            public void onItem(int pos, DownloadItem item) {
                // Outside edit mode a tap acts on the item according to its status; inside edit
                // mode it only toggles selection and refreshes the count in the title.
                if(!mAdapter.isEditMode()){
                    if (item.status == 8) {//下载完成的状态
                        String path = item.getFileAbsName();

                        // A finished item with no path or a missing file only shows a toast, so
                        // opening is attempted only for a file that exists on disk.
                        if(TextUtils.isEmpty(path)){
                            Toast.makeText(DownloadActivity.this, R.string.download_cannot_open, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File res = new File(path);
                        if (!res.exists()) {
                            Toast.makeText(DownloadActivity.this, R.string.download_cannot_open, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        DownloadUtil.openDownloadItem(DownloadActivity.this, path);
                    }else if(item.status == 16||
                            item.status == 4){//失败或暂停状态
                        // The row is marked pending and redrawn before the restart is requested,
                        // so the user sees the change at once rather than after the manager
                        // reports back.
                        item.status = 1;//设置为Pending
                        mAdapter.notifyItemChanged(pos);
                        DownloadManager.getInstance().restartDownload(item);
                    }else{//其他状态
                        // Any other status, such as one still running or pending, is treated as
                        // active and paused.
                        DownloadManager.getInstance().pauseOne(item);
                    }
                }else{
                    mAdapter.selectItem(pos, item);
                    mTitleTV.setText(String.format(getResources().getString(R.string.b_select_title),mAdapter.getSelectedNum()));
                }
            }

            @Override
            public void delete(DownloadItem downloadItem) {
                List<DownloadItem> list = new ArrayList<>();
                list.add(downloadItem);
                mAdapter.removeSelectedItems(list);
                mAdapter.setEditMode(false);
                updateEditUI(false);
                DownloadManager.getInstance().remove(list);
            }
        });
        mManagerView = (ImageView) findViewById(R.id.fav_manager);
        mManagerView.setOnClickListener(this);
    }

    /**
     * The database read runs on a pool thread and only the result is posted back, since views may
     * be touched only on the UI thread.
     */
    private void loadData(){
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> items = DownloadRoomDatabase.getInstance(AppContextHolder.getContext()).downloadDao().getAllData();//在子线程从数据库 读取数据
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadList(items);
                    }
                });
            }
        });
    }

    /**
     * A null or empty list shows the empty guide and hides the list and the manage button;
     * otherwise the adapter receives the rows and redraws everything.
     */
    private void showDownloadList(List<DownloadItem> items){
        if(items != null && items.size() > 0){
            mEmptyView.setVisibility(View.GONE);
            mDownloadRV.setVisibility(View.VISIBLE);
            mManagerView.setVisibility(View.VISIBLE);
            mAdapter.setData(items);
            mAdapter.notifyDataSetChanged();
        }else{
            mEmptyView.setVisibility(View.VISIBLE);
            mDownloadRV.setVisibility(View.GONE);
            mManagerView.setVisibility(View.GONE);
            DottingUtil.onEvent(AppContextHolder.getContext(), "tvp_dl_enpty_show");
        }
    }

    /**
     * The description text holds the selection count at the time the dialog is built; because
     * onBackPressed clears mDeleteDialog, the next request builds it again with a fresh count.
     */
    private void showDeleteDialog(){
        if (mDeleteDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_download_delete_confirm, null);
            ((TextView)view.findViewById(R.id.dialog_download_desc)).setText(getResources().getString(R.string.delete_fav_desc, mAdapter.getSelectedNum()));
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_download_ckb);
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            // The dialog is 77 percent of the screen width, for example 831 px on a 1080 px
            // screen, and falls back to 280 dp when the width is reported as zero or less.
            int customMagin2 = DensityUtil.getScreenWidth(this) > 0 ? (int) (DensityUtil.getScreenWidth(this) * 0.77f) : DensityUtil
                    .dip2px(this, 280f);
            mDeleteDialog = builder.cancelTouchout(false).
                    setView(view).
                    widthpx(customMagin2).
                    style(R.style.custom_dialog).cancelTouchout(true).
                    addViewOnclick(R.id.dialog_download_delete, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The selection is taken from the adapter and removed from it before
                            // the manager call, so the list updates even though the removal work
                            // happens afterwards.
                            mDeleteDialog.dismiss();
                            List<DownloadItem> list = mAdapter.getSelectedItems();
                            mAdapter.removeSelectedItems(list);
                            mAdapter.setEditMode(false);
                            updateEditUI(false);
                            // The checkbox chooses between remove, the same call the single-row
                            // delete uses, and deleteDownloadWithoutFile.
                            if(checkBox.isChecked()){
                                DownloadManager.getInstance().remove(list);
                            }else{
                                DownloadManager.getInstance().deleteDownloadWithoutFile(list);
                            }
                        }
                    }).
                    addViewOnclick(R.id.dialog_download_cancel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDeleteDialog.dismiss();
                        }
                    }).build();
        }
        mDeleteDialog.show();
    }

    /**
     * Both branches set the same title colour and bar background; only the icons, the visible
     * buttons and the title text differ.
     */
    private void updateEditUI(boolean isEditMode){//根据当前是否处于编辑状态来更新UI
        if(isEditMode){
            mDeleteImg.setVisibility(View.VISIBLE);
            mSelectImg.setVisibility(View.VISIBLE);
            mManagerView.setVisibility(View.GONE);
            mBackImg.setImageResource(R.drawable.ic_close);
            mBackImg.setColorFilter(Color.WHITE);
            mTitleTV.setText(String.format(getResources().getString(R.string.b_select_title),mAdapter.getSelectedNum()));
            mTitleTV.setTextColor(getResources().getColor(R.color.white));
            mTopBgView.setBackgroundColor(getResources().getColor(R.color.color_main_orange));
        }else{
            mDeleteImg.setVisibility(View.GONE);
            mSelectImg.setVisibility(View.GONE);
            mManagerView.setVisibility(View.VISIBLE);
            mBackImg.setImageResource(R.drawable.ic_arrow_back);
            mTitleTV.setText(R.string.home_menu_download);
            mTitleTV.setTextColor(getResources().getColor(R.color.white));
            mTopBgView.setBackgroundColor(getResources().getColor(R.color.color_main_orange));
            // After deletions leave the adapter empty, the empty guide replaces the list, and the
            // manage button that the line above just showed is hidden again.
            if(mAdapter.getItemCount() == 0){
                mEmptyView.setVisibility(View.VISIBLE);
                mDownloadRV.setVisibility(View.GONE);
                mManagerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The floating button toggles the add panel, and the link text inside the open panel starts
     * the new-task dialog; the panel starts hidden and fully transparent.
     */
    private void createFab(){
        mFabContainer.setVisibility(View.VISIBLE);
        mAddTaskFab.setParentContainer(mFabContainer);

        mAddTaskFab.setImageResource(R.drawable.ic_icon_add_large);
        mAddTaskFab.setImageTintList(ColorStateList.valueOf(Color.WHITE));
        mAddTaskFab.setScaleType(ImageView.ScaleType.CENTER);
        mAddTaskFab.setOnClickListener(v -> {
            // A drag of the movable button also ends in a click, so clicks are ignored while
            // isDrag reports a drag.
            if (!mAddTaskFab.isDrag()) {
                initPopWindow(v);
            }
        });
        mAddTaskFab.setVisibility(View.VISIBLE);
        mAddTaskFab.setFinalShow(true);
        mDragViewBg.setBackground(Tools.getCornerDrawable(0xFFFF6D00, DensityUtil.dip2px(AppContextHolder.getContext(), 28)));
        mDragViewContent.setVisibility(View.INVISIBLE);
        mDragViewContent.setAlpha(0);

        // The background's layout params are captured once so the animators can change their width
        // in place and request a layout on each frame.
        mDragViewBg_Params = mDragViewBg.getLayoutParams();

        mLinkTV.setOnClickListener(v-> {
            if (!mAddTaskFab.isDrag()) {
                if (open_close_anima_mark) {
                    // 从关到开的过渡 直接return
                } else {
                    if (mDragViewContentOpen) {
                        // Zero alpha means the content has not yet appeared, so a tap on the
                        // invisible link is ignored.
                        if (null != mDragViewContent && mDragViewContent.getAlpha() == 0) {
                            return;
                        }
                        String str = null;
                        // Only clipboard text beginning with http or magnet:? prefills the dialog;
                        // for example, plain "hello" leaves str null, so the dialog opens empty.
                        String temp = Tools.pasteStringFromSystem(AppContextHolder.getContext());
                        if(null != temp && (temp.startsWith("http") || temp.startsWith("magnet:?"))) {
                            str = temp;
                        }
                        NewTaskDialog taskDialog = new NewTaskDialog(this);
                        taskDialog.setTaskStr(str);
                        taskDialog.setCancelable(false);
                        taskDialog.show();
                        // The open flag is cleared before the close animation, so the next button
                        // tap toggles the panel open again instead of closing it a second time.
                        mDragViewContentOpen = false;
                        closeDragViewContent(mAddTaskFab);
                    }
                }
            }
        });
    }
    /**
     * Whether the panel is logically open; initPopWindow flips it on every button tap, before the
     * matching animation starts.
     */
    private boolean mDragViewContentOpen = false;
    private boolean open_close_anima_mark = false; //状态锁 从关到开的过渡期间为 true
    private ViewGroup.LayoutParams mDragViewBg_Params;
    /**
     * Start and end values shared by the open and close animators; each start sets them from the
     * current width and rotation.
     */
    private int open_width_start,open_width_end;
    private float open_Rotation_start,open_Rotation_end;

    /**
     * Each tap flips the open flag and animates in the new direction.
     */
    private void initPopWindow(View parent) {
        mDragViewContentOpen = !mDragViewContentOpen;
        if (mDragViewContentOpen) {
            openDragViewContent(parent);
        } else {
            closeDragViewContent(parent);
        }
    }

    /**
     * The content fade starts 155 ms after the 300 ms width and rotation animation begins and
     * lasts 150 ms, so it finishes at 305 ms, just after the panel reaches full width.
     */
    private static int StartOffset_open_a = 155;
    private static int during_open_a = 300;
    /**
     * @param parent 增加具体内容区域
     */
    private void openDragViewContent(View parent) {
        if (null == parent || null == mDragViewContent || null == mDragViewBg) {
            return;
        }

        if (mDragViewBg_Params == null) {
            mDragViewBg_Params = mDragViewBg.getLayoutParams();
        }
        // Starting from the current width and rotation lets an interrupted animation continue from
        // where the panel is; the target is the outer content width and a 135 degree turn of the
        // button.
        open_width_start = mDragViewBg.getWidth();
        open_width_end = mDragViewContentOut.getWidth();
        open_Rotation_start = parent.getRotation();
        open_Rotation_end = 135f;

        // The lock blocks link taps until the final frame clears it.
        open_close_anima_mark = true;
        // A previous open animator is cancelled, which sets abandon so any frame it still delivers
        // returns early instead of writing the shared fields.
        if (openValueAnimator != null) {
            openValueAnimator.cancel();
            openValueAnimator = null;
        }
        openValueAnimator = MValueAnimator.ofMFloat(0.0f, 1.0f);
        openValueAnimator.setDuration(during_open_a);

        openValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (openValueAnimator.abandon) {
                        return;
                    }
                    float f = (float) animation.getAnimatedValue();
                    // Width is interpolated linearly; for example, a start of 168 px, an end of
                    // 600 px and f of 0.5 give 168 + 432 × 0.5 = 384 px.
                    mDragViewBg_Params.width = (int) (open_width_start + (open_width_end - open_width_start) * f);
                    mDragViewBg.requestLayout();
                    parent.setRotation(open_Rotation_start + (open_Rotation_end - open_Rotation_start) * f);
                    // Only the last frame clears the lock, makes the content fully visible, pins
                    // the rotation exactly at the end value and gives focus to the link.
                    if (f >= 1.0f) {
                        open_close_anima_mark = false;
                        mDragViewContent.setVisibility(View.VISIBLE);
                        mDragViewContent.setAlpha(1.0f);
                        parent.setRotation(open_Rotation_end);
                        mLinkTV.requestFocus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        openValueAnimator.start();

        // 内容区域延迟后滑入并淡入
        AnimationSet animationSet = new AnimationSet(false);
        // The content slides in from a quarter of its own width to the right while fading in, over
        // 150 ms after the start offset.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.25f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(150);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(150);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(150);
        animationSet.setFillAfter(false);
        animationSet.setStartOffset(StartOffset_open_a);

        // The view is made visible and opaque before the animation starts, so the animation's
        // alpha alone controls how it appears.
        mDragViewContent.setVisibility(View.VISIBLE);
        mDragViewContent.setAlpha(1f);
        mDragViewContent.startAnimation(animationSet);
    }

    /**
     * @param parent 移除具体内容区域
     */
    private void closeDragViewContent(View parent) {
        if (null == parent || null == mDragViewContent || null == mDragViewBg) {
            return;
        }

        if (mDragViewBg_Params == null) {
            mDragViewBg_Params = mDragViewBg.getLayoutParams();
        }
        open_width_start = mDragViewBg.getWidth();
        // Closing shrinks the background back to 56 dp and turns the button back to 0 degrees from
        // wherever they currently are.
        open_width_end = DensityUtil.dip2px(AppContextHolder.getContext(), 56);
        open_Rotation_start = parent.getRotation();
        open_Rotation_end = 0f;
        if (closeValueAnimator != null) {
            closeValueAnimator.cancel();
            closeValueAnimator = null;
        }
        closeValueAnimator = MValueAnimator.ofMFloat(0.0f, 1.0f);
        closeValueAnimator.setDuration(during_open_a);

        closeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (closeValueAnimator.abandon) {
                        return;
                    }
                    float f = (float) animation.getAnimatedValue();
                    mDragViewBg_Params.width = (int) (open_width_start + (open_width_end - open_width_start) * f);
                    mDragViewBg.requestLayout();
                    parent.setRotation(open_Rotation_start + (open_Rotation_end - open_Rotation_start) * f);
                    // The last frame hides the content and resets the button; the lock is not
                    // touched because it guards only the opening transition.
                    if (f >= 1.0f) {
                        mDragViewContent.setVisibility(View.INVISIBLE);
                        mDragViewContent.setAlpha(0f);
                        parent.setRotation(0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeValueAnimator.start();

        // The content slides a quarter of its width to the right and fades out in 150 ms;
        // fill-after keeps it transparent until the final animator frame sets it INVISIBLE at 300
        // ms.
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(150);
        translateAnimation.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(150);
        animationSet.setFillAfter(true);

        // The content is set visible and opaque first so the fade-out has a visible starting point
        // even if it was hidden.
        mDragViewContent.setVisibility(View.VISIBLE);
        mDragViewContent.setAlpha(1f);
        mDragViewContent.startAnimation(animationSet);
    }

    @Override
    public void onClick(View v) {
        // Back leaves edit mode and clears the selection, or closes the page outside edit mode;
        // the manage button enters edit mode or, within it, toggles select-all.
        int id = v.getId();
        if(id == R.id.fav_img_back){
            if(mAdapter.isEditMode()){
                mAdapter.setEditMode(!mAdapter.isEditMode());
                mAdapter.unSelectAll();
                updateEditUI(mAdapter.isEditMode());
            }else{
                finish();
            }
        }else if(id == R.id.fav_manager){
            if(mAdapter.isEditMode()){
                mAdapter.toggleSelectAll();
            }else{
                mAdapter.setEditMode(true);
            }
            updateEditUI(mAdapter.isEditMode());
        }else if(id == R.id.delete_img){
            // With nothing selected the delete button does nothing, so the dialog never opens for
            // zero items.
            if(mAdapter.getSelectedNum() > 0) {
                showDeleteDialog();
            }
        }else if(id == R.id.select_img){
            if(mAdapter.isEditMode()) {
                mAdapter.toggleSelectAll();
            }
            updateEditUI(mAdapter.isEditMode());
        } else if (id == R.id.down_empty_guide) {
            // The empty-list guide loads a help page in the browser tab and closes this page,
            // leaving the browser showing it.
            DottingUtil.onEvent(AppContextHolder.getContext(), "tvp_dl_enpty_how_click");
            TabController.getInstance().loadUrl("https://help.example/apph5/guide.html",false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open delete dialog, then leaves edit mode, and only otherwise
        // closes the page; each step consumes the press on its own.
        if(mDeleteDialog != null && mDeleteDialog.isShowing()){
            mDeleteDialog.cancel();
            mDeleteDialog = null;
            return;
        }
        if(mAdapter.isEditMode()){
            mAdapter.setEditMode(!mAdapter.isEditMode());
            mAdapter.unSelectAll();
            updateEditUI(mAdapter.isEditMode());
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The queue controller and the dialog are released before super.onDestroy, and their
        // fields are cleared so no later callback can use them.
        if(mQueueController != null){
            mQueueController.release();
            mQueueController = null;
        }

        if(mDeleteDialog != null){
            mDeleteDialog.cancel();
            mDeleteDialog = null;
        }
        super.onDestroy();
    }
}
