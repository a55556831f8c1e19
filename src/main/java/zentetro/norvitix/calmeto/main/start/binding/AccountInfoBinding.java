/*
 * Holds the seven views of an account screen in public final fields, so callers reach each view
 * directly. A subclass finds the views and passes them to the protected constructor. The
 * constructor forwards the first three arguments to ViewDataBinding and then stores each view,
 * which can never be reassigned afterwards.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.facebook.login.widget.LoginButton;

public abstract class AccountInfoBinding extends ViewDataBinding {
  public final LoginButton fbLoginButton;

  public final LinearLayout facebookLayout;

  public final LinearLayout googleLayout;

  public final TextView logoutText;

  public final Toolbar toolbar;

  public final TextView facebookEmail;

  public final TextView googleEmail;

  /**
   * Four of the view parameters are TextView and two are LinearLayout, so a subclass that swaps
   * two of the same type still compiles but fills the wrong field. Arguments must arrive in
   * exactly this order.
   */
  protected AccountInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoginButton fbLoginButton, LinearLayout facebookLayout, LinearLayout googleLayout,
      TextView logoutText, Toolbar toolbar, TextView facebookEmail, TextView googleEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fbLoginButton = fbLoginButton;
    this.facebookLayout = facebookLayout;
    this.googleLayout = googleLayout;
    this.logoutText = logoutText;
    this.toolbar = toolbar;
    this.facebookEmail = facebookEmail;
    this.googleEmail = googleEmail;
  }
}
