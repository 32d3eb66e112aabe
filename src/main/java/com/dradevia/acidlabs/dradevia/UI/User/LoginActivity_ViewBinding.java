/*
 * Binds five view fields of LoginActivity by id under a root view and sets them to null in
 * unbind(). Each lookup throws if the id is absent from the layout or the view has the wrong type,
 * with the quoted field name in the message.
 */
package com.dradevia.acidlabs.dradevia.UI.User;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view root covers the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // registerButton is bound as a GoogleSansTextView, so the layout view with this id must be
    // that class or a subclass.
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.registerButton, "field 'registerButton'", GoogleSansTextView.class);
    target.forgotPasswordButton = Utils.findRequiredViewAsType(source, R.id.forgotPasswordButton, "field 'forgotPasswordButton'", Button.class);
    target.textLogin = Utils.findRequiredViewAsType(source, R.id.textLogin, "field 'textLogin'", EditText.class);
    target.textPassword = Utils.findRequiredViewAsType(source, R.id.textPassword, "field 'textPassword'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target doubles as the bound flag: null means unbind() already ran, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerButton = null;
    target.forgotPasswordButton = null;
    target.textLogin = null;
    target.textPassword = null;
    target.loginButton = null;
  }
}
