/*
 * RecyclerView row for one History record, showing a title (or the host when the title is empty),
 * the host, a logo, a delete button and a selection state. bind stores the record in currentItem,
 * asks the optional checkPredicate whether it is selected, and starts the logo load. The logo load
 * runs through a chain of callbacks. LogoLoadCallback and HttpLogoCallback retry only if
 * getCurrentItem still equals the record they began with, because a recycled holder may have been
 * rebound in the meantime. The delete button calls cnDelete on whichever record is bound when it
 * is tapped.
 */
package zentetro.norvitix.video.downloader.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysatro.image.ImageLoader;
import com.sysatro.view.ImageRequest;

import zentetro.norvitix.video.dao.gen.History;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class HistoryItemHolder extends RecyclerView.ViewHolder {
    public static final HistoryItemHolder.Factory Companion = new HistoryItemHolder.Factory((DefaultConstructorMarker) null);
    private final Context context;
    private final View rootView;

    public final View getRootView() {
        return this.rootView;
    }
    private final TextView titleView;
    private final TextView urlView;
    private final FrameLayout imageContent;
    private final ImageView itemImage;
    private final ImageView deleteButton;
    public final ImageView getItemImage() {
        return this.itemImage;
    }

    /**
     * Set by the owner. While it is null, bind treats every record as unselected.
     */
    private Function1<? super History, Boolean> checkPredicate;

    public final History getCurrentItem() {
        return this.currentItem;
    }
    /**
     * Null until the first bind. It is read by the delete listener and the logo callbacks.
     */
    private History currentItem;

    public final void setCheckPredicate(Function1<? super History, Boolean> predicate) {
        this.checkPredicate = predicate;
    }

    /**
     * Selected rows show the checked drawable as background and hide both the logo and the delete
     * button. Unselected rows show the circle background with both visible.
     */
    public final void updateCheckState(boolean selected) {
        this.imageContent.setBackgroundResource(selected ? R.drawable.abc_edit_list_checked_new_d : R.drawable.history_circle_background);
        this.itemImage.setVisibility(selected ? View.GONE : View.VISIBLE);
        this.deleteButton.setVisibility(selected ? View.GONE : View.VISIBLE);
    }

    public final void bind(History history) {
        Intrinsics.checkParameterIsNotNull(history, "m");
        this.currentItem = history;
        TextView textView = this.titleView;
        CharSequence title = history.getTitle();
        boolean titleEmpty = false;
        String text;
        if (title.length() == 0) {
            titleEmpty = true;
        }

        // An empty title falls back to the URL's host, so both text lines then show the same host.
        if (titleEmpty) {
            text = UrlUtils.getHost(history.getUrl());
        } else {
            text = history.getTitle();
        }

        textView.setText(text);
        textView = this.urlView;
        text = UrlUtils.getHost(history.getUrl());
        textView.setText(text);
        boolean isChecked = false;
        Function1 predicate = this.checkPredicate;
        if (predicate != null) {
            Boolean result = (Boolean) predicate.invoke(history);
            // A null result from the predicate counts as unselected.
            isChecked = result != null ? result : false;
        }

        this.updateCheckState(isChecked);
        this.loadLogo(history);
    }

    // A non-zero type loads the site favicon first, otherwise the stored logo bytes are used first.
    private final void loadLogo(final History history) {
        // The same loader is handed to the favicon path, so a failed favicon can fall back to the
        // stored bytes.
        Function1 bitmapLoader = new LogoBitmapLoader(history);
        if (history.getType() != 0) {
            String faviconUrl = UrlUtils.getFaviconUrl(history.getUrl().startsWith("http") ? history.getUrl() : "https://" + history.getUrl());
            ImageLoader.INSTANCE.load(faviconUrl).placeholder(R.drawable.abc_default_web_d).disableMemoryCache().setCallback(new LogoLoadCallback(this, history, bitmapLoader)).loadInto(this.itemImage);
        } else {
            ((ImageRequest) ImageLoader.INSTANCE.loadWithLoader(history.getUrl(), bitmapLoader).placeholder(R.drawable.abc_default_web_d)).disableMemoryCache().setCallback(new HttpLogoCallback(this, history)).loadInto(this.itemImage);
        }

    }

    public HistoryItemHolder(Context context, View rootView) {
        super(rootView);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        this.context = context;
        this.rootView = rootView;
        // -1 is MATCH_PARENT, with a fixed 64 dp height. Params are set here because Factory
        // inflates with a null parent, which leaves the root without the layout params from the
        // XML.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, ScreenUtils.dpToPx(this.context, 64.0F));
        this.rootView.setLayoutParams(params);
        View view = this.itemView.findViewById(R.id.imageContent);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.imageContent)");
        this.imageContent = (FrameLayout) view;
        view = this.itemView.findViewById(R.id.record_item_image);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.record_item_image)");
        this.itemImage = (ImageView) view;
        view = this.itemView.findViewById(R.id.record_item_url);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.record_item_url)");
        this.urlView = (TextView) view;
        view = this.itemView.findViewById(R.id.record_item_title);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.record_item_title)");
        this.titleView = (TextView) view;
        view = this.itemView.findViewById(R.id.ivDelete);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.ivDelete)");
        this.deleteButton = (ImageView) view;
        // currentItem is read at click time, so after a rebind the tap acts on the new record, and
        // before any bind it does nothing.
        this.deleteButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                History item = HistoryItemHolder.this.getCurrentItem();
                if (item != null) {
                    item.cnDelete();
                }
            }
        }));
    }

    public static final class Factory {
        public final HistoryItemHolder create(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Object companion = HistoryItemHolder.Companion;
            // Inflated with no parent, and the constructor then gives the row its size.
            View view = LayoutInflater.from(context).inflate(R.layout.history_record_item, null);
            Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…istory_record_item, null)");
            return new HistoryItemHolder(context, view);
        }

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
