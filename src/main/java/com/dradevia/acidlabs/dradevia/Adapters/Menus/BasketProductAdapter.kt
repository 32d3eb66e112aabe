/*
 * Shows the lines of a basket in a RecyclerView and lets the user edit or delete each one. Binding
 * fills in the count, a shortened name, the description, the image and a price that adds option
 * prices to price times count. The edit link opens BottomSheetOptionsArticle for the catalogue
 * product, which is looked up in the global cart from VyndGlobal or fetched through
 * WebServicesUtils when that lookup throws. The chosen result then replaces the row. Both edit and
 * delete write through to the global cart as well as this adapter's list, then notify
 * onItemUpdated or onItemDeleted, and deletion also saves the cart through
 * PreferenceManagerService.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetOptionsArticle

/**
 * getItem reads panierProducts directly, so the rows shown and the positions used by edit and
 * delete all index this list.
 */
class BasketProductAdapter(
    private val context: Context?,
    var panierProducts: ArrayList<PanierProduct>,
    val cart: Cart?
) : GenericAdapter<PanierProduct>(context, panierProducts) {

    /**
     * Receives the removed line after it has already been taken out of the lists.
     */
    var onItemDeleted: OnActionPerformed<PanierProduct>? = null
    /**
     * Called with true once a line has been replaced from the options sheet.
     */
    var onItemUpdated: OnActionPerformed<Boolean>? = null

    /**
     * Every row uses the same layout whatever the viewType; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.one_item_validate_product, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * A null element leaves the recycled view as the previous binding left it. Click listeners are
     * reassigned on every bind, so they always close over the current element and holder.
     */
    override fun onBindData(holder: RecyclerView.ViewHolder, element: PanierProduct?) {

        if (element != null) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).text =
                    element.count.toString() + "x"

            when {
                // Names longer than 15 characters are cut to their first 15 plus "...", so a
                // 20-character name shows as 18 characters.
                element.name.length > 15 ->
                    holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_plat).text =
                            element.name.subSequence(0, 15).toString() + "..."
                else ->
                    holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_plat).text =
                            element.name
            }
            // Any exception while setting the description is swallowed so the rest of the row
            // still binds.
            try {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_product_description).text =
                        element.description
            } catch (e: Exception) {

            }
            holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit)
                    .setImageUrl(
                            element.image
                    )

            holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit).visibility =
                    when {
                        // The image view is visible only when the URL is non-null and non-empty.
                        element.image?.isNotEmpty() == true -> View.VISIBLE
                        else -> View.GONE
                    }
            // Options are added once, not multiplied by count: price 5.0, count 2 and options 1.5
            // and 0.5 give 10.0 + 2.0 = 12.00 dt. String.format uses the default locale, so the
            // separator may be a comma.
            val priceWithOptions: Double
            val orderOptions = element.orderOptions
            if (orderOptions != null) {
                priceWithOptions = element.price * element.count + orderOptions.map {
                    it.price
                }.sum()
            } else {
                priceWithOptions = element.price * element.count
            }
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_prix).text =
                    String.format("%.2f", priceWithOptions) + " dt"

            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_modifier)
                    .setOnClickListener {
                        try {
                            var productId: String? = null
                            when {
                                // parentId wins when it is non-empty, otherwise productId is used.
                                // If productId is also null, the !! throws and the outer catch
                                // swallows it, so the click does nothing.
                                element.parentId?.isNotEmpty() == true ->
                                    productId =
                                            element.parentId!!
                                else ->
                                    productId =
                                            element.productId!!
                            }
                            try {
                                // A null global cart or a failing getProductById throws into the
                                // catch below, which fetches the product over the network instead.
                                val productById =
                                        VyndGlobal.getCart()!!
                                                .getProductById(productId!!)
                                val bottomSheetOptionsArticle =
                                        BottomSheetOptionsArticle(context, productById, element)
                                bottomSheetOptionsArticle.show(
                                        (context as AppCompatActivity).supportFragmentManager, ""
                                )
                                // The sheet calls this with the chosen product. It is converted to
                                // a basket line, and the business, instruction, category and
                                // full-name fields are copied each under its own catch, so one
                                // failure leaves that field as converted.
                                bottomSheetOptionsArticle.onAddToCart = OnActionPerformed { product ->
                                    val panierProduct = product!!.adaptToPanierProduct()
                                    try {
                                        panierProduct.businessName = product.businessName
                                    } catch (e: Exception) {

                                    }
                                    try {
                                        panierProduct.businessId = product.businessId
                                    } catch (e: Exception) {

                                    }
                                    // fall back to the product's id, then its productId
                                    when {
                                        // Fills an empty productId from product.id first, then
                                        // from product.productId. A line that already has a
                                        // productId keeps it.
                                        panierProduct.productId.isNullOrEmpty() && !product.id.isNullOrEmpty() ->
                                            panierProduct.productId = product.id!!
                                        panierProduct.productId.isNullOrEmpty() && !product.productId.isNullOrEmpty() ->
                                            panierProduct.productId = product.productId!!
                                    }
                                    try {
                                        panierProduct.instruction = product.instruction
                                    } catch (e: Exception) {

                                    }
                                    try {
                                        panierProduct.categoryId = product.categoryId
                                    } catch (e: Exception) {

                                    }
                                    try {
                                        panierProduct.categoryName = product.categoryName
                                    } catch (e: Exception) {

                                    }
                                    try {
                                        panierProduct.productFullName = product.productFullName
                                    } catch (e: Exception) {

                                    }
                                    // adapterPosition is read when the sheet returns, not at bind
                                    // time, so it follows any moves made since binding.
                                    modifierProduit(holder.adapterPosition, panierProduct)
                                    // Rebinding makes the row show the new count, options and
                                    // price before the sheet closes and the listener hears of the
                                    // change.
                                    notifyItemChanged(holder.adapterPosition)
                                    bottomSheetOptionsArticle.dismiss()
                                    onItemUpdated?.onPerform(true)
                                }

                            } catch (e: Exception) {
                                // Same flow once the product arrives asynchronously. This copy
                                // carries over business, instruction and the id fallback, then
                                // runs the same replace, notify, dismiss and notify-listener
                                // sequence.
                                WebServicesUtils().getProductById(
                                        context,
                                        productId!!
                                ) { productById ->
                                    val bottomSheetOptionsArticle =
                                            BottomSheetOptionsArticle(context, productById, element)
                                    bottomSheetOptionsArticle.show(
                                            (context as AppCompatActivity).supportFragmentManager, ""
                                    )
                                    bottomSheetOptionsArticle.onAddToCart = OnActionPerformed { product ->
                                        val panierProduct = product!!.adaptToPanierProduct()
                                        try {
                                            panierProduct.businessName = product.businessName
                                        } catch (e: Exception) {

                                        }
                                        try {
                                            panierProduct.businessId = product.businessId
                                        } catch (e: Exception) {

                                        }
                                        try {
                                            panierProduct.instruction = product.instruction
                                        } catch (e: Exception) {

                                        }
                                        // fall back to the product's id, then its productId
                                        when {
                                            panierProduct.productId.isNullOrEmpty() && !product.id.isNullOrEmpty() ->
                                                panierProduct.productId = product.id!!
                                            panierProduct.productId.isNullOrEmpty() && !product.productId.isNullOrEmpty() ->
                                                panierProduct.productId = product.productId!!
                                        }
                                        modifierProduit(holder.adapterPosition, panierProduct)
                                        notifyItemChanged(holder.adapterPosition)
                                        bottomSheetOptionsArticle.dismiss()
                                        onItemUpdated?.onPerform(true)
                                    }
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_supprimer)
                    .setOnClickListener {
                        try {
                            // The removal runs before the listener, so onItemDeleted sees lists
                            // that no longer hold the element.
                            supprimerProduit(holder.adapterPosition)
                            onItemDeleted?.onPerform(element)
                        } catch (e: Exception) {

                        }
                    }
        }
    }

    /**
     * The line is replaced in place, then the whole list is handed to the global cart's
     * replacePanierProduct so the cart matches the adapter.
     */
    private fun modifierProduit(position: Int, panierProduct: PanierProduct) {
        panierProducts[position] = panierProduct

        //update the panierProducts of the cart
        VyndGlobal.getCart()?.replacePanierProduct(panierProducts)
    }

    /**
     * Three steps, each under its own catch so a failure in one does not skip the others.
     */
    private fun supprimerProduit(position: Int) {
        try {
            // This reads panierProducts[position] before the adapter removal below can shift the
            // list. After that shift the same index would name the next line. The cart removes the
            // line by equality.
            VyndGlobal.getCart()?.panierProducts?.remove(panierProducts[position])
        } catch (e: Exception) {

        }
        try {
            // GenericAdapter's remove takes the row out of the adapter.
            this.remove(position)
        } catch (e: Exception) {

        }
        try {
            // Saves the global cart so the deletion survives a restart.
            PreferenceManagerService.updateCart(VyndGlobal.getCart())
        } catch (e: Exception) {

        }

    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): PanierProduct = panierProducts[position]
}
