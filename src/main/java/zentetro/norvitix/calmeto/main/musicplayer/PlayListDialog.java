/*
 * Shows the current playlist in a bottom sheet and keeps its rows in step with playback. The
 * constructor stores the activity and the AudioBean list, and initViews builds the sheet, the
 * RecyclerView with MusicAdapter, and a listener on PlaylistManager. A row tap goes through the
 * adapter's click listener, which initViews sets to a PlayRequestListener that asks
 * PlaylistManager to play that item. When PlaylistManager reports an audio change, the dialog
 * updates MusicPlayerManager, redraws the old and new rows so their view type follows each bean's
 * state, scrolls to the new row and notifies the dialog's own listeners.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.app.Activity;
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

public final class PlayListDialog implements View.OnClickListener {
    private Activity activity;
    private OnItemClickListener changeListener;
    private OnItemClickListener clickListener;
    public BottomSheetDialog playListDialog;
    public RecyclerView playListRecyclerView;
    public TextView playListTitle;
    public MusicAdapter musicAdapter;
    /**
     * The adapter reads this list directly for count, view type and binding, so RecyclerView must
     * be notified through musicAdapter whenever its contents change.
     */
    private List<AudioBean> musics;

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public BaseViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_title_music_playlist);
        }

        public void bind(AudioBean audioBean, int position) {
            // Titles are rendered as HTML, so tags and entities in them are interpreted, and a
            // null title shows as empty text.
            this.titleView.setText(Html.fromHtml(audioBean.getTitle() != null ? audioBean.getTitle() : ""));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AudioBean audioBean);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final List<AudioBean> getMusics() {
        return this.musics;
    }

    public final RecyclerView getPlayListRecyclerView() {
        return this.playListRecyclerView;
    }

    public final MusicAdapter getMusicAdapter() {
        return this.musicAdapter;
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

    public final void show() {
        try {
            // The isShowing check stops repeated calls from showing the sheet again, and any
            // exception from the window is printed and swallowed.
            if (!this.playListDialog.isShowing()) {
                this.playListDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // Unlike dismiss(), this call has no isShowing check and no try block.
            this.playListDialog.dismiss();
        }
    }

    public PlayListDialog(Activity activity, List<AudioBean> list) {
        this.activity = activity;
        this.musics = list;
        // initViews needs activity to be set first because it builds the sheet from it. The list
        // is kept by reference, not copied.
        initViews();
    }

    private final void initViews() {
        this.playListDialog = new BottomSheetDialog(this.activity);
        this.playListDialog.setContentView(R.layout.dialog_playlist);
        // Views can only be looked up after setContentView, which is why the close button is wired
        // here and not earlier.
        this.playListDialog.findViewById(R.id.btn_close_playlist).setOnClickListener(this);
        // Fetches the Material bottom sheet container through its design_bottom_sheet id and makes
        // its background transparent, so only the inflated layout's own background shows.
        View bottomSheet = this.playListDialog.getDelegate().findViewById(co.android.lib.strongswan.R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(this.activity.getResources().getColor(android.R.color.transparent));
        this.playListRecyclerView = this.playListDialog.findViewById(R.id.recyclerview_playlist);
        this.playListTitle = this.playListDialog.findViewById(R.id.tv_title_playlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        this.playListRecyclerView.setLayoutManager(linearLayoutManager);
        // VERTICAL matches the vertical divider decoration added next.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.playListRecyclerView.addItemDecoration(new DividerItemDecoration(this.activity, DividerItemDecoration.VERTICAL));
        this.musicAdapter = new MusicAdapter();
        this.playListRecyclerView.setAdapter(this.musicAdapter);
        // Through this listener, row taps from the adapter go to PlaylistManager.playAudio.
        getMusicAdapter().setClickListener(new PlayRequestListener());
        PlaylistManager.INSTANCE.setListener(new PlaylistManager.OnAudioChangeListener() {
            @Override
            public void onAudioChange(int oldIndex, AudioBean audio, int newIndex, AudioBean newAudio, boolean notifyClickListener) {
                // The player is told about the new audio before the UI check, so it is updated
                // even when the adapter or RecyclerView is null.
                MusicPlayerManager.getInstance().setCurrentAudio(newAudio);
                if (PlayListDialog.this.getMusicAdapter() != null && PlayListDialog.this.getPlayListRecyclerView() != null) {
                    // Rebinding both rows re-reads getItemViewType, so the old row can return to
                    // the indexed layout and the new one can switch to the playing layout if their
                    // states changed.
                    PlayListDialog.this.getMusicAdapter().notifyItemChanged(oldIndex);
                    PlayListDialog.this.getMusicAdapter().notifyItemChanged(newIndex);
                    PlayListDialog.this.getPlayListRecyclerView().scrollToPosition(newIndex);
                    // clickListener fires only when PlaylistManager passes notifyClickListener as
                    // true. changeListener below fires for every change that reaches this branch.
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
            this.indexView = view.findViewById(R.id.tv_index_music_playlist);
        }

        @Override
        public void bind(AudioBean audioBean, int position) {
            super.bind(audioBean, position);
            // Numbers start at one, so position 0 shows "1".
            this.indexView.setText(String.valueOf(position + 1));
        }
    }

    public final class PlayingViewHolder extends BaseViewHolder {
        private ImageView statusIcon;

        public PlayingViewHolder(View view) {
            super(view);
            this.statusIcon = view.findViewById(R.id.iv_icon_status_playlist);
        }

        @Override
        public void bind(AudioBean audioBean, int position) {
            super.bind(audioBean, position);
        }
    }

    public final class MusicAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private OnItemClickListener clickListener;

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
            // The click handler captures this position and bean when the row is bound and is
            // replaced each time the row is bound again.
            AudioBean audioBean = PlayListDialog.this.getMusics().get(position);
            baseViewHolder.bind(audioBean, position);
            baseViewHolder.itemView.setOnClickListener(view -> {
                OnItemClickListener listener = MusicAdapter.this.getClickListener();
                if (listener != null) {
                    listener.onItemClick(position, audioBean);
                }
            });
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createViewHolderForType(viewGroup, viewType);
        }

        public final OnItemClickListener getClickListener() {
            return this.clickListener;
        }

        public final void setClickListener(OnItemClickListener onItemClickListener) {
            this.clickListener = onItemClickListener;
        }

        // View type 1 is the item currently playing; every other type uses the indexed layout.
        public BaseViewHolder createViewHolderForType(ViewGroup viewGroup, int viewType) {
            // For example, a bean with state 1 gets item_music_playing_playlist, while states 0
            // and 2 both get item_music_playlist.
            if (viewType != 0) {
                if (viewType != 1) {
                    return new IndexViewHolder(View.inflate(PlayListDialog.this.getActivity(), R.layout.item_music_playlist, null));
                }
                return new PlayingViewHolder(View.inflate(PlayListDialog.this.getActivity(), R.layout.item_music_playing_playlist, null));
            }
            return new IndexViewHolder(View.inflate(PlayListDialog.this.getActivity(), R.layout.item_music_playlist, null));
        }

        @Override
        public int getItemCount() {
            return PlayListDialog.this.getMusics().size();
        }

        @Override
        public int getItemViewType(int position) {
            // The bean's state doubles as the view type, so a state change shows only after that
            // row is notified.
            return PlayListDialog.this.getMusics().get(position).getState();
        }
    }
}
