/*
 * Finds the specs fragment's seven @BindView views in the inflated layout, checks each type and
 * assigns them to the fragment's fields, then nulls all seven on unbind. ButterKnife.bind in
 * onCreateView creates this binding, so it must stay in step with the field list.
 */
package com.dradevia.acidlabs.dradevia.UI.Special;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class SpecialDeliverySpecsFragment_ViewBinding implements Unbinder {
  private SpecialDeliverySpecsFragment target;

  @UiThread
  public SpecialDeliverySpecsFragment_ViewBinding(SpecialDeliverySpecsFragment target,
      View source) {
    this.target = target;

    // Any id missing from source, or holding another view type, throws IllegalStateException with
    // the quoted field description in its message.
    target.ll_first = Utils.findRequiredViewAsType(source, R.id.ll_first, "field 'll_first'", LinearLayout.class);
    target.ic_check_2 = Utils.findRequiredViewAsType(source, R.id.ic_check_2, "field 'ic_check_2'", ImageView.class);
    target.rv_photos = Utils.findRequiredViewAsType(source, R.id.rv_photos, "field 'rv_photos'", RecyclerView.class);
    target.iv_edit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'iv_edit'", ImageView.class);
    // iv_back comes from com.mappnet.dradevia.R, not this package's R.
    target.iv_back = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", RelativeLayout.class);
    target.iv_info = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'iv_info'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialDeliverySpecsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat unbind throw at the null check instead of touching the
    // fragment again.
    this.target = null;

    target.ll_first = null;
    target.ic_check_2 = null;
    target.rv_photos = null;
    target.iv_edit = null;
    target.iv_back = null;
    target.btn_next = null;
    target.iv_info = null;
  }
}
