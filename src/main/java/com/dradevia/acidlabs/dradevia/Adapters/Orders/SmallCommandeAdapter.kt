/*
 * Shows orders as compact rows: creation date, total, product names and a colored status label.
 * Each view lookup uses ?., so a layout without one of these views simply skips that field.
 * Clicking a row starts FragmentFactoryActivity with the action DETAILS_COMMANDE and the order
 * passed as a serializable extra. getItem and setViewHolder read from the same list and row layout
 * that GenericAdapter is given.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Orders

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

import java.io.Serializable

class SmallCommandeAdapter(var context: Context?, var list: ArrayList<Commande>) : GenericAdapter<Commande>(context, list) {


    override fun onBindData(holder: RecyclerView.ViewHolder, element: Commande?) {

        // If the date conversion throws, the date field is left blank instead of letting the bind
        // fail.
        try {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_date)?.apply {
                text = DateUtils.ConvertMongoDateStringSS(element?.orderDate?.createDate)
            }
        } catch (e: Exception) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_date)?.text = ""
        }

        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_prix)?.apply {
            // The total is formatted with two decimals in the default locale, so 12.5 becomes
            // "12.50 dt".
            text = "${String.format("%.2f", element?.orderPayment?.total)} dt"
        }

        try {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_description)
                    ?.apply {
                        // joinToString uses ", " by default, so the products "Pizza" and "Salade"
                        // show as "Pizza, Salade".
                        text = element?.orderProducts
                                ?.map { it.name }
                                ?.joinToString()
                    }
        } catch (e: Exception) {
        }


        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_status)?.apply {
            // orderStatus is an integer compared to enum ordinals, so it must match the
            // declaration order of OrderTypeEnum. Canceled, deleted and refused orders are shown
            // in red, while served, delivered and picked-up orders are shown in green.
            // PickedUpFromClient shows the same "Livrée" text as Delivered. Any other status, or a
            // null one, gives empty text.
            text = when (element?.orderStatus) {
                OrderTypeEnum.Canceled.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.red_primary))
                    "Annulée"
                }
                OrderTypeEnum.Deleted.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.red_primary))
                    "Supprimée"
                }
                OrderTypeEnum.Refused.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.red_primary))
                    "Refusée"
                }
                OrderTypeEnum.Served.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.green))
                    "Servie"
                }
                OrderTypeEnum.Delivered.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.green))
                    "Livrée"
                }
                OrderTypeEnum.PickedUpFromClient.ordinal -> {
                    setTextColor(ResourceUtils.getColor(R.color.green))
                    "Livrée"
                }
                else -> ""
            }

        }

        holder.itemView.setOnClickListener {
            // The apply block is labeled so that this@intent still refers to the Intent inside
            // context.apply, where this is the Context.
            Intent(context, FragmentFactoryActivity::class.java).apply intent@{
                putExtra("action", Fragments.DETAILS_COMMANDE)
                // The cast requires Commande to be Serializable; a null element passes through as
                // null.
                putExtra("commande", element as Serializable?)
                // With a null context the click does nothing.
                context?.apply {
                    startActivity(this@intent)
                }
            }
        }
    }

    override fun getItem(position: Int): Commande? {
        // The return type is nullable, but this list lookup never returns null; a bad position
        // throws instead.
        return list[position]
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.item_small_commande_adapter, parent, false)
        return ItemViewHolder(v)
    }
}
