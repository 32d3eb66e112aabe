/*
 * Binds each product of one category into a RecyclerView row and opens an options sheet when a row
 * is tapped. onBindData fills the name, description, image, price, old price and quantity from the
 * product and its first portion. Each step sits in its own try, so one failing field leaves the
 * rest bound. A tap shows BottomSheetOptionsArticle for that product, and its add-to-cart callback
 * refreshes the list and passes the result to PreferenceManagerService with the adapter's
 * business, orderType and tableNumber. The row count and items are read directly from
 * category.products.
 */
package com.welnovio.solution.features.livraison.commande

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Category
import com.dradevia.acidlabs.dradevia.Model.livraison.Product
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetOptionsArticle

class ProductAdapter(
    context: Context?,
    var category: Category,
    val business: Business,
    val orderType: Int,
    val tableNumber: Int,
    val reduction: Int
) :
    GenericAdapter<Product>(context, category.products) {

    /**
     * Used to inflate rows and, on a tap, as the AppCompatActivity whose fragment manager hosts
     * the sheet; with any other Context the cast throws and the tap does nothing.
     */
    var context: Context? = context
    override fun onBindData(holder: RecyclerView.ViewHolder, element: Product?) {

        if (holder is ItemViewHolder) {

            try {
                // Binding writes the category's name and id into the product itself, so the model
                // carries them from here on; a null element throws and is ignored.
                element!!.categoryName = category.name
            } catch (e: Exception) {

            }


            try {
                element!!.catId = category.id
            } catch (e: Exception) {

            }

            try {
                var nomProduit = element?.name
                val nomCategorie = category.name
                try {
                    // Every occurrence of the category name is removed and surrounding spaces are
                    // kept, so "Pizza Margherita" in category "Pizza" shows " Margherita".
                    if (nomProduit!!.contains(nomCategorie)) {
                        nomProduit = nomProduit.replace(nomCategorie, "")
                    }
                } catch (e: Exception) {

                }

                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_produit)
                    .text = nomProduit
            } catch (e: Exception) {

            }


            try {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_description_produit)
                    .text = element?.description
            } catch (e: Exception) {

            }

            try {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_description_produit).visibility =
                    if (element?.description == null) View.GONE else View.VISIBLE
            } catch (e: Exception) {

            }

            try {
                // Only the first image is checked: a null list hides the view, while an empty list
                // throws here and leaves the view's previous visibility.
                holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit).visibility =
                    if (element?.images?.get(0) == null) View.GONE else View.VISIBLE
            } catch (e: Exception) {

            }


            try {
                holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit).setImageUrlWithoutBorder(element?.images?.get(0))
            } catch (e: Exception) {

            }

            try {
                // Price and old price come from the first portion only; an empty portions list
                // throws, and the view keeps whatever state the recycled row had.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_prix).visibility =
                    if (element?.portions?.get(0)?.price == null) View.GONE else View.VISIBLE
            } catch (e: Exception) {

            }


            try {
                // Formats with the default locale, so 12.5 becomes "12.50 dt" or "12,50 dt"
                // depending on the device.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_prix).text =
                    String.format("%.2f", element?.portions?.get(0)?.price) + " dt"
            } catch (e: Exception) {

            }


            try {
                // The struck-through old price is shown only when it differs from the price and is
                // neither null nor 0. Both views start hidden, since a recycled row may show them.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_ancien_prix).visibility = View.GONE
                // The pick-up indication appears only alongside a visible old price, when
                // orderType is 2 or 3 and reduction is non-zero.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pick_up_indication).visibility = View.GONE
                if (element?.portions?.get(0)?.oldPrice != element?.portions?.get(0)?.price) {
                    if (element?.portions?.get(
                            0
                        )?.oldPrice == null || element.portions[0]?.oldPrice == 0.0F
                    ) {
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_ancien_prix).visibility =
                            View.GONE
                    } else {
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_ancien_prix).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_ancien_prix).text =
                            String.format("%.2f", element.portions[0]?.oldPrice) + " dt"
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_ancien_prix).paintFlags =
                            Paint.STRIKE_THRU_TEXT_FLAG
                        if (orderType == 2 || orderType == 3) {
                            if (reduction == 0) {
                                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pick_up_indication).visibility =
                                    View.GONE
                            } else {
                                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pick_up_indication).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pick_up_indication).visibility =
                                View.GONE
                        }
                    }
                }

            } catch (e: Exception) {

            }

            try {
                // The total quantity is read twice, once for visibility and once for the text; at
                // 0 the badge is hidden.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).visibility =
                    if (element?.getQuantiteTotal() == 0) View.GONE else View.VISIBLE
            } catch (e: Exception) {

            }

            try {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).text =
                    element?.getQuantiteTotal().toString()
            } catch (e: Exception) {

            }

            // A new listener is set on every bind, replacing the one left from the row's previous
            // product.
            holder.itemView.setOnClickListener {

                try {
                    val bottomSheetDialog = BottomSheetOptionsArticle(context, element!!)
                    bottomSheetDialog.show(
                        (context as AppCompatActivity).supportFragmentManager,
                        ""
                    )
                    // The callback is attached after show(). On add, it redraws every row, closes
                    // the sheet, and then stores the item `it` passed back by the sheet in the
                    // cart, together with this adapter's business, orderType and tableNumber.
                    bottomSheetDialog.onAddToCart = OnActionPerformed {
                        notifyDataSetChanged()
                        bottomSheetDialog.dismiss()
                        PreferenceManagerService.addToCart(
                            it, business, orderType, tableNumber
                        )
                    }

                } catch (e: Exception) {

                }
            }
        }
    }

    override fun getItem(position: Int): Product? {
        // An out-of-range position yields null instead of throwing.
        return try {
            category.products[position]
        } catch (e: Exception) {
            null
        }
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated without being attached to parent, because RecyclerView adds it
        // itself.
        val layoutView =
            LayoutInflater.from(this.context).inflate(com.mappnet.dradevia.R.layout.item_product, parent, false)
        return ItemViewHolder(layoutView)
    }

    /**
     * Every position reports the same type, so setViewHolder always builds an item_product row.
     */
    override fun getItemViewType(position: Int): Int {
        return ITEM_FOOTER
    }

    override fun getItemCount(): Int {
        return category.products.size
    }

}
