/*
 * Renders one delivery order into the inflated bottom-sheet layout and wires the actions a
 * customer can take on it. After construction, init(commande) is the single entry point: it fills
 * the header, estimated time, status badge, step timeline, product list, delivery address and
 * payment summary in that order. Each helper reads the same Commande and writes straight into
 * views found by id. GetOrderState derives a status ordinal from which date fields of orderDate
 * are filled, and both SetOrderState and InitOrderTree branch on it. Listeners start other
 * activities, open map, messaging or dialer intents, or send cancel and pick-up requests, and the
 * edit and successful pick-up paths finish the host, so the view's context must be an Activity.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.dradevia.acidlabs.dradevia.Adapters.Menus.TrackingBasketProductAdapter
import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredBusiness
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.SupportChatActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.CircleImageView
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.layouts.LockableNestedScrollView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim
import com.welnovio.solution.features.livraison.checkout.Payment
import net.steamcrafted.loadtoast.LoadToast

class OrderTrackingLayout: LinearLayout {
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

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this
     * LinearLayout and every findViewById call below searches them. All three constructors run it,
     * so the views exist before init(commande) is called.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.buttom_sheet_order_tracking, this, true)
    }

    /**
     * Fills every section from one order. A null order leaves all views as inflated, apart from
     * re-enabling scrolling. The sections are filled in a fixed order, and a failed non-null
     * assertion in an earlier helper (for example a missing itinerary destination in
     * initHeaderAdresse) throws out of this method before the later sections are filled.
     */
    fun init(commande: Commande?) {
        try {
            // Wrapped in try so that a failure here, such as a missing scroll view, does not stop
            // the sections from being filled.
            findViewById<LockableNestedScrollView>(R.id.nested_scroll_view).setScrollingEnabled(true)
        } catch (x: Exception) {}

        if (commande != null){

            initHeaderAdresse(commande)

            initEstimatedTime(commande)

            SetOrderState(commande)

            InitOrderTree(commande)

            InitOrderProduct(commande)

            InitOrderAdress(commande)

            InitOrderPayment(commande)
        }

    }

    /**
     * Chooses label, icon and description by comparing payType with the ordinals of
     * Payment.PayType, so the stored integer must follow that enum's declaration order. A payType
     * that matches none of the four cases leaves those three views as they were. orderPayment must
     * be non-null, or the first comparison throws.
     */
    private fun InitOrderPayment(commande: Commande) {
        if (commande.orderPayment!!.payType == Payment.PayType.Cash.ordinal) {
            findViewById<GoogleSansTextView>(R.id.lbl_payment_method).text = context.resources.getText(R.string.payment_cash)
            findViewById<NetworkImageView>(R.id.ic_payment_method).setImageResource(R.drawable.ic_cash_payment)
            findViewById<GoogleSansTextView>(R.id.lbl_payment_description).text = context.resources.getText(R.string.vous_avez_payer_cette_commande_via_cash)
        }else{
            // CreditCard and SemSemPay share the online-payment label but get different
            // descriptions and icons.
            if (commande.orderPayment.payType == Payment.PayType.CreditCard.ordinal) {
                findViewById<GoogleSansTextView>(R.id.lbl_payment_method).text = context.resources.getText(R.string.payment_en_ligne)
                findViewById<GoogleSansTextView>(R.id.lbl_payment_description).text = context.resources.getText(R.string.vous_avez_payer_cette_commande_via_card_bank)
                findViewById<NetworkImageView>(R.id.ic_payment_method).setImageResource(R.drawable.ic_visa)
            }else if (commande.orderPayment.payType == Payment.PayType.SemSemPay.ordinal){
                findViewById<GoogleSansTextView>(R.id.lbl_payment_method).text = context.resources.getText(R.string.payment_en_ligne)
                findViewById<GoogleSansTextView>(R.id.lbl_payment_description).text = context.resources.getText(R.string.vous_avez_payer_cette_commande_via_monrestopay)
                findViewById<NetworkImageView>(R.id.ic_payment_method).setImageResource(R.drawable.ic_dradevia_pay)
          }else if (commande.orderPayment.payType == Payment.PayType.TicketRestaurant.ordinal){

                // Ticket payments reuse the cash icon, with their own label and description.
                findViewById<GoogleSansTextView>(R.id.lbl_payment_method).text = context.resources.getText(R.string.payment_ticket)
                findViewById<NetworkImageView>(R.id.ic_payment_method).setImageResource(R.drawable.ic_cash_payment)
                findViewById<GoogleSansTextView>(R.id.lbl_payment_description).text = context.resources.getText(R.string.vous_avez_payer_cette_commande_via_ticket)

            }
        }

        // Amounts go through String.format with the default locale, so 7.5 becomes "+ 7.50 dt"
        // under an English locale and "+ 7,50 dt" under a French one.
        findViewById<GoogleSansTextView>(R.id.tv_delivery_price).text = "+ ${"%.2f".format(commande.orderPayment.deliveryPrice)} dt"
        findViewById<GoogleSansTextView>(R.id.tv_total).text = "+ ${"%.2f".format(commande.orderPayment.sendedTotal)} dt"
        // A tip of exactly zero shows the fixed text "+ 0 dt". Any other value is formatted to two
        // decimals without the plus sign, so 2.0 gives "2.00 dt".
        if (commande.orderPayment.tips != 0.0)
            findViewById<GoogleSansTextView>(R.id.tv_tips).text = "${"%.2f".format(commande.orderPayment.tips)} dt"
        else
            findViewById<GoogleSansTextView>(R.id.tv_tips).text = "+ 0 dt"

        // Runs after the delivery price was written and overrides it. When the order's promotion
        // is of the DeliveryPrice type and its usedValue equals the delivery price exactly, the
        // fee is shown as "0 dt". For example, usedValue 3.0 against deliveryPrice 3.0 gives "0
        // dt", while 2.5 against 3.0 keeps "+ 3.00 dt". Exceptions are swallowed so the rest of
        // the summary stays.
        try {
            if (commande.orgPro != null && commande.orgPro.type == OrganizationPromotionType.DeliveryPrice.ordinal && commande.orgPro.usedValue == commande.orderPayment.deliveryPrice) {
                findViewById<GoogleSansTextView>(R.id.tv_delivery_price).text = "0 dt"
            }
        } catch (x: Exception) {

        }
    }

    /**
     * Shows the destination's name and full address when itinerary.to is present. Otherwise it
     * reveals the layout_full_user_address block instead. itinerary itself must be non-null.
     */
    private fun InitOrderAdress(commande: Commande) {
        if (commande.itinerary!!.to != null) {
            findViewById<GoogleSansTextView>(R.id.lbl_address).text =
                commande.itinerary.to!!.addressName
            findViewById<GoogleSansTextView>(R.id.lbl_address_description).text =
                commande.itinerary.to.fullAddress
        }
        else{
            findViewById<LinearLayout>(R.id.layout_full_user_address).visibility = View.VISIBLE
        }
    }

    /**
     * Writes the order reference, the creation date and the product list, and requires orderDate
     * to be non-null. The date is formatted only when createDate is non-empty. The RecyclerView
     * gets a vertical layout manager and an adapter only when there is at least one product;
     * otherwise those views keep their inflated state.
     */
    private fun InitOrderProduct(commande: Commande) {

        findViewById<GoogleSansTextView>(R.id.tv_order_ref).text = "Commande #${commande.ref}"
        if (commande.orderDate!!.createDate != null && commande.orderDate.createDate!!.isNotEmpty()){
            findViewById<GoogleSansTextView>(R.id.tv_order_date).text = DateUtils.ConvertMongoDateStringFullDate(commande.orderDate.createDate)

        }
        if (commande.orderProducts != null && commande.orderProducts.isNotEmpty()) {
            val adapter = TrackingBasketProductAdapter(context, commande.orderProducts)
            findViewById<RecyclerView>(R.id.rv_products_items).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rv_products_items).adapter = adapter
        }

    }

    /**
     * Builds the step timeline and the cancel, edit, support and map actions, and does nothing
     * when orderDate is null. Each step is a pair of layouts, a waiting one and a confirmed one,
     * and at most one of each pair is made visible, depending on whether the matching date string
     * is null or empty. A confirmed step also shows its date formatted by
     * DateUtils.ConvertMongoDateStringHhmm.
     */
    private fun InitOrderTree(commande: Commande) {
        if (commande.orderDate != null) {

            findViewById<GoogleSansTextView>(R.id.lbl_order_ref).text = "#${commande.ref}"

            //Annuler
            PushDownAnim.setPushDownAnimTo(findViewById<GoogleSansTextView>(R.id.tv_cancel_order)).setOnClickListener {
                // The dialog collects an optional reason in an EditText, and an empty field is
                // sent as an empty string. Any exception from cancelOrder is swallowed, so a
                // failure shows nothing beyond what cancelOrder itself displayed.
                val builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
                builder.setTitle(resources.getString(R.string.cancel_order))
                val input = EditText(context)
                input.hint = "Raison d'annulation"
                input.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                builder.setView(input)

                builder.setPositiveButton(resources.getString(R.string.confirm)) { dialog, which ->
                    try {
                        cancelOrder(commande, if (input.text == null || input.text.isEmpty()) "" else input.text.toString())
                    } catch (x: Exception) {

                    }
                }

                builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
                    dialog.dismiss()
                }

                builder.show()
            }

            //Editer
            PushDownAnim.setPushDownAnimTo(findViewById<GoogleSansTextView>(R.id.tv_edit_order))
                .setOnClickListener {
                    // Opens the basket fragment in FragmentFactoryActivity with this order as the
                    // "commande" extra, then finishes the host. The Activity cast is outside any
                    // try, so a context that is not an Activity throws here.
                    val intent = Intent(
                        context,
                        FragmentFactoryActivity::class.java
                    )
                    intent.putExtra(
                        "action",
                        Fragments.PANIER_FRAGMENT
                    )
                    intent.putExtra("commande", commande)
                    context.startActivity(
                        intent
                    )
                    (context as Activity).finish()
                }

            // Driver step: a null or empty confirmedByDriverDate keeps the waiting layout. Once
            // the date is set, initLivreur fills the driver card, or the card is hidden when the
            // order has no driver.
            if (commande.orderDate.confirmedByDriverDate == null || commande.orderDate.confirmedByDriverDate == "") {
                findViewById<RelativeLayout>(R.id.layout_waiting_for_driver_to_confirm).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_driver_confirmed).visibility = View.GONE
            } else {
                findViewById<GoogleSansTextView>(R.id.tv_confirmed_driver_date).text =
                    DateUtils.ConvertMongoDateStringHhmm(commande.orderDate.confirmedByDriverDate)
                findViewById<RelativeLayout>(R.id.layout_waiting_for_driver_to_confirm).visibility =
                    View.GONE

                findViewById<RelativeLayout>(R.id.layout_driver_confirmed).visibility =
                    View.VISIBLE
                if (commande.driver != null) {
                    initLivreur(commande.driver)
                } else
                    findViewById<CardView>(R.id.card_driver).visibility = View.GONE
            }

            // Partner step, following the same pattern with confirmedDate. Only after the partner
            // has confirmed does the map icon get a listener and the business card get filled.
            if (commande.orderDate.confirmedDate == null || commande.orderDate.confirmedDate.isEmpty()) {
                findViewById<RelativeLayout>(R.id.layout_waiting_for_partner_to_confirm).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.layout_partner_confirmed).visibility = View.GONE
            } else {
                findViewById<GoogleSansTextView>(R.id.tv_confirmed_partner_date).text =
                    DateUtils.ConvertMongoDateStringHhmm(commande.orderDate.confirmedDate)

                findViewById<RelativeLayout>(R.id.layout_waiting_for_partner_to_confirm).visibility =
                    View.GONE
                findViewById<RelativeLayout>(R.id.layout_partner_confirmed).visibility =
                    View.VISIBLE

                PushDownAnim.setPushDownAnimTo(findViewById<ImageView>(R.id.ic_map_black)).setOnClickListener {
                    try {
                        // Opens the order's origin address (itinerary.from) in the maps app. A
                        // null itinerary, missing coordinates or an absent app throws inside
                        // startMapIntent and is swallowed here.
                        startMapIntent(commande.itinerary!!.from)
                    } catch (x: Exception) {
                    }
                }

                if (commande.business != null) {
                    initBusiness(commande.business)
                } else
                    findViewById<CardView>(R.id.card_business).visibility = View.GONE

            }
            // The rejection block opens when either rejectedDate or refuseDate is non-empty. The
            // two auto-cancel dates, which GetOrderState also maps to Rejected, do not open it on
            // their own. refuseReason takes precedence over unreachableReason, and with neither
            // the reason line is hidden.
            if (commande.orderDate.rejectedDate != null && commande.orderDate.rejectedDate != "" || (commande.orderDate.refuseDate != null && commande.orderDate.refuseDate != ""))
            {
                findViewById<RelativeLayout>(R.id.layout_order_rejected).visibility = View.VISIBLE
                if (commande.refuseReason != null && commande.refuseReason != "") {
                    findViewById<GoogleSansTextView>(R.id.tv_refuse_reason).visibility =
                        View.VISIBLE
                    findViewById<GoogleSansTextView>(R.id.tv_refuse_reason).text =
                        "Raison: " + commande.refuseReason
                } else if (commande.unreachableReason != null && commande.unreachableReason != "") {
                    findViewById<GoogleSansTextView>(R.id.tv_refuse_reason).visibility =
                        View.VISIBLE
                    findViewById<GoogleSansTextView>(R.id.tv_refuse_reason).text =
                        "Raison: " + commande.unreachableReason
                } else
                    findViewById<GoogleSansTextView>(R.id.tv_refuse_reason).visibility = View.GONE

                //Call support
                PushDownAnim.setPushDownAnimTo(findViewById<ImageView>(R.id.iv_call_support))
                    .setOnClickListener {
                        try {
                            // The support call goes through checkPermission with this fixed
                            // number, so it is placed only when the call permission is already
                            // granted.
                            checkPermission("00000000")
                        } catch (x: Exception) {
                        }
                    }
                //message support
                PushDownAnim.setPushDownAnimTo(findViewById<ImageView>(R.id.iv_message_support))
                    .setOnClickListener {
                        try {
                            // Opens SupportChatActivity with no extras, and any launch failure is
                            // swallowed.
                            val intent = Intent(
                                context,
                                SupportChatActivity::class.java
                            )
                            context.startActivity(intent)
                        } catch (x: Exception) {
                        }
                    }
            }

            try {
                // The three delivery steps after partner confirmation are shown only for the
                // Confirmed and Delivered states; for any other state all six of their layouts are
                // hidden. Each step keys on its own date: arrivedRestaurantDate,
                // pickUpForDeliveryDate and arrivedClientDate. The surrounding try keeps a failed
                // lookup from stopping the method.
                if (GetOrderState(commande) == OrderTypeEnum.Confirmed.ordinal || GetOrderState(commande) == OrderTypeEnum.Delivered.ordinal) {
                    if (commande.orderDate.arrivedRestaurantDate == null || (commande.orderDate.arrivedRestaurantDate).isEmpty()) {
                        findViewById<RelativeLayout>(R.id.layout_waiting_for_arrived_restaurant).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.layout_arrived_restaurant_confirmed).visibility =
                            View.GONE
                    } else {
                        findViewById<GoogleSansTextView>(R.id.tv_arrived_restaurant_confirmed_date).text =
                            DateUtils.ConvertMongoDateStringHhmm(commande.orderDate.arrivedRestaurantDate)

                        findViewById<RelativeLayout>(R.id.layout_waiting_for_arrived_restaurant).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.layout_arrived_restaurant_confirmed).visibility =
                            View.VISIBLE

                    }

                    if (commande.orderDate.pickUpForDeliveryDate == null || commande.orderDate.pickUpForDeliveryDate.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.layout_waiting_on_the_way).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.layout_on_the_way_confirmed).visibility =
                            View.GONE
                    } else {
                        findViewById<GoogleSansTextView>(R.id.tv_on_the_way_confirmed_date).text =
                            DateUtils.ConvertMongoDateStringHhmm(commande.orderDate.pickUpForDeliveryDate)

                        findViewById<RelativeLayout>(R.id.layout_waiting_on_the_way).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.layout_on_the_way_confirmed).visibility =
                            View.VISIBLE

                    }

                    if (commande.orderDate.arrivedClientDate == null || (commande.orderDate.arrivedClientDate).isEmpty()) {
                        findViewById<RelativeLayout>(R.id.layout_waiting_arrived_client).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.layout_arrived_client_confirmed).visibility =
                            View.GONE
                    } else {
                        findViewById<GoogleSansTextView>(R.id.tv_arrived_client_confirmed_date).text =
                            DateUtils.ConvertMongoDateStringHhmm(commande.orderDate.arrivedClientDate)

                        findViewById<RelativeLayout>(R.id.layout_waiting_arrived_client).visibility =
                            View.GONE
                        findViewById<RelativeLayout>(R.id.layout_arrived_client_confirmed).visibility =
                            View.VISIBLE

                    }
                } else {
                    findViewById<RelativeLayout>(R.id.layout_waiting_for_arrived_restaurant).visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.layout_arrived_restaurant_confirmed).visibility =
                        View.GONE

                    findViewById<RelativeLayout>(R.id.layout_waiting_on_the_way).visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.layout_on_the_way_confirmed).visibility =
                        View.GONE

                    findViewById<RelativeLayout>(R.id.layout_waiting_arrived_client).visibility =
                        View.GONE
                    findViewById<RelativeLayout>(R.id.layout_arrived_client_confirmed).visibility =
                        View.GONE
                }
            }
            catch (x: Exception){

            }
        }


    }

    /**
     * Builds a geo: URI from the address coordinates. For example, latitude 36.8 and longitude
     * 10.18 give "geo:36.8, 10.18", with a space after the comma. The VIEW intent is restricted to
     * the maps app package. from and its mapLocation must be non-null. If that package is not
     * installed, startActivity throws ActivityNotFoundException to the caller.
     */
    private fun startMapIntent(from: Address?) {
        val gmmIntentUri = Uri.parse(
            "geo:${from!!.mapLocation!!.latitude}, ${from.mapLocation!!.longitude}"
        )
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        context.startActivity(mapIntent)
    }

    /**
     * Shows the business card and fills only the fields that are non-empty. An empty image or name
     * leaves that view as it was, while the location line is explicitly hidden when the address
     * name is missing.
     */
    private fun initBusiness(business: StoredBusiness) {
        findViewById<CardView>(R.id.card_business).visibility = View.VISIBLE
        if (business.image != null && business.image.isNotEmpty())
            findViewById<CircleImageView>(R.id.civ_partner).setImageUrl(
                business.image,
                R.drawable.avatar_gray
            )
        if (business.name != null && business.name.isNotEmpty())
            findViewById<GoogleSansTextView>(R.id.tv_partner_name).text = business.name
        if (business.address != null && business.address.name != null && business.address.name!!.isNotEmpty()) {
            findViewById<GoogleSansTextView>(R.id.tv_partner_location).text = business.address.name
            findViewById<GoogleSansTextView>(R.id.tv_partner_location).visibility = View.VISIBLE
        } else
            findViewById<GoogleSansTextView>(R.id.tv_partner_location).visibility = View.GONE

    }

    /**
     * Fills the header with the destination name and the straight-line distance. itinerary and
     * itinerary.to must be non-null. When the destination name is non-empty, both endpoints must
     * also have map coordinates; otherwise a NullPointerException escapes to init(commande).
     */
    private fun initHeaderAdresse(commande: Commande) {
        if (commande.itinerary!!.to!!.addressName != null && commande.itinerary.to!!.addressName.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_adresse_header).visibility = View.VISIBLE
            findViewById<GoogleSansTextView>(R.id.lbl_adresse_title).text =
                commande.itinerary.to!!.addressName

            val from = LatLng(
                commande.itinerary.from?.mapLocation?.latitude!!,
                commande.itinerary.from.mapLocation?.longitude!!
            )
            val destination = LatLng(
                commande.itinerary.to.mapLocation?.latitude!!,
                commande.itinerary.to.mapLocation?.longitude!!
            )

            // computeDistanceBetween returns metres over the sphere, and the factor converts them
            // to kilometres. For example, 1500 m becomes 1.5 and is shown as "1.50 KM", using the
            // default locale's decimal separator.
            val distance =
                SphericalUtil.computeDistanceBetween(from, destination) * 0.001
            findViewById<GoogleSansTextView>(R.id.tv_distance).text = "${"%.2f".format(distance)} KM"
        } else
            findViewById<LinearLayout>(R.id.layout_adresse_header).visibility = View.GONE
    }

    /**
     * Requires orderDate to be non-null. With an estimated delivery date, tv_time shows
     * getEstimatedTime() and the label switches on the sign of getDifferenceTime(): zero or more
     * picks the remaining-time string, and a negative value picks the elapsed-time string.
     * getDifferenceTime() must then be non-null. Without an estimate, tv_time shows "-" and the
     * label is left as is.
     */
    private fun initEstimatedTime(commande: Commande) {
        if (commande.orderDate!!.estimatedDeliveryDate != null) {
            findViewById<GoogleSansTextView>(R.id.tv_time).text =
                commande.getEstimatedTime()
            if (commande.getDifferenceTime()!! >= 0)
                findViewById<GoogleSansTextView>(R.id.lbl_estimated_time).text = context.resources.getString(R.string.temps_restant)
            else
                findViewById<GoogleSansTextView>(R.id.lbl_estimated_time).text =  context.resources.getString(R.string.temps_ecoule)
        } else
            findViewById<GoogleSansTextView>(R.id.tv_time).text = "-"
    }

    /**
     * Sets the status badge (tv_etat), the status title, the edit/cancel row, the progress bars
     * and the pick-up button from GetOrderState. The state is recomputed for each comparison but
     * depends only on orderDate, so every call in one run yields the same value. A Canceled state
     * matches none of the branches and leaves these views as inflated. The pick-up listener at the
     * end is attached whatever the state, even when orderDate is null.
     */
    private fun SetOrderState(commande: Commande) {
        if (commande.orderDate != null) {
            if (GetOrderState(commande) == OrderTypeEnum.New.ordinal) {
                findViewById<GoogleSansTextView>(R.id.tv_etat).text = "En attente d'acceptation"
                findViewById<GoogleSansTextView>(R.id.tv_order_state).text =
                    "En attente d'acceptation"
                findViewById<GoogleSansTextView>(R.id.tv_etat).background = context.resources.getDrawable(R.drawable.shape_primary_transparent_3dp)
                try {
                    // In the New state the order can still be edited or cancelled only while the
                    // partner has not confirmed. A driver confirmation alone keeps the row
                    // visible, while a partner confirmation alone hides it.
                    if(commande.orderDate.confirmedDate == null || commande.orderDate.confirmedDate.isEmpty()) {
                        findViewById<RelativeLayout>(R.id.layout_edit_cancel_order).visibility = View.VISIBLE
                    }
                    else{
                        findViewById<RelativeLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE

                    }
                }
                catch (x: Exception){

                }

            } else if (GetOrderState(commande) == OrderTypeEnum.Confirmed.ordinal) {
                findViewById<RelativeLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE
                // Within Confirmed, the furthest step wins. Arrival at the client (progress 3.8
                // plus the pick-up button) comes before pick-up for delivery (3.0), which comes
                // before preparation (1.8).
                if (commande.orderDate.arrivedClientDate != null && !commande.orderDate.arrivedClientDate.isEmpty()) {
                    findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Livreur arrivé"
                    findViewById<GoogleSansTextView>(R.id.tv_order_state).text =
                        "Livreur arrivé"
                    findViewById<GoogleSansTextView>(R.id.tv_jai_recupere_ma_commande).visibility = View.VISIBLE

                    // Tints the button background, which works only when it is a GradientDrawable.
                    // Any other drawable type throws ClassCastException, and the tint is skipped.
                    try{
                        (findViewById<GoogleSansTextView>(R.id.tv_jai_recupere_ma_commande).background as GradientDrawable).setColor(
                            ResourceUtils.getColor(R.color.colorAccent))
                    }
                    catch (x: Exception){

                    }

                    initProgress(3.8)
                } else if (commande.orderDate.pickUpForDeliveryDate != null && !commande.orderDate.pickUpForDeliveryDate.isEmpty()) {
                    findViewById<GoogleSansTextView>(R.id.tv_etat).text = "En cours de livraison"
                    findViewById<GoogleSansTextView>(R.id.tv_order_state).text =
                        "En cours de livraison"
                    initProgress(3.0)
                } else {
                    findViewById<GoogleSansTextView>(R.id.tv_etat).text = "En cours de préparation"
                    findViewById<GoogleSansTextView>(R.id.tv_order_state).text =
                        "En cours de préparation"
                    findViewById<GoogleSansTextView>(R.id.tv_etat).background = context.resources.getDrawable(R.drawable.shape_primary_transparent_3dp)

                    initProgress(1.8)
                }

            } else if (GetOrderState(commande) == OrderTypeEnum.Rejected.ordinal) {
                // Rejected hides the edit/cancel row, labels the order as refused and marks the
                // first step with a gray check.
                findViewById<RelativeLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE

                findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Refusée"
                findViewById<GoogleSansTextView>(R.id.tv_order_state).text = "Refusée"
                try {
                    // Assigning paintFlags replaces all of these views' paint flags with the
                    // strike-through flag alone.
                    findViewById<GoogleSansTextView>(R.id.lbl_new_order).paintFlags =
                        Paint.STRIKE_THRU_TEXT_FLAG
                    findViewById<GoogleSansTextView>(R.id.lbl_new_order_description).paintFlags =
                        Paint.STRIKE_THRU_TEXT_FLAG
                }
                catch (x: Exception){
                }
                try {
                    findViewById<ImageView>(R.id.iv_order_new).setImageResource(R.drawable.ic_check_gray)
                }
                catch (x: Exception){
                }
                findViewById<GoogleSansTextView>(R.id.tv_etat).background = context.resources.getDrawable(R.drawable.shape_primary_transparent_3dp)

            } else if (GetOrderState(commande) == OrderTypeEnum.Delivered.ordinal) {
                // Delivered also covers orders where only pickUpFromClientDate is set (see
                // GetOrderState). The pick-up button is shown only when the order is delivered and
                // the customer has not yet confirmed pick-up.
                if(commande.orderDate.deliveredDate != null && commande.orderDate.deliveredDate.isNotEmpty() && (commande.orderDate.pickUpFromClientDate == null || commande.orderDate.pickUpFromClientDate.isEmpty()))
                {
                    findViewById<GoogleSansTextView>(R.id.tv_jai_recupere_ma_commande).visibility = View.VISIBLE

                    try{
                        (findViewById<GoogleSansTextView>(R.id.tv_jai_recupere_ma_commande).background as GradientDrawable).setColor(
                            ResourceUtils.getColor(R.color.colorAccent))
                    }
                    catch (x: Exception){

                    }


                }
                findViewById<RelativeLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE

                findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Livrée"
                findViewById<GoogleSansTextView>(R.id.tv_order_state).text = "Livrée"
                findViewById<GoogleSansTextView>(R.id.tv_etat).background = context.resources.getDrawable(R.drawable.shape_primary_transparent_3dp)
            }
        }

        // Confirms pick-up with the order id and the logged-in user's id. orderType 0 or 1 uses
        // pickUpOrder and then the driver feedback screen; any other type uses pickUpOrderWithType
        // and the order feedback screen. On success, the local order is marked PickedUpFromClient,
        // its id is stored in Utils.orderPickedId, the feedback fragment is started with the order
        // as an extra, and the host is finished. A false result does nothing.
        PushDownAnim.setPushDownAnimTo(findViewById<GoogleSansTextView>(R.id.tv_jai_recupere_ma_commande)).setOnClickListener {
            if (commande.orderType == 0 || commande.orderType == 1) {
                WebServicesUtils.pickUpOrder(
                    commande.id,
                    VyndGlobal.getLoggedInUser().id
                ) { success ->
                    if (success) {

                        try {
                            // Only the in-memory order changes, and it is put into the intent
                            // afterwards, so the feedback screen receives the new status.
                            commande.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                            Utils.orderPickedId = commande.id
                        } catch (x: Exception) {
                        }
                        try {
                            val intent =
                                Intent(
                                    context,
                                    FragmentFactoryActivity::class.java
                                )
                            intent.putExtra(
                                "action",
                                Fragments.FEEDBACK_LIVREUR_FRAGMENT
                            )
                            intent.putExtra("commande", commande)
                            context?.startActivity(intent)
                            (context as Activity).finish()
                        } catch (x: Exception) {
                        }
                    }
                }
            }
            else {
                WebServicesUtils.pickUpOrderWithType(
                    commande.id,
                    VyndGlobal.getLoggedInUser().id
                ) { success ->
                    if (success) {

                        try {
                            commande.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                            Utils.orderPickedId = commande.id
                        } catch (x: Exception) {
                        }
                        try {
                            val intent =
                                Intent(
                                    context,
                                    FragmentFactoryActivity::class.java
                                )
                            intent.putExtra(
                                "action",
                                Fragments.FEEDBACK_ORDER_FRAGMENT
                            )
                            intent.putExtra("commande", commande)
                            context?.startActivity(intent)
                            (context as Activity).finish()
                        } catch (x: Exception) {
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows a LoadToast before the request, then hands the toast and the hosting activity to
     * CancelOrderCallback, which handles the response.
     */
    private fun cancelOrder(commande: Commande, message: String) {
        val mLoadToast = LoadToast(context)
        mLoadToast.show()
        val monApiRetrofitServiceClient =
            RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()

        // commande.user may be null, in which case a null user id is sent. The message may be the
        // empty string passed from the dialog.
        val call = monApiRetrofitServiceClient.cancelOrder(
            commande.user?.id,
            commande.id,
            2,
            message
        )
        // The cast accepts an Activity or null; any other context throws ClassCastException after
        // the toast is shown and before the call is enqueued.
        call.enqueue(CancelOrderCallback(mLoadToast, context as Activity?))
    }

    /**
     * Maps orderDate to an OrderTypeEnum ordinal. The first test returns New while either
     * confirmation is missing and no delivered, picked-up, refused, rejected, cancelled or
     * auto-cancelled date is set. The second returns Confirmed when both confirmations are set and
     * none of those dates is. Otherwise the first filled date wins, in this order: delivered,
     * picked up, refused, rejected, the two auto-cancels, cancelled. For example, confirmedDate
     * alone gives New, and adding deliveredDate gives Delivered even if refuseDate is also set.
     * The final return is reached only when orderDate is null.
     */
    private fun GetOrderState(commande: Commande): Int {

        if (commande.orderDate != null){
            if (((commande.orderDate.confirmedByDriverDate == null || commande.orderDate.confirmedByDriverDate.isEmpty()) || (commande.orderDate.confirmedDate == null || commande.orderDate.confirmedDate.isEmpty())) && (commande.orderDate.deliveredDate == null || commande.orderDate.deliveredDate.isEmpty()) && (commande.orderDate.pickUpFromClientDate == null || commande.orderDate.pickUpFromClientDate.isEmpty()) && (commande.orderDate.rejectedDate == null || commande.orderDate.rejectedDate.isEmpty()) && (commande.orderDate.refuseDate == null || commande.orderDate.refuseDate.isEmpty()) && (commande.orderDate.cancelDate == null || commande.orderDate.cancelDate.isEmpty()) && (commande.orderDate.canceledAuto == null || commande.orderDate.canceledAuto.isEmpty()) && (commande.orderDate.canceledAutoDrivedNotFound == null || commande.orderDate.canceledAutoDrivedNotFound.isEmpty()))// etat on accepted
                return OrderTypeEnum.New.ordinal

            if ((commande.orderDate.confirmedByDriverDate != null && commande.orderDate.confirmedByDriverDate.isNotEmpty()) && (commande.orderDate.confirmedDate != null && commande.orderDate.confirmedDate.isNotEmpty()) && (commande.orderDate.deliveredDate == null || commande.orderDate.deliveredDate.isEmpty()) && (commande.orderDate.pickUpFromClientDate == null || commande.orderDate.pickUpFromClientDate.isEmpty()) && (commande.orderDate.rejectedDate == null || commande.orderDate.rejectedDate.isEmpty()) && (commande.orderDate.refuseDate == null || commande.orderDate.refuseDate.isEmpty()) && (commande.orderDate.cancelDate == null || commande.orderDate.cancelDate.isEmpty()) && (commande.orderDate.canceledAuto == null || commande.orderDate.canceledAuto.isEmpty()) && (commande.orderDate.canceledAutoDrivedNotFound == null || commande.orderDate.canceledAutoDrivedNotFound.isEmpty()))
                return OrderTypeEnum.Confirmed.ordinal

            if (commande.orderDate.deliveredDate != null && commande.orderDate.deliveredDate.isNotEmpty())
                return OrderTypeEnum.Delivered.ordinal

            if (commande.orderDate.pickUpFromClientDate != null && commande.orderDate.pickUpFromClientDate.isNotEmpty())
                return OrderTypeEnum.Delivered.ordinal

            if (commande.orderDate.refuseDate != null && commande.orderDate.refuseDate.isNotEmpty())
                return OrderTypeEnum.Rejected.ordinal

            if (commande.orderDate.rejectedDate != null && commande.orderDate.rejectedDate.isNotEmpty())
                return OrderTypeEnum.Rejected.ordinal

            if (commande.orderDate.canceledAuto != null && commande.orderDate.canceledAuto.isNotEmpty())
                return OrderTypeEnum.Rejected.ordinal

            if (commande.orderDate.canceledAutoDrivedNotFound != null && commande.orderDate.canceledAutoDrivedNotFound.isNotEmpty())
                return OrderTypeEnum.Rejected.ordinal
            if (commande.orderDate.cancelDate != null && commande.orderDate.cancelDate.isNotEmpty())
                return OrderTypeEnum.Canceled.ordinal

        }

        return OrderTypeEnum.New.ordinal
    }

    /**
     * Shows the driver card with the driver's name and photo, falling back to the gray avatar when
     * the image is null or empty, and wires the message and call buttons. A null driver throws
     * inside each listener's try and is swallowed; the message button prints the exception
     * message.
     */
    private fun initLivreur(driver: StoredUser?) {
        findViewById<CardView>(R.id.card_driver).visibility = View.VISIBLE
        findViewById<GoogleSansTextView>(R.id.tv_first_last_name)?.text =
            driver?.firstName + " " + driver?.lastName
        if (driver?.image != null && driver?.image!!.isNotEmpty())
            findViewById<CircleImageView>(R.id.civ_livreur).setImageUrl(
                driver?.image,
                R.drawable.avatar_gray
            )
        else
            findViewById<CircleImageView>(R.id.civ_livreur).setImageResource(R.drawable.avatar_gray)
        findViewById<ImageView>(R.id.iv_message_driver).setOnClickListener {
            try {
                // A number not starting with the country code, with or without "+", gets it. For
                // example, "98216000" becomes "21698216000" and "+21698216000" is left as is. The
                // prefixed number is written back to driver.phone, so the call button uses it too.
                if(!driver!!.phone.removePrefix("+").startsWith("216")){
                    driver.phone = "216" + driver.phone
                }

                openWhatsApp(driver.phone)
            }
            catch (x: Exception)
            {
                println(x.message)
            }
        }
        // The call goes through checkPermission, so it is placed only if the call permission is
        // already granted.
        findViewById<ImageView>(R.id.ic_call).setOnClickListener {
            try {
                checkPermission(driver!!.phone)
            }
            catch (x: Exception)
            {

            }
        }
    }

    /**
     * Opens a send link for the number in the app whose package is set on the intent, with the
     * number put into the URL as given. If that package is absent, startActivity throws and a
     * short toast is shown instead.
     */
    private fun openWhatsApp(phoneNumber: String) {
        val packageManager: PackageManager = context.packageManager
        val i = Intent(Intent.ACTION_VIEW)
        try {
            var url = "https://api.whatsapp.com/send?phone=$phoneNumber"
            i.setPackage("com.whatsapp")
            i.data = Uri.parse(url)
            context.startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(
                context,
                "Application Whatsapp non installée sur votre téléphone",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * ACTION_CALL dials straight away and needs the CALL_PHONE permission; checkPermission calls
     * this only after confirming the grant.
     */
    private fun callPhone(phone: String) {
        val intent =
            Intent(
                Intent.ACTION_CALL,
                Uri.parse("tel:$phone")
            )
        context.startActivity(intent)
    }

    /**
     * Places the call only when CALL_PHONE is already granted. Otherwise it requests the
     * permission with code 42, first telling why when a rationale should be shown (after a denial).
     * This method does not place the call after a grant.
     */
    private fun checkPermission(phone: String) {
        val callPermission = ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.CALL_PHONE
        )
        if (callPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (context as Activity),
                    android.Manifest.permission.CALL_PHONE
                )
            )
                Toast.makeText(context, "Autorisez les appels pour joindre votre livreur", Toast.LENGTH_SHORT).show()
            // The user's answer is delivered to the host Activity's onRequestPermissionsResult
            // with request code 42.
            ActivityCompat.requestPermissions(
                (context as Activity), arrayOf(
                    android.Manifest.permission.CALL_PHONE
                ), 42
            )
        } else callPhone(phone)
    }

    /**
     * Fills up to four step bars. The integer part of the value is the number of full bars, and
     * the fraction, as a percentage, sets the next bar: 1.8 puts bar 1 at 100 and bar 2 at 80, and
     * 3.8 fills bars 1 to 3 and sets bar 4 to 80. Only the listed values match, so any other
     * value, such as 2.5, changes nothing. Bars that a case does not name keep whatever an earlier
     * call set.
     */
    private fun initProgress(progress: Double) {
        when(progress){
            1.0 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100

            }
            1.5 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 50

            }

            1.8 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 80

            }

            2.0 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 100

            }

            2.8 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar3).progress = 80

            }

            3.0 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar3).progress = 100

            }

            3.8 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar4).progress = 80
            }

            4.0 -> {
                findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
                findViewById<ProgressBar>(R.id.progress_bar4).progress = 100
            }


        }
    }
}
