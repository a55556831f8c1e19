/*
 * Provides a small horizontal popup of text actions whose entries come from a fixed layout and are
 * switched on one by one with addItem(), each tagged with an integer action code. A click passes
 * that code and the stored payload to the registered PopupItemListener, then closes the popup on a
 * later message. The popup is placed at raw window coordinates or beside an anchor view, going
 * above it when there is too little room below, and every show first reapplies the day colours and
 * backgrounds.
 */
package zentetro.norvitix.video.downloader.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.video.logging.ScreenUtils;

public class TextPopupMenu extends PopupWindow implements View.OnClickListener {

    private TextView copyAllItem;
    private TextView copySelectedItem;
    private TextView cutItem;
    private TextView pasteItem;
    private TextView selectItem;
    private TextView pasteAndGoItem;
    private TextView translateItem;
    private Context mContext;
    private LayoutInflater inflater;

    private PopupItemListener listener;
    private Object payload;

    /**
     * Checked by the touch interceptor; setDismissOnOutsideTouch() keeps it in step with the
     * window's outside-touch setting.
     */
    private boolean outsideTouchable = true;

    /**
     * When false, action code 9 hides the translate entry instead of showing it.
     */
    boolean translateEnabled = true;

    public TextPopupMenu(final Context context) {
        super(context);
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.horizontal_popup_window, null);
        setContentView(layout);
        copyAllItem = (TextView) layout.findViewById(R.id.url_menu_item_copy_all);
        copySelectedItem = (TextView) layout.findViewById(R.id.url_menu_item_copy_selected);
        cutItem = (TextView) layout.findViewById(R.id.url_menu_item_cut);
        pasteItem = (TextView) layout.findViewById(R.id.url_menu_item_paste);
        selectItem = (TextView) layout.findViewById(R.id.url_menu_item_select);
        pasteAndGoItem = (TextView) layout.findViewById(R.id.url_menu_item_paste_and_go);
        translateItem = (TextView) layout.findViewById(R.id.url_menu_item_translate);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setOutsideTouchable(true);
        // Not focusable, so the window does not take focus from the view beneath it.
        setFocusable(false);
        // Outside touches arrive as ACTION_OUTSIDE because the window is outside-touchable; they
        // close the popup and are consumed, and every other event is left to normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_OUTSIDE && outsideTouchable) {
                    Logger.info("ymt", "ACTION_OUTSIDE");
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        update();
    }

    /**
     * Clearing the flag both keeps the interceptor from closing the popup and stops the window
     * receiving outside touches.
     */
    public void setDismissOnOutsideTouch(boolean flag) {
        outsideTouchable = flag;
        setOutsideTouchable(flag);
    }

    @Override
    public void dismiss() {
        // Platform errors from closing are printed and swallowed, so callers may dismiss without
        // checking the window's state.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument is a string resource used as the label; the second picks the entry and
     * becomes its tag, the code onClick reports: 0 pasteItem, 1 pasteAndGoItem, 2 selectItem, 3
     * copySelectedItem, 4 copyAllItem, 8 cutItem, 9 translateItem. Other codes change nothing.
     */
    public void addItem(int id, int menu_item_id) {
        switch (menu_item_id) {
            case 0:
                pasteItem.setTag(menu_item_id);
                pasteItem.setText(id);
                pasteItem.setVisibility(View.VISIBLE);
                pasteItem.setOnClickListener(this);
                break;
            case 3:
                copySelectedItem.setTag(menu_item_id);
                copySelectedItem.setText(id);
                copySelectedItem.setVisibility(View.VISIBLE);
                copySelectedItem.setOnClickListener(this);
                break;
            case 4:
                copyAllItem.setTag(menu_item_id);
                copyAllItem.setText(id);
                copyAllItem.setVisibility(View.VISIBLE);
                copyAllItem.setOnClickListener(this);
                break;
            case 8:
                cutItem.setTag(menu_item_id);
                cutItem.setText(id);
                cutItem.setVisibility(View.VISIBLE);
                cutItem.setOnClickListener(this);
                break;
            case 2:
                selectItem.setTag(menu_item_id);
                selectItem.setText(id);
                selectItem.setVisibility(View.VISIBLE);
                selectItem.setOnClickListener(this);
                break;
            case 1:
                pasteAndGoItem.setTag(menu_item_id);
                pasteAndGoItem.setText(id);
                pasteAndGoItem.setVisibility(View.VISIBLE);
                pasteAndGoItem.setOnClickListener(this);
                break;
            case 9:
                if (translateEnabled) {
                    translateItem.setTag(menu_item_id);
                    translateItem.setText(id);
                    translateItem.setVisibility(View.VISIBLE);
                    translateItem.setOnClickListener(this);
                } else {
                    translateItem.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Besides code 9, this is the only place entries are hidden, so a shown entry stays visible
     * across reuse until this runs.
     */
    public void hideAllItems() {
        copyAllItem.setVisibility(View.GONE);
        copySelectedItem.setVisibility(View.GONE);
        cutItem.setVisibility(View.GONE);
        pasteItem.setVisibility(View.GONE);
        selectItem.setVisibility(View.GONE);
        pasteAndGoItem.setVisibility(View.GONE);
        translateItem.setVisibility(View.GONE);
    }

    public void showAtPosition(final int x, final int y) {
        // Requires the context to be an Activity, since it is cast without a check; a finishing
        // Activity gets no popup.
        if (((Activity) mContext).isFinishing())
            return;
        // An open popup is closed first so it reappears at the new position.
        if (isShowing())
            dismiss();
        setAnimationStyle(R.style.popwindow_anim_style_left);
        // x and y are offsets from the top-left of the Activity's window.
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, x, y);
    }

    public void showAnchored(View anchor, int xPosition, boolean statusBar) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (isShowing())
            dismiss();
        try {
            // Only the vertical result is used; the horizontal one is replaced by xPosition or the
            // anchor's left edge.
            int[] location = computeAnchorPosition(anchor, getContentView());
            int[] anchorPosition = new int[2];
            anchor.getLocationOnScreen(anchorPosition);
            // A negative position aligns the popup with the anchor's left edge
            int x = xPosition < 0 ? anchorPosition[0] : xPosition;
            int y = location[1];
            if (statusBar) {
                // With statusBar set, the popup moves a further 34 dp down.
                y += ScreenUtils.dpToPx(mContext, 34.0F);
            }
            showAtLocation(anchor, Gravity.TOP | Gravity.START, x, y);
        } catch (Exception e) {
            // If placing fails, the error is logged and the popup drops down just below the anchor
            // instead.
            Logger.error("CustomPopupWindow", "pop显示位置异常：" + e.getMessage());
            showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * Measures the popup with no size limits and compares its height with the room under the
     * anchor. With a 1920 px long side, an anchor at y 1700 that is 100 px tall leaves 120 px, so
     * a 150 px popup goes above at y 1550; otherwise it starts at the anchor's bottom.
     * Horizontally it is right-aligned to the short screen side.
     */
    private static int[] computeAnchorPosition(View btn, View pop) {
        int[] result = new int[2];
        int[] drawingLocation = new int[2];
        btn.getLocationOnScreen(drawingLocation);
        int visibleDrawingHeight = btn.getHeight();
        int screenHeight = ScreenUtils.getLongSideForOrientation(btn.getContext());
        int screenWidth = ScreenUtils.getShortSideForOrientation(btn.getContext());
        pop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int bottomMargin = screenHeight - drawingLocation[1] - visibleDrawingHeight;
        int popHeight = pop.getMeasuredHeight();
        int popWidth = pop.getMeasuredWidth();
        // Show above the anchor when there is not enough room below it
        boolean isMenuBottom = bottomMargin < popHeight;
        if (isMenuBottom) {
            result[0] = screenWidth - popWidth;
            result[1] = drawingLocation[1] - popHeight;

        } else {
            result[0] = screenWidth - popWidth;
            result[1] = drawingLocation[1] + visibleDrawingHeight;
        }
        return result;

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Each show repaints the entries with day colours and backgrounds before the window
        // appears.
        applyDayTheme(false);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        applyDayTheme(false);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * The flag is not read: the same text colour, shadowed window background and pressed-state
     * item backgrounds are applied every time.
     */
    public void applyDayTheme(boolean flag) {
        int color = mContext.getResources().getColor(R.color.g1_d);
        copyAllItem.setTextColor(color);
        copySelectedItem.setTextColor(color);
        cutItem.setTextColor(color);
        pasteItem.setTextColor(color);
        selectItem.setTextColor(color);
        pasteAndGoItem.setTextColor(color);
        translateItem.setTextColor(color);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.collect_menubg_shadow_day));
        copyAllItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        copySelectedItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        cutItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        pasteItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        selectItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        pasteAndGoItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
        translateItem.setBackgroundResource(R.drawable.common_item_press_bg_d);
    }

    public void setOnPopItemSelectedListener(PopupItemListener listener) {
        this.listener = listener;
    }

    /**
     * The tag is the Integer code set by addItem(), so every clickable entry must come through it.
     * Dismissal is posted to the content view so it runs after this click finishes dispatching,
     * and it happens even with no listener.
     */
    @Override
    public void onClick(final View v) {
        if (listener != null) {
            listener.onPopItemSelected((Integer) v.getTag(), payload);
        }
        getContentView().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


}
