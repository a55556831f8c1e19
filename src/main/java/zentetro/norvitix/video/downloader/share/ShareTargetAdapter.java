/*
 * Builds the list of apps a share intent can go to and shows them as list rows, with a title row
 * at position 0 and then one row per target. The constructor resolves candidate activities and
 * keeps only those that match the first entry's priority and default flag. It sorts them by name,
 * adds preset intents first, groups same-label activities through addTargets, and drops repeats
 * through containsTarget. It then keeps only packages from a fixed allow list. Row positions are
 * shifted by one to skip the title row, and a click starts the row's intent and dismisses the
 * SharePopup.
 */
package zentetro.norvitix.video.downloader.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.common.unit.util.DensityUtils;
import com.google.android.exoplayer2.util.Log;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.video.logging.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 分享列表适配器
 *
 */
public class ShareTargetAdapter extends BaseAdapter {

    private PackageManager packageManager;
    private Context mContext;
    private Fragment fragment;
    /**
     * A copy of the caller's intent with its component cleared, used for every resolved target
     * that has no preset intent of its own.
     */
    private Intent baseIntent;
    private LayoutInflater inflater;
    /**
     * After the constructor, this holds only the filtered entries; list position p maps to index p
     * - 1.
     */
    private List<ShareTarget> targets;
    /**
     * Taken from listener.isKeepOpen(); when true, four of the allowed packages are removed as
     * well.
     */
    private boolean restrictedMode;
    /**
     * Taken from listener.isDismissable(); it picks the title text and text size for row 0.
     */
    private boolean showMoreTitle;
    private boolean landscape;
    /**
     * Left padding for rows in landscape: 60dp converted to pixels.
     */
    private int horizontalPadding;
    private SharePopup listener;

    /**
     * One list row. packageLabel is null for single activities and preset intents, targetIntent is
     * set only for preset intents, and icon is loaded lazily by bindTarget.
     */
    private final class ShareTarget {

        ShareTarget(ResolveInfo resolveInfo, CharSequence label,
                CharSequence packageLabel, Intent targetIntent) {
            this.resolveInfo = resolveInfo;
            this.label = label;
            this.packageLabel = packageLabel;
            this.targetIntent = targetIntent;
        }

        ResolveInfo resolveInfo;
        CharSequence label;
        CharSequence packageLabel;
        Intent targetIntent;
        Drawable icon;
    }

    private class ShareViewHolder{
        private LinearLayout rootLayout;
        private ImageView iconView;
        private TextView labelView;
    }

