/*
 * Shows a list of plain strings through GenericAdapter, one item_no_service row per string, with
 * each string written into tv_no_service. A null list gives zero rows. getItem returns null
 * instead of throwing when the position is out of range.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Businesses

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView

import java.util.ArrayList

class ImportantInfoAdapter(var context: Context, var list : ArrayList<String>?) : GenericAdapter<String>(context, list) {
    override fun onBindData(holder: RecyclerView.ViewHolder, element: String?) {
        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_no_service).text = element
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun getItem(position: Int): String? {
        // An index outside the list throws inside the try and comes back as null. A null list
        // gives null through the safe call.
        return try {
            list?.get(position)
        } catch (e: Exception) {
            null
        }
    }

    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_no_service, parent, false))
    }

}
