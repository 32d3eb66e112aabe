/*
 * Looks up six views of EditProfileActivity by id, in either its window or a given root, and
 * stores them in the activity's fields. unbind nulls all six and clears the stored target, so a
 * second call throws. Each lookup uses the field's declared type, so buttonSubmit is checked as a
 * TextView, not a Button.
 */
package com.dradevia.acidlabs.dradevia.UI.Profile.Settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Passes in the decor view, which finds the fields only once the activity has set its content.
    this(target, target.getWindow().getDecorView());
  }

  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    // Every lookup is required. A missing id or a view of the wrong class throws at once, and the
    // fields assigned before it keep their values.
    target.buttonBack = Utils.findRequiredViewAsType(source, R.id.buttonBack, "field 'buttonBack'", ImageView.class);
    target.textFname = Utils.findRequiredViewAsType(source, R.id.textFname, "field 'textFname'", TextView.class);
    target.textLname = Utils.findRequiredViewAsType(source, R.id.textLname, "field 'textLname'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", TextView.class);
    target.buttonSubmit = Utils.findRequiredViewAsType(source, R.id.buttonSubmit, "field 'buttonSubmit'", TextView.class);
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so any later call sees the unbound state and
    // throws.
    this.target = null;

    target.buttonBack = null;
    target.textFname = null;
    target.textLname = null;
    target.textEmail = null;
    target.textPhoneNumber = null;
    target.buttonSubmit = null;
  }
}
