/*
 * Base RecyclerView adapter that keeps a list of items and hands binding to subclasses.
 * onBindViewHolder casts the holder to VH and calls bindItem. bindItem attaches the click listener
 * if one is set, then passes items.get(position) to bindItemView.
 */
package zentetro.norvitix.download.ytb.shorts.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T, VH extends ItemViewHolder> extends RecyclerView.Adapter {
    protected List<T> items = new ArrayList<>();
    protected Context context;
    protected OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is unchecked, so subclasses must create holders of type VH or bindItem fails at
        // this call.
        bindItem((VH) holder, position);
    }

    public BaseItemAdapter(Context context) {
        this.context = context;
    }

    public void bindItem(VH holder,int position){

        // The listener is checked at bind time, so rows bound before it is assigned get no click
        // handler until they are rebound.
        if(onItemClickListener != null)
            holder.itemView.setOnClickListener((View view) -> dispatchItemClick(position,view));

        try {
            bindItemView(holder, items.get(position),position);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void dispatchItemClick(int index , View v) {
        onItemClickListener.onItemClick(v,index);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    protected abstract void bindItemView(VH holder, T data,int position);

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }
}
