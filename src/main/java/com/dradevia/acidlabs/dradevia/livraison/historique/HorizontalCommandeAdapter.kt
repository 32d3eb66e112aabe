/*
 * Feeds a list of Commande objects to a RecyclerView through GenericAdapter, which calls
 * setViewHolder to build each row and onBindData to fill it. Each row is inflated from
 * item_horizontal_commande, and its MaCommandeLayout is set up in one of two ways depending on the
 * order type.
 */
package com.dradevia.acidlabs.dradevia.livraison.historique

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.dradevia.acidlabs.dradevia.livraison.MaCommandeLayout

class HorizontalCommandeAdapter(var context: Context?, var list: ArrayList<Commande>) :
    GenericAdapter<Commande>(context, list) {

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_commande, parent, false)
        // With more than one item, each card gets a fixed 300dp width so neighbouring cards stay
        // partly visible in a horizontal list. A single item fills the parent width instead. Both
        // cases keep 16dp margins, and itemCount is read when the row is created.
        view.layoutParams = if (itemCount > 1) LinearLayout.LayoutParams(
            WidgetUtils.dpToPx(300),
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = WidgetUtils.dpToPx(16)
            marginEnd = WidgetUtils.dpToPx(16)
        } else LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = WidgetUtils.dpToPx(16)
            marginEnd = WidgetUtils.dpToPx(16)
        }


        return ItemViewHolder(view)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: Commande?) {
        try {
            // Order types 0 and 1 use init, and any other value uses initPickUp.
            if (element!!.orderType == 0 || element.orderType == 1)
                holder.itemView.findViewById<MaCommandeLayout>(R.id.layout_ma_commande).init(element)
            else
                holder.itemView.findViewById<MaCommandeLayout>(R.id.layout_ma_commande).initPickUp(element)
        } catch (e: Exception) {
        }
    }

    override fun getItem(position: Int): Commande {
        return list[position]
    }
}
