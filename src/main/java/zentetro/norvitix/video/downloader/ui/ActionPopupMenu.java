package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A popup of action rows, each a title with an optional icon, that reports the id of the chosen
 * row to its PopupItemListener and closes.
 */
public class ActionPopupMenu extends PopupWindow implements View.OnClickListener {

    /** Server rows are taller, with larger icons, as in the search engine list. */
    public enum PopupStyle {
        Default,
        Server
    }

    private final Context context;
    private final LinearLayout itemContainer;
    private PopupStyle style = PopupStyle.Default;
    private PopupItemListener itemListener;

    public ActionPopupMenu(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ActionPopupMenu(Context context, int width) {
        super(context);
        this.context = context;
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        itemContainer.setBackgroundColor(Color.WHITE);
        int padding = dp(6);
        itemContainer.setPadding(0, padding, 0, padding);
        setContentView(itemContainer);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElevation(dp(4));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void setStyle(PopupStyle style) {
        this.style = style;
    }

    public void setItemListener(PopupItemListener listener) {
        this.itemListener = listener;
    }

    public void addItem(int titleRes, int id) {
        addRow(context.getString(titleRes), id).getChildAt(0).setVisibility(View.GONE);
    }

    public void addItem(int titleRes, int id, int iconRes) {
        ImageView icon = (ImageView) addRow(context.getString(titleRes), id).getChildAt(0);
        icon.setImageResource(iconRes);
    }

    /** A row whose icon is loaded from iconUrl; no icon when it is empty. */
    public void addItem(String title, int id, String iconUrl) {
        ImageView icon = (ImageView) addRow(title, id).getChildAt(0);
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(iconUrl).into(icon);
        }
    }

    private LinearLayout addRow(String title, int id) {
        boolean server = style == PopupStyle.Server;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setTag(id);
        row.setOnClickListener(this);
        int iconSize = dp(server ? 24 : 20);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = dp(12);
        row.addView(new ImageView(context), iconParams);
        TextView text = new TextView(context);
        text.setText(title);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setSingleLine(true);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(server ? 52 : 44)));
        return row;
    }

    /** Shows the menu with its top-left corner at x, y of the window. */
    public void show(int x, int y) {
        View anchor = context instanceof android.app.Activity
                ? ((android.app.Activity) context).getWindow().getDecorView() : null;
        if (anchor != null) {
            showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
        }
    }

    @Override
    public void onClick(View v) {
        PopupItemListener listener = itemListener;
        dismiss();
        if (listener != null) {
            listener.onPopItemSelected((Integer) v.getTag(), null);
        }
    }
}
