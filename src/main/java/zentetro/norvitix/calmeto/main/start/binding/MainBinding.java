/*
 * Abstract binding for a main screen that holds final references to its views: two app bars, a
 * server RecyclerView, a TabLayout with a ViewPager2, five icons and a BannerTextView among them.
 * A subclass resolves the views and passes them to the protected constructor. That constructor
 * sets up ViewDataBinding, then assigns each view to its field; no data variables are declared.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import zentetro.norvitix.download.ytb.view.bannertext.BannerTextView;

public abstract class MainBinding extends ViewDataBinding {
  public final LinearLayout topBar;

  public final AppBarLayout topAppBar;

  public final LinearLayout bottomBar;

  public final AppBarLayout bottomAppBar;

  public final FrameLayout fragmentContainer;

  public final RelativeLayout emptyLayout;

  public final RecyclerView serverList;

  public final TabLayout tabLayout;

  public final MaterialToolbar toolbar;

  public final ViewPager2 pager;

  /**
   * iconOne through iconFive are five separate ImageViews; only their order in the constructor
   * call decides which view each name refers to.
   */
  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final ImageView iconFour;

  public final ImageView iconFive;

  public final FrameLayout overlayContainer;

  public final View divider;

  public final ImageView closeButton;

  public final ImageView menuButton;

  public final LinearLayout bannerContainer;

  public final BannerTextView banner;

  /**
   * Views are matched by position. Seven ImageViews, three LinearLayouts, two AppBarLayouts and
   * two FrameLayouts share types, so a swapped argument compiles yet fills the wrong field.
   */
  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout topBar, AppBarLayout topAppBar, LinearLayout bottomBar,
      AppBarLayout bottomAppBar, FrameLayout fragmentContainer, RelativeLayout emptyLayout,
      RecyclerView serverList, TabLayout tabLayout, MaterialToolbar toolbar, ViewPager2 pager,
      ImageView iconOne, ImageView iconTwo, ImageView iconThree, ImageView iconFour,
      ImageView iconFive, FrameLayout overlayContainer, View divider, ImageView closeButton,
      ImageView menuButton, LinearLayout bannerContainer, BannerTextView banner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.topBar = topBar;
    this.topAppBar = topAppBar;
    this.bottomBar = bottomBar;
    this.bottomAppBar = bottomAppBar;
    this.fragmentContainer = fragmentContainer;
    this.emptyLayout = emptyLayout;
    this.serverList = serverList;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.pager = pager;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.overlayContainer = overlayContainer;
    this.divider = divider;
    this.closeButton = closeButton;
    this.menuButton = menuButton;
    this.bannerContainer = bannerContainer;
    this.banner = banner;
  }
}
