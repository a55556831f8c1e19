/*
 * A popup menu for download actions that records whether one is open in a single static flag,
 * which other code reads through isDialogShowing or the companion object. Clicking the confirm
 * view closes the popup and then forwards the click to the confirm listener, if one is set.
 * Clicking cancel or delete only closes it.
 */
package zentetro.norvitix.video.downloader.download;

import android.content.Context;
import android.view.View;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.ImmersivePopupWindow;

public final class DownloadMenuDialog extends ImmersivePopupWindow implements View.OnClickListener {
	/**
	 * A single static flag for all instances; this class sets it as the window shows and clears it
	 * in dismiss.
	 */
	private static boolean showing;
	public static final Companion companion = new Companion();

	public static final boolean isDialogShowing() {
		return showing;
	}

	public static final class Companion {
		private Companion() {
		}

		public final boolean isShowing() {
			return DownloadMenuDialog.isDialogShowing();
		}
	}


	protected DownloadMenuDialog(Context context) {
		super(context);
	}

	private View.OnClickListener confirmListener;

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The flag is OR-ed with this window's state, so it stays true when this window failed to
		// show but the flag was already set.
		showing |= isShowing();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		showing |= isShowing();
	}

	@Override
	public void dismiss() {
		showing = false;
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.download_menu_confirm_tv) {

			// The popup closes before the listener runs, so the listener sees the flag already
			// cleared.
			dismiss();
			View.OnClickListener onClickListener = confirmListener;
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}

		} else if (i == R.id.download_menu_cancel || i == R.id.download_menu_delete) {

			dismiss();

		}


	}
}
