/*
 * Shows a single-choice list of payment methods. The choice is held in each Payment's selected
 * flag, not in the adapter. onBindData turns that flag into a bold font and a checked radio
 * button. A click clears every flag, sets the clicked one, redraws through notifyDataSetChanged
 * and then reports the choice to onItemSelected.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Orders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.welnovio.solution.features.livraison.checkout.Payment

class PaymentMethodAdapter(var context: Context?, var list: ArrayList<Payment>?) : GenericAdapter<Payment>(context, list) {
    var onItemSelected: OnActionPerformed<Payment>? = null

    /**
     * A null list yields a null item instead of throwing, but a position outside the list still
     * throws.
     */
    override fun getItem(position: Int): Payment? {
        return if (list == null) null else list!![position]
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.one_item_payment, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: Payment?) {
        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pay_type).text = element?.name

        // A null element is drawn as unselected.
        if (element != null && element.selected) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pay_type).setTypeface(Utils.getCustomFont(context).googleSansBold)
            holder.itemView.findViewById<RadioButton>(R.id.cb_payment).isChecked = true
            holder.itemView.findViewById<RadioButton>(R.id.cb_payment).isSelected = true
        } else {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_pay_type).setTypeface(Utils.getCustomFont(context).googleSansRegular)
            holder.itemView.findViewById<RadioButton>(R.id.cb_payment).isChecked = false
            holder.itemView.findViewById<RadioButton>(R.id.cb_payment).isSelected = false
        }

        holder.itemView.setOnClickListener(View.OnClickListener {
            if (list != null)
                // All flags are cleared before the clicked one is set, so afterwards only the
                // clicked payment is selected.
                for (payment in list!!) {
                    payment.selected = false
                }
            if (element != null)
                element.selected = true
            notifyDataSetChanged()

            // The listener is called after the redraw request and may receive a null element.
            if (onItemSelected != null) onItemSelected!!.onPerform(element)
        })
    }

}
