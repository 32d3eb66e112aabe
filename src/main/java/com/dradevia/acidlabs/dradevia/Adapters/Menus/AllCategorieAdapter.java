/*
 * Shows a list of categories in a RecyclerView, one item_more_categorie row each, and reports taps
 * through the callback given to setOnCategorySelected. Each bind reads the shared cart from
 * VyndGlobal and counts the cart lines that belong to the row's category. Row text comes from the
 * category name and the size of its product list. A null entry keeps its slot but hides its card.
 * The callback must be set before the first tap, because the click handler calls it directly.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dradevia.acidlabs.dradevia.Model.livraison.Category;
import com.dradevia.acidlabs.dradevia.Model.livraison.CategorySelected;
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct;
import com.dradevia.acidlabs.dradevia.OnActionPerformed;
import com.dradevia.acidlabs.dradevia.R;
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView;
import com.dradevia.acidlabs.dradevia.VyndGlobal;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One row per category, with a badge counting how many cart lines belong to it.
 */
public class AllCategorieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Category> categories;
    /**
     * The setter below writes the same public field, so the callback can be set either way.
     */
    public OnActionPerformed<CategorySelected> selectedCategory;

    public AllCategorieAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_more_categorie, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The list is read through the reference passed to the constructor; it is not copied.
        Category categorie = categories.get(position);
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) viewHolder;
            if (categorie != null) {
                // The stream count needs API 24. On older devices the badge keeps whatever
                // visibility the layout or a previous bind left on this recycled holder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // The cart is read at bind time, since adding and deleting lines install or
                        // change it. A null cart or line list throws here and is caught below, which
                        // hides the badge.
                        ArrayList<PanierProduct> productList = Objects.requireNonNull(VyndGlobal.getCart().getPanierProducts());
                        // Matches by category id, ignoring case. A line with a null category id
                        // throws, and the badge is hidden for this row.
                        int numberOfProductChoosed = (int) productList.stream().filter(p -> p.getCategoryId().equalsIgnoreCase(categorie.getId())).count();
                        // Example: the cart has lines with category ids "abc" and "ABC" and the
                        // row's id is "Abc", so the count is 2 and the badge shows "2".
                        if (numberOfProductChoosed > 0) {
                            vh.tvChoiceNumber.setVisibility(View.VISIBLE);
                            vh.tvChoiceNumber.setText(String.valueOf(numberOfProductChoosed));
                        } else {
                            vh.tvChoiceNumber.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        vh.tvChoiceNumber.setVisibility(View.GONE);
                    }
                }
                try {
                    // Visibility is reset here because a recycled holder may have hidden its card
                    // for a null entry.
                    vh.layoutContainer.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                try {
                    vh.tvCategoryName.setText(categorie.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Example: a category with 3 products shows "3 choix". A null product list
                    // throws, the error is printed, and the text stays as the holder last had it.
                    vh.tvQuantite.setText(categorie.getProducts().size()+" choix");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener captures the category and the position from bind time. If items
                // move and this row is not bound again, a tap reports the old position.
                PushDownAnim.setPushDownAnimTo(vh.layoutContainer).setOnClickListener(e -> selectedCategory.onPerform(new CategorySelected(categorie, position)));
            } else {
                try {
                    // A null category hides the card, but the row still counts in getItemCount.
                    vh.layoutContainer.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void setOnCategorySelected(OnActionPerformed<CategorySelected> selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too. They take a slot with a hidden card.
        return categories.size();
    }

    /**
     * ButterKnife fills these fields through AllCategorieAdapter$ItemViewHolder_ViewBinding.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_category_name)
        GoogleSansTextView tvCategoryName;
        @BindView(R.id.tv_choice_number)
        GoogleSansTextView tvChoiceNumber;
        @BindView(com.mappnet.dradevia.R.id.tv_quantite)
        GoogleSansTextView tvQuantite;
        @BindView(com.mappnet.dradevia.R.id.layout_container)
        CardView layoutContainer;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
