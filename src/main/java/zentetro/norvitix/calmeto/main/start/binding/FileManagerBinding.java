/*
 * Abstract view binding for a file-manager screen that keeps one final reference to each view of
 * its layout, so callers reach the views without lookups. A concrete subclass finds the views and
 * hands them to the protected constructor. That constructor sets up ViewDataBinding first, then
 * stores every view argument in its field. No data variables are declared here, so the class only
 * holds views.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.calmeto.main.view.YtbViewPager;
import zentetro.norvitix.video.downloader.downwebvideo.AlphaNOClickLinear;
import zentetro.norvitix.video.downloader.downwebvideo.DragView;

public abstract class FileManagerBinding extends ViewDataBinding {
  public final FrameLayout adContainer;

  public final FrameLayout fabContainer;

  public final DragView dragView;

  public final View dragBackground;

  public final AlphaNOClickLinear dragContent;

  public final FrameLayout dragContentOut;

  public final RelativeLayout fileContainer;

  public final ImageView deleteSelectButton;

  public final TextView editButton;

  public final LinearLayout editBottomBar;

  public final TextView editDoneButton;

  public final LinearLayout normalBottomBar;

  public final ImageView pauseAllButton;

  public final ImageView resumeAllButton;

  public final ImageView selectAllButton;

  public final TextView storageText;

  public final Toolbar toolbar;

  public final TextView linkText;

  public final YtbViewPager viewPager;

  /**
   * Arguments are stored by position, not by type. Several share a type: three FrameLayouts, four
   * TextViews and four ImageViews. A subclass that swaps two of them still compiles but wires the
   * wrong view to a field.
   */
  protected FileManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout adContainer, FrameLayout fabContainer, DragView dragView, View dragBackground,
      AlphaNOClickLinear dragContent, FrameLayout dragContentOut, RelativeLayout fileContainer,
      ImageView deleteSelectButton, TextView editButton, LinearLayout editBottomBar,
      TextView editDoneButton, LinearLayout normalBottomBar, ImageView pauseAllButton,
      ImageView resumeAllButton, ImageView selectAllButton, TextView storageText, Toolbar toolbar,
      TextView linkText, YtbViewPager viewPager) {
    // FragmentMyFileNBinding passes 0 as the local field count, since it observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.adContainer = adContainer;
    this.fabContainer = fabContainer;
    this.dragView = dragView;
    this.dragBackground = dragBackground;
    this.dragContent = dragContent;
    this.dragContentOut = dragContentOut;
    this.fileContainer = fileContainer;
    this.deleteSelectButton = deleteSelectButton;
    this.editButton = editButton;
    this.editBottomBar = editBottomBar;
    this.editDoneButton = editDoneButton;
    this.normalBottomBar = normalBottomBar;
    this.pauseAllButton = pauseAllButton;
    this.resumeAllButton = resumeAllButton;
    this.selectAllButton = selectAllButton;
    this.storageText = storageText;
    this.toolbar = toolbar;
    this.linkText = linkText;
    this.viewPager = viewPager;
  }
}
