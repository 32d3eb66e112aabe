/*
 * Shows the choices of one menu option as a list, drawn as radio buttons when at most one choice
 * is allowed and as check boxes otherwise. Each choice's selected flag is the selection state. The
 * constructor preselects the first choice of required options, and binding draws each row from its
 * flag. A row tap rewrites the flags within the option's minimum and maximum, redraws the whole
 * list and reports the tapped choice to onItemSelected. getPrixSupplements then totals the
 * selected prices.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Menus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dradevia.acidlabs.dradevia.Model.livraison.MenuChoice
import com.dradevia.acidlabs.dradevia.Model.livraison.Option
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils

class OptionChoicesAdapter (context: Context?, var list: ArrayList<MenuChoice>?, val option: Option) : GenericAdapter<MenuChoice>(context, list) {
    var context = context
    /**
     * Called after every row tap with the tapped choice, including taps refused by the maximum.
     */
    var onItemSelected: OnActionPerformed<MenuChoice>?=null

    init {
        // Required options get their first choice preselected when nothing is selected yet
        if(option.minChoice==1 && option.maxChoice==1){
            if(list?.firstOrNull { x->x.selected == true }==null)
                list?.get(0)?.selected=true
        }
        // Covers any option with a minimum of one or more, so a required option never starts with
        // nothing chosen; choices already flagged by the model are left as they are.
        if(option.minChoice>=1){
            if(list?.firstOrNull { x->x.selected == true }==null)
                list?.get(0)?.selected=true
        }
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: MenuChoice?) {
        // A maximum of one draws a radio button and the bare price, so 2.5 becomes "2.50 dt"; any
        // other maximum draws a check box and an added price, "+ 2.50 dt". Both controls sit in
        // the same row layout, so the unused one is hidden.
        if(option.maxChoice==1){
            holder.itemView.findViewById<RadioButton>(R.id.rd_choice).visibility= View.VISIBLE
            holder.itemView.findViewById<CheckBox>(R.id.cb_choice).visibility= View.GONE
            holder.itemView.findViewById<RadioButton>(R.id.rd_choice).isChecked=element?.selected?:false
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).setText(String.format("%.2f",element?.price)+" dt")
        }else{
            holder.itemView.findViewById<CheckBox>(R.id.cb_choice).visibility= View.VISIBLE
            holder.itemView.findViewById<RadioButton>(R.id.rd_choice).visibility= View.GONE
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).setText("+ "+String.format("%.2f",element?.price)+" dt")
            holder.itemView.findViewById<CheckBox>(R.id.cb_choice).isChecked=element?.selected?:false
        }
        try {
            // Free choices, with a price of exactly 0, show no price.
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).visibility= if (element?.price!=0.0f) View.VISIBLE else View.GONE
        }catch (e:Exception){}
        try {
            // Names over 20 characters are cut to their first 20 plus "..."; a null name throws on
            // the !! and the catch leaves the text view unchanged.
            if(element?.name?.length!!>20)
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option).setText(element?.name?.subSequence(0,20)?.toString()+"...")
            else
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option).setText(element?.name)
        }catch (e:Exception){

        }
        // Selected rows use the bold font and the others the regular one, so the style follows the
        // flag on each rebind.
        if(element?.selected==true){
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).typeface= Utils.getCustomFont(context).googleSansBold
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option).typeface= Utils.getCustomFont(context).googleSansBold
        }else{
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_price).typeface= Utils.getCustomFont(context).googleSansRegular
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_option).typeface= Utils.getCustomFont(context).googleSansRegular
        }
        holder.itemView.setOnClickListener {
            // Single-choice tap: with a minimum of 0, tapping the selected choice clears it.
            // Otherwise all flags are cleared and the tapped one toggles to true, so in a required
            // option tapping the selected choice keeps it selected.
            if(element!=null && option.maxChoice==1){
                if(option.minChoice==0 && element.selected==true)
                    element.selected=false
                else {
                    list?.forEach { x -> x.selected = false }
                    element.selected = !element.selected
                }
                // The whole list is redrawn because clearing the other flags changes other rows.
                notifyDataSetChanged()
            }else{
                var limitReached = false
                // Only a new selection is checked against the maximum. With a maximum of 3 and 3
                // already selected, a fourth tap shows the toast and changes nothing, while
                // unchecking is always allowed.
                if(element?.selected!=true){
                    if( (list?.count { x->x.selected==true}?:0) ==this.option.maxChoice){
                        Toast.makeText(context, "Vous ne pouvez selectionner que ${option.maxChoice} options", Toast.LENGTH_SHORT).show()
                        limitReached = true
                    }
                }
                if(!limitReached && element!=null){
                    element.selected = !element.selected
                    notifyDataSetChanged()
                }
            }
            onItemSelected?.onPerform(element)
        }
    }

    override fun getItem(position: Int): MenuChoice? {
        return list?.get(position)
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.item_option_choice,parent,false)
        return ItemViewHolder(v)
    }
    /**
     * Sums the prices of the selected choices only, so selected 1.5 and 2.0 give 3.5; a null list
     * gives 0.0.
     */
    fun getPrixSupplements():Double{
        return list?.sumByDouble { if(it.selected) it.price.toDouble() else 0.0 }?:0.0
    }
}
