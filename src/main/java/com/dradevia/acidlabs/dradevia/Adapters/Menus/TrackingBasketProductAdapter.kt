/*
 * Shows the products of a basket as rows in a tracking list. setViewHolder inflates one row layout
 * per item. onBindData fills each row with the quantity, a shortened name, the description, the
 * image and a computed total, and it hides the edit and delete labels. getItem reads from the same
 * panierProducts list that is handed to GenericAdapter.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.PanierProduct
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

class TrackingBasketProductAdapter(private val context: Context?, var panierProducts : ArrayList<PanierProduct>) : GenericAdapter<PanierProduct>(context, panierProducts) {
    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.one_item_validate_product, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: PanierProduct?) {

        element?.apply {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_quantite).text = "${count}x"
            // Names longer than 15 characters are cut to their first 15 characters followed by
            // "...". A 20-character name therefore shows 15 characters and the ellipsis.
            if (name.length > 15)
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_plat).text = "${name.subSequence(0, 15)}..."
            else holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_nom_plat).text = name
            try {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_product_description).text = description
            } catch (e: Exception) {
            }

            holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit).setImageUrl(image)

            // `image?.isEmpty() != false` is true both for a null image and for an empty one, so
            // the view is hidden in both cases.
            holder.itemView.findViewById<NetworkImageView>(R.id.niv_produit).visibility =
                if (image?.isEmpty() != false)
                    View.GONE
                else
                    View.VISIBLE

            val total : Double
            // Option prices are added once rather than multiplied by count. For example, price
            // 4.5, count 2 and options 1.0 and 0.5 give 9.0 + 1.5 = 10.5, which displays as "10.50
            // dt".
            if (orderOptions != null && orderOptions.isNotEmpty())
                total = price * count + orderOptions.map { it.price }.sum()
            else total = price * count
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_prix).text = "${String.format("%.2f", total)} dt"
            // The modify and delete actions are hidden so that this row offers no editing.
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_modifier).visibility = View.GONE
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_supprimer).visibility = View.GONE

        }
    }

    override fun getItem(position: Int): PanierProduct {
        return panierProducts[position]
    }
}
