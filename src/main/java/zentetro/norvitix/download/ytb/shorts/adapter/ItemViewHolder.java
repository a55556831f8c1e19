/*
 * Plain RecyclerView holder that BaseItemAdapter uses as the bound for VH.
 */
package zentetro.norvitix.download.ytb.shorts.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
