/*
 * Links ProfileSettingsActivity's close icon, linear container and title to views, taken from the
 * window or a given root, and releases them in unbind, which works only once.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class ProfileSettingsActivity_ViewBinding implements Unbinder {
  private ProfileSettingsActivity target;

  public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target, View source) {
    this.target = target;

    // Field and id names differ here: imageClose reads imageCloseProfileSettings and linearLayout
    // reads linearLayoutProfileSettings. Both names must change together with the error text.
    target.imageClose = Utils.findRequiredViewAsType(source, R.id.imageCloseProfileSettings, "field 'imageClose'", ImageView.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayoutProfileSettings, "field 'linearLayout'", LinearLayout.class);
    target.textProfileTitle = Utils.findRequiredViewAsType(source, R.id.textProfileTitle, "field 'textProfileTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileSettingsActivity target = this.target;
    // A null target means unbind already ran. Throwing here makes a double release visible instead
    // of letting it pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageClose = null;
    target.linearLayout = null;
    target.textProfileTitle = null;
  }
}
