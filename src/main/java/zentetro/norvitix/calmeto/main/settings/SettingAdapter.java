/*
 * Supplies RecyclerView rows for a list of SettingOption choices, each showing its title and a
 * done icon when the option is flagged as selected. The caller builds it with a Context, then
 * chains setOptions, setSettingKey and setOnOptionSelectedListener. A tap on a row first writes
 * that option's index under the setting key through SharedPrefsUtil, and only then calls the
 * listener with the row position, so a listener can read the new value back from prefs. The
 * adapter never changes the check marks itself; they come from the selected flags of the options
 * it is given.
 */
package zentetro.norvitix.calmeto.main.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.video.downloader.R;

import java.util.List;

import us.zaltemex.common.utils.SharedPrefsUtil;

/**
 * Declared against the raw RecyclerView.Adapter type, so the framework callbacks work with the
 * base ViewHolder and cast it to OptionViewHolder, the only holder type createItemViewHolder
 * produces.
 */
public class SettingAdapter extends RecyclerView.Adapter {
    private List<SettingOption> options;
    private OnItemSelectedListener listener;
    private Context context;
    /**
     * Prefs key that every row click writes to; it stays null until setSettingKey is called, so it
     * should be set before the list can be tapped.
     */
    private String settingKey;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public interface OnItemSelectedListener {
        void onOptionSelected(int position);
    }

    /**
     * constructor
     *
     * @param context
     */
    public SettingAdapter(Context context) {
        this.context = context;
    }

    public SettingAdapter setOptions(List<SettingOption> options) {
        this.options = options;
        // Rebinds every visible row, because the adapter has no way to tell which entries of the
        // new list differ from the old ones.
        notifyDataSetChanged();
        return this;
    }

    public SettingAdapter setSettingKey(String settingKey) {
        this.settingKey = settingKey;
        return this;
    }

    public OptionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_setting_dialog, parent, false);

        return new OptionViewHolder(view);
    }

    public void bindItem(OptionViewHolder holder, final int position) {
        if (this.options == null) {
            return;
        }
        // A null entry returns early, which leaves a recycled row showing the title, icon and
        // click handler from its previous bind.
        final SettingOption option = options.get(position);
        if (option == null) {
            return;
        }

        if (option.isSelected()) {
            holder.selectSignView.setImageResource(R.drawable.icon_done);
        } else {
            // The icon is cleared explicitly because holders are recycled and may still carry the
            // done icon from another position.
            holder.selectSignView.setImageBitmap(null);
        }

        holder.title.setText(option.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves option.getIndex(), not the row position, so the stored value is the
                // option's own; a row at position 0 built with index 720 saves 720.
                SharedPrefsUtil.putDownData(context, settingKey, option.getIndex());
                if (listener != null) {
                    // position is the value captured when the row was bound.
                    listener.onOptionSelected(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.options == null ? 0 : options.size();
    }

    public SettingAdapter setOnOptionSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView selectSignView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            // The title id is taken from a different R class than the layout and the select_sign
            // id.
            title = (TextView) itemView.findViewById(co.android.lib.strongswan.R.id.title);
            selectSignView = (ImageView) itemView.findViewById(R.id.select_sign);
        }
    }
}
