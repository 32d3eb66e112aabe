/*
 * Fills ForgetActivity's three bound view fields by looking up their ids under a root view, and
 * unbind() clears them again. The layout must already be set, because findRequiredViewAsType
 * throws when a view is missing or of another type, naming the quoted field in the message.
 */
package com.dradevia.acidlabs.dradevia.UI.User;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class ForgetActivity_ViewBinding implements Unbinder {
  private ForgetActivity target;

  @UiThread
  public ForgetActivity_ViewBinding(ForgetActivity target) {
    // Searches the window's decor view, so every view in the activity layout is in reach.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetActivity_ViewBinding(ForgetActivity target, View source) {
    this.target = target;

    target.textLogin = Utils.findRequiredViewAsType(source, R.id.textLogin, "field 'textLogin'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.loginButton, "field 'loginButton'", Button.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetActivity target = this.target;
    // A second unbind() throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLogin = null;
    target.loginButton = null;
    target.progressBar2 = null;
  }
}
