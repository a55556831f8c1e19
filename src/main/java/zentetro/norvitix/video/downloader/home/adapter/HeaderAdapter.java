/*
 * Shows one header row of shortcut buttons above other content and routes each button's click.
 * Each bind makes the row's holder the click listener for all five buttons. onClick then matches
 * the clicked view's id. The speed-test button runs a Runnable the owner injects through
 * setTestRunnable, three social-site buttons open fixed mobile URLs in the shared TabController,
 * and the tutorial button opens a guide URL chosen by a preference flag. The adapter also records
 * the row's measured height on bind and again when the row is attached to the window.
 */
package zentetro.norvitix.video.downloader.home.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.calmeto.main.api.ApiUrls;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.TabController;

import kotlin.jvm.internal.Intrinsics;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public final class HeaderAdapter extends RecyclerView.Adapter {
    private final String TAG = "HeaderAdapter";

    public HeaderAdapter() {
    }

    @Override
    public int getItemCount() {
        // The adapter always has exactly one row, so position is always 0 and there is one view
        // type.
        return 1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder, so every holder this adapter sees is a HeaderViewHolder; the
        // casts in the other callbacks rely on this.
        return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHeader((HeaderAdapter.HeaderViewHolder)holder, position);
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.measureOnAttach((HeaderAdapter.HeaderViewHolder)holder);
    }

    /**
     * The log prints the height stored before this attach; only the line after it refreshes
     * measuredHeight from the now attached view.
     */
    public void measureOnAttach(HeaderAdapter.HeaderViewHolder holder) {
        super.onViewAttachedToWindow((RecyclerView.ViewHolder)holder);
        Log.d(this.TAG, "onViewAttachedToWindow: " + this.measuredHeight);
        View view = holder.itemView;
        this.measuredHeight = view.getMeasuredHeight();
    }

    public HeaderAdapter.HeaderViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_fast_entry, parent, false);
        return new HeaderAdapter.HeaderViewHolder(view);
    }

    public void bindHeader(HeaderAdapter.HeaderViewHolder holder, int position) {
        View view = holder.itemView;
        // At bind time the view may not have been measured yet, so this can store 0 until the
        // attach callback overwrites it.
        this.measuredHeight = view.getMeasuredHeight();
        holder.bindButtons();
    }

    private int measuredHeight;

    /**
     * When no runnable has been set, this throws through the Kotlin intrinsic under the name
     * "mTestRunnable", so a speed-test click before setTestRunnable throws rather than doing
     * nothing.
     */
    public final Runnable getTestRunnable() {
        Runnable runnable = this.testRunnable;
        if (runnable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTestRunnable");
        }

        return runnable;
    }

    public final void setTestRunnable(Runnable r) {
        this.testRunnable = r;
    }

    public Runnable testRunnable;

    public final class HeaderViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
        public void onClick(View v) {
            Integer viewId;

            if(v != null) {
                viewId = v.getId();
            } else {
                viewId = null;
            }

            Integer id = viewId;
            // A null id or an id that matches none of the five buttons falls through every branch,
            // and the click does nothing.
            if(id == null || id != R.id.speed_test_btn) {
                if(id == null || id != R.id.Twitter_btn) {
                    if(id == null || id != R.id.Facebook_btn) {
                        if(id == null || id != R.id.Instagram_btn) {
                            if(id != null && id == R.id.Tutorial_btn) {
                                String staticUrl = ApiUrls.guideUrlFallback;

                                // The preference defaults to false, so the fallback guide URL is
                                // used unless that debug flag has been turned on.
                                String url = AppPrefs.getBoolean("v2mate_debug_server_feedbak", false) ? ApiUrls.guideUrl : staticUrl;
                                // This preference defaults to true, so the global AppContextHolder
                                // flag is set unless the key was stored as false.
                                if(AppPrefs.getBoolean("home_first_guide_all_show_key", true)) {
                                    AppContextHolder.initialized = true;
                                }

                                TabController tabController = TabController.INSTANCE;
                                tabController.loadUrl(url, false, false, null);
                            }
                        } else {
                            String insUrl = "https://www.instagram.com";

                            TabController.INSTANCE.loadUrl(insUrl, false, false, null);
                        }
                    } else {
                        String fbUrl = "https://m.facebook.com";

                        TabController.INSTANCE.loadUrl(fbUrl, false, false, null);
                    }
                } else {
                    String twitterUrl = "https://mobile.twitter.com";

                    TabController.INSTANCE.loadUrl(twitterUrl, false, false, null);
                }
            } else {
                // The getter throws when no runnable is set, so this runs the callback the owner
                // supplied through setTestRunnable.
                Runnable testRun = HeaderAdapter.this.getTestRunnable();
                if (testRun != null) {
                    testRun.run();
                }
            }
        }

        /**
         * Runs on every bind and sets the same listener again. Each id must exist in
         * header_fast_entry as a TextView, or the cast or the call fails.
         */
        public final void bindButtons() {
            ((TextView)this.itemView.findViewById(R.id.speed_test_btn)).setOnClickListener((android.view.View.OnClickListener)this);
            ((TextView)this.itemView.findViewById(R.id.Twitter_btn)).setOnClickListener((android.view.View.OnClickListener)this);
            ((TextView)this.itemView.findViewById(R.id.Facebook_btn)).setOnClickListener((android.view.View.OnClickListener)this);
            ((TextView)this.itemView.findViewById(R.id.Instagram_btn)).setOnClickListener((android.view.View.OnClickListener)this);
            ((TextView)this.itemView.findViewById(R.id.Tutorial_btn)).setOnClickListener((android.view.View.OnClickListener)this);
        }

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
