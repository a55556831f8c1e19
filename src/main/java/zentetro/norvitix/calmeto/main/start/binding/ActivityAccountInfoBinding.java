/*
 * Connects an inflated account screen to the fields of AccountInfoBinding. A static table maps
 * seven view ids to array slots, the public constructor has mapBindings fill an array from the
 * root, and the private constructor casts each slot into the superclass. No view receives data
 * here, so the single dirty bit only records whether a rebind is pending, and executeBindings
 * clears it.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.android.lib.strongswan.R;

import com.facebook.login.widget.LoginButton;

public class ActivityAccountInfoBinding extends AccountInfoBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Id-to-slot table read by mapBindings; slot 0 is not listed because it is left for the root
   * view, which mapBindings places there itself.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.llFacebook, 2);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.tvFacebookEmail, 3);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.llGoogle, 4);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.tvGoogleEmail, 5);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.logout, 6);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.fb_login_button2, 7);
  }

  private final ConstraintLayout rootLayout;
  /**
   * Starts at -1 so every bit counts as dirty until the constructor's invalidateAll narrows it to
   * the one bit this class uses.
   */
  private long mDirtyFlags = -1L;

  public ActivityAccountInfoBinding(DataBindingComponent bindingComponent, View root) {
    // The 8 is the array size: highest slot 7 plus one for the root. A new id given slot 8 would
    // fall outside the array unless this count is raised.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivityAccountInfoBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order must agree with sViewsWithIds. For example, slot 7 (fb_login_button2) becomes
    // fbLoginButton, slot 6 (logout) becomes logoutText, and slot 1 becomes toolbar.
    super(bindingComponent, root, 0, (LoginButton) bindings[7], (LinearLayout) bindings[2], (LinearLayout) bindings[4], (TextView) bindings[6], (Toolbar) bindings[1], (TextView) bindings[3], (TextView) bindings[5]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the root's binding tag once mapping is done; setRootTag then attaches this binding to
    // the root so it can be looked up from the view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
        // Sets the only flag this class uses; requestRebind schedules executeBindings rather than
        // running it on the spot.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is copied from data into views, so a binding pass only resets the flags, after which
    // hasPendingBindings returns false.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
