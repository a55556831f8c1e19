/*
 * Shows a menu of text rows, each with an optional icon, in a PopupWindow whose ListView is fed
 * from mPopItems by the inner adapter. Callers construct it with an Activity context, add items,
 * set the listeners and tag, then show it at a point. A row click reports that row's action code
 * with mTag to the select listener and dismisses the window 50 ms later. Showing clamps y against
 * the screen height less a menu-bar margin, and opens to the left of x when the popup would pass
 * the right edge. A static field remembers the last shown instance so hideCurrentShowingDialog can
 * close it for a given context.
 */
package zentetro.norvitix.video.downloader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;
import com.common.unit.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomPopupDialog extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "CustomPopupWindow";
    private Context mContext;
    private int mPopItemWidth;
    private int mPopItemHeight;
    /**
     * Rows in the order they were added; getHeight derives the popup height from this list's size.
     */
    private List<PopItem> mPopItems = new ArrayList<>();
    private OnPopItemSelectListener mItemSelectListener;
    /**
     * Handed back unchanged with every selection, so the listener can tell which target the menu
     * was opened for.
     */
    private Object mTag;
    private LayoutInflater mInflater;
    private int mPaddingTop;
    private int mPaddingBottom;
    /**
     * Subtracted from the screen height when the device has no permanent menu key. It defaults to
     * 48dp, and showPopupWindowAtLocation sets it to 0 for good.
     */
    private int HEIGHT_MENUBAR;
    private ListView mListView;
    private OnDismissListener mDismissListener;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * When non-zero, this is the smallest left x allowed and the extra gap used when the popup
     * flips to the left.
     */
    private int mPaddingHorizontal = 0;

    public interface OnPopItemSelectListener {
        void onPopItemSelected(int actionCode, Object tag);
    }

    public static final class PopItem {
        int resId;
        int actionCode;
        int imgResId = 0;
        String title;
        String iconUrl;
    }

    public CustomPopupDialog(Context context) {
        // The default width is 170dp.
        this(context, DensityUtils.dp2px(context, 170));
    }

    public CustomPopupDialog(Context context, int width) {
        super(context);
        // With a null context nothing below runs, so the content view, list and sizes stay unset.
        if (context == null) {
            return;
        }
        mContext = context;
        mInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View popUpContentView = mInflater.inflate(R.layout.popup_window, null);
        setContentView(popUpContentView);
        setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.transparent)));
        mPopItemWidth = width;
        mScreenWidth = DensityUtils.getScreenWidth(mContext);
        mScreenHeight = DensityUtils.getScreenHeight(mContext);

        setWidth(mPopItemWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows are taken to be 44dp tall; getHeight uses this figure instead of a measured height.
        mPopItemHeight = DensityUtils.dp2px(mContext, 44);
        mPaddingTop = DensityUtils.dp2px(mContext, 7);
        mPaddingBottom = DensityUtils.dp2px(mContext, 11);
        HEIGHT_MENUBAR = DensityUtils.dp2px(mContext, 48);
        mPaddingHorizontal = 0;
        mListView = (ListView)popUpContentView.findViewById(R.id.list_content);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mPopAdapter);
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
        // A touch outside dismisses the popup and notifies mDismissListener here, because the
        // dismiss override itself never calls that listener.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setMarginBottom(int heightMenuBar) {
        HEIGHT_MENUBAR = heightMenuBar;
    }

    /**
     * This only changes the value used for the flip test and the left offset; the window width was
     * fixed by setWidth in the constructor.
     */
    public void setmPopItemWidth(int width) {
        mPopItemWidth = width;
    }

    /**
     * Exceptions from dismissing are swallowed, and the static current popup is cleared even if it
     * points at another instance.
     */
    @Override
    public void dismiss() {
        try{
            super.dismiss();
            setFocusable(false);
        } catch (Exception e) {

        }
        sCurrentShowDialog = null;
    }

    public void addPopItem(int resId, int actionCode) {
        PopItem popItem = new PopItem();
        popItem.resId = resId;
        popItem.actionCode = actionCode;

        mPopItems.add(popItem);
        // The notify call lets an already visible list pick up the new row.
        mPopAdapter.notifyDataSetChanged();
    }

    public void addPopItem(int resId, int actionCode, int imgResId) {
        PopItem popItem = new PopItem();
        popItem.resId = resId;
        popItem.actionCode = actionCode;
        popItem.imgResId = imgResId;

        mPopItems.add(popItem);
        mPopAdapter.notifyDataSetChanged();
    }

    void addPopItem(PopItem popItem) {
        mPopItems.add(popItem);
        mPopAdapter.notifyDataSetChanged();
    }

    /** Sets a row's icon from popItem.iconUrl; rows here have none. */
    void bindIcon(TextView tv, PopItem popItem) {
    }

    public void clearAllItem() {
        // With no items, getHeight falls to the paddings alone, 7dp + 11dp = 18dp.
        mPopItems.clear();
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void showPopupWindow(int x, int y) {
        // mContext must be an Activity, because it is cast here and below.
        if (((Activity) mContext).isFinishing()) {
            return;
        }

        if (isShowing()) {
            // A popup that is already showing is closed first so it can reopen at the new
            // position.
            dismiss();
        }

        int screenHeight = mScreenHeight;
        boolean hasPermanentMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        if (!hasPermanentMenuKey) {
            screenHeight -= HEIGHT_MENUBAR;
        }
        // For example, with a 1920px screen, a 144px margin and 450px of height, y = 1500 gives
        // 1950 > 1776, so y becomes 1326.
        if (getHeight() + y > screenHeight) {
            y = screenHeight - getHeight();
        }
        try{
            if (mPaddingHorizontal != 0 && x < mPaddingHorizontal) {
                x = mPaddingHorizontal;
            }
            // For example, with width 510, screen width 1080 and x = 700, the right edge 1210
            // passes 1080, so the popup opens at 190 with the right-side animation.
            if (( x + mPopItemWidth + mPaddingHorizontal ) > mScreenWidth ) {
                setAnimationStyle(R.style.popwindow_anim_style_right);
                showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x - mPopItemWidth - mPaddingHorizontal, y);
                setFocusable(true);
            }
            else{
                setAnimationStyle(R.style.popwindow_anim_style_left);
                showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
                setFocusable(true);
            }
        } catch (Exception e) {

        }
        sCurrentShowDialog = this;
        // Visibility is restored because hideCurrentShowingDialog sets the content view to GONE.
        this.getContentView().setVisibility(View.VISIBLE);
    }

    public void showPopupWindowAtLocation(int x, int y) {
        setMarginBottom(0);
        showPopupWindow(x, y);
    }

    public void showPopupWindow(View anchor) {
        int[] tempLocation = new int[2];
        anchor.getLocationInWindow(tempLocation);
        // x is always a quarter of the screen width; only the anchor's y in the window is used.
        showPopupWindow(DensityUtils.getScreenWidth(mContext) / 4, tempLocation[1]);
    }

    private BaseAdapter mPopAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopItem popItem = mPopItems.get(position);
            // Rows are reused, so each field below is set again on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.pop_item, null);
            }
            TextView tv = convertView.findViewById(R.id.text);
            // A title string takes priority over the resId string.
            if (popItem.title != null) {
                tv.setText(popItem.title);
            } else {
                tv.setText(popItem.resId);
            }
            // A resource icon wins over iconUrl, and bindIcon runs only when imgResId is 0.
            if (popItem.imgResId != 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(popItem.imgResId, 0, 0, 0);
            } else if (popItem.iconUrl != null) {
                bindIcon(tv, popItem);
            }
            // The tag carries the PopItem so onClick can read its actionCode.
            convertView.setTag(popItem);
            convertView.setOnClickListener(CustomPopupDialog.this);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mPopItems.get(position);
        }

        @Override
        public int getCount() {
            return mPopItems.size();
        }
    };

    public void setOnItemSelectListener(OnPopItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The dismiss is posted 50 ms ahead, so both listeners below run while the popup is still
        // showing.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 50);

        PopItem popItem = (PopItem) view.getTag();
        if (mItemSelectListener != null) {
            mItemSelectListener.onPopItemSelected(popItem.actionCode, mTag);
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    @Override
    public int getHeight() {
        // This is the computed height, not the window's real size; showPopupWindow uses it to keep
        // the popup on screen.
        return mPopItemHeight * mPopItems.size() + mPaddingTop + mPaddingBottom;
    }

    public int getItemHeight() {
        return mPopItemHeight;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    private boolean showInCurrentActivity(Context context) {
        return mContext.equals(context);
    }

    /**
     * The last popup shown; any dismiss resets it to null.
     */
    private static CustomPopupDialog sCurrentShowDialog;


    /**
     * Hides the currently shown popup if it belongs to the given context.
     * @param context
     */
    public static void hideCurrentShowingDialog(Context context) {
        if (null != sCurrentShowDialog && sCurrentShowDialog.showInCurrentActivity(context)) {
            sCurrentShowDialog.getContentView().setVisibility(View.GONE);
            sCurrentShowDialog.dismiss();
        }
    }

    public void setPaddingHorizontal(int paddingHorizontal) {
        mPaddingHorizontal = paddingHorizontal;
    }
}
