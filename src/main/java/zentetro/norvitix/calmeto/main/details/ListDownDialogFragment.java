/*
 * A bottom-anchored dialog shows a looping progress bar while a background thread analyses the
 * watch page of the video named by the "videoId" argument. onCreate arms a 45-second timeout on
 * the shared handler. onViewCreated reads the id, wires the close button and starts the thread.
 * onResume then starts the bar animation once the seek bar exists. The close button, any key
 * release or the timeout sets the volatile cancelled flag and dismisses. onDestroy interrupts the
 * thread, clears the handler's pending work and cancels the animator, in that order.
 */
package zentetro.norvitix.calmeto.main.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.android.lib.strongswan.R;

import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.CancellableAnimator;
import com.common.unit.SafeHandler;

import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.download.ui.DownloadParam;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.lang.ref.WeakReference;

public class ListDownDialogFragment extends DialogFragment {

    private AnalysisCallback analysisCallback;
    private DownloadCallback downloadCallback;
    private AnalysisThread analysisThread;
    /**
     * Animates a float from 0 to 1; the update listener added in onResume maps it onto the seek
     * bar.
     */
    CancellableAnimator progressAnimator;
    /**
     * Source label sent as the "type" parameter of analytics events; kept non-null so those events
     * never carry null.
     */
    private String from = "";
    private WebDownloadDialog.OnUrlSelectedListener downloadListener;
    /**
     * Volatile so a write made on the main thread is seen by the analysis thread without locking.
     */
    protected volatile boolean cancelled = false;
    private String videoId = "";

    private SafeHandler handler;

    private SeekBar seekBar;
    /**
     * Length in milliseconds of one 0-to-1 sweep of the progress bar.
     */
    int animDuration = 2200;

    /**
     * Used when the fragment framework recreates the fragment, so from keeps its empty default.
     */
    public ListDownDialogFragment() {
        progressAnimator = CancellableAnimator.createFloats(0, 1);
        handler = new SafeHandler();
    }

