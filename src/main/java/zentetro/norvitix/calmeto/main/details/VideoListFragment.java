/*
 * Shows a bottom-anchored dialog with one row per label, highlighting the selected row and
 * optionally showing an icon on each row. Labels and the selected index come from setItems; rows
 * are built when the view is created, or again when the list size changes. Tapping a row reports
 * its index to the ItemSelectListener only if it differs from the selected one, then dismisses the
 * dialog. show() adds the fragment under its own string form so it is added at most once.
 */
package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.android.lib.strongswan.R;

import com.common.unit.AppStateChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoListFragment extends DialogFragment {
    private int topInset;
    private int largeInset;
    private int smallInset;
    private ViewGroup container;
    private List<String> items;
    /**
     * Index of the highlighted row, compared against each row's tag both when drawing and when
     * clicked.
     */
    private int selectedIndex;
    /**
     * Optional icon drawables matched to rows by index; when set, every row shows an icon.
     */
    private List<Integer> iconResIds;

    public VideoListFragment() {
        this.items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 2 is DialogFragment.STYLE_NO_FRAME.
        setStyle(2, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The dialog sits on the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimaDialogAdd);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = displayMetrics.widthPixels;
        // This height is overwritten by the WRAP_CONTENT assignment below, so only the display
        // width takes effect.
        attributes.height = displayMetrics.heightPixels;
        // Full width, height wraps the content
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(zentetro.norvitix.video.downloader.R.layout.dialog_video_details_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are added directly to this view, and their child index equals the item index.
        ViewGroup viewGroup = (ViewGroup) view.findViewById(zentetro.norvitix.video.downloader.R.id.rootView);
        container = viewGroup;
        this.topInset = AppStateChecker.dpToPx(container.getContext(), 24.0f);
        this.largeInset = AppStateChecker.dpToPx(container.getContext(), 32.0f);
        this.smallInset = AppStateChecker.dpToPx(container.getContext(), 16.0f);
        // Builds rows for items set before the view existed.
        populateItems();
    }

    private void populateItems() {
        // On a null or empty list nothing changes, and any rows already shown stay in place.
        if (items == null || items.size() <= 0) {
            return;
        }
        container.removeAllViews();
        // One row per item
        Iterator<String> iter = items.iterator();
        while (iter.hasNext()) {
            iter.next();
            // View.inflate with a root attaches the row to container, so after this loop child i
            // is the row for item i; for 3 labels, children 0 to 2.
            View.inflate(container.getContext(), R.layout.dialog_video_details_list_item, container);
        }

        int index = 0;
        for (iter = items.iterator(); iter.hasNext(); index++) {
            String label = iter.next();
            FrameLayout item = (FrameLayout) container.getChildAt(index);
            // The click listener reads this tag back as the row's index.
            item.setTag(index);
            item.setOnClickListener(itemClickListener);
            TextView tv = (TextView) item.findViewById(R.id.subtitle);
            // Selected row: orange label on a tinted background. Other rows: black label, no
            // background, image hidden.
            if (selectedIndex == index) {
                tv.setTextColor(0xFFFF6D00);
                item.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
                item.setBackground(AppStateChecker.createRoundedBackground(0xFFE8EAF6, 0));
            } else {
                item.findViewById(R.id.image).setVisibility(View.GONE);
                item.setBackground(null);
                tv.setTextColor(0xFF000000);
            }
            tv.setText(label);

            try {
                // This makes the image visible again for every row. If the list is shorter than
                // items, get throws, the exception is caught, and that row keeps a visible image
                // with no drawable.
                if (iconResIds != null) {
                    ImageView imageView=(ImageView) item.findViewById(R.id.image);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResIds.get(index)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * selectedIndex is not updated here, and the dialog is dismissed on any tap, even with no
     * listener set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (selectListener != null) {
                    int index = (int) v.getTag();
                    if (selectedIndex != index) {
                        selectListener.select(index);
                    }
                }
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void setIconResIds(List<Integer> iconResIds) {
        this.iconResIds = iconResIds;
    }

    /**
     * Rows are rebuilt only when the row count differs from the new list size. With 3 rows shown,
     * setItems with 3 labels and index 2 redraws nothing, while 4 labels rebuilds every row.
     */
    public void setItems(List<String> items, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.items = items;
        if (container != null) {
            if (container.getChildCount() != this.items.size()) {
                populateItems();
            }
        }
    }

    /**
     * Only the views are removed; items stays, so a later setItems with a non-empty list rebuilds
     * because the child count is then 0.
     */
    public void clearItems() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // The passed tag is ignored; the instance's string form is used so the same dialog is added only once
    @Override
    public void show(FragmentManager fragmentManager, String ignoredTag) {
        try {
            String tag = "" + this;
            final Fragment find = fragmentManager.findFragmentByTag(tag);
            // The instance is added only if it is not already attached and no fragment holds its
            // tag. commitAllowingStateLoss lets this run after the activity's state is saved, and
            // any exception is printed instead of thrown.
            if (!this.isAdded() && find == null) {
                FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
                beginTransaction.add(this, tag);
                beginTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the tapped index from itemClickListener and may stay null.
     */
    private ItemSelectListener selectListener;

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ItemSelectListener {
        void select(int index);
    }
}
