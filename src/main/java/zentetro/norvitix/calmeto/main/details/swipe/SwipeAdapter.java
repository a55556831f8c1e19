/*
 * Shows video entries in a RecyclerView, with each entry's isAd() flag choosing between ad rows
 * and normal video rows. getItemViewType maps each position to view type 1 for ads or 0 otherwise.
 * onCreateViewHolder inflates the matching layout. onBindViewHolder either passes ad rows to the
 * ad callback or attaches a click listener and fills the row through bindVideo. The entry list and
 * the share and item click listeners are shared state. Click handlers read the listener and look
 * up the entry by position when the tap happens, not at bind time.
 */
package zentetro.norvitix.calmeto.main.details.swipe;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.android.lib.strongswan.R;

import com.common.unit.util.DateUtils;
import com.jakewharton.rxbinding4.view.RxView;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;

import zentetro.norvitix.download.ytb.shorts.adapter.BaseItemAdapter;
import zentetro.norvitix.download.ytb.shorts.adapter.ItemViewHolder;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import us.zaltemex.common.app.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Instance of an empty holder class with a private constructor; it carries no members.
     */
    public static final SwipeAdapterCompanion COMPANION;
    /**
     * Fixed at 1 by the constructor. getItemViewType returns it for ad entries, and
     * onCreateViewHolder and onBindViewHolder compare against it.
     */
    private final int adViewType;
    /**
     * May be null, in which case ad rows are bound with nothing placed into their container.
     */
    private VideoAdapter.AdBindListener adCallback;
    /**
     * The single backing list that every adapter position indexes, ads included; getDatas hands
     * out this same list, so changes made through it send no notification.
     */
    private final ArrayList<DiscoverVideos.DataBean.ListBean> datas;
    /**
     * Checked at bind time to decide whether to attach a click listener, and read again when the
     * click happens.
     */
    private BaseItemAdapter.OnItemClickListener itemClickListener;
    /**
     * Never assigned, so it keeps the int default 0, which differs from adViewType 1 and makes
     * every non-ad row use the swipe layout.
     */
    private int normalViewType;
    /**
     * Read only when a share tap arrives, through getShareListener, so setting a new listener also
     * affects rows that are already bound.
     */
    private OnShareClickListener shareListener;
    
    static {
        COMPANION = new SwipeAdapterCompanion();
    }
    
    /**
     * Starts with an empty list, so getItemCount is 0 until setData is called.
     */
    public SwipeAdapter(final Context context) {
        this.adViewType = 1;
        this.datas = new ArrayList<DiscoverVideos.DataBean.ListBean>();
    }
    
    /**
     * Gives the anonymous share handler the current field value at click time rather than a copy
     * taken at bind time.
     */
    public static final OnShareClickListener getShareListener(final SwipeAdapter adapter) {
        return adapter.shareListener;
    }
    
    /**
     * Same click-time lookup as getShareListener, used by the item view's click handler.
     */
    public static final BaseItemAdapter.OnItemClickListener getItemClickListener(final SwipeAdapter adapter) {
        return adapter.itemClickListener;
    }
    
    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<DiscoverVideos.DataBean.ListBean> getDatas() {
        return this.datas;
    }
    
    /**
     * With append, the list is added after the current entries and only the new range is notified,
     * as inserted. For example, with 10 entries and 5 appended, positions 10 to 14 are inserted.
     * Without append, all entries are replaced and the whole list is refreshed.
     */
    public final void setData(final List<? extends DiscoverVideos.DataBean.ListBean> list, final boolean append) {
        if (append) {
            // Old size taken before adding; it becomes the first inserted position.
            final int size = this.datas.size();
            // A null list throws NullPointerException here, before any notification is sent.
            this.datas.addAll((Collection<? extends DiscoverVideos.DataBean.ListBean>)list);
            this.notifyItemRangeInserted(size, list.size());
        }
        else {
            // Cleared first so none of the previous entries survive the replace.
            this.datas.clear();
            this.datas.addAll((Collection<? extends DiscoverVideos.DataBean.ListBean>)list);
            this.notifyDataSetChanged();
        }
    }
    
    public final void setShareListener(final OnShareClickListener shareListener) {
        this.shareListener = shareListener;
    }
    
    public final void setAdCallback(final VideoAdapter.AdBindListener adCallback) {
        this.adCallback = adCallback;
    }
    
    /**
     * Fills one video row. The text fields are set inside a try block, so a failure partway
     * through leaves the earlier fields set and the later ones as they were. For example, a
     * non-numeric play count still shows the user name and title but keeps the old subtitle. The
     * favorite, share, avatar and follow bindings come after the try, so they run whatever the
     * text step did.
     */
    public final void bindVideo(final SwipeViewHolder swipeViewHolder, final DiscoverVideos.DataBean.ListBean listBean, final int position) {
        // Text binding failures (e.g. a malformed play count or time) are ignored.
        try {
            final TextView userView = swipeViewHolder.getUserView();
            final String pub_name = listBean.getPub_name();
            String userName;
            // A missing publisher name is shown as empty text instead of passing null.
            if ((userName = pub_name) == null) {
                userName = "";
            }
            userView.setText((CharSequence)userName);
            final TextView titleView = swipeViewHolder.getTitleView();
            final String title = listBean.getTitle();
            String titleText;
            if ((titleText = title) == null) {
                titleText = "";
            }
            // The title is parsed as HTML, so markup in it is rendered rather than shown as raw
            // text.
            titleView.setText((CharSequence)Html.fromHtml(titleText));
            final TextView subTitleView = swipeViewHolder.getSubTitleView();
            // Three slots joined by two spaces each. With play text P and time text T the result
            // is "P   |   T", because the middle slot " | " adds its own space on each side.
            final String subTitleFormat = "%s  %s  %s";
            final Object[] subTitleArgs = new Object[3];
            final String resourceString = ResourceStrings.getResourceString(R.string.search_sug_play_num);
            final Object[] playArgs = new Object[1];
            final String playNum = listBean.getPlayNum();
            // Throws NumberFormatException for a null or non-numeric play count, which ends the
            // text step and skips the subtitle.
            final long plays = Long.parseLong(playNum);
            final String playCount = ShortsVideoDataManager.getInstance().formatCount(plays);
            playArgs[0] = playCount;
            // The localized string is used as a format string, with the formatted count as its
            // only argument.
            final String playText = String.format(resourceString, Arrays.copyOf(playArgs, 1));
            subTitleArgs[0] = playText;
            subTitleArgs[1] = " | ";
            final Context context = AppContextHolder.getContext();
            final String ctime = listBean.getCtime();
            String ctimeText;
            // A missing time becomes "0" so the parse below does not throw.
            if ((ctimeText = ctime) == null) {
                ctimeText = "0";
            }
            subTitleArgs[2] = DateUtils.getRelativeTime(context, Long.parseLong(ctimeText));
            final Object[] copyOf = Arrays.copyOf(subTitleArgs, 3);
            final String subTitle = String.format(subTitleFormat, copyOf);
            subTitleView.setText((CharSequence)subTitle);
        }
        catch (Exception ex) {}
        final TextView favoriteCountView = swipeViewHolder.getFavoriteCountView();
        // The favorite, like and share views are null-checked before use, unlike the avatar and
        // follow views below.
        if (favoriteCountView != null) {
            final TextView textView = favoriteCountView;
            final CharSequence likeNum = listBean.getLikeNum();
            textView.setText(likeNum);
        }
        final ImageView favoriteIcon = swipeViewHolder.getFavoriteIcon();
        if (favoriteIcon != null) {
            favoriteIcon.setSelected(listBean.getLikeStatus());
        }
        final ImageView shareIcon = swipeViewHolder.getShareIcon();
        // The labeled block lets a null at any step skip only the share subscription, while the
        // avatar and follow binding below still run.
        subscribeShare: {
            if (shareIcon == null) {
                break subscribeShare;
            }
            final Observable<Unit> clicks = RxView.clicks((View)shareIcon);
            if (clicks == null) {
                break subscribeShare;
            }
            // Only the first tap in each 500 ms window passes. For example, taps at 0, 200 and 600
            // ms deliver clicks at 0 and 600.
            final Observable<Unit> throttleFirst = clicks.throttleFirst(500L, TimeUnit.MILLISECONDS);
            if (throttleFirst == null) {
                break subscribeShare;
            }
            // The entry is looked up by the position captured at bind time when the tap arrives,
            // so it reflects the list as it is at click time.
            throttleFirst.subscribe((Consumer<? super Unit>)new Consumer<Unit>() {
                @Override
                public final void accept(final Unit unit) {
                    final OnShareClickListener shareListener = SwipeAdapter.getShareListener(SwipeAdapter.this);
                    if (shareListener != null) {
                        shareListener.onShareClick(SwipeAdapter.this.getDatas().get(position));
                    }
                }
            });
        }
        final View itemView = swipeViewHolder.itemView;
        final Context itemContext = itemView.getContext();
        final String pub_icon = listBean.getPub_icon();
        final ImageView avatarView = swipeViewHolder.getAvatarView();
        final int default_avatar3 = zentetro.norvitix.video.downloader.R.drawable.default_avatar3;
        // Loads the publisher icon into the avatar, showing default_avatar3 as the placeholder.
        ImageLoadUtils.loadImageWithPlaceholderOnly(itemContext, pub_icon, (ImageView)avatarView, default_avatar3);
        // Avatar and follow taps are throttled the same way but go to consumers that do nothing,
        // so these taps trigger no action here.
        RxView.clicks((View)swipeViewHolder.getAvatarView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe((Consumer<? super Unit>)NoOpConsumer.instance);
        RxView.clicks((View)swipeViewHolder.getFollowView()).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe((Consumer<? super Unit>)TryNoOpConsumer.instance);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Only adViewType gets the ad container layout with VideoAdapter.AdViewHolder; any other
        // view type gets the swipe item layout and a SwipeViewHolder.
        if (viewType == this.adViewType) {
            final View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(zentetro.norvitix.video.downloader.R.layout.item_swipe_detail_ad_container, viewGroup, false);
            return (RecyclerView.ViewHolder)new VideoAdapter.AdViewHolder(inflate);
        }
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(zentetro.norvitix.video.downloader.R.layout.item_swipe_detail, viewGroup, false);
        return (RecyclerView.ViewHolder)new SwipeViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            // Ad rows get their container and position handed to the callback, then return early
            // so the ad holder is never cast to SwipeViewHolder.
            if (this.getItemViewType(position) == this.adViewType) {
                if (this.adCallback != null) {
                    final VideoAdapter.AdBindListener adCallback = this.adCallback;
                    if (adCallback != null) {
                        adCallback.bindAdContainer((ViewGroup)((VideoAdapter.AdViewHolder)viewHolder).adContainer, position);
                    }
                }
                return;
            }
            // When no item listener is set, nothing is attached here, so the item view keeps
            // whatever click listener it had from an earlier bind.
            if (this.itemClickListener != null) {
                viewHolder.itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final BaseItemAdapter.OnItemClickListener itemClickListener = SwipeAdapter.getItemClickListener(SwipeAdapter.this);
                        if (itemClickListener != null) {
                            // Reports the position captured when the row was bound.
                            itemClickListener.onItemClick(view, position);
                        }
                    }
                });
            }
            // Non-ad positions were created by onCreateViewHolder as SwipeViewHolder, so this cast
            // matches the layout.
            final SwipeViewHolder swipeViewHolder = (SwipeViewHolder)viewHolder;
            // Any exception from the lookup, the cast or bindVideo is caught below and dropped,
            // which can leave the row partly bound.
            final DiscoverVideos.DataBean.ListBean listBean = this.datas.get(position);
            this.bindVideo(swipeViewHolder, listBean, position);
        }
        catch (Exception ex) {}
    }
    
    @Override
    public int getItemCount() {
        final ArrayList<DiscoverVideos.DataBean.ListBean> datas = this.datas;
        int size;
        if (datas == null) {
            size = 0;
        }
        else {
            size = datas.size();
        }
        // Counts every entry, ads included, so positions match indexes into datas.
        return size;
    }
    
    @Override
    public int getItemViewType(final int position) {
        int viewType;
        // The position must be within datas; the ad decision comes only from the entry's isAd().
        if (this.datas.get(position).isAd()) {
            viewType = this.adViewType;
        }
        else {
            viewType = this.normalViewType;
        }
        return viewType;
    }

    public static final class SwipeAdapterCompanion
    {
        private SwipeAdapterCompanion() {
        }
    }

    /**
     * Receives the entry found at the tapped row's position.
     */
    public interface OnShareClickListener
    {
        void onShareClick(final DiscoverVideos.DataBean.ListBean listBean);
    }

    /**
     * Looks up each child view once when the holder is created, so every later bind reuses these
     * references.
     */
    public static final class SwipeViewHolder extends ItemViewHolder
    {
        private ImageView avatarView;
        private TextView favoriteCountView;
        private ImageView favoriteIcon;
        private ImageView followView;
        private CountDownView taskView;
        private TextView subTitleView;
        private ImageView shareIcon;
        private TextView titleView;
        private TextView userView;
        
        public SwipeViewHolder(final View view) {
            super(view);
            // Each view is cast to its expected type, so an id whose view has another type fails
            // with ClassCastException when the holder is created.
            final View titleById = view.findViewById(zentetro.norvitix.video.downloader.R.id.tv_title);
            this.titleView = (TextView)titleById;
            final View userById = view.findViewById(zentetro.norvitix.video.downloader.R.id.tv_user);
            this.userView = (TextView)userById;
            final View subTitleById = view.findViewById(zentetro.norvitix.video.downloader.R.id.tv_sub_title);
            this.subTitleView = (TextView)subTitleById;
            this.favoriteIcon = (ImageView)view.findViewById(zentetro.norvitix.video.downloader.R.id.iv_favorite);
            final View avatarById = view.findViewById(zentetro.norvitix.video.downloader.R.id.iv_user_avatar);
            this.avatarView = (ImageView)avatarById;
            final View followById = view.findViewById(zentetro.norvitix.video.downloader.R.id.iv_follow);
            this.followView = (ImageView)followById;
            this.favoriteCountView = (TextView)view.findViewById(zentetro.norvitix.video.downloader.R.id.tv_favorite);
            this.shareIcon = (ImageView)view.findViewById(zentetro.norvitix.video.downloader.R.id.iv_share);
            this.taskView = (CountDownView)view.findViewById(zentetro.norvitix.video.downloader.R.id.countDownView);
        }
        
        public final ImageView getAvatarView() {
            return this.avatarView;
        }
        
        public final TextView getFavoriteCountView() {
            return this.favoriteCountView;
        }
        
        public final ImageView getFavoriteIcon() {
            return this.favoriteIcon;
        }
        
        public final ImageView getFollowView() {
            return this.followView;
        }
        
        public final CountDownView getMTaskView() {
            return this.taskView;
        }
        
        public final TextView getSubTitleView() {
            return this.subTitleView;
        }
        
        public final ImageView getShareIcon() {
            return this.shareIcon;
        }
        
        public final TextView getTitleView() {
            return this.titleView;
        }
        
        public final TextView getUserView() {
            return this.userView;
        }
    }
}
