/*
 * A dialog that lists the apps able to handle an intent, plus a copy-link entry and a more entry,
 * and acts on the entry the user picks. fillContainer inflates the grid, runs queryShareTargets to
 * build shareTargets, and passes that list to a ShareAdapter that calls back into onItemClick.
 * queryShareTargets keeps only the best-ranked resolve results and groups them by label. It then
 * drops packages on a fixed list and reorders the rest into set categories. It always appends
 * copy-link and more as the last two entries. onItemClick depends on that order: the last entry
 * opens SharePopup, the second to last copies mUrl, and any other entry starts a share activity.
 */
package zentetro.norvitix.video.downloader.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sysatro.async.BusyManager;
import com.google.android.exoplayer2.util.Log;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.BaseDialog;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SharePopController extends BaseDialog implements ShareAdapter.OnShareClickListener {
    private Activity mContext;

    /**
     * Intent used to query the share activities; it also serves as the adapter's template and is
     * passed on to SharePopup.
     */
    private Intent intent;

    private boolean isHoriShow;
    /**
     * Sent only for the status entry, and changed in place when that entry is picked.
     */
    private Intent shareIntent;
    private Fragment fragment;
    private String mUrl;
    private List<ShareTarget> shareTargets;
    private PackageManager packageManager;
    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private OnItemSelectListener itemSelectListener;
    /**
     * Only stores its arguments; targets are not queried until fillContainer runs.
     */
    public SharePopController(Activity context, Intent intent, Fragment fragment,boolean isHoriShow, String mUrl, Intent shareIntent)  {
        super(context);
        this.mContext = context;
        this.intent = intent;
        this.fragment = fragment;
        this.isHoriShow = isHoriShow;
        this.mUrl = mUrl;
        this.shareIntent = shareIntent;
    }

    @Override
    public void fillContainer( ViewGroup viewGroup) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.share_pop, (ViewGroup) viewGroup);
        this.recyclerView = view.findViewById(R.id.share_pop_rcy);
        packageManager = this.mContext.getPackageManager();
        // shareTargets may still be null here; setTargets below passes in the list that
        // queryShareTargets builds.
        adapter = new ShareAdapter(this.mContext, shareTargets, packageManager ,this.intent );
        queryShareTargets();

        adapter.setTargets(shareTargets);

        // Five spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5,1));
        this.recyclerView.setAdapter(adapter);
        // Taps from the grid now come back to onItemClick in this dialog.
        adapter.setOnShareClickListener(this);
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;    }

    @Override
    public void onItemClick(View view, ShareTarget shareTarget, int position) {
        // The selection listener hears about every position before any action runs, the copy-link
        // entry included.
        if (null != itemSelectListener ){
            itemSelectListener.onSelected(position);
        }

        if (position == shareTargets.size()-1){
            // Opens a popup built from the same query intent and fragment.
            SharePopup sharePopup = new SharePopup(mContext,intent, fragment);
            sharePopup.setDismissable(false);
            sharePopup.setHoriShow(isHoriShow);
            // Shown 100 ms later, after dismiss(false) below has dismissed this dialog.
            BusyManager.instance.postRunnableDelayed(sharePopup::show, 100L);
        }else if (position == shareTargets.size()-2){
            // If there is no clipboard service nothing is copied, but the toast still shows.
            ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData mClipData = ClipData.newPlainText(null, mUrl);
                cm.setPrimaryClip(mClipData);
            }
            ToastUtils.showMessageRes(mContext, R.string.copy_link_toast);
            dismiss(true);
            // Returns so that only dismiss(true) runs for copy link.
            return;
        }else {
            Intent intentS;
            // The status entry is found by comparing its label with the share_pop_status string;
            // every other entry uses the Intent the adapter stored as the view's tag.
            if (shareTarget == null || !mContext.getString(R.string.share_pop_status).equals(shareTarget.label.toString())) {
                intentS = (Intent) view.getTag();
            }else{
                // Addresses shareIntent in the same way intentForPosition addresses its intents:
                // only the package for the listed package name, an explicit component for any
                // other.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityInfo activityInfo = shareTarget.resolveInfo.activityInfo;
                if ("com.whatsapp".equals(activityInfo.applicationInfo.packageName)) {
                    shareIntent.setPackage(activityInfo.applicationInfo.packageName);
                } else {
                    shareIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                }
                intentS = shareIntent;
            }

            // Sets the action to ACTION_SEND, and setFlags then leaves only
            // FLAG_ACTIVITY_NEW_TASK, replacing the flags set above.
            intentS.setAction(Intent.ACTION_SEND);
            intentS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An attached fragment receives the result; otherwise the activity does, with request
            // code 111 in both cases.
            if(null != fragment && !fragment.isDetached() ){
                Log.d("mtest", "shareMore share");
                fragment.startActivityForResult(intentS,111);
            }else{
                mContext.startActivityForResult(intentS,111);
            }
        }

        // Reached by the more entry and by app entries; the copy-link entry returns before this
        // line.
        dismiss(false);

    }

    private void queryShareTargets() {
        // MATCH_DEFAULT_ONLY keeps only activities whose filter has CATEGORY_DEFAULT; the list
        // comes back ordered best match first.
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager().queryIntentActivities(intent , PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        int startIndex;
        // If nothing resolves, shareTargets is left as it was, which is null on the first fill.
        if (resolveInfoList != null) {
            int resolveInfoCount = resolveInfoList.size();
            if (resolveInfoCount > 0) {
                ResolveInfo mostSpecificInfo = (ResolveInfo)resolveInfoList.get(0);
                boolean mostSpecificIsDefault = mostSpecificInfo.isDefault;
                int mostSpecificPriority = mostSpecificInfo.priority;
                startIndex = 1;

                ResolveInfo targetInfo;
                // Finds the first entry whose priority or default flag differs from the first
                // entry's; with priorities 5, 5, 0 the loop stops at 2 and one entry is removed.
                for(; startIndex < resolveInfoCount; ++startIndex) {
                    targetInfo = (ResolveInfo)resolveInfoList.get(startIndex);
                    if(mostSpecificPriority != targetInfo.priority || mostSpecificIsDefault != targetInfo.isDefault){
                        break;
                    }
                }

                // 只保留与第一项优先级和默认标记一致的结果
                while(resolveInfoCount > startIndex) {
                    resolveInfoList.remove(startIndex);
                    --resolveInfoCount;
                }

                // Sorting by display name puts entries with the same label next to each other,
                // which the grouping pass below needs.
                if (resolveInfoCount > 1) {
                    Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(this.packageManager));
                }

                shareTargets = new ArrayList();
                ResolveInfo nextInfo = (ResolveInfo)resolveInfoList.get(0);
                CharSequence nextLabel = nextInfo.loadLabel(this.packageManager);
                startIndex = 0;

                // Groups runs of equal labels: labels A, A, B give the groups 0 to 1 and 2 to 2,
                // and each group is passed on when the label changes.
                for(int labelIndex = 1; labelIndex < resolveInfoCount; ++labelIndex) {
                    if (nextLabel == null) {
                        // A null label falls back to the package name, both for the current group
                        // and for the entry being compared.
                        nextLabel = nextInfo.activityInfo.packageName;
                    }
                    ResolveInfo target = (ResolveInfo)resolveInfoList.get(labelIndex);
                    CharSequence charSequence = target.loadLabel(this.packageManager);
                    if (charSequence == null) {
                        charSequence = target.activityInfo.packageName;
                    }

                    if (!charSequence.equals(nextLabel)) {
                        this.addTargetGroup(resolveInfoList, startIndex, labelIndex - 1, nextInfo, nextLabel);
                        startIndex = labelIndex;
                        nextInfo = target;
                        nextLabel = charSequence;
                    }
                }

                // Passes on the last group, which the loop never reaches.
                this.addTargetGroup(resolveInfoList, startIndex, resolveInfoCount - 1, nextInfo, nextLabel);
            }
        }
        ArrayList composerShareTargets = new ArrayList();
        List instaShareTargets = new ArrayList();
        List twiterShareTargets = new ArrayList();
        List<ShareTarget> tmp = new ArrayList<>();

        if(shareTargets != null) {
            for(int i = 0; i < shareTargets.size();i++){
                boolean b = true;
                // Targets whose package appears in getSharePackages() get b = false and are left
                // out of every category below.
                for (int j = 0; j < ShareManager.COMPANION.getSharePackages().length; j++) {
                    if (ShareManager.COMPANION.getSharePackages()[j].equals(shareTargets.get(i).resolveInfo.activityInfo.packageName)) {
                        b = false;
                    }
                }

                if (b) {
                    ActivityInfo activityInfo = shareTargets.get(i).resolveInfo.activityInfo;
                    // Each category is matched on a different ActivityInfo field: targetActivity
                    // here, then parentActivityName, then taskAffinity; a target that matches no
                    // check is dropped.
                    if ("com.facebook.inspiration.shortcut.shareintent.InspirationCameraExternalShareActivity".equals(activityInfo.targetActivity) || "com.facebook.composer.shareintent.ImplicitShareIntentHandler".equals(activityInfo.targetActivity)) {
                        composerShareTargets.add(shareTargets.get(i));
                    }

                    if ("com.twitter.app.main.MainActivity".equals(activityInfo.parentActivityName)) {
                        twiterShareTargets.add(shareTargets.get(i));
                    }

                    if ("com.instagram.android.DirectShareHandlerActivity".equals(activityInfo.taskAffinity) || "com.instagram.share.handleractivity.ShareHandlerActivity".equals(activityInfo.taskAffinity) || "com.instagram.share.handleractivity.StoryShareHandlerActivity".equals(activityInfo.taskAffinity)) {
                        instaShareTargets.add(shareTargets.get(i));
                    }

                    // Adds the matched target and then a status entry that shares the same
                    // ResolveInfo object, so the new taskAffinity can also be seen through the
                    // first entry.
                    if ("com.whatsapp".equals(activityInfo.taskAffinity)) {
                        tmp.add(shareTargets.get(i));
                        ShareTarget shareTarget = new ShareTarget(mContext.getString(R.string.share_pop_status));
                        shareTarget.resolveInfo = shareTargets.get(i).resolveInfo;
                        shareTarget.resolveInfo.activityInfo.taskAffinity = "com.whatsapp:voice";
                        tmp.add(shareTarget);
                    }
                }
            }
        }

        // The final order is: matched entries each followed by its status entry, then the three
        // category lists, then copy-link and more, which are always the last two.
        shareTargets = tmp;
        shareTargets.addAll(instaShareTargets);
        shareTargets.addAll(twiterShareTargets);
        shareTargets.addAll(composerShareTargets);
        shareTargets.add(new ShareTarget(this.mContext.getString(R.string.share_pop_link),mContext.getResources().getDrawable(R.drawable.bg_share_pop_link)));
        shareTargets.add(new ShareTarget(mContext.getString(R.string.title_grid_view),mContext.getResources().getDrawable(R.drawable.bg_share_pop_more)));

    }


    /**
     * Adds one entry for each ResolveInfo in the range from startIndex to endIndex, inclusive; all
     * of them carry the group's label, and the subLabel tells them apart.
     */
    private void addTargetGroup(List<ResolveInfo> resolveInfoList, final int startIndex, final int endIndex, ResolveInfo targetInfo, CharSequence label) {
        // A single entry needs no subLabel.
        if (endIndex - startIndex + 1 == 1) {
            if (!shouldSkipTarget(new ShareTarget(targetInfo, label, (CharSequence)null,  null), shareTargets)) {
                shareTargets.add(new ShareTarget(targetInfo, label,  null, null));
            }

        } else {
            boolean packageLabelNull = false;
            // The app labels serve as subLabels only if every member has one and no two are equal;
            // otherwise the package names are used.
            CharSequence startPackageLabel = targetInfo.activityInfo.applicationInfo.loadLabel(this.packageManager);
            if (startPackageLabel == null) {
                packageLabelNull = true;
            }

            if (!packageLabelNull) {
                HashSet packages = new HashSet();
                packages.add(startPackageLabel);

                for (int packageLabel = startIndex + 1; packageLabel <= endIndex; ++packageLabel) {
                    ResolveInfo sharePackageLabel = (ResolveInfo) resolveInfoList.get(packageLabel);
                    CharSequence groupPackageLabel = sharePackageLabel.activityInfo.applicationInfo.loadLabel(this.packageManager);
                    // Two members with the same app label, for example, switch the whole group to
                    // package names.
                    if (groupPackageLabel == null || packages.contains(groupPackageLabel)) {
                        packageLabelNull = true;
                        break;
                    }

                    packages.add(groupPackageLabel);
                }

                packages.clear();
            }

            // shouldSkipTarget rejects a label that is already in the list, so because the members
            // of a group share one label, only the first exported member is added.
            for (int resolveInfo = startIndex; resolveInfo <= endIndex; ++resolveInfo) {
                ResolveInfo groupInfo = (ResolveInfo) resolveInfoList.get(resolveInfo);
                if (packageLabelNull) {
                    if (!shouldSkipTarget(new ShareTarget(groupInfo, label, groupInfo.activityInfo.packageName,  null), shareTargets)) {
                        shareTargets.add(new ShareTarget(groupInfo, label, groupInfo.activityInfo.packageName,  null));
                    }
                } else if (!shouldSkipTarget(new ShareTarget(groupInfo, label, groupInfo.activityInfo.applicationInfo.loadLabel(this.packageManager),  null), shareTargets)) {
                        shareTargets.add(new ShareTarget(groupInfo, label, groupInfo.activityInfo.applicationInfo.loadLabel(this.packageManager),  null));
                }
            }

        }
    }

    /**
     * Returns true for an activity that is not exported, or for a target whose label equals one
     * already in the list; the check is a linear scan.
     */
    private boolean shouldSkipTarget(ShareTarget target, List<ShareTarget> targets) {
        if (!target.resolveInfo.activityInfo.exported) {
            return true;
        } else {
            Iterator iterator = targets.iterator();

            ShareTarget tar;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                tar = (ShareTarget) iterator.next();
            } while (!tar.label.equals(target.label));

            return true;
        }
    }

    /**
     * Inner class holding the data for one grid entry; the label-and-icon constructor makes fixed
     * entries with no resolveInfo, and the label-only constructor makes the status entry, whose
     * resolveInfo is set afterwards.
     */
    public final class ShareTarget {
        CharSequence label;
        ResolveInfo resolveInfo;
        Drawable icon;
        CharSequence subLabel;
        Intent intent;

        ShareTarget(CharSequence label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        ShareTarget(CharSequence label) {
            this.label = label;
        }

        ShareTarget(ResolveInfo res, CharSequence label, CharSequence subLabel, Intent intent) {
            this.resolveInfo = res;
            this.label = label;
            this.subLabel = subLabel;
            this.intent = intent;
        }}

    /**
     * Receives the position before the dialog acts on the selection.
     */
    public interface OnItemSelectListener {
        void onSelected(int pos);
    }
}
