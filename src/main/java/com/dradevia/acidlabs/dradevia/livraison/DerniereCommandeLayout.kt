/*
 * Shows a summary card for a previous order, with its date, business photo, shortened business
 * name and total, plus a button to order again from the same business. The constructors inflate
 * the card's child views, and init(Commande?) fills them or hides the card when there is no order.
 * The button fetches the business again through WebServicesUtils and, once it arrives, opens
 * FragmentFactoryActivity on the business ordering fragment.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.thekhaeng.pushdownanim.PushDownAnim

import java.io.Serializable

class DerniereCommandeLayout : LinearLayout {

    var source: Screen? = Screen.NONE

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_derniere_commande, this, true)
    }



    /**
     * A null order hides the whole card; otherwise every field is filled from the order and the
     * card is made visible again.
     */
    fun init(commande: Commande?) {
        if (commande != null) {

            findViewById<RelativeLayout>(R.id.root_view).visibility=View.VISIBLE

            try {
                // The delivered date wins; otherwise the pick-up date is shown, and any exception
                // while formatting replaces the text with a dash.
                if (commande.orderDate?.deliveredDate != null)
                    findViewById<GoogleSansTextView>(R.id.tv_date_livraison).text=DateUtils.getDayNameMonth(commande.orderDate.deliveredDate)
                else
                    findViewById<GoogleSansTextView>(R.id.tv_date_livraison).text=DateUtils.getDayNameMonth(commande.orderDate?.pickUpFromClientDate)
            }
            catch (e:Exception){
                findViewById<GoogleSansTextView>(R.id.tv_date_livraison).text="-"
            }





            findViewById<NetworkImageView>(R.id.niv_business).setImageUrl(commande.business?.image, 9f, ResourceUtils.getColor(R.color.gray_1), 1f, R.drawable.business_empty_photo)

            try {
                // A null business name throws here and is caught, leaving the name view unchanged.
                // For example, a 20-character name shows its first 15 characters plus "...", 18
                // characters in all, while a 15-character name is shown whole.
                var businessName = commande.business?.name!!
                if (businessName.length > 15) {
                    findViewById<GoogleSansTextView>(R.id.tv_business_name).text = commande.business?.name!!.substring(0, 15) + "..."

                } else {
                    findViewById<GoogleSansTextView>(R.id.tv_business_name).text = commande.business?.name
                }
            }
            catch (e:Exception){}


            // The total is formatted with two decimals under the device's default locale, so 12.5
            // becomes 12.50 or 12,50 depending on that locale.
            findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", commande.orderPayment?.total)


            PushDownAnim.setPushDownAnimTo(findViewById<GoogleSansTextView>(R.id.tv_btn_commander)).setOnClickListener{
                var webServicesUtils:WebServicesUtils = WebServicesUtils()
                // The business is fetched again by id rather than taken from the order, and the
                // screen opens only when the lookup returns one; a null result does nothing.
                webServicesUtils.getBusiness(context,
                        commande?.business?.id,{business->
                    if (business != null) {
                        val intent = Intent(context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                        intent.putExtra("business", business as Serializable?)
                        context?.startActivity(intent)
                    }

                })

            }

        } else {
            findViewById<RelativeLayout>(R.id.root_view).visibility=View.GONE

        }
    }




}
