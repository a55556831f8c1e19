/*
 * Binds an inflated sign-in screen to the eight view fields of SignInActivityBinding. mapBindings
 * fills a nine-slot array, with slot 0 as the ConstraintLayout root and slots 1 to 8 taken from
 * the id table. The private constructor then casts each slot into the superclass in that class's
 * parameter order. One dirty bit tracks pending rebinds, and a binding pass only clears it because
 * no view is filled from data.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.android.lib.strongswan.R;

import com.facebook.login.widget.LoginButton;

public class ActivitySigninBinding extends SignInActivityBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps eight view ids to slots 1 through 8; mapBindings uses it to place each found view at its
   * index.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.logo, 2);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.welcome, 3);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.tv_subtitle, 4);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.term, 5);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.fb_login_button, 6);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.sign_in_google, 7);
    sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.sign_in_fb, 8);
  }

  private final ConstraintLayout rootLayout;
  /**
   * -1 marks all bits dirty until invalidateAll in the constructor replaces it with 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivitySigninBinding(DataBindingComponent bindingComponent, View root) {
    // Nine slots: eight id-mapped views plus the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivitySigninBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The superclass order differs from slot order. For example, slot 8 (sign_in_fb) feeds
    // facebookSignIn, slot 7 (sign_in_google) feeds googleSignIn, and slot 3 (welcome) feeds
    // welcomeText. Each cast throws ClassCastException if the layout's view type changes.
    super(bindingComponent, root, 0, (LoginButton) bindings[6], (ImageView) bindings[2], (TextView) bindings[8], (TextView) bindings[7], (TextView) bindings[5], (Toolbar) bindings[1], (TextView) bindings[4], (TextView) bindings[3]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Removes the root's binding tag now that mapping is finished; setRootTag then records this
    // binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
        // Marks the single bit and schedules a pass; the pass itself runs later through
        // executeBindings.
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
    // Resetting to 0 is the whole pass here, and it makes hasPendingBindings return false until
    // the next invalidateAll.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
