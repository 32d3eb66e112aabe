/*
 * Links SemsemPayTutotActivity's three annotated fields to views by id when constructed and clears
 * them in unbind. The stored target also records whether the binding is still live, so unbind can
 * run only once.
 */
package com.dradevia.acidlabs.dradevia.UI.Checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class SemsemPayTutotActivity_ViewBinding implements Unbinder {
  private SemsemPayTutotActivity target;

  public SemsemPayTutotActivity_ViewBinding(SemsemPayTutotActivity target) {
    // Searches the whole window's decor view, so the activity's layout must already be set when
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public SemsemPayTutotActivity_ViewBinding(SemsemPayTutotActivity target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_arrow_back, "field 'ivBack'", ImageView.class);
    target.tvDone = Utils.findRequiredView(source, R.id.tv_i_understand, "field 'tvDone'");
    target.tvDescription1 = Utils.findRequiredViewAsType(source, R.id.tv_description1, "field 'tvDescription1'", TextView.class);
  }

  @Override
  public void unbind() {
    SemsemPayTutotActivity target = this.target;
    // A second unbind fails here at once instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvDone = null;
    target.tvDescription1 = null;
  }
}
