/*
 * Abstract holder for the eight views of a sign-in screen, kept in public final fields. A subclass
 * finds the views and passes them to the protected constructor, which forwards the first three
 * arguments to ViewDataBinding and then stores each view once.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.facebook.login.widget.LoginButton;

public abstract class SignInActivityBinding extends ViewDataBinding {
  public final LoginButton fbLoginButton;

  public final ImageView logo;

  public final TextView facebookSignIn;

  public final TextView googleSignIn;

  public final TextView termText;

  public final Toolbar toolbar;

  public final TextView subtitle;

  public final TextView welcomeText;

  /**
   * Five TextView parameters follow one another here, so a subclass that swaps two still compiles
   * but binds the wrong view; the order must be kept.
   */
  protected SignInActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoginButton fbLoginButton, ImageView logo, TextView facebookSignIn, TextView googleSignIn,
      TextView termText, Toolbar toolbar, TextView subtitle, TextView welcomeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fbLoginButton = fbLoginButton;
    this.logo = logo;
    this.facebookSignIn = facebookSignIn;
    this.googleSignIn = googleSignIn;
    this.termText = termText;
    this.toolbar = toolbar;
    this.subtitle = subtitle;
    this.welcomeText = welcomeText;
  }
}
