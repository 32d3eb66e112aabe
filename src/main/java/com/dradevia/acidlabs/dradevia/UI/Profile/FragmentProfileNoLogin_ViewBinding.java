/*
 * Fills FragmentProfileNoLogin.buttonGoToLogin from a given view and nulls it on unbind. There is
 * no window-based constructor, so callers must pass the fragment's inflated root.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class FragmentProfileNoLogin_ViewBinding implements Unbinder {
  private FragmentProfileNoLogin target;

  public FragmentProfileNoLogin_ViewBinding(FragmentProfileNoLogin target, View source) {
    this.target = target;

    // Throws if the layout lacks buttonGoToLogin or that view is not a Button, and the message
    // names the field.
    target.buttonGoToLogin = Utils.findRequiredViewAsType(source, R.id.buttonGoToLogin, "field 'buttonGoToLogin'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentProfileNoLogin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonGoToLogin = null;
  }
}