    public ListDownDialogFragment(String from) {
        this.from = from;
        progressAnimator = CancellableAnimator.createFloats(0, 1);
        handler = new SafeHandler();
        if (this.from == null) {
            this.from = "";
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-ListDownDialogFragment-onCreateDialog-01->");
        // The dialog is CancelableDialog, so key presses are routed to cancelAnalysis instead of
        // the default back handling.
        return new CancelableDialog(requireContext(), getTheme());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-ListDownDialogFragment-onCreate-01->");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogFullTransparentAddUp);

        // Give up the analysis if it has not finished after 45 seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLogger.i("ListDownDialogFragment-asyncAnalysisVideoUrl- time out fail->");
                ToastUtils.showMessageRes(DvbApplication.getContext(), R.string.analysisFail);
                cancelled = true;
                dismissAllowingStateLoss();
            }
        }, 45000);
    }

    @Override
    public void onStart() {
        AppLogger.i("200713p-ListDownDialogFragment-onStart-01->");
        super.onStart();
        // The dialog is sized here rather than in layout: it spans the full screen width and is a
        // fixed 48dp tall, pinned to the bottom.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimaDialogAdd);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.height = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);
        window.setAttributes(params);
    }

    /**
     * Keeps onResume from adding a second pair of listeners and restarting the animator on later
     * resumes.
     */
    boolean animationStarted = false;

    @Override
    public void onResume() {
        AppLogger.i("200713p-ListDownDialogFragment-onResume-01->");
        super.onResume();
        // seekBar is only set when onViewCreated found a non-empty videoId, so an empty id never
        // starts the animation.
        if (seekBar != null && !animationStarted) {
            animationStarted = true;
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        CancellableAnimator animationCast = (CancellableAnimator) animation;
                        if (!animationCast.abandon) {
                            float process = (float) animation.getAnimatedValue();
                            // The bar never passes 95: a value of 0.5 gives (int)(95 * 0.5) = 47,
                            // and 1.0 gives 95. Updates are skipped once onDestroy has set
                            // abandon.
                            seekBar.setProgress((int) (95 * process));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            progressAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.setDuration(animDuration);
            // With RESTART and a near-maximum repeat count, the bar sweeps from 0 to 95 again
            // every 2200 ms until it is cancelled.
            progressAnimator.setRepeatCount(Integer.MAX_VALUE - 100);
            progressAnimator.setRepeatMode(ValueAnimator.RESTART);
            progressAnimator.start();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-ListDownDialogFragment-onCreateView-01->");
        return inflater.inflate(zentetro.norvitix.video.downloader.R.layout.fragment_list_down, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-ListDownDialogFragment-onViewCreated-01->");
        super.onViewCreated(view, savedInstanceState);
        // An absent arguments bundle leaves videoId as "", which is handled like an empty id
        // below.
        if (getArguments() != null)
            videoId = getArguments().getString("videoId", "");
        if (videoId == null || videoId.equals("")) {
            // Dismisses and returns before the seek bar and the close button are bound and before
            // any thread starts.
            dismissAllowingStateLoss();
            Toast.makeText(getContext(), R.string.videoId_empty_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticsLogger.logEventWithParam("dl_flow_download_click", "type", from);
        seekBar = (SeekBar) view.findViewById(zentetro.norvitix.video.downloader.R.id.line_seekbar);
        view.findViewById(zentetro.norvitix.video.downloader.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAnalysis();
            }
        });

        String hVideoPlayPage = YoutubeUrl.watchUrl(videoId);
        // The page URL is built from the id, and the fragment's own handler and context go to the
        // thread.
        startAnalysis(hVideoPlayPage, handler, getContext(), videoId);
    }

    private void cancelAnalysis() {
        cancelled = true;
        AnalyticsLogger.logEventWithParam("dl_flow_analyse_cancel", "type", from);
        dismissAllowingStateLoss();
    }

    private void startAnalysis(final String hVideoPlayPage, final SafeHandler handler, final Context context, String videoId) {
        AppLogger.i("200713p-ListDownDialogFragment-asyncAnalysisVideoUrl-01-time->"
                + System.currentTimeMillis() + "-hVideoPlayPage->" + hVideoPlayPage);
        // Interrupts any earlier thread first, so at most one analysis thread is referenced by
        // this fragment.
        if (analysisThread != null) {
            analysisThread.interrupt();
            analysisThread = null;
        }

        analysisThread = new AnalysisThread(this, handler, hVideoPlayPage, context, downloadCallback, from, videoId, analysisCallback);
        analysisThread.setPriority(Thread.MAX_PRIORITY);

        analysisThread.start();

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The caller's tag is replaced with this instance's string form, so the duplicate
            // check matches only this same object already added.
            tag = "" + this;
            if (!this.isAdded() && manager.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                // Allows the add even after the host has saved its state, where commit() would
                // throw; any exception is swallowed.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.i("200713p-ListDownDialogFragment-onDestroy-01->");
        // The thread is interrupted before the handler is cleared, and its reference is dropped.
        if (analysisThread != null) {
            analysisThread.interrupt();
            analysisThread = null;
        }
        if (handler != null) {
            // Removes the pending 45-second timeout along with any other queued messages, so none
            // of them runs after destruction.
            handler.removeCallbacksAndMessages(null);
            handler.setAbandon(true);
            handler = null;
        }
        if (progressAnimator != null) {
            // abandon is set before cancel so any update callback still delivered leaves the seek
            // bar alone.
            progressAnimator.abandon = true;
            progressAnimator.cancel();
            progressAnimator = null;
        }
        super.onDestroy();
    }

    public void setDownloadListener(WebDownloadDialog.OnUrlSelectedListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setAnalysisCallback(AnalysisCallback analysisCallback) {
        this.analysisCallback = analysisCallback;
    }

    /**
     * Static and holding the fragment and handler only through weak references, so a running
     * thread does not keep either from being collected.
     */
    private static class AnalysisThread extends Thread {
        private final WeakReference<ListDownDialogFragment> fragmentRef;
        private final WeakReference<SafeHandler> callbackRef;
        private String playPageUrl;
        private Context mContext;
        DownloadParam downloadParam = new DownloadParam();
        private DownloadCallback downloadCallback;
        private String from;
        private String videoId;
        private AnalysisCallback analysisCallback;

        public AnalysisThread(ListDownDialogFragment fragment, SafeHandler handler, String videoPlayPage
                , Context context, DownloadCallback downloadCallback, String from, String videoId, AnalysisCallback analysis) {
            this.setName("DownloadAnalysisThread-" + System.currentTimeMillis());
            this.playPageUrl = videoPlayPage;
            fragmentRef = new WeakReference<ListDownDialogFragment>(fragment);
            callbackRef = new WeakReference<SafeHandler>(handler);
            this.mContext = context;
            this.downloadCallback = downloadCallback;
            this.from = from;
            this.videoId = videoId;
            this.analysisCallback = analysis;
        }

        @Override
        public void run() {
        }

    }

    public class CancelableDialog extends Dialog {

        public CancelableDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            cancelAnalysis();
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return true;
        }
    }

    public interface AnalysisCallback {

    }

    public interface DownloadCallback {

    }
}
