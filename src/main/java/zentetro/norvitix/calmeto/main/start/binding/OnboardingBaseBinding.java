/*
 * Abstract holder for seventeen views of a screen built around a ViewPager2 with a page indicator,
 * a banner FrameLayout, and several icons, text views and side layouts. A subclass looks the views
 * up and hands them to the protected constructor, which passes its first three arguments to
 * ViewDataBinding. It then stores every view in a public final field, so callers reach each view
 * directly and none can be reassigned.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import zentetro.norvitix.calmeto.main.account.view.SimpleViewPager2Indicator;

public abstract class OnboardingBaseBinding extends ViewDataBinding {
  public final TextView headerText;

  public final ImageView backIcon;

  public final ImageView nextIcon;

  public final ImageView closeIcon;

  public final TextView pageLabel;

  public final ImageView menuIcon;

  public final LinearLayout leftLayout;

  public final LinearLayout rightLayout;

  public final FrameLayout bannerContainer;

  public final SimpleViewPager2Indicator pageIndicator;

  public final ViewPager2 pager;

  public final ImageView shareIcon;

  public final TextView footerText;

  public final LinearLayout bottomLeftLayout;

  public final LinearLayout bottomRightLayout;

  public final ImageView bottomIcon;

  public final TextView bottomText;

  /**
   * The parameters include six ImageViews, four TextViews and four LinearLayouts, so swapping two
   * of the same type compiles but binds the wrong view. A subclass must keep this exact order.
   */
  protected OnboardingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView headerText, ImageView backIcon, ImageView nextIcon, ImageView closeIcon,
      TextView pageLabel, ImageView menuIcon, LinearLayout leftLayout, LinearLayout rightLayout,
      FrameLayout bannerContainer, SimpleViewPager2Indicator pageIndicator, ViewPager2 pager,
      ImageView shareIcon, TextView footerText, LinearLayout bottomLeftLayout,
      LinearLayout bottomRightLayout, ImageView bottomIcon, TextView bottomText) {
    // Java requires super first; _localFieldCount sizes ViewDataBinding's table of observed
    // variables and is passed through unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerText = headerText;
    this.backIcon = backIcon;
    this.nextIcon = nextIcon;
    this.closeIcon = closeIcon;
    this.pageLabel = pageLabel;
    this.menuIcon = menuIcon;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.bannerContainer = bannerContainer;
    this.pageIndicator = pageIndicator;
    this.pager = pager;
    this.shareIcon = shareIcon;
    this.footerText = footerText;
    this.bottomLeftLayout = bottomLeftLayout;
    this.bottomRightLayout = bottomRightLayout;
    this.bottomIcon = bottomIcon;
    this.bottomText = bottomText;
  }
}