    /**
     * 构造函数
     *
     * @param originIntent 分享原始intent
     * @param intentArray 预置intent
     */
    public ShareTargetAdapter(Context context, Intent originIntent, Intent[] intentArray,
            List<ResolveInfo> list, SharePopup listener, Fragment fragment) {
        this.fragment = fragment;
        mContext = context;
        packageManager = mContext.getPackageManager();
        this.listener = listener;
        baseIntent = new Intent(originIntent);
        // Cleared so that intentForPosition can set a package or an explicit component per row
        // without the caller's component taking over.
        baseIntent.setComponent(null);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        showMoreTitle = listener.isDismissable();
        restrictedMode = listener.isKeepOpen();
        // Landscape only when width exceeds height; a square screen counts as portrait.
        landscape = DensityUtils.getScreenWidth(context) > DensityUtils.getScreenHeight(context);
        horizontalPadding = DensityUtils.dpToPx(context, 60f);

        List<ResolveInfo> apps = list;
        // When no list is given, apps are resolved from the original intent, using only matches
        // that accept the default category.
        if (apps == null) {
            apps = packageManager.queryIntentActivities(originIntent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        }

        if (apps != null) {
            int size = apps.size();
            if (size > 0) {
                // Each entry is compared with the first, not with its neighbour. At the first
                // mismatch in priority or isDefault, that entry and all entries after it are
                // removed from the list passed in. For priorities 5, 5, 0, 5, the last two are
                // removed and size becomes 2.
                ResolveInfo prev = apps.get(0);
                for (int i = 1; i < size; i++) {
                    final ResolveInfo cur = apps.get(i);
                    if (prev.priority != cur.priority ||
                            prev.isDefault != cur.isDefault) {
                        while (i < size) {
                            apps.remove(i);
                            size--;
                        }
                    }
                }
                if (size > 1) {
                    // Sorting by display name puts equal labels next to each other, which the
                    // grouping loop below relies on.
                    Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
                }
                targets = new ArrayList<>();
                // Preset intents are added before any resolved app, so a resolved app with the
                // same label is later dropped by containsTarget.
                if (intentArray != null) {
                    for (int i = 0; i < intentArray.length; i++) {
                        final Intent ii = intentArray[i];
                        if (ii == null) {
                            continue;
                        }
                        // An intent that resolves to no activity is logged and skipped.
                        ActivityInfo ai = ii.resolveActivityInfo(packageManager, 0);
                        if (ai == null) {
                            Logger.w("ResolverActivity", "No activity found for " + ii);
                            continue;
                        }
                        ResolveInfo ri = new ResolveInfo();
                        ri.activityInfo = ai;
                        // A LabeledIntent supplies its own label and icon resources, which
                        // loadLabel and loadIcon then use.
                        if (ii instanceof LabeledIntent) {
                            LabeledIntent li = (LabeledIntent) ii;
                            ri.resolvePackageName = li.getSourcePackage();
                            ri.labelRes = li.getLabelResource();
                            ri.nonLocalizedLabel = li.getNonLocalizedLabel();
                            ri.icon = li.getIconResource();
                        }
                        CharSequence label = ri.loadLabel(packageManager);
                        ShareTarget target = new ShareTarget(ri, label, null, ii);
                        if (containsTarget(target, targets)) {
                            continue;
                        }
                        targets.add(new ShareTarget(ri, label, null, ii));
                    }
                }
                // Walks the sorted list in runs of equal labels, using the package name when a
                // label is null, and hands each run to addTargets. For example, labels A, A, B
                // give addTargets over indexes 0 to 1, then 2 to 2.
                ResolveInfo ro = apps.get(0);
                CharSequence r0Label = ro.loadLabel(packageManager);
                int start = 0;
                for (int i = 1; i < size; i++) {
                    if (r0Label == null) {
                        r0Label = ro.activityInfo.packageName;
                    }
                    ResolveInfo ri = apps.get(i);
                    CharSequence riLabel = ri.loadLabel(packageManager);
                    if (riLabel == null) {
                        riLabel = ri.activityInfo.packageName;
                    }
                    if (riLabel.equals(r0Label)) {
                        continue;
                    }
                    addTargets(apps, start, i - 1, ro, r0Label);
                    start = i;
                    ro = ri;
                    r0Label = riLabel;
                }
                // Adds the last run, which the loop itself never closes.
                addTargets(apps, start, size - 1, ro, r0Label);
            }
        }
        final ArrayList<ShareTarget> matchTargets = new ArrayList<ShareTarget>();

        // 只保留白名单中的应用，受限模式下再排除部分应用
        if (targets != null) {
            for (int i = 0; i < targets.size(); i++) {
                boolean allow = true;
                // The check does not read the array entry, so every pass gives the same result for
                // a target. A continue here moves to the next pass of this inner loop and leaves
                // allow unchanged; any package outside the outer cases sets allow to false.
                for (int j = 0; j < ShareManager.COMPANION.getSharePackages().length; j++) {
                    switch (targets.get(i).resolveInfo.activityInfo.packageName) {
                        case "com.whatsapp":
                        case "org.telegram.messenger":
                        case "com.instagram.android":
                        case "com.facebook.orca":
                        case "com.snapchat.android":
                        case "cn.xender":
                        case "com.lenovo.anyshare.gps":
                        case "com.google.android.youtube":
                        case "com.loku.parralel.share.data.filetransfer.sharing.free":
                        case "in.mohalla.sharechat":
                        case "shareit.lite":
                        case "com.michatapp.im":
                        case "com.android.bluetooth":

                            if (restrictedMode) {
                                switch (targets.get(i).resolveInfo.activityInfo.packageName) {
                                    case "com.instagram.android":
                                    case "com.snapchat.android":
                                    case "com.google.android.youtube":
                                    case "in.mohalla.sharechat":
                                        allow = false;
                                        break;
                                    default:
                                        continue;
                                }
                            }
                            continue;
                        default:
                            allow = false;
                    }
                }
                if (allow) {
                    matchTargets.add(targets.get(i));
                }
            }
        }
        // targets is never null after construction, even when nothing was resolved, so getCount
        // returns at least 1.
        targets = matchTargets;
    }

    /**
     * Returns true, meaning the target is not added, for any target whose activity is not
     * exported, and otherwise when an existing target has an equal label.
     */
    private boolean containsTarget(ShareTarget target, List<ShareTarget> ts) {
        if (!target.resolveInfo.activityInfo.exported) {
            return true;
        }

        for (ShareTarget t : ts) {
            if (t.label.equals(target.label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one run of same-label activities, apps[start..end]. A single entry is added under its
     * own label. For a longer run, packageLabel is the application label when all application
     * labels in the run are non-null and distinct, and otherwise the package name.
     */
    private void addTargets(List<ResolveInfo> apps, int start, int end, ResolveInfo ro,
                            CharSequence r0Label) {
        final int count = end - start + 1;
        if (count == 1) {
            ShareTarget target = new ShareTarget(ro, r0Label, null, null);
            if (containsTarget(target, targets)) {
                return;
            }
            targets.add(new ShareTarget(ro, r0Label, null, null));
        } else {
            boolean needsExpansion = false;
            CharSequence ai0 = ro.activityInfo.applicationInfo.loadLabel(packageManager);
            if (ai0 == null) {
                needsExpansion = true;
            }
            // For example, activities from apps X and Y keep X and Y, while two activities from
            // app X force package names.
            if (!needsExpansion) {
                HashSet<CharSequence> expandedLabels = new HashSet<CharSequence>();
                expandedLabels.add(ai0);
                for (int i = start + 1; i <= end; i++) {
                    ResolveInfo ri = apps.get(i);
                    CharSequence label = ri.activityInfo.applicationInfo.loadLabel(packageManager);
                    if (label == null) {
                        needsExpansion = true;
                        break;
                    } else if (expandedLabels.contains(label)) {
                        needsExpansion = true;
                        break;
                    }
                    expandedLabels.add(label);
                }
                expandedLabels.clear();
            }

            // Every entry in the run carries r0Label, and containsTarget matches on label, so at
            // most the first exported entry of a run is actually added.
            for (int i = start; i <= end; i++) {
                ResolveInfo ri = apps.get(i);
                if (needsExpansion) {
                    ShareTarget target
                            = new ShareTarget(ri, r0Label, ri.activityInfo.packageName, null);
                    if (containsTarget(target, targets)) {
                        continue;
                    }
                    targets.add(new ShareTarget(ri, r0Label, ri.activityInfo.packageName, null));
                } else {
                    ShareTarget target
                            = new ShareTarget(ri, r0Label, ri.activityInfo.applicationInfo.loadLabel(
                            packageManager), null);
                    if (containsTarget(target, targets)) {
                        continue;
                    }
                    targets.add(new ShareTarget(ri, r0Label,
                            ri.activityInfo.applicationInfo.loadLabel(packageManager), null));
                }
            }
        }
    }

    /**
     * Target rows start at position 1 because row 0 is the title, so position must be at least 1.
     */
    public Intent intentForPosition(int position) {
        if (targets == null) {
            return null;
        }

        final ShareTarget target = targets.get(position - 1);

        // A fresh copy each time, so the flags and component set here do not change baseIntent or
        // the preset intent.
        Intent intent = new Intent(target.targetIntent != null
                                           ? target.targetIntent : baseIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final ActivityInfo activityInfo = target.resolveInfo.activityInfo;
        // For this one package, the intent names only the package and the system picks the
        // activity inside it; every other target gets an explicit component from the resolved
        // activity.
        if ("com.whatsapp".equals(activityInfo.applicationInfo.packageName)) {
            intent.setPackage(activityInfo.applicationInfo.packageName);
        } else {
            intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        }

        return intent;
    }

    @Override
    public int getCount() {
        if (targets != null) {
            // One extra row for the title at position 0.
            return targets.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; row data comes from targets in getView.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder viewHolder = null;
        // A recycled view keeps its holder in the view tag, so the three child lookups run once
        // per inflated view.
        if(convertView == null){
            viewHolder = new ShareViewHolder();
            convertView = inflater.inflate(R.layout.resolve_list_item, parent, false);
            viewHolder.rootLayout = convertView.findViewById(R.id.item_root_layout);
            viewHolder.iconView = convertView.findViewById(R.id.item_icon_iv);
            viewHolder.labelView = convertView.findViewById(R.id.item_name_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ShareViewHolder)convertView.getTag();
        }

        if (landscape) {
            // Only the left padding changes; right padding is kept, and top and bottom are set to
            // 0.
            convertView.setPadding(horizontalPadding, 0, convertView.getPaddingRight(), 0);
        }
        // Rows are recycled between the title and target forms, so each branch resets the icon
        // visibility, click listener, text size and text color.
        if (position == 0) {
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.rootLayout.setOnClickListener(null);
            if (showMoreTitle) {
                viewHolder.labelView.setText(
                        viewHolder.rootLayout.getContext().getString(R.string.more_ways_to_share));
                viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.labelView.setText(
                        viewHolder.rootLayout.getContext().getString(R.string.share_file_title));
                viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            viewHolder.labelView.setTextColor(ThemeColors.headerTextColors[0]);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The row's intent is built now and kept in the tag, where onItemClicked reads it
            // back.
            viewHolder.rootLayout.setTag(intentForPosition(position));
            viewHolder.rootLayout.setOnClickListener(v -> onItemClicked(position, v));
            viewHolder.labelView.setTextColor(ThemeColors.itemTextColors[0]);
            viewHolder.iconView.setAlpha(1f);
            bindTarget(viewHolder, targets.get(position - 1));
        }


        return convertView;
    }

    private void onItemClicked(int position, View itemView) {
        // The tag is set only on target rows, since the title row has no click listener.
        Intent itemIntent = (Intent) itemView.getTag();
        itemIntent.setAction(Intent.ACTION_SEND);
        // setFlags replaces the NEW_TASK and CLEAR_TOP flags set in intentForPosition with
        // NEW_TASK alone.
        itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An attached fragment receives the result through its own startActivityForResult.
        // Otherwise an Activity context is used, and any other context starts the intent without a
        // result. Request code 111 is used in both result cases.
        if (fragment == null || fragment.isDetached()) {
            if (mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(itemIntent, 111);
            } else {
                mContext.startActivity(itemIntent);
            }
        } else {
            Log.d("mtest", "shareMore share");
            fragment.startActivityForResult(itemIntent, 111);
        }
        // The popup is closed only after the activity has been started.
        if (listener != null) {
            listener.dismiss(true);
        }
        if (targets == null) {
            return;
        }
        final ShareTarget target = targets.get(position - 1);
    }


    private void bindTarget(ShareViewHolder viewHolder, ShareTarget target) {
        if(viewHolder == null){
            return;
        }
        viewHolder.labelView.setText(target.label);

        // Each icon is loaded once and cached on its target, so a rebound row does not load it
        // again.
        if (target.icon == null) {
            target.icon = target.resolveInfo.loadIcon(packageManager);
        }

        viewHolder.iconView.setImageDrawable(target.icon);
    }
}
