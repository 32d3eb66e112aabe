/*
 * Binds the four views of a category row into an AllCategorieAdapter.ItemViewHolder, then clears
 * them again on unbind. The constructor looks up each id under source and casts the view to the
 * field's type. If an id is not found, ButterKnife throws while the holder is being built. Two ids
 * come from com.mappnet.dradevia.R and two from the app's own R, and all four must be in the same
 * row layout.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;

public class AllCategorieAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AllCategorieAdapter.ItemViewHolder target;

  @UiThread
  public AllCategorieAdapter$ItemViewHolder_ViewBinding(AllCategorieAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.tvCategoryName = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'tvCategoryName'", GoogleSansTextView.class);
    target.tvChoiceNumber = Utils.findRequiredViewAsType(source, R.id.tv_choice_number, "field 'tvChoiceNumber'", GoogleSansTextView.class);
    target.tvQuantite = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.tv_quantite, "field 'tvQuantite'", GoogleSansTextView.class);
    target.layoutContainer = Utils.findRequiredViewAsType(source, com.mappnet.dradevia.R.id.layout_container, "field 'layoutContainer'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are nulled, so
    // unbind can succeed only once per binding.
    AllCategorieAdapter.ItemViewHolder target = this.target;
    // A second unbind on the same binding ends here with an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCategoryName = null;
    target.tvChoiceNumber = null;
    target.tvQuantite = null;
    target.layoutContainer = null;
  }
}
