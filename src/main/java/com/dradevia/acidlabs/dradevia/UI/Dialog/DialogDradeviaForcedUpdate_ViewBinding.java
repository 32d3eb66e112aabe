/*
 * Connects the dialog's update button to openStore through a debouncing listener and keeps the
 * button so unbind can detach it. The one-argument constructor searches the dialog window's decor
 * view, so the content view must already be set, as initView does before binding.
 */
package com.dradevia.acidlabs.dradevia.UI.Dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;

public class DialogDradeviaForcedUpdate_ViewBinding implements Unbinder {
  private DialogDradeviaForcedUpdate target;

  private View btnUpdate;

  public DialogDradeviaForcedUpdate_ViewBinding(DialogDradeviaForcedUpdate target) {
    this(target, target.getWindow().getDecorView());
  }

  public DialogDradeviaForcedUpdate_ViewBinding(final DialogDradeviaForcedUpdate target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'openStore'");
    btnUpdate = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a burst of clicks starts the store
    // intent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStore();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the button's hold on the dialog, which the anonymous class keeps
    // through its captured target.
    btnUpdate.setOnClickListener(null);
    btnUpdate = null;
  }
}
