/*
 * Lists the options of a product, each row titled with the option name and a required or optional
 * label, with a nested list of that option's choices. One choice adapter per option is built once
 * at construction and reused by position, so selections survive rows being rebound. Choice taps
 * from any option are forwarded to this adapter's onItemSelected, and getPrixSupplements adds up
 * the selected prices across all options.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.Model.livraison.MenuChoice
import com.dradevia.acidlabs.dradevia.Model.livraison.Option
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

class ProductOptionsAdapter (context: Context?, var list: ArrayList<Option>?) : GenericAdapter<Option>(context, list) {
    var context = context
    /**
     * Each child gets a new ArrayList holding the same MenuChoice objects, so selections made in a
     * child are written onto the option's own choices. The children are built only here, from list
     * as it is at construction.
     */
    var adapters = list?.map { OptionChoicesAdapter(context,ArrayList(it.menuChoices),it)  }
    var onItemSelected: OnActionPerformed<MenuChoice>?=null
    override fun onBindData(holder: RecyclerView.ViewHolder, element: Option?) {
        try {
            if(element?.name?.length!!>20)
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option_title).setText(element?.name?.subSequence(0,20)?.toString()+"...")
            else
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option_title).setText(element?.name)
        }catch (e:Exception){}
            try{
                // A minimum of 0, or a null element, is labelled optional; any higher minimum is
                // labelled required.
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_type).setText(if(element?.minChoice?:0==0) "OPTIONNEL" else "REQUIS")
            }catch (e:Exception){}
            try {
                holder.itemView.findViewById<RecyclerView>(R.id.rv_choices).layoutManager = LinearLayoutManager(context)
            }catch (e:Exception){}
            try {
                // The child adapter is picked by adapterPosition, which matches its index in
                // adapters because both are built from list in the same order.
                holder.itemView.findViewById<RecyclerView>(R.id.rv_choices).adapter = this.adapters?.get(holder.adapterPosition)
                // The forwarder reads onItemSelected at tap time, so a listener set on this
                // adapter after binding still receives choice taps.
                this.adapters?.get(holder.adapterPosition)?.onItemSelected=OnActionPerformed { choice-> onItemSelected?.onPerform(choice)
                }
            }catch (e:Exception){}
    }

    override fun getItem(position: Int): Option? {
        return list?.get(position)
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.item_product_options,parent,false)
        return ItemViewHolder(v)
    }
    fun getPrixSupplements():Double{
        return adapters?.sumByDouble { it.getPrixSupplements() }?:0.0
    }
}
