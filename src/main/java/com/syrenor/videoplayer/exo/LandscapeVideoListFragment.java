/*
 * Shows a list of text rows, with optional icons, in a frameless dialog anchored to the top right,
 * and reports the tapped row's index to a listener. Items and the selected index can be given
 * before or after the view exists. onViewCreated builds one row per item and marks the selected
 * row with its own colours. Tapping a row reports its index only when it differs from the current
 * selection, then dismisses. show adds the fragment under a tag taken from this instance.
 * TopMatchScrollView measures and lays out like a ScrollView and logs its values.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.R;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 从右侧弹出的列表选择对话框
 */
public class LandscapeVideoListFragment extends DialogFragment {

    public static String tag = LandscapeVideoListFragment.class.getName();

    private List<String> items;
    private List<Integer> iconResIds;
    /**
     * 选中的项
     */
    private int selectedIndex;

    /**
     * Optional; when null, tapping a row only dismisses.
     */
    private SelectionListener selectionListener;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (selectionListener != null) {
                    // The tag holds the row index stored by populateItems and is unboxed here.
                    int newSelectedIndex = (int) v.getTag();
                    // Tapping the row that is already selected skips the listener but still
                    // dismisses.
                    if (selectedIndex != newSelectedIndex) {
                        selectionListener.select(newSelectedIndex);
                    }
                }
                // Allowing state loss lets dismissal go ahead even after the host's state has been
                // saved.
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ViewGroup itemContainer;

    private int dividerSpacing, bottomSpacing;
    private int sideSpacing;

    /**
     * items starts empty, so populateItems does nothing until setItemsAndSelection supplies a
     * list.
     */
    public LandscapeVideoListFragment() {
        super();
        items = new ArrayList<>();
    }

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog_b);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so its window can be positioned and sized here.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        dialogWindow.setWindowAnimations(R.style.AnimaDialogRightAdd);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels + AppStateChecker.dp2px(getContext(), 48.0f);
        // This replaces the screen width set just above, so the window is 2 × 144dp = 288dp wide.
        // The height stays at the screen height plus 48dp.
        lp.width = AppStateChecker.dp2px(getContext(), 144f) * 2;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, which happens in the super
        // call, so this line has to come first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // -1 is MATCH_PARENT in both directions. onStart runs after this and overwrites width and
        // height through the window attributes.
        getDialog().getWindow().setLayout(-1, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_player_speed_choose_layout_new, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // A touch-down that reaches the root view, rather than a row that handles its own clicks,
        // dismisses the dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismissAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });

        itemContainer = view.findViewById(R.id.content);

        // Top and bottom padding are each 18 + 28 = 46dp.
        itemContainer.setPadding(0, AppStateChecker.dp2px(itemContainer.getContext(), 18.0f +28.0f), 0, AppStateChecker.dp2px(itemContainer.getContext(), 18.0f +28.0f));

        dividerSpacing = AppStateChecker.dp2px(itemContainer.getContext(), 24f);
        bottomSpacing = AppStateChecker.dp2px(itemContainer.getContext(), 32f);
        sideSpacing = AppStateChecker.dp2px(itemContainer.getContext(), 16f);
        populateItems();
    }

    private void populateItems() {
        // A null or empty list leaves any existing rows untouched.
        if (items == null || items.size() <= 0) {
            return;
        }

        // The first loop inflates one row per item straight into the container. The second loop
        // relies on child i matching item i.
        itemContainer.removeAllViews();
        for (String i : items) {
            View.inflate(itemContainer.getContext(), R.layout.dialog_video_details_list_item, itemContainer);
        }

        int index = 0;
        for (String i : items) {
            // The row layout's root must be a FrameLayout for this cast.
            FrameLayout vv = (FrameLayout) itemContainer.getChildAt(index);
            vv.setTag(index);
            vv.setOnClickListener(itemClickListener);
            TextView textView = vv.findViewById(R.id.subtitle);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
            // Each row's text starts 18 + 38 = 56dp from the left.
            lp.leftMargin = AppStateChecker.dp2px(itemContainer.getContext(), 18.0f + 38.0f);
            int sel;
            if (selectedIndex == index) {
                // The selected row gets this text colour and a white background. Other rows get
                // white text, no background and a hidden icon.
                sel = 0xffff6d00;
                textView.setTextColor(sel);
                vv.setBackground(AppStateChecker.createBackground(Color.WHITE, 0));

            } else {
                sel = Color.WHITE;
                textView.setTextColor(sel);
                View iv = vv.findViewById(R.id.image);
                iv.setVisibility(View.GONE);
                vv.setBackground(null);
            }
            textView.setText(i);

            try {
                // When icon ids are present, every row's icon is shown again, including the
                // unselected ones hidden above. An index past the list's end throws here and is
                // caught, so later rows still get filled in.
                if (iconResIds != null) {
                    ImageView iv = vv.findViewById(R.id.image);
                    iv.setVisibility(View.VISIBLE);
                    iv.setBackgroundResource(iconResIds.get(index));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            index++;
        }
    }

    /**
     * The values are stored even before the view exists and are applied when onViewCreated runs.
     * After that, rows are rebuilt only when the row count differs from the new list size. A new
     * selection with the same count is stored but not redrawn.
     */
    public void setItemsAndSelection(List<String> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.items = items;

        if (itemContainer != null) {
            // A null list is stored as is; populateItems then returns early.
            if (items == null) {
                return;
            }
            if (itemContainer.getChildCount() != this.items.size()) {
                populateItems();
            }
        }
    }

    /**
     * Only the row views are removed; the stored items and selection stay.
     */
    public void clearItems() {
        if (itemContainer != null) {
            itemContainer.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String s) {
        try {
            // The tag comes from this instance's own string form. With the isAdded check, it keeps
            // the same instance from being added twice.
            String tag = "" + this;
            if (!isAdded() && manager.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();

                int[] xy = new int[2];
                rootView.getLocationOnScreen(xy);
                AppLogger.i("LandscapeVideoListFragment-onLayout-xy[1]->"+xy[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface SelectionListener {
        void select(int p);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Behaves as a normal ScrollView; each override calls super first and then only logs.
     */
    public static class TopMatchScrollView extends ScrollView {

        public TopMatchScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The mode name is worked out only for the log line below.
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            String widthMode = "UNSPECIFIED";
            if (modeWidth == MeasureSpec.UNSPECIFIED) {
                widthMode = "UNSPECIFIED";
            } else if (modeWidth == MeasureSpec.EXACTLY) {
                widthMode = "EXACTLY";
            } else if (modeWidth == MeasureSpec.AT_MOST) {
                widthMode = "AT_MOST";
            }

            AppLogger.i("LandscapeVideoListFragment-onSizeChanged-widthMode->" + modeWidth + "-widthSize->" + MeasureSpec.getSize(widthMeasureSpec) + "-widthSize->" + widthMode);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            AppLogger.i("LandscapeVideoListFragment-onSizeChanged-w->" + w + "-h->" + h+"-144dp->"+AppStateChecker.dp2px(getContext(), 144f));


        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int[] xy = new int[2];
            getLocationOnScreen(xy);
            AppLogger.i("LandscapeVideoListFragment-onLayout-t->"+t+"-xy[1]->"+xy[1]);




        }
    }
}
