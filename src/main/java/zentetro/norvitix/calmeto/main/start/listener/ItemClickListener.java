/*
 * Click listener that reports a fixed item position, captured at construction, together with the
 * clicked view to an ItemClickCallback.
 */
package zentetro.norvitix.calmeto.main.start.listener;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    final ItemClickCallback mCallback;

    final int mPosition;

    public ItemClickListener(ItemClickCallback callback, int position) {
        mCallback = callback;
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        mCallback.onItemClick(mPosition, v);
    }

    public interface ItemClickCallback {
        void onItemClick(int position, View v);
    }
}
