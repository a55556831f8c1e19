/*
 * Relays download progress from the shared download holder to home-screen fragments. The fragment
 * observes the holder's all-downloading LiveData, using itself as lifecycle owner. For each
 * emitted item, it posts a call to the onDownloadProgress hook 200 ms later. Registration happens
 * in onCreate and is repeated in onViewCreated only after onDestroyView removed it; the
 * observingDownloads flag tracks which of the two paths is needed.
 */
package zentetro.norvitix.calmeto.main.home.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.unit.SafeHandler;

import zentetro.norvitix.calmeto.main.view.PageStateLayout;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.download.DownloadFacade;

import java.util.List;

public class HomeBaseFragment extends BaseFragment {
    protected PageStateLayout pageStateLayout;
    protected boolean isRefreshing = false;
    /**
     * Set back to true each time the view is destroyed; this class never reads it, isRefreshing or
     * hasPendingLoad.
     */
    protected boolean needsReload = true;
    protected boolean hasPendingLoad = false;
    private SafeHandler handler = new SafeHandler();
    private boolean observingDownloads = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is printed rather than thrown, so the fragment is still created;
            // observingDownloads then stays false and onViewCreated tries again.
            observeDownloads();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped on the first view creation because onCreate already registered, which avoids a
        // second observer on the same LiveData.
        if (!observingDownloads) {
            try {
                observeDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needsReload = true;
        unobserveDownloads();
    }
    public void observeDownloads() {
        DownloadFacade.Companion.getHolder().getAllDownloadingLiveData().observe(this, content -> postDownloadStates(content));
        observingDownloads = true;
    }

    private void postDownloadStates(List content) {
        // Unchecked cast; the values are read now so each delayed runnable reports the state of
        // this emission.
        for (DownloadItemData itemData: (List<DownloadItemData>) content) {
            // A failing item, such as one with a null status, is printed and skipped so the
            // remaining items are still posted.
            try {
                int status = itemData.getStatus().getId();
                String url = itemData.getUrl();
                int groupStatus = itemData.getGroupStatus();
                int progress = itemData.getProgress();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Arguments match by position: the status id lands in downloadStatus and
                        // groupStatus in the parameter named status.
                        onDownloadProgress(url, progress, status, groupStatus);
                    }
                }, 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void unobserveDownloads() {
        DownloadFacade.Companion.getHolder().getAllDownloadingLiveData().removeObservers(this);
        DownloadFacade.Companion.getHolder().getSingleItemLiveData().removeObservers(this);
        observingDownloads = false;
    }

    /**
     * Does nothing here, so download updates only have an effect where a subclass overrides it.
     */
    public void onDownloadProgress(String url, int progress, int downloadStatus, int status) {
    }
}
