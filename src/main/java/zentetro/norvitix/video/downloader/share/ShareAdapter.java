/*
 * Shows a grid of share targets, each with an icon and a label, and turns a tap into a call to the
 * click listener with the tapped target and its position. Icons are loaded from each target's
 * ResolveInfo only when the row is first bound, and then kept on the target. Every row except the
 * last two also keeps a ready-to-launch Intent as its view tag. The listener can read that tag.
 * The per-target Intents are built from a copy of the caller's intent with its component cleared,
 * unless the target has its own intent.
 */
package zentetro.norvitix.video.downloader.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;

import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShareAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<SharePopController.ShareTarget> targets;
    public ShareAdapter.OnShareClickListener clickListener;
    private PackageManager packageManager;
    /**
     * Template for targets whose own intent is null; it never carries a component of its own.
     */
    private Intent baseIntent;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        this.bindItem((ShareViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) this.inflateViewHolder( parent, viewType);
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void setTargets(List<SharePopController.ShareTarget> targets) {
        this.targets = targets;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid; SharePopController builds this adapter before it has
        // queried any targets.
        return targets != null ? targets.size() : 0;
    }
    public ShareAdapter(Context mContext, List<SharePopController.ShareTarget> targets, PackageManager packageManager,Intent intent) {
        this.mContext = mContext;
        this.targets = targets;
        this.packageManager = packageManager;
        // Copying leaves the caller's intent unchanged, and clearing the component means
        // intentForPosition decides the target of each launch.
        this.baseIntent = new Intent(intent);
        baseIntent.setComponent(null);
    }

    public ShareAdapter.ShareViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the application context rather than the parent's; attachToRoot is false
        // because RecyclerView adds the row itself.
        View view = LayoutInflater.from(DvbApplication.getContext()).inflate(R.layout.item_share_pop, parent, false);

        return new ShareAdapter.ShareViewHolder(view);
    }

    public void bindItem(final ShareAdapter.ShareViewHolder holder, final int position) {
        SharePopController.ShareTarget shareTarget = (SharePopController.ShareTarget) targets.get(position);

        // Loads the icon once and caches it on the target; targets made with a fixed drawable have
        // no resolveInfo and keep that drawable.
        if (shareTarget.resolveInfo != null && shareTarget.icon  == null) {
            shareTarget.icon = shareTarget.resolveInfo.loadIcon(this.packageManager);
        }

        holder.iconView.setImageDrawable(shareTarget.icon);
        holder.labelView.setText(shareTarget.label);
        // The last two targets are the copy-link and more entries, which have no resolveInfo, so
        // no Intent is built for them; with 6 targets, positions 0 to 3 get a tag.
        if (position < targets.size()-2) {
            holder.itemView.setTag(this.intentForPosition(position));
        }

        // throttleFirst passes the first click and drops any further clicks that come within 500
        // ms.
        RxView.clicks(holder.itemView).throttleFirst((long) 500, TimeUnit.MILLISECONDS).subscribe(( (clickEvent)
                -> {
                    if (this.clickListener != null) {
                        this.clickListener.onItemClick(holder.itemView, shareTarget, position);
                    }
                }
        ));
    }

    /**
     * Needs a target with a non-null resolveInfo, because the activity to address is read from it.
     */
    public Intent intentForPosition(int position) {
        if ( targets == null) {
            return null;
        } else {
            SharePopController.ShareTarget shareTarget = (SharePopController.ShareTarget) targets.get(position);
            Intent intent = new Intent(shareTarget.intent != null ? shareTarget.intent : baseIntent);
            // setFlags replaces any flags the source intent carried.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityInfo ai = shareTarget.resolveInfo.activityInfo;
            // For this one package only the package is set, so the system resolves the activity;
            // every other target gets an explicit component built from its package and activity
            // name.
            if ("com.whatsapp".equals( ai.applicationInfo.packageName)) {
                intent.setPackage( ai.applicationInfo.packageName);
            }else{
                intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
            }
            return intent;
        }
    }

    public void setOnShareClickListener(ShareAdapter.OnShareClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
    /**
     * Looks up the icon and label views once, when the holder is created.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;
        public ShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_share_pop_icon);
            labelView = itemView.findViewById(R.id.item_share_pop_desc);
        }
    }



    public interface OnShareClickListener {
        void onItemClick(View view, SharePopController.ShareTarget shareTarget, int position);
    }
}
