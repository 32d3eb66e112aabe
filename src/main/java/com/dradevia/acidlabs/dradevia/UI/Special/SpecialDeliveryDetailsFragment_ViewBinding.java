/*
 * Binds the details fragment's text box, length counter, next button and info icon from the
 * inflated layout, and nulls them on unbind. ButterKnife.bind in onCreateView creates this
 * binding.
 */
package com.dradevia.acidlabs.dradevia.UI.Special;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class SpecialDeliveryDetailsFragment_ViewBinding implements Unbinder {
  private SpecialDeliveryDetailsFragment target;

  @UiThread
  public SpecialDeliveryDetailsFragment_ViewBinding(SpecialDeliveryDetailsFragment target,
      View source) {
    this.target = target;

    // A missing or mistyped view raises IllegalStateException here, with the field named in its
    // text, so the layout and the fields must change together.
    target.et_details = Utils.findRequiredViewAsType(source, R.id.et_details, "field 'et_details'", EditText.class);
    target.tv_length = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tv_length'", TextView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", RelativeLayout.class);
    target.iv_info = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'iv_info'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialDeliveryDetailsFragment target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_details = null;
    target.tv_length = null;
    target.btn_next = null;
    target.iv_info = null;
  }
}
