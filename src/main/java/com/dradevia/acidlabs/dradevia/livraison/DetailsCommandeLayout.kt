/*
 * Shows a delivery order's details inside a bottom-sheet layout and lets the user confirm that the
 * order was picked up. Construction only inflates the layout. A later call to init(commande) fills
 * the driver card, prices, products and missing items, and wires the pickup button. On a
 * successful pickup call the button opens the feedback screen and finishes the host activity. The
 * driver's call icon dials only after the CALL_PHONE permission is granted.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlinx.android.synthetic.main.bottom_sheet_details_commande.view.*

class DetailsCommandeLayout : LinearLayout {

    var source: Screen? = Screen.NONE

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    // Attaches the inflated children to this view, so the synthetic view references used by the
    // other methods resolve only after a constructor has run.
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.bottom_sheet_details_commande, this,
            true
        )
    }

    // Can be called again with a new order: visibilities are set again and the pickup click
    // listener is replaced. With a null order the loading layout stays visible and the price
    // fields stay empty, because their exceptions are caught.
    fun init(commande: Commande?) {
        try {
            nested_scroll_view.setScrollingEnabled(true)
        } catch (e: Exception) {
        }
        if (commande?.driver == null) {
            layout_livreur.visibility = View.GONE
        } else {
            layout_livreur.visibility = View.VISIBLE
            initLivreur(commande.driver)
        }
        if (commande != null) {
            loading_layout.visibility = View.GONE

            // The pickup button is offered only when the status ordinal is Delivered or
            // ArrivedClient; any other status hides it.
            if (commande.orderStatus == OrderTypeEnum.Delivered.ordinal || commande!!.orderStatus == OrderTypeEnum.ArrivedClient.ordinal) {
                tv_jai_recupere_ma_commande.visibility = View.VISIBLE
                try {
                    // The tint is applied only if the button background is a GradientDrawable; any
                    // other background throws, which is caught, so the button keeps its look.
                    var bgShape = tv_jai_recupere_ma_commande.background as GradientDrawable
                    bgShape.setColor(ResourceUtils.getColor(R.color.colorAccent))
                } catch (e: Exception) {
                }
            } else
                tv_jai_recupere_ma_commande.visibility = View.GONE
        }
        try {
            if (tv_indication != null) tv_indication.text = commande?.itinerary?.to?.name
        } catch (e: Exception) {
        }
        try {
            if (tv_address != null) tv_address.text = commande?.itinerary?.to?.name
        } catch (e: Exception) {
        }
        try {
            // Uses the default locale, so a delivery price of 3.5 shows as "3.50 dt" in a locale
            // that uses a dot.
            tv_frais_livraison.text =
                "${String.format("%.2f", commande?.orderPayment?.deliveryPrice)} dt"
        } catch (e: Exception) {
        }
        try {
            // Must run after the line above so it can overwrite the price. A DeliveryPrice
            // promotion whose usedValue equals the whole delivery price shows "0 dt", while a
            // partial promotion leaves the formatted price.
            if (commande?.orgPro?.type ==
                OrganizationPromotionType.DeliveryPrice.ordinal && commande!!.orgPro!!.usedValue ==
                    commande.orderPayment!!.deliveryPrice
            )
                tv_frais_livraison.text = "0 dt"
        } catch (e: Exception) {
        }
        try {
            tv_pourboir_livreur.text = "${String.format("%.2f", commande?.orderPayment?.tips)} dt"
        } catch (e: Exception) {
        }
        try {

            // A nonzero sendedTotal that differs from total takes priority. For example,
            // sendedTotal 15.0 with total 12.5 shows "15.00 dt". sendedTotal 0.0 with total 12.5
            // shows "12.50 dt". If both are zero the previous text is kept.
            if (commande?.orderPayment?.sendedTotal != 0.0 && commande?.orderPayment?.sendedTotal !=
                commande?.orderPayment?.total
            )
                tv_total.text = "${String.format("%.2f", commande?.orderPayment?.sendedTotal)} dt"
            else
                if (commande?.orderPayment!!.total != 0.0)
                    tv_total.text =
                        "${String.format("%.2f", commande?.orderPayment?.total)} dt"
        } catch (e: Exception) {
        }

        // With a null order or null list the && short-circuits to false, so the !! is reached only
        // when orderProducts is non-null.
        var showProducts = commande?.orderProducts != null && (commande?.orderProducts?.size!! > 0)
        try {
            if (showProducts) {
                layout_products.visibility = View.VISIBLE
                rv_items?.layoutManager = LinearLayoutManager(context)
                rv_items?.adapter = ProductsSmallAdapter(context, commande?.orderProducts)
            } else
                layout_products.visibility = View.GONE
        } catch (e: Exception) {
        }
        try {
            // An empty missingItems string counts as none, and the text is cleared so a reused
            // view shows no earlier order's items.
            if (commande?.missingItems != null && commande.missingItems?.isNotEmpty() == true) {
                layout_missing_items.visibility = View.VISIBLE
                tv_missing_items.text = commande.missingItems
            } else {
                layout_missing_items.visibility = View.GONE
                tv_missing_items.text = ""
            }
        } catch (e: Exception) {
        }
        PushDownAnim.setPushDownAnimTo(tv_jai_recupere_ma_commande)
            .setOnClickListener {
                // Order types 0 and 1 use pickUpOrder and lead to the driver feedback screen.
                // Every other type uses pickUpOrderWithType and leads to the order feedback
                // screen. Both paths otherwise follow the same steps.
                if (commande?.orderType == 0 || commande?.orderType == 1)
                    WebServicesUtils.pickUpOrder(
                        commande?.id,
                        VyndGlobal.getLoggedInUser().id
                    ) {
                        // A false result leaves the status, the view and the screen unchanged.
                        if (it) {
                            try {
                                // Updates the local copy and records its id before the order is
                                // put into the intent, so the feedback screen receives the
                                // PickedUpFromClient status.
                                commande?.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                                Utils.orderPickedId = commande?.id
                            } catch (e: Exception) {
                            }
                            try {
                                val intent =
                                    Intent(context, FragmentFactoryActivity::class.java)
                                intent.putExtra("action", Fragments.FEEDBACK_LIVREUR_FRAGMENT)
                                intent.putExtra("commande", commande)
                                // Finishing right after starting the activity removes this screen
                                // from the back stack. If the context is not an Activity, the cast
                                // throws after the start, and the exception is caught.
                                context?.startActivity(intent)
                                (context as Activity).finish()
                            } catch (e: Exception) {
                            }
                        }
                    }
                else
                    WebServicesUtils.pickUpOrderWithType(
                        commande?.id,
                        VyndGlobal.getLoggedInUser().id
                    ) {
                        if (it) {
                            try {
                                commande?.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                                Utils.orderPickedId = commande?.id
                            } catch (e: Exception) {
                            }
                            try {
                                val intent =
                                    Intent(context, FragmentFactoryActivity::class.java)
                                intent.putExtra("action", Fragments.FEEDBACK_ORDER_FRAGMENT)
                                intent.putExtra("commande", commande)
                                context?.startActivity(intent)
                                (context as Activity).finish()
                            } catch (e: Exception) {
                            }
                        }
                    }
            }
    }

    private fun initLivreur(driver: StoredUser?) {
        if (tv_first_last_name != null)
            tv_first_last_name.text = "${driver?.firstName} ${driver?.lastName}"

        // The click does nothing when there is no driver. Otherwise it goes through the permission
        // check instead of dialing directly.
        ic_call.setOnClickListener {
            if (driver != null)
                checkPermission(driver.phone)
        }
        // A null or empty image URL falls back to the grey avatar. The same drawable is also
        // passed to setImageUrl as its placeholder.
        if (!driver?.image.isNullOrEmpty())
            civ_livreur.setImageUrl(driver?.image, R.drawable.avatar_gray)
        else
            civ_livreur.setImageResource(R.drawable.avatar_gray)
    }

    // ACTION_CALL places the call without showing the dialer, so it must only be reached once
    // CALL_PHONE is granted.
    private fun callPhone(phone: String?) {
        val intent =
            Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
        context.startActivity(intent)
    }

    // When the permission is granted, the call is placed at once. Otherwise the permission is
    // requested with request code 42, but only when no rationale should be shown. If a rationale
    // should be shown, nothing happens. This method does not dial after requesting, so a later tap
    // with the permission granted places the call. Both branches require the context to be an
    // Activity.
    fun checkPermission(phone: String?) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CALL_PHONE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    (context as Activity?)!!,
                    Manifest.permission.CALL_PHONE
                )
            ) {
                ActivityCompat.requestPermissions(
                    (context as Activity?)!!, arrayOf(Manifest.permission.CALL_PHONE),
                    42
                )
            }
        } else {
            callPhone(phone)
        }
    }
}
