/*
 * Feeds a horizontal RecyclerView of business cards, with a blank header view before the first
 * card and a blank footer view after the last. getItemCount adds two positions to the base count,
 * and getItemViewType marks position 0 as header and list.size + 1 as footer. getItem shifts
 * positions down by one, so adapter position n maps to list[n-1]. setViewHolder builds plain
 * spacer Views for the two edge types and inflates item_business_card for everything else;
 * onBindData fills only the card rows. Tapping a card with an active delivery contract opens login
 * when no user is signed in, and the ordering screen otherwise.
 */
package com.dradevia.acidlabs.dradevia.Adapters.Businesses

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.Utils.GenericAdapter
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.textviews.MySpannableStringBuilder
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlinx.android.synthetic.main.item_business_card.view.*

import java.io.Serializable
import java.text.DecimalFormat

class BusinessCardHorizontalAdapter(
    var context: Context?, val list: ArrayList<Business>,
    val source: Screen? = Screen.NONE
) :
    GenericAdapter<Business>(context, list) {

    /**
     * Sentinel view types, returned by getItemViewType for the two edge positions and checked in
     * setViewHolder.
     */
    private val FOOTER_VIEW = -1
    private val HEADER_VIEW = -2


    override fun setViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER_VIEW) {
            // The header is an empty View whose only effect is a 1dp start margin, applied only on
            // API 17 and above, where marginStart exists.
            val view = View(context)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  params.marginStart =    WidgetUtils.dpToPx(1)
            view.layoutParams = params
            return GenericAdapter.HeaderViewHolder(view)
        } else if (viewType == FOOTER_VIEW) {
            // The footer is an empty View that leaves a 16dp end margin after the last card.
            val view = View(context)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.marginEnd = WidgetUtils.dpToPx(16)
            view.layoutParams = params
            return GenericAdapter.FooterViewHolder(view)
        }
        return GenericAdapter.ItemViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_business_card,
                parent, false
            )
        )
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, element: Business?) {
        // Header and footer holders get no binding; only inflated card rows are filled.
        if (holder is GenericAdapter.ItemViewHolder) {

            try {
                WidgetUtils.setRoundedImageUri(
                    "",
                    context,
                    holder.itemView.niv_business
                )
            } catch (e: Exception) {
            }

            // Loads the element's extra-small image into niv_business; a failure is swallowed so
            // the rest of the card still binds.
            try {
                WidgetUtils.setRoundedImageUri(
                    element?.getImageXs(),
                    context,
                    holder.itemView.niv_business
                )
            } catch (e: Exception) {
            }

            // The pick-up badge shows only when a delivery contract has pickUpInfo that accepts
            // pick-up with a non-zero reduction; for example, a reduction of 10 shows " 10 % de
            // réduction". A null element skips this block and keeps the recycled visibility.
            try {
                if (element != null) {
                    if (element.deliveryContract != null && element.deliveryContract.pickUpInfo != null) {
                        if (element.deliveryContract.pickUpInfo!!.isAcceptPickUp) {
                            if (element.deliveryContract.pickUpInfo!!.reduction != 0) {

                                holder.itemView.layout_pick_up!!.visibility = View.VISIBLE
                                holder.itemView.tv_discount_comission!!.visibility =
                                    View.VISIBLE
                                holder.itemView.tv_discount_comission!!.text =
                                    " " + element.deliveryContract.pickUpInfo!!.reduction + " % de réduction"

                            } else {
                                holder.itemView.layout_pick_up!!.visibility = View.GONE
                                holder.itemView.tv_discount_comission!!.visibility =
                                    View.GONE
                            }
                        } else {
                            holder.itemView.layout_pick_up!!.visibility = View.GONE
                        }
                    } else {
                        holder.itemView.layout_pick_up!!.visibility = View.GONE

                    }
                }
            } catch (e: Exception) {
            }

            try {
                holder.itemView.tv_business_name?.text = element?.name
            } catch (e: Exception) {
            }
            try {
                holder.itemView.tv_business_description?.text = element?.getBusinessDescription()
            } catch (e: Exception) {
            }
            try {
                holder.itemView.tv_business_tags?.setText(element?.getBusinessTags(), 1)
            } catch (e: Exception) {
            }

            try {
                // When a simple offer exists, its id is written back into the element's
                // deliveryOfferId, so the Business passed on tap carries that offer id.
                if (element?.simpleOffer != null) {
                    element.deliveryOfferId = element.simpleOffer.id
                    holder.itemView.iv_promo_badge.visibility = View.VISIBLE
                    holder.itemView.tv_promo_description.visibility = View.VISIBLE
                    holder.itemView.tv_promo_description.text = element.simpleOffer.caption
                } else {
                    holder.itemView.iv_promo_badge.visibility = View.GONE
                    holder.itemView.tv_promo_description.visibility = View.GONE
                }
            } catch (e: Exception) {
            }

            try {
                // Only an isPartnerOpen value of 2 shows the closed overlay; any other value,
                // including a null element, hides it.
                if (element?.isPartnerOpen == 2) {
                    holder.itemView.tv_business_closed.visibility = View.VISIBLE
                    holder.itemView.layout_closed.visibility = View.VISIBLE
                } else {
                    holder.itemView.tv_business_closed.visibility = View.GONE
                    holder.itemView.layout_closed.visibility = View.GONE
                }
            } catch (e: Exception) {
            }

            // Budget takes priority over recommendations. A null element or price counts as 0 and
            // falls through; any other price is formatted with at most two decimals, so 12.499
            // becomes 12.5, followed by " DT".
            if ((element?.getAveragePrice() ?: 0.0f) != 0.0f) {
                val decimalFormat = DecimalFormat("###.##")
                val builder = MySpannableStringBuilder()
                builder.appendColoredText(
                    "" + decimalFormat.format(element?.getAveragePrice()?.toDouble()) + " DT",
                    Color.parseColor("#4a4a4a"),
                    Utils.getCustomFont(context)
                        .googleSansBold
                )
                builder.appendColoredText(
                    " : moyenne par personne",
                    Color.parseColor("#4a4a4a"),
                    Utils.getCustomFont(context)
                        .googleSansRegular
                )
                holder.itemView.tv_budget.text = builder
                holder.itemView.layout_budget?.visibility = View.VISIBLE
                holder.itemView.layout_recommendations?.visibility = View.GONE
            } else if (element != null
                && element.recommendations != null && element.recommendations!!.isNotEmpty()
            ) {
                holder.itemView.layout_budget?.visibility = View.GONE
                holder.itemView.layout_recommendations?.visibility = View.VISIBLE
                // Pluralizes by count: one recommendation reads "Recommandé par un Vynder", three
                // read "Recommandé par 3 Vynders".
                holder.itemView.tv_recommandations.text =
                    "Recommandé par " + if (element.recommendations!!.size > 1) element.recommendations!!.size.toString() + " Vynders" else "un Vynder"
            } else {
                holder.itemView.layout_budget?.visibility = View.GONE
                holder.itemView.layout_recommendations?.visibility = View.GONE
            }

            // Sponsored cards get the ad label and a 1.5dp yellow border; other cards reset the
            // border width to 0 so recycled rows lose that styling.
            if (element?.isAd == true) {
                holder.itemView.tv_ad.visibility = View.VISIBLE
                holder.itemView.niv_cover.borderColor = ResourceUtils.getColor(R.color.yellow_sponsored)
                holder.itemView.niv_cover.borderWidth = (WidgetUtils.dpToPx(1.5f)).toFloat()
            } else {
                holder.itemView.tv_ad.visibility = View.GONE
                holder.itemView.niv_cover.borderColor = ResourceUtils.getColor(R.color.gray_2)
                holder.itemView.niv_cover.borderWidth = 0f
            }
            holder.itemView.niv_cover.setCornerRadius(15f, 15f, 0f, 0f)
            WidgetUtils.setRoundedImageUri(
                element?.getRandomImage()?.imageXM, context,
                holder.itemView.niv_cover
            )
            // A null element or average is rated as 0.0.
            holder.itemView.tv_business_average.setRateColoredBackground(element?.average ?: 0.0)

            // The call-to-action is visible under the same condition the click handler checks, so
            // taps on cards without an active delivery contract do nothing.
            holder.itemView.layout_call_to_action?.visibility = if (element?.deliveryContract != null && element.deliveryContract.state) View.VISIBLE else View.GONE
            PushDownAnim.setPushDownAnimTo(holder.itemView).setOnClickListener {
                if (element?.deliveryContract != null && element.deliveryContract.state) {
                    // With no logged-in user, LoginActivity opens with ask_for_select and the
                    // delivery fragment as origin, and the handler returns without opening the
                    // business.
                    if (VyndGlobal.getLoggedInUser() == null) {
                        val intent = Intent(this.context, LoginActivity::class.java)
                        intent.putExtra("ask_for_select", true)
                        intent.putExtra("from", Fragments.DELIVERY_FRAGMENT)
                        this.context?.startActivity(intent)
                        return@setOnClickListener
                    }
                    try {
                        // The whole Business is passed as a Serializable extra; any failure
                        // building or starting the intent is swallowed.
                        val intent = Intent(this.context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                        intent.putExtra("business", element as Serializable?)
                        this.context?.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer check comes first, so with an empty list position 1 is the footer and 0 the
        // header.
        if (position == list.size + 1) {
            return FOOTER_VIEW
        } else if (position == 0) {
            return HEADER_VIEW
        }
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // Two extra slots for the header and footer on top of the base count.
        return super.getItemCount() + 2
    }

     override fun getItem(i: Int): Business? {
        // position 0 is the header view
        return try{
            // Position 0 maps to index -1 and the footer to index list.size; both are out of
            // range, so the catch returns null instead of throwing.
            list[i-1]
        }catch (e: Exception){
            null
        }

    }

}
