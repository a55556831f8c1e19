package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.util.DensityUtils;

/**
 * CustomPopupDialog under the name the browser's menus use, with rows whose title is text and
 * whose icon is loaded from an address, as in the search engine list.
 */
public class ActionPopupMenu extends CustomPopupDialog {

    /** Server rows take larger icons, as in the search engine list. */
    public enum PopupStyle {
        Default,
        Server
    }

    private PopupStyle style = PopupStyle.Default;

    public ActionPopupMenu(Context context) {
        super(context);
    }

    public ActionPopupMenu(Context context, int width) {
        super(context, width);
    }

    public void setStyle(PopupStyle style) {
        this.style = style;
    }

    /** A row whose icon is loaded from iconUrl; no icon when it is empty. */
    public void addItem(String title, int id, String iconUrl) {
        PopItem popItem = new PopItem();
        popItem.title = title;
        popItem.actionCode = id;
        // An empty address is stored as null, which bindIcon hands to Glide unchanged.
        popItem.iconUrl = TextUtils.isEmpty(iconUrl) ? null : iconUrl;
        addPopItem(popItem);
    }

    @Override
    void bindIcon(TextView tv, PopItem popItem) {
        // Converted from dp: 24 dp on a 3x screen gives 72 px.
        final int size = DensityUtils.dp2px(tv.getContext(), style == PopupStyle.Server ? 24 : 20);
        // Glide ties the request to tv, so a later load into the same view cancels this one.
        Glide.with(tv).load(popItem.iconUrl).into(new CustomViewTarget<TextView, Drawable>(tv) {
            @Override
            public void onResourceReady(Drawable icon, Transition<? super Drawable> transition) {
                // setCompoundDrawables draws nothing without bounds, unlike its
                // WithIntrinsicBounds form.
                icon.setBounds(0, 0, size, size);
                view.setCompoundDrawables(icon, null, null, null);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }
}
