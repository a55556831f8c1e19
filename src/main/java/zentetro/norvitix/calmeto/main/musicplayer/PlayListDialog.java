package zentetro.norvitix.calmeto.main.musicplayer;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

import java.util.List;

/**
 * Bottom-sheet playlist over a list the caller owns. The adapter reads that list on every count
 * and bind, so callers must notify the adapter after changing it.
 */
public final class PlayListDialog implements View.OnClickListener {
    private Activity activity;
    private OnItemClickListener changeListener;
    private OnItemClickListener clickListener;
    public BottomSheetDialog playListDialog;
    public RecyclerView playListRecyclerView;
    public TextView playListTitle;
    public MusicAdapter musicAdapter;
    private List<AudioBean> musics;

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public BaseViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.tv_title_music_playlist);
            this.titleView = (TextView) findViewById;
        }

        /**
         * The title is rendered as HTML, and a null title shows as empty text.
         */
        public void bind(AudioBean audioBean, int i) {
            this.titleView.setText((CharSequence) Html.fromHtml(audioBean.getTitle() != null ? audioBean.getTitle() : ""));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i, AudioBean audioBean);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final List<AudioBean> getMusics() {
        return this.musics;
    }

    public final RecyclerView getPlayListRecyclerView() {
        RecyclerView recyclerView = this.playListRecyclerView;
        return recyclerView;
    }

    public final MusicAdapter getMusicAdapter() {
        MusicAdapter musicAdapter2 = this.musicAdapter;
        return musicAdapter2;
    }

    public final OnItemClickListener getClickListener() {
        return this.clickListener;
    }

    public final void setClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public final OnItemClickListener getChangeListener() {
        return this.changeListener;
    }

    public final void setItemChangeListener(OnItemClickListener onItemClickListener) {
        this.changeListener = onItemClickListener;
    }

    /**
     * Exceptions are printed rather than thrown, so a dialog whose window cannot be shown does not
     * crash the caller.
     */
    public final void show() {
        try {
            if (!this.playListDialog.isShowing()) {
                this.playListDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard as show: dismissing an already hidden dialog does nothing.
     */
    public final void dismiss() {
        try {
            if (this.playListDialog.isShowing()) {
                this.playListDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close_playlist) {
            this.playListDialog.dismiss();
        }
    }

    /**
     * Keeps the list reference without copying it, then builds all views right away.
     */
    public PlayListDialog(Activity activity2, List<AudioBean> list) {
        this.activity = activity2;
        this.musics = list;
        initViews();
    }

    private final void initViews() {
        // setContentView must come before the findViewById calls below, which return views from
        // dialog_playlist.
        this.playListDialog = new BottomSheetDialog((Context) this.activity);
        this.playListDialog.setContentView(R.layout.dialog_playlist);
        View findViewById = this.playListDialog.findViewById(R.id.btn_close_playlist);
        findViewById.setOnClickListener(this);
        View findViewById2 = this.playListDialog.getDelegate().findViewById(co.android.lib.strongswan.R.id.design_bottom_sheet);
        // Clears the default sheet background so only the content layout's own background is
        // visible.
        findViewById2.setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));
        View findViewById3 = this.playListDialog.findViewById(R.id.recyclerview_playlist);
        this.playListRecyclerView = (RecyclerView) findViewById3;
        View findViewById4 = this.playListDialog.findViewById(R.id.tv_title_playlist);
        this.playListTitle = (TextView) findViewById4;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context) this.activity);
        RecyclerView recyclerView = this.playListRecyclerView;
        recyclerView.setLayoutManager(linearLayoutManager);
        // 1 is VERTICAL, matching the vertical divider decoration added next.
        linearLayoutManager.setOrientation(1);
        RecyclerView recyclerView2 = this.playListRecyclerView;
        recyclerView2.addItemDecoration(new DividerItemDecoration((Context) this.activity, 1));
        this.musicAdapter = new MusicAdapter();
        RecyclerView recyclerView3 = this.playListRecyclerView;
        MusicAdapter musicAdapter2 = this.musicAdapter;
        recyclerView3.setAdapter(musicAdapter2);
        // Row taps go straight to PlaylistManager. The dialog's own listeners are called only from
        // the change callback below.
        getMusicAdapter().setClickListener(new PlayRequestListener());
        PlaylistManager.INSTANCE.setListener(new PlaylistManager.OnAudioChangeListener() {
            @Override
            public void onAudioChange(int oldIndex, AudioBean audio, int newIndex, AudioBean newAudio, boolean notifyClickListener) {
                // The current audio is updated even when the views are unavailable, so player
                // state does not depend on the dialog being built.
                MusicPlayerManager.getInstance().setCurrentAudio(newAudio);
                if (PlayListDialog.this.getMusicAdapter() != null && PlayListDialog.this.getPlayListRecyclerView() != null) {
                    // Rebinding both rows re-reads each item's state, which also swaps the playing
                    // and indexed layouts.
                    PlayListDialog.this.getMusicAdapter().notifyItemChanged(oldIndex);
                    PlayListDialog.this.getMusicAdapter().notifyItemChanged(newIndex);
                    PlayListDialog.this.getPlayListRecyclerView().scrollToPosition(newIndex);
                    // The click listener runs only when PlaylistManager asks for it. The change
                    // listener below runs on every change.
                    if (notifyClickListener) {
                        OnItemClickListener listener = PlayListDialog.this.getClickListener();
                        if (listener != null) {
                            listener.onItemClick(newIndex, newAudio);
                        }
                    }
                    OnItemClickListener listener = PlayListDialog.this.getChangeListener();
                    if (listener != null) {
                        listener.onItemClick(newIndex, newAudio);
                    }
                }
            }
        });
    }

    public final class IndexViewHolder extends BaseViewHolder {
        private TextView indexView;

        public IndexViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.tv_index_music_playlist);
            this.indexView = (TextView) findViewById;
        }

        @Override
        public void bind(AudioBean audioBean, int i) {
            super.bind(audioBean, i);
            // Displays a 1-based number, so position 0 shows "1".
            this.indexView.setText((CharSequence) String.valueOf(i + 1));
        }
    }

    public final class PlayingViewHolder extends BaseViewHolder {
        private ImageView statusIcon;

        public PlayingViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.iv_icon_status_playlist);
            this.statusIcon = (ImageView) findViewById;
        }

        @Override
        public void bind(AudioBean audioBean, int i) {
            super.bind(audioBean, i);
        }
    }

    public final class MusicAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private OnItemClickListener clickListener;

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
            // The click handler captures the position and bean from this bind and is replaced each
            // time the row is rebound.
            AudioBean audioBean = PlayListDialog.this.getMusics().get(i);
            baseViewHolder.bind(audioBean, i);
            baseViewHolder.itemView.setOnClickListener(view -> {
                OnItemClickListener listener = MusicAdapter.this.getClickListener();
                if (listener != null) {
                    listener.onItemClick(i, audioBean);
                }
            });
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createViewHolderForType(viewGroup, i);
        }

        public final OnItemClickListener getClickListener() {
            return this.clickListener;
        }

        public final void setClickListener(OnItemClickListener onItemClickListener) {
            this.clickListener = onItemClickListener;
        }

        // View type 1 is the item currently playing; every other type uses the indexed layout.
        public BaseViewHolder createViewHolderForType(ViewGroup viewGroup, int i) {
            if (i != 0) {
                if (i != 1) {
                    View inflate = View.inflate((Context) PlayListDialog.this.getActivity(), R.layout.item_music_playlist, null);
                    return new IndexViewHolder(inflate);
                }
                View inflate2 = View.inflate((Context) PlayListDialog.this.getActivity(), R.layout.item_music_playing_playlist, null);
                return new PlayingViewHolder(inflate2);
            }
            View inflate3 = View.inflate((Context) PlayListDialog.this.getActivity(), R.layout.item_music_playlist, null);
            return new IndexViewHolder(inflate3);
        }

        @Override
        public int getItemCount() {
            return PlayListDialog.this.getMusics().size();
        }

        @Override
        public int getItemViewType(int i) {
            // The item's state is used directly as the view type, so state values must follow the
            // mapping in createViewHolderForType.
            return PlayListDialog.this.getMusics().get(i).getState();
        }
    }
}
