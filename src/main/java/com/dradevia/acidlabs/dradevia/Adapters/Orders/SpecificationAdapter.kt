/*
 * Shows a list of Specification rows, each with a label, a description and a switch that mirrors
 * the item's selected flag. Tapping a row flips that flag on the model object itself. Because of
 * that, getSelectedSpecifications reads the current choices straight from the list and needs no
 * listener.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Specification
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

public class SpecificationAdapter(context: Context?, var list: ArrayList<Specification>?) :
    GenericAdapter<Specification>(context, list) {
    var onItemSelected: OnActionPerformed<Specification>? = null
    var context: Context? = context
    /**
     * Requires a non-null element, because the !! on selected throws otherwise. The switch is set
     * in both branches so a recycled row never keeps the previous item's state.
     */
    override fun onBindData(holder: RecyclerView.ViewHolder, element: Specification?) {
        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_label).text = element?.label
        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_description).text = element?.description

        if (element?.selected!!) {
            holder.itemView.findViewById<Switch>(R.id.switch_enable).isChecked = true
            holder.itemView.findViewById<Switch>(R.id.switch_enable).isSelected = true
        } else {
            holder.itemView.findViewById<Switch>(R.id.switch_enable).isChecked = false
            holder.itemView.findViewById<Switch>(R.id.switch_enable).isSelected = false
        }


        // The model is changed before the switch, so getSelectedSpecifications sees the tap even
        // if this row is never rebound.
        holder.itemView.setOnClickListener(View.OnClickListener {
            element.selected = !element.selected
            if (element.selected) {
                holder.itemView.findViewById<Switch>(R.id.switch_enable).isChecked = true
                holder.itemView.findViewById<Switch>(R.id.switch_enable).isSelected = true
            } else {
                holder.itemView.findViewById<Switch>(R.id.switch_enable).isChecked = false
                holder.itemView.findViewById<Switch>(R.id.switch_enable).isSelected = false
            }
            try {
            // Rebinding reruns onBindData, which redraws the switch from the flag just flipped.
            // Any exception here is dropped, and the switch stays as set above.
            notifyItemChanged(holder.adapterPosition)
                } catch (ex: Exception) {
                }

        })




    }

    override fun getItem(position: Int): Specification? {
        // Returns null when list is null; an out-of-range position still throws.
        return list?.get(position)
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var inflater = LayoutInflater.from(context)
        return ItemViewHolder(inflater.inflate(R.layout.item_delivery_specification, parent, false))
    }

    fun getSelectedSpecifications(): ArrayList<Specification> {
        // Copies the matches into a new ArrayList, so callers can change the result without
        // touching the adapter's data. A null list gives an empty result.
        return ArrayList(list?.filter { it.selected} ?: ArrayList())
    }

}
