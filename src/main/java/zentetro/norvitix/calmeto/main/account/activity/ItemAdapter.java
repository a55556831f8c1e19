/*
 * Keeps one selected row in selectedPosition and reads every image and the row count from the
 * shared dataSource list on each call, so changes to that list show only after a notify call. A
 * tap stores the holder's current adapter position, redraws all rows so the old selection is
 * cleared, marks the tapped image at once, and then calls each listener in the order it was added.
 */
package zentetro.norvitix.calmeto.main.account.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.video.downloader.R;

/**
 * The avatar picker's grid: one image a row of UploadAvatarActivityKt.dataSource; a tap marks
 * the tapped image selected, and only it, and tells the listeners its position.
 */
public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final List<OnItemClickListener> listeners = new ArrayList<>();
    /**
     * NO_POSITION matches no row, so every image binds unselected until the first tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public void addOnItemClickListener(OnItemClickListener listener) {
        listeners.add(listener);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageResource(UploadAvatarActivityKt.dataSource.get(position));
        holder.image.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens rather than taken from the bound position, since a holder
            // can be rebound to another row after this listener was set.
            int at = holder.getBindingAdapterPosition();
            selectedPosition = at;
            // Rebinds every row, which is how the previously selected image loses its mark; the
            // next line marks this one without waiting for that rebind.
            notifyDataSetChanged();
            holder.image.setSelected(true);
            for (OnItemClickListener listener : listeners) {
                listener.onItemClick(v, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return UploadAvatarActivityKt.dataSource.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
