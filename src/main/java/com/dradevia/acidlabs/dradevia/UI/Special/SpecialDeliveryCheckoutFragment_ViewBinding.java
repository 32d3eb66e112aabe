/*
 * Looks up each view the checkout fragment declares with @BindView, checks its type and stores it
 * in the matching field, then clears those fields again on unbind. ButterKnife.bind in the
 * fragment's onCreateView creates this binding, so it must match the fragment's field list.
 */
package com.dradevia.acidlabs.dradevia.UI.Special;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class SpecialDeliveryCheckoutFragment_ViewBinding implements Unbinder {
  private SpecialDeliveryCheckoutFragment target;

  @UiThread
  public SpecialDeliveryCheckoutFragment_ViewBinding(SpecialDeliveryCheckoutFragment target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is absent from source or the view has
    // another type, and the message names the field.
    target.ll_first = Utils.findRequiredViewAsType(source, R.id.ll_first, "field 'll_first'", LinearLayout.class);
    target.ic_check_2 = Utils.findRequiredViewAsType(source, R.id.ic_check_2, "field 'ic_check_2'", ImageView.class);
    target.ll_second = Utils.findRequiredViewAsType(source, R.id.ll_second, "field 'll_second'", LinearLayout.class);
    target.ic_check_3 = Utils.findRequiredViewAsType(source, R.id.ic_check_3, "field 'ic_check_3'", ImageView.class);
    target.iv_info = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'iv_info'", ImageView.class);
    // iv_back is looked up under com.mappnet.dradevia.R, not this package's R.
    target.iv_back = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialDeliveryCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so a second unbind call fails
    // at the check above instead of running again.
    this.target = null;

    target.ll_first = null;
    target.ic_check_2 = null;
    target.ll_second = null;
    target.ic_check_3 = null;
    target.iv_info = null;
    target.iv_back = null;
  }
}
