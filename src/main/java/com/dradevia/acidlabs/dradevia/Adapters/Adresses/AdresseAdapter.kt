/*
 * Binds a list of Address entries into item_adresse rows and highlights one row as selected.
 * onBindData fills the label and detail text, then styles the row by comparing the holder's
 * adapter position with selectedPosition. A tap moves selectedPosition to the tapped row, passes
 * the element to onItemViewClickListener if one is set, and rebinds every row so the old and new
 * selections swap styles.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Adresses

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlinx.android.synthetic.main.item_adresse.view.*

class AdresseAdapter(var context: Context?,
                     var list: ArrayList<Address>?,
                     var selectedPosition: Int,
                     var source: Screen)
    : GenericAdapter<Address>(context,list) {

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GenericAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adresse, parent, false))
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: Address?) {

        // Exceptions are swallowed, so if one is thrown before the text is set, a recycled row
        // keeps its previous label.
        try {
            // The label falls back to the city when addressName is null or empty; for example, an
            // empty name with city set shows the city.
            if(element?.addressName.isNullOrEmpty()){
                holder.itemView.tv_adresse_label.text = element?.city
            }else{
                holder.itemView.tv_adresse_label.text = element?.addressName
            }
        }catch (e : Exception){
        }

        try {
            // Prefers fullAddress, then address; if both are empty the text is cleared.
            if(element?.fullAddress.isNullOrEmpty()){
                if(!element?.address.isNullOrEmpty()){
                    holder.itemView.tv_adresse_complete.text = element?.address
                }else{
                    holder.itemView.tv_adresse_complete.text = ""
                }
            }else{
                holder.itemView.tv_adresse_complete.text = element?.fullAddress
            }
        }catch (e : java.lang.Exception){
        }

        // Selection is matched by adapter position, so a selectedPosition that no row has leaves
        // every row in the unselected style.
        if(holder.adapterPosition==selectedPosition){
            holder.itemView.tv_adresse_label.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            holder.itemView.tv_adresse_complete.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            holder.itemView.root_view.setBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary))
            holder.itemView.iv_pin.setImageResource(R.drawable.ic_map_pin_location_enabled)

        }else{
            holder.itemView.tv_adresse_label.setTextColor(ResourceUtils.getColor(R.color.black_real))
            holder.itemView.tv_adresse_complete.setTextColor(ResourceUtils.getColor(R.color.gray_4))
            holder.itemView.root_view.setBackgroundColor(ResourceUtils.getColor(R.color.white))
            holder.itemView.iv_pin.setImageResource(R.drawable.ic_map_pin_location_disabled)
        }

        // The listener is set on every bind, replacing the one a recycled view held, and it
        // captures this bind's element.
        PushDownAnim.setPushDownAnimTo(holder.itemView).setOnClickListener {
            selectedPosition = holder.adapterPosition
            if (onItemViewClickListener != null) {
                onItemViewClickListener!!.onPerform(element)
            }
            // A full refresh is needed because the previously selected row must also be rebound to
            // lose its highlight.
            notifyDataSetChanged()
        }
    }

    // A null list yields null, while an out-of-range pos throws from get.
    override fun getItem(pos: Int): Address? {
           return list?.get(pos)
    }
}
