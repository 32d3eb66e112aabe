/*
 * Binds Business search results into item_services_result rows: name, pick-up discount, cover and
 * logo, description, distance, rating, tags, services, promo, closed overlay and average budget.
 * Rows are recycled, so most sections set visibility in both branches. Binding also writes the
 * promo offer id into the Business. Tapping a row sends a logged-out user to LoginActivity. A
 * logged-in user goes to the business screen, with the Business and orderType attached. paginate
 * appends to the same list the adapter reads, then notifies only the new range.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Businesses

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.CustomFont
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.MySpannableStringBuilder
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils

import java.io.Serializable
import java.text.DecimalFormat
import java.util.ArrayList

/**
 * orderType decides whether the distance row can appear and is passed on to the business screen.
 */
class ResultDeliveryAdapter(var context: Context?, var list : ArrayList<Business>, var orderType: Int) : GenericAdapter<Business>(context, list) {
    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_services_result, parent, false))
    }

    /**
     * Each section is bound in its own try, so one failure does not stop the rest. A swallowed
     * exception clears the name and leaves any other section as the recycled view already had it.
     */
    override fun onBindData(holder: RecyclerView.ViewHolder, element: Business?) {

        try {
            val length = element!!.name!!.length
            // Names over 20 characters become their first 18 plus an ellipsis, so a 24-character
            // name shows 19 characters. A null name throws at the double-bang, and the catch
            // clears the text.
            val name: String? = if (length > 20) {
                element.name?.substring(0,18) + "…"
            }else element.name
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).text = name

        } catch (e: Exception) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_name).text = ""
        }

        try {
            // The pick-up row shows only when the contract and pickUpInfo exist, pick-up is
            // accepted and the reduction is non-zero. For example, a reduction of 15 gives " 15 %
            // de réduction".
            if (element!!.deliveryContract != null && element.deliveryContract.pickUpInfo != null) {
                if (element.deliveryContract.pickUpInfo!!.isAcceptPickUp) {
                    if (element.deliveryContract.pickUpInfo!!.reduction != 0) {
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_pick_up).visibility = View.VISIBLE
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_discount_comission).visibility = View.VISIBLE
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_discount_comission).text = " ${element.deliveryContract.pickUpInfo!!.reduction} % de réduction"
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.layout_pick_up).visibility = View.GONE
                        holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_discount_comission).visibility = View.GONE
                    }

                } else holder.itemView.findViewById<LinearLayout>(R.id.layout_pick_up).visibility = View.GONE
            } else holder.itemView.findViewById<LinearLayout>(R.id.layout_pick_up).visibility = View.GONE
        } catch (e: Exception) {
        }

        try {
            WidgetUtils.setRoundedImageUri("", context, holder.itemView.findViewById(R.id.niv_cover))
        } catch (e: Exception) {

        }

        try {
            WidgetUtils.setRoundedImageUri("", context, holder.itemView.findViewById(R.id.niv_business))
        } catch (e: Exception) {

        }

        // The cover comes from the business's random image and the logo from imageXs. A null
        // anywhere in the chain passes null to setRoundedImageUri.
        try {
            WidgetUtils.setRoundedImageUri(element?.randomImage?.imageXM, context, holder.itemView.findViewById(R.id.niv_cover))
        } catch (e: Exception) {

        }
        try {
            WidgetUtils.setRoundedImageUri(element?.imageXs, context, holder.itemView.findViewById(R.id.niv_business))
        } catch (e: Exception) {

        }

        try {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_description).text = element?.businessDescription
        } catch (e: Exception) {

        }

        try {
            // Distance shows only for orderType 2 with a non-null, non-zero distance. It is
            // formatted by dec, so 1234.5 becomes "1,234.50 Km" under a locale that uses comma
            // grouping.
            if (element!= null && element.distance != null &&  element.distance !=0.0 && orderType == 2) {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_distance).visibility = View.VISIBLE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_distance).text = "${dec.format(element.distance)} Km"
            }else holder.itemView.findViewById<LinearLayout>(R.id.layout_distance).visibility = View.GONE
        } catch (e : Exception) {
        }

        try {
            // If element is null, the double-bang throws and the rating badge is left as the
            // recycled view had it.
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_average).setRateColoredBackground(element!!.average)
        } catch (e: Exception) {
        }

        try {
            if (element?.businessTags != null && element.businessTags!!.isNotEmpty()) {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_specialites)?.visibility = View.VISIBLE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_specialites).setText(element.businessTags, 1)
            } else {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_specialites)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_specialites)?.visibility = View.GONE
        }

        try {
            // Collection entries are joined with " • ", so ["A", "B"] gives "A • B". A null or
            // empty collection leaves the string empty, and the service line is hidden.
            var services = ""
            if (element != null && element.collection != null) {
                var delService = element.collection
                if (!delService.isEmpty()) {
                    services += "" + (if (services.isNotEmpty()) " • " else "") + delService.joinToString(" • ")
                }
            }

            if (services.isNotEmpty()) {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_service)?.visibility = View.VISIBLE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_service).setText(services, 1)
            } else {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_service)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_service)?.visibility = View.GONE
        }

        try {
            // Binding writes the offer id into the Business itself, so the object passed on tap
            // carries it.
            if (element != null && element.simpleOffer != null) {
                element.setDeliveryOfferId(element.simpleOffer.id)
                holder.itemView.findViewById<NetworkImageView>(R.id.iv_promo_badge).visibility = View.VISIBLE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_promo_description).visibility = View.VISIBLE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_promo_description).setText(element.simpleOffer.caption)
            } else {
                holder.itemView.findViewById<NetworkImageView>(R.id.iv_promo_badge).visibility = View.GONE
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_promo_description).visibility = View.GONE
            }
        } catch (e: Exception) { }

        try {
            // Only isPartnerOpen equal to 2 shows the closed label and overlay. Every other value
            // hides both.
            if (element != null && element.isPartnerOpen == 2) {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_closed).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_closed).visibility = View.VISIBLE
            }else {
                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_business_closed).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.layout_closed).visibility = View.GONE
            }
        } catch (e: Exception) {
        }

        try {
            // The pattern "###.#" keeps at most one decimal, so 25.0 shows as "25 DT " in bold,
            // followed by the medium-weight caption. A null context or element throws, and the
            // catch hides the budget row.
            if (element!!.averagePrice > 0.0) {
                val df = DecimalFormat("###.#")
                val builder = MySpannableStringBuilder()
                builder.appendColoredText(df.format(element.averagePrice) +" DT ", ResourceUtils.getColor(R.color.black_real), CustomFont(context!!).googleSansBold)
                builder.appendColoredText(": moyenne par personne", Color.parseColor("#4a4a4a"), CustomFont(context!!).googleSansMedium)

                holder.itemView.findViewById<GoogleSansTextView>(R.id.tv_budget).text = builder
                holder.itemView.findViewById<LinearLayout>(R.id.layout_budget)?.visibility = View.VISIBLE
            }else {
                holder.itemView.findViewById<LinearLayout>(R.id.layout_budget)?.visibility = View.GONE
            }
        } catch (e: Exception) {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_budget)?.visibility = View.GONE
        }

        // The listener is replaced on each bind, so it always refers to this row's element.
        holder.itemView.setOnClickListener { navigateToBusiness(element!!) }
    }

    /**
     * Shared by every bind for the distance text: two fixed decimals with grouping, using the
     * default locale's separators.
     */
    val dec = DecimalFormat("#,##0.00")


    override fun getItemCount(): Int = list.size

    /**
     * An out-of-range position returns null instead of throwing.
     */
    override fun getItem(position: Int): Business? {
        return try {
            list[position]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The login screen gets ask_for_select and the delivery fragment as its origin. The business
     * screen gets the commander-business action, the Business as a Serializable and orderType.
     */
    private fun navigateToBusiness(business: Business) {
        if (VyndGlobal.getLoggedInUser() == null) {
            val i = Intent(context, LoginActivity::class.java)
            i.putExtra("ask_for_select", true)
            i.putExtra("from", Fragments.DELIVERY_FRAGMENT)
            context?.startActivity(i)
        } else {
            val i = Intent(context, FragmentFactoryActivity::class.java)
            i.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
            i.putExtra("business", business as Serializable)
            i.putExtra("orderType", orderType)
            context?.startActivity(i)
        }
    }

    fun paginate(items: List<Business>) {
        // The items must be added before notifying, so itemCount already includes them. With 10
        // rows and 5 new items, itemCount is 15 and the inserted range starts at 10 with a count
        // of 5. An empty page notifies a zero-length range.
        list.addAll(items)
        notifyItemRangeInserted(itemCount - items.size, items.size)
    }
}
