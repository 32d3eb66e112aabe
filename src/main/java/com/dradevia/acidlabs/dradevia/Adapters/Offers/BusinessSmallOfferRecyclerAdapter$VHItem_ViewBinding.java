/*
 * Binds the views of a small business card into a BusinessSmallOfferRecyclerAdapter.VHItem, and
 * clears them again on unbind. Each view is found by id under source. Most are cast to the field's
 * type, and ButterKnife throws if an id is missing. unbind nulls every field and works only once
 * per binding.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Offers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

public class BusinessSmallOfferRecyclerAdapter$VHItem_ViewBinding implements Unbinder {
  private BusinessSmallOfferRecyclerAdapter.VHItem target;

  @UiThread
  public BusinessSmallOfferRecyclerAdapter$VHItem_ViewBinding(
      BusinessSmallOfferRecyclerAdapter.VHItem target, View source) {
    this.target = target;

    // Some ids come from com.mappnet.dradevia.R and others from the app's own R. All must resolve
    // to views inside the same item layout.
    target.ivBusiness = Utils.findRequiredViewAsType(source, R.id.iv_business, "field 'ivBusiness'", NetworkImageView.class);
    // sponsored and the three star images are bound here, but the adapter's bind code never reads
    // them.
    target.sponsored = Utils.findRequiredViewAsType(source, R.id.sponsored, "field 'sponsored'", GoogleSansTextView.class);
    target.tvBusinessName = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.tv_business_name, "field 'tvBusinessName'", GoogleSansTextView.class);
    target.tvBusinessDescription = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.tv_business_description, "field 'tvBusinessDescription'", GoogleSansTextView.class);
    target.layoutBusinessName = Utils.findRequiredViewAsType(source, R.id.layout_business_name, "field 'layoutBusinessName'", LinearLayout.class);
    target.layoutBusiness = Utils.findRequiredViewAsType(source, R.id.layout_business, "field 'layoutBusiness'", RelativeLayout.class);
    target.tvBusinessAverage = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.tv_business_average, "field 'tvBusinessAverage'", GoogleSansTextView.class);
    target.layoutVyndNote = Utils.findRequiredViewAsType(source, R.id.layout_vynd_note, "field 'layoutVyndNote'", LinearLayout.class);
    target.tvRecommanded = Utils.findRequiredViewAsType(source, R.id.tv_vynd_note_recommanded, "field 'tvRecommanded'", GoogleSansTextView.class);
    target.ivVyndNoteStar1 = Utils.findRequiredViewAsType(source, R.id.iv_vynd_note_star_1, "field 'ivVyndNoteStar1'", ImageView.class);
    target.ivVyndNoteStar2 = Utils.findRequiredViewAsType(source, R.id.iv_vynd_note_star_2, "field 'ivVyndNoteStar2'", ImageView.class);
    target.ivVyndNoteStar3 = Utils.findRequiredViewAsType(source, R.id.iv_vynd_note_star_3, "field 'ivVyndNoteStar3'", ImageView.class);
    // tvNew is looked up without a type cast, so any kind of view with that id is accepted.
    target.tvNew = Utils.findRequiredView(source, R.id.tv_new, "field 'tvNew'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessSmallOfferRecyclerAdapter.VHItem target = this.target;
    // A second unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a repeated call fails at the check above rather
    // than nulling fields twice.
    this.target = null;

    target.ivBusiness = null;
    target.sponsored = null;
    target.tvBusinessName = null;
    target.tvBusinessDescription = null;
    target.layoutBusinessName = null;
    target.layoutBusiness = null;
    target.tvBusinessAverage = null;
    target.layoutVyndNote = null;
    target.tvRecommanded = null;
    target.ivVyndNoteStar1 = null;
    target.ivVyndNoteStar2 = null;
    target.ivVyndNoteStar3 = null;
    target.tvNew = null;
  }
}
