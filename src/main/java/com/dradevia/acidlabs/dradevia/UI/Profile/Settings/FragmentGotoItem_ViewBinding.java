/*
 * Binds FragmentGotoItem's label, icon and container to views found under a given root, and nulls
 * them on unbind. A second unbind throws because the stored target is already null.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class FragmentGotoItem_ViewBinding implements Unbinder {
  private FragmentGotoItem target;

  public FragmentGotoItem_ViewBinding(FragmentGotoItem target, View source) {
    this.target = target;

    // Ids differ from field names here; for example, label reads profileSettingLabel. Renaming
    // either side means updating this mapping and the field name in the error text.
    target.label = Utils.findRequiredViewAsType(source, R.id.profileSettingLabel, "field 'label'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.profileSettingIcon, "field 'icon'", ImageView.class);
    // If that view's class in the layout is changed to anything other than ConstraintLayout or a
    // subclass of it, this lookup throws.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.itemProfileSetting, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    FragmentGotoItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
    target.icon = null;
    target.constraintLayout = null;
  }
}
