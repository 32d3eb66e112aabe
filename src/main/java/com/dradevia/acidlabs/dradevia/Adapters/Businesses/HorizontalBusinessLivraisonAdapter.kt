/*
 * Shows a horizontal strip of stored businesses as small cards, each with a shortened name, an
 * address name and a cover image. Tapping a card asks WebServicesUtils for the full business by
 * id. Only if that call returns a business does it open FragmentFactoryActivity on the
 * commander-business fragment, passing the fetched object rather than the stored one. A null list
 * is treated as empty, so nothing is bound.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Businesses

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.StoredBusiness
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.thekhaeng.pushdownanim.PushDownAnim

import java.io.Serializable

class HorizontalBusinessLivraisonAdapter(private val context: Context?,
                                         private val suggestionsListBusinesses: List<StoredBusiness>?,
                                         private val source: Screen):
        RecyclerView.Adapter<HorizontalBusinessLivraisonAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(context)
                .inflate(R.layout.item_businesss_small_horizontal, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val business = suggestionsListBusinesses?.get(position)

        val length = business?.name?.length ?: 0
        // Names longer than 22 characters are cut to their first 20 plus an ellipsis, so a
        // 25-character name shows 21 characters. Names of 21 or 22 characters are shown whole.
        if (length > 22) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.business_name)?.let {
                it.text = business?.name?.substring(0, 20) + "…"
            }
        } else holder.itemView.findViewById<GoogleSansTextView>(R.id.business_name)?.let { it.text = business?.name }

        // If setting the address throws, the error is ignored and the field keeps whatever the
        // recycled view last showed.
        try {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_description)?.let {
                it.text = business?.address?.name
            }
        } catch (e: Exception) {
        }

        // If loading the cover throws, the catch shows the gray pattern drawable instead.
        try {
            holder.itemView.findViewById<NetworkImageView>(R.id.niv_business_cover)?.let {
                it.setImageUrlRadiusCenterCrop(business?.image, 3, R.drawable.bg_pattern_gray)
            }
        } catch (e: Exception) {
            holder.itemView.findViewById<NetworkImageView>(R.id.niv_business_cover)?.let {
                it.setImageResourceRaw(R.drawable.bg_pattern_gray)
            }
        }

        // The listener is set again on every bind, so it captures this position's business.
        // Nothing opens when the fetch returns null.
        PushDownAnim.setPushDownAnimTo(holder.itemView).setOnClickListener{
            WebServicesUtils().getBusiness(context, business!!.id) { fetchedBusiness ->
                if (fetchedBusiness != null) {
                    val i = Intent(context, FragmentFactoryActivity::class.java)
                    i.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                    i.putExtra("business", fetchedBusiness as Serializable)
                    context?.startActivity(i)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return suggestionsListBusinesses?.size ?: 0
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
