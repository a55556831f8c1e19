/*
 * Lets the user pick an avatar from `UploadAvatarActivityKt.dataSource`, a list whose entries are
 * used as drawable resource ids and indexed by list position. A caller starts it through
 * `Companion.open`, passing a starting position that `onCreate` reads before `initViews` wires the
 * screen. A one-shot layout listener shows and highlights the starting item, and each tap updates
 * the preview, the highlight and `selectedPosition`. The OK button returns the chosen resource id
 * and position, or a cancel result if nothing was tapped.
 */
package zentetro.norvitix.calmeto.main.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.android.lib.strongswan.R;

import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.ui.TitleLayout;

import kotlin.Unit;

public final class UploadAvatarActivity extends TxActivity {
    public static final Companion Companion = new Companion();

    private static final String TAG = "UploadAvatarActivity";
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_SELECTED_AVATAR = "args_selected_avatar";

    private ItemAdapter adapter;
    /**
     * Stays -1 until a list item is tapped, and the OK handler treats -1 as "no choice". The
     * preselected origin item alone does not count as a choice.
     */
    private int selectedPosition = -1;
    /**
     * Falls back to 0 when the caller passed no position extra.
     */
    private int originPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zentetro.norvitix.video.downloader.R.layout.activity_upload_avatar);
        originPosition = getIntent().getIntExtra(ARGS_POSITION, 0);
        Log.d(TAG, "onCreate originPosition: " + originPosition);
        initViews();
    }

    /**
     * Called from the adapter's click listener. It records the tapped position, then walks the
     * layout manager's attached children by index so that the matching child's image is selected
     * and every other child's image is cleared.
     */
    private void onItemClick(RecyclerView.LayoutManager layoutManager, View v, int position) {
        selectedPosition = position;
        ImageView preview = (ImageView) findViewById(R.id.preview);
        // `position` must be a valid index into `dataSource`, otherwise `get` throws.
        preview.setImageResource(((Number) UploadAvatarActivityKt.dataSource.get(position)).intValue());
        // If the RecyclerView has no layout manager, only the preview changes and no highlight is
        // updated.
        if (layoutManager != null) {
            int childCount = layoutManager.getChildCount();
            for (int index = 0; index < childCount; index++) {
                // The tapped child has its image selected, and the other children have their
                // image cleared.
                if (index != position) {
                    View child = layoutManager.getChildAt(index);
                    if (child != null) {
                        child.setSelected(false);
                    }
                    if (child != null) {
                        ImageView image = (ImageView) child.findViewById(R.id.image);
                        if (image != null) {
                            image.setSelected(false);
                        }
                    }
                } else {
                    View child = layoutManager.getChildAt(index);
                    if (child != null) {
                        ImageView image = (ImageView) child.findViewById(R.id.image);
                        if (image != null) {
                            image.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        ((TitleLayout) findViewById(R.id.title_bar)).setBackClickListener(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        final RecyclerView list = (RecyclerView) findViewById(R.id.list);
        // Read once, before the adapter is attached, and shared by the click handler and the
        // layout listener below.
        final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        adapter = new ItemAdapter();
        adapter.addOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                UploadAvatarActivity.this.onItemClick(layoutManager, v, position);
            }
        });

        list.setAdapter(adapter);
        // Children exist only after layout, so the origin item can be looked up and highlighted
        // only in this callback, not directly in `initViews`.
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ImageView preview = (ImageView) findViewById(R.id.preview);
                preview.setImageResource(((Number) UploadAvatarActivityKt.dataSource.get(originPosition)).intValue());
                if (layoutManager != null) {
                    View view = layoutManager.getChildAt(originPosition);
                    if (view != null) {
                        ImageView image = (ImageView) view.findViewById(R.id.image);
                        if (image != null) {
                            image.setSelected(true);
                        }
                    }
                }
                // Removing the listener makes it run once; otherwise each later layout pass would
                // reset the preview and the highlight back to the origin item.
                list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ((TextView) findViewById(R.id.ok)).setOnClickListener(view -> {
            // For example, opening at position 2 and pressing OK without tapping returns
            // `RESULT_CANCELED`, even though item 2 is shown.
            if (selectedPosition != -1) {
                Intent intent = new Intent();
                intent.putExtra(ARGS_SELECTED_AVATAR, ((Number) UploadAvatarActivityKt.dataSource.get(selectedPosition)).intValue());
                intent.putExtra(ARGS_POSITION, selectedPosition);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            // The result is set before leaving, so the caller receives it in `onActivityResult`.
            onBackPressed();
        });
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * @param requestCode Same with the value of startActivityForResult
         */
        public final void open(Activity sourceActivity, int requestCode, int position) {
            // The position travels as `ARGS_POSITION` and becomes `originPosition` in `onCreate`.
            // The picked result reaches `sourceActivity` with the same `requestCode`.
            Intent intent = new Intent(sourceActivity, UploadAvatarActivity.class);
            intent.putExtra(ARGS_POSITION, position);
            sourceActivity.startActivityForResult(intent, requestCode);
        }
    }
}
