/*
 * Fills and clears the view fields of an EmptyDataLayout for ButterKnife, which reaches the
 * two-argument constructor through the bind call in the layout's init. Each field is looked up by
 * id inside the source view. A missing id makes the lookup throw with the field's name, and a view
 * of the wrong class fails the typed lookup. unbind nulls every bound field and the stored target,
 * so it can succeed only once.
 */
package com.dradevia.acidlabs.dradevia.Utils.layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

public class EmptyDataLayout_ViewBinding implements Unbinder {
  private EmptyDataLayout target;

  /**
   * Uses the layout itself as the source, so ids are searched from its whole tree rather than from
   * root_view.
   */
  public EmptyDataLayout_ViewBinding(EmptyDataLayout target) {
    this(target, target);
  }

  public EmptyDataLayout_ViewBinding(EmptyDataLayout target, View source) {
    this.target = target;

    target.maintoolbar = Utils.findRequiredView(source, R.id.maintoolbar, "field 'maintoolbar'");
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.oops = Utils.findRequiredViewAsType(source, R.id.oops, "field 'oops'", GoogleSansTextView.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", GoogleSansTextView.class);
    target.tvRetry = Utils.findRequiredViewAsType(source, R.id.tv_retry, "field 'tvRetry'", GoogleSansTextView.class);
    target.layoutRetry = Utils.findRequiredViewAsType(source, R.id.layout_retry, "field 'layoutRetry'", LinearLayout.class);
    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", LinearLayout.class);
    target.dataLayout1 = Utils.findRequiredViewAsType(source, R.id.data_layout1, "field 'dataLayout1'", LinearLayout.class);
    target.tvTitleDataLayout2 = Utils.findRequiredViewAsType(source, R.id.tv_title_data_layout2, "field 'tvTitleDataLayout2'", GoogleSansTextView.class);
    target.tvMessageDataLayout2 = Utils.findRequiredViewAsType(source, R.id.tv_message_data_layout2, "field 'tvMessageDataLayout2'", GoogleSansTextView.class);
    target.ivMainBoutonDataLayout2 = Utils.findRequiredViewAsType(source, R.id.iv_main_bouton_data_layout2, "field 'ivMainBoutonDataLayout2'", ImageView.class);
    target.tvMainBoutonDataLayout2 = Utils.findRequiredViewAsType(source, R.id.tv_main_bouton_data_layout2, "field 'tvMainBoutonDataLayout2'", GoogleSansTextView.class);
    target.layoutMainBoutonDataLayout2 = Utils.findRequiredViewAsType(source, R.id.layout_main_bouton_data_layout2, "field 'layoutMainBoutonDataLayout2'", LinearLayout.class);
    target.dataLayout2 = Utils.findRequiredViewAsType(source, R.id.data_layout2, "field 'dataLayout2'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EmptyDataLayout target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the layout's bound fields are null, so openView or closeView would fail until the
    // fields are bound again.
    target.maintoolbar = null;
    target.emptyLayout = null;
    target.img = null;
    target.oops = null;
    target.label = null;
    target.tvRetry = null;
    target.layoutRetry = null;
    target.layoutMain = null;
    target.dataLayout1 = null;
    target.tvTitleDataLayout2 = null;
    target.tvMessageDataLayout2 = null;
    target.ivMainBoutonDataLayout2 = null;
    target.tvMainBoutonDataLayout2 = null;
    target.layoutMainBoutonDataLayout2 = null;
    target.dataLayout2 = null;
  }
}
