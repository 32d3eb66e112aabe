/*
 * Renders one customer order as a status card: a colored status badge, a description, an estimated
 * time, a driver block and a four-segment progress bar, all taken from a Commande. The
 * constructors inflate the card's layout into this view, and the caller must then call either init
 * (delivery orders) or initPickUp (pick-up orders) before the card shows order data. init works
 * out the order's stage from the timestamps in orderDate through GetOrderState. initPickUp reads
 * restaurantOrderStatus directly. Both methods attach click handlers: the whole card opens an
 * order-tracking screen, and the "picked up" button reports the pickup to the server and then
 * opens a feedback screen.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Model.livraison.RestaurantOrderStatus
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.CircleImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.MySpannableStringBuilder
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim

class MaCommandeLayout: LinearLayout {

    var source: Screen? = Screen.NONE

    /**
     * Every constructor inflates the layout, so the child views that init and initPickUp look up
     * by id exist before either is called.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * With attachToRoot set to true, the inflated views become children of this LinearLayout, so
     * findViewById on this view finds them.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ma_commande, this, true)
    }

    /**
     * Fills the card for a delivery order. commande must not be null: the
     * GetOrderState(commande!!) check below throws a NullPointerException otherwise. Each branch
     * sets the badge color, status text, description and progress for one stage. A Canceled result
     * has no branch, so the card keeps only the reference, the time and the click handlers set
     * outside the branches.
     */
    fun init(commande: Commande?) {



        // Shows the reference with a leading "#". For example, ref 1042 is shown as "#1042".
        findViewById<GoogleSansTextView>(R.id.tv_id_commande)?.let {
            it.text = "#"+commande?.ref
        }
        try {
            // getEstimatedTime is wrapped in try/catch, so an exception while building the time
            // leaves the inflated text unchanged instead of stopping the rest of the setup.
            findViewById<GoogleSansTextView>(R.id.tv_temps_estimé)?.let {
                it.text = commande?.getEstimatedTime()
            }
        }catch (ex:Exception){}

        // Hides the whole estimation row when there is no estimated time. Without this, an empty
        // time label would still appear.
        findViewById<LinearLayout>(R.id.layout_estimation_temps).visibility = if(commande?.getEstimatedTime().isNullOrEmpty())View.GONE else View.VISIBLE

        // The ordinal from GetOrderState is compared with the OrderTypeEnum ordinals, so each
        // order matches at most one of the four branches.
        if(GetOrderState(commande!!) == OrderTypeEnum.New.ordinal) {
            (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.yellow_orange))
            initProgress(0.0)
            findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                it.text = "En attente"
            }
            try {
                findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                    it.text = "Nous avons bien reçu votre commande"
                }
            }catch (ex:Exception){}

        }
        else if(commande?.let { GetOrderState(it) } == OrderTypeEnum.Confirmed.ordinal) {

            // Inside Confirmed, the sub-stage comes from orderDate. arrivedClientDate is checked
            // first, so when both it and pickUpForDeliveryDate are set, the "driver arrived" view
            // is shown. When neither is set, the order is treated as being prepared by the
            // restaurant.
            if (!commande?.orderDate!!.arrivedClientDate.isNullOrEmpty()) {//DRIVER ARRIVED ******************************
                (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(
                    ResourceUtils.getColor(R.color.green)
                )
                try {
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = commande?.driver?.firstName + " est arrivé et vous attend. Veuillez récupérer votre commande."
                    }
                } catch (ex: Exception) {
                }
                findViewById<ImageView>(R.id.iv_illustration)?.let {
                    it.visibility = View.GONE
                }

                findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                    it.visibility = View.VISIBLE
                }
                // The confirmed illustration is hidden here and in the picked-up stage. It is
                // shown only while the order is still being prepared.
                findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.GONE
                try {
                    // initLivreur does nothing when driver is null, so the driver block then stays
                    // in its inflated state.
                    initLivreur(commande?.driver)
                } catch (ex: Exception) {
                }
                findViewById<LinearLayout>(R.id.layout_jai_recuperer_commande).visibility = View.VISIBLE
                findViewById<GoogleSansTextView>(R.id.tv_temps_estimé)?.let {
                    it.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
                }
                // Step 3.8 fills bars 1 to 3 and sets bar 4 to 80, so the last segment is nearly
                // full.
                initProgress(3.8)

                findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                    it.text = "Livreur arrivé"
                }
            }
            else if(!commande?.orderDate!!.pickUpForDeliveryDate.isNullOrEmpty()){//DRIVER PICKED UP **********************
                (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(
                    ResourceUtils.getColor(R.color.blue_driver))
                try {
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        // When driver or firstName is null, the string concatenation gives "null"
                        // in front of the sentence.
                        it.text = ""+commande?.driver?.firstName+" a récupéré votre commande et se dirige vers vous."
                    }
                }catch (ex:Exception){}
                findViewById<ImageView>(R.id.iv_illustration)?.let {
                    it.visibility = View.GONE
                }

                findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                    it.visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.GONE
                try {
                    initLivreur(commande?.driver)
                }catch (ex:Exception){}

                // Step 3.0 fills bars 1 to 3 and leaves bar 4 unchanged.
                initProgress(3.0)

                findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                    it.text = "En cours de livraison"
                }

            }else{//CONFIRMED BY THE RESTAURANT
                (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.yellow_orange))

                findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                    it.text = "Votre commande est en cours de préparation"
                }
                findViewById<ImageView>(R.id.iv_illustration)?.let {
                    it.visibility = View.GONE
                }

                findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                    it.visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.VISIBLE
                // Step 1.5 fills bar 1 and sets bar 2 to 50.
                initProgress(1.5)
                findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                    it.text = "En cours de préparation"
                }
            }


        }
        else if(commande?.let { GetOrderState(it) } == OrderTypeEnum.Rejected.ordinal) {
            (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.red))
            findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                it.text = "Refusée"
            }

            // refuseReason takes precedence over unreachableReason. When both are null or empty,
            // the description keeps whatever text it already had.
            if(!commande?.refuseReason.isNullOrEmpty()){
                try {
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = "Raison: "+ commande?.refuseReason
                    }
                }catch (ex:Exception){}
            }
            else if(!commande?.unreachableReason.isNullOrEmpty()){
                try {
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = "Raison: "+ commande?.unreachableReason
                    }
                }catch (ex:Exception){}
            }
            // Step 0.0 matches no case in initProgress, so the bars keep their current values.
            initProgress(0.0)
        }
        else if(commande?.let { GetOrderState(it) } == OrderTypeEnum.Delivered.ordinal) {
            (findViewById<GoogleSansTextView>(R.id.tv_status).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.green))

            // Delivered uses the same green badge, driver message, driver block and progress as
            // the "driver arrived" sub-stage. Only the status text differs.
            try {
                findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                    it.text = "" + commande?.driver?.firstName + " est arrivé et vous attend. Veuillez récupérer votre commande."
                }
            }catch (ex:Exception){}
            findViewById<ImageView>(R.id.iv_illustration)?.let {
                it.visibility = View.GONE
            }

            findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                it.visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.GONE
            try {
                initLivreur(commande?.driver)
            }catch (ex:Exception){}
            findViewById<GoogleSansTextView>(R.id.tv_temps_estimé)?.let {
                it.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            }

            initProgress(3.8)
            findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
                it.text = "Livrée"
            }
            initProgress(3.8)
        }

        // Also shows the pick-up button for Delivered orders. The Confirmed arrived sub-stage
        // shows it on its own above.
        if(commande?.let { GetOrderState(it) } == OrderTypeEnum.Delivered.ordinal){
            findViewById<LinearLayout>(R.id.layout_jai_recuperer_commande).visibility = View.VISIBLE
        }

        // Sends the pickup to the server with the order id and the logged-in user's id. Nothing
        // local changes unless success is true. A failed call leaves the card as it is.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.layout_jai_recuperer_commande)).setOnClickListener {
            WebServicesUtils.pickUpOrder(commande?.id, VyndGlobal.getLoggedInUser().id) { success ->
                if(success)run {
                    try {
                        // The order is updated in memory before it is put into the intent, so the
                        // feedback screen receives it with status PickedUpFromClient.
                        // Utils.orderPickedId records which order was just picked up.
                        commande?.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                        Utils.orderPickedId = commande?.id;
                    } catch (ex:Exception){}
                    try {
                        // Opens the driver-feedback screen through FragmentFactoryActivity. The
                        // "action" extra selects the fragment and "commande" carries the updated
                        // order.
                        val intent = Intent(this.context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.FEEDBACK_LIVREUR_FRAGMENT)
                        intent.putExtra("commande",commande)
                        this.context?.startActivity(intent)
                    }catch (ex:Exception){

                    }
                }
            }
        }

        // Tapping anywhere on the card opens the delivery tracking screen for this order, whatever
        // its stage.
        PushDownAnim.setPushDownAnimTo(findViewById(R.id.root_view)).setOnClickListener {
            val intent = Intent(this.context, FragmentFactoryActivity::class.java)
            intent.putExtra("commande",commande)
            intent.putExtra("action", Fragments.SUIVI_COMMANDE_FRAGMENT)
            this.context.startActivity(intent)
        }
    }


    /**
     * Works out the stage from which orderDate timestamps are set; "set" means neither null nor
     * empty. First, if either confirmation is missing and no end date is set (delivered,
     * pickUpFromClient, rejected, refuse, cancel, canceledAuto, canceledAutoDrivedNotFound), the
     * order is New. Next, if both confirmations are set and no end date is set, it is Confirmed.
     * Otherwise the end dates are checked in a fixed order. Because every end date is checked, the
     * final return is reached only when orderDate is null.
     */
    private fun GetOrderState(commande:Commande):Int{
        if (commande?.orderDate != null)
        {
            // Example: confirmedDate is set, confirmedByDriverDate is empty, and no end date is
            // set, so the order is New. If cancelDate were also set, this block would be skipped,
            // as would the Confirmed check, and cancelDate would lead to Canceled.
            if ((commande?.orderDate!!.confirmedByDriverDate.isNullOrEmpty() || commande?.orderDate!!.confirmedDate.isNullOrEmpty()))
            {
                if (!(!commande?.orderDate!!.deliveredDate.isNullOrEmpty() ||
                            !commande?.orderDate!!.pickUpFromClientDate.isNullOrEmpty() ||
                            !commande?.orderDate!!.rejectedDate.isNullOrEmpty() ||
                            !commande?.orderDate!!.refuseDate.isNullOrEmpty() ||
                            !commande?.orderDate!!.cancelDate.isNullOrEmpty() ||
                            !commande?.orderDate!!.canceledAuto.isNullOrEmpty() ||
                            !commande?.orderDate!!.canceledAutoDrivedNotFound.isNullOrEmpty())
                )
                {
                    return OrderTypeEnum.New.ordinal;
                }
            }

            if (!commande?.orderDate!!.confirmedByDriverDate.isNullOrEmpty() && !commande?.orderDate!!.confirmedDate.isNullOrEmpty() &&
                commande?.orderDate!!.deliveredDate.isNullOrEmpty() &&
                commande?.orderDate!!.pickUpFromClientDate.isNullOrEmpty() &&
                commande?.orderDate!!.rejectedDate.isNullOrEmpty() &&
                commande?.orderDate!!.refuseDate.isNullOrEmpty() &&
                commande?.orderDate!!.cancelDate.isNullOrEmpty() &&
                commande?.orderDate!!.canceledAuto.isNullOrEmpty() &&
                commande?.orderDate!!.canceledAutoDrivedNotFound.isNullOrEmpty()
            )
            {
                return OrderTypeEnum.Confirmed.ordinal;
            }

            // The order of these checks decides conflicts. For example, when deliveredDate and
            // refuseDate are both set, the result is Delivered, because the delivered date is
            // checked first.
            if (!commande?.orderDate!!.deliveredDate.isNullOrEmpty())
            {
                return OrderTypeEnum.Delivered.ordinal
            }
            // pickUpFromClientDate also counts as Delivered, so init shows a picked-up order with
            // the same "Livrée" card.
            if (!commande?.orderDate!!.pickUpFromClientDate.isNullOrEmpty())
            {
                return OrderTypeEnum.Delivered.ordinal
            }
            if (!commande?.orderDate!!.refuseDate.isNullOrEmpty())
            {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (!commande?.orderDate!!.rejectedDate.isNullOrEmpty())
            {
                return OrderTypeEnum.Rejected.ordinal
            }
            // Both automatic cancellations map to Rejected, not Canceled. Only cancelDate gives
            // Canceled.
            if (!commande?.orderDate!!.canceledAuto.isNullOrEmpty())
            {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (!commande?.orderDate!!.canceledAutoDrivedNotFound.isNullOrEmpty())
            {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (!commande?.orderDate!!.cancelDate.isNullOrEmpty())
            {
                return OrderTypeEnum.Canceled.ordinal
            }
        }
        return OrderTypeEnum.New.ordinal
    }

    //Pickup *****************************************************************************************************************************
    fun initPickUp(commande: Commande?) {
        findViewById<GoogleSansTextView>(R.id.tv_id_commande)?.let {
            it.text = "#"+commande?.ref
        }

        findViewById<GoogleSansTextView>(R.id.tv_status)?.let {
            it.text = when (commande?.restaurantOrderStatus) {
                RestaurantOrderStatus.New.ordinal -> {
                    findViewById<GoogleSansTextView>(R.id.tv_status).background.let {
                        (it as GradientDrawable).setColor(ResourceUtils.getColor(R.color.yellow_orange))
                    }
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = "Votre commande est en attente d’acceptation par le restaurant"
                    }

                    initProgress(0.0)
                    "En attente"
                }
                RestaurantOrderStatus.Confirmed.ordinal -> {
                    findViewById<GoogleSansTextView>(R.id.tv_status).background.let {
                        (it as GradientDrawable).setColor(ResourceUtils.getColor(R.color.blue_selected))
                    }
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        // The context!! dereferences here and in the Ready branch assume the view
                        // is attached to a context, which a View constructed from a Context always
                        // has.
                        it.text = context!!.resources.getString(R.string.votre_commande_est_accept_e_et_en_cours_de_pr_paration)
                    }
                    findViewById<ImageView>(R.id.iv_illustration)?.let {
                        it.visibility = View.VISIBLE
                    }
                    // The layout's illustration image is replaced with the "confirmed, in
                    // progress" picture, and the estimation row is hidden because pick-up orders
                    // show no time here.
                    findViewById<ImageView>(R.id.iv_illustration).setImageResource(R.drawable.illustration_commande_confirme_en_cours)
                    findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                        it.visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.GONE
                    // Step 1.8 fills bar 1 and sets bar 2 to 80.
                    initProgress(1.8)
                    "En cours"
                }
                RestaurantOrderStatus.Ready.ordinal -> {
                    findViewById<GoogleSansTextView>(R.id.tv_status).background.let {
                        (it as GradientDrawable).setColor(ResourceUtils.getColor(R.color.green_selected))
                    }
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = context!!.resources.getString(R.string.order_ready)
                    }
                    findViewById<ImageView>(R.id.iv_illustration)?.let {
                        it.visibility = View.GONE
                    }

                    findViewById<RelativeLayout>(R.id.layout_estimation)?.let {
                        it.visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.iv_illustration_commande_confirme).visibility = View.VISIBLE
                    // Ready shows step 3.8 (bars 1 to 3 full, bar 4 at 80) and reveals the pick-up
                    // button.
                    initProgress(3.8)
                    findViewById<LinearLayout>(R.id.layout_jai_recuperer_commande).visibility = View.VISIBLE
                    "Commande prête"
                }
                // Refused changes only the badge and the description. The progress bars and
                // illustrations keep their earlier state.
                RestaurantOrderStatus.Refused.ordinal -> {
                    findViewById<GoogleSansTextView>(R.id.tv_status).background.let {
                        (it as GradientDrawable).setColor(ResourceUtils.getColor(R.color.red))
                    }
                    findViewById<GoogleSansTextView>(R.id.tv_description)?.let {
                        it.text = "Commande refusée par le partenaire."
                    }
                    "Refusé"
                }
                else -> "Undefined"
            }
        }

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.layout_jai_recuperer_commande)).setOnClickListener {
            // Uses pickUpOrderWithType, unlike the delivery card. On success it marks both
            // orderStatus and restaurantOrderStatus as PickedUpFromClient before opening the
            // order-feedback screen.
            WebServicesUtils.pickUpOrderWithType(commande?.id, VyndGlobal.getLoggedInUser().id) { success ->
                if(success)run {
                    try {
                        commande?.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                        commande?.restaurantOrderStatus = RestaurantOrderStatus.PickedUpFromClient.ordinal
                        Utils.orderPickedId = commande?.id;

                    } catch (ex:Exception){}
                    try {
                        val intent = Intent(this.context, FragmentFactoryActivity::class.java)
                        // Pick-up orders go to FEEDBACK_ORDER_FRAGMENT. Delivery orders go to
                        // FEEDBACK_LIVREUR_FRAGMENT.
                        intent.putExtra("action", Fragments.FEEDBACK_ORDER_FRAGMENT)
                        intent.putExtra("commande",commande)
                        this.context?.startActivity(intent)
                    }catch (ex:Exception){

                    }
                }
            }
        }

        if(commande?.restaurantOrderStatus == RestaurantOrderStatus.Ready.ordinal){
            findViewById<LinearLayout>(R.id.layout_jai_recuperer_commande).visibility = View.VISIBLE
        }

        PushDownAnim.setPushDownAnimTo(findViewById(R.id.root_view)).setOnClickListener {
            val intent = Intent(this.context, FragmentFactoryActivity::class.java)
            intent.putExtra("commande",commande)
            // orderType 0 or 1 opens the delivery tracking screen, and any other value opens the
            // pick-up tracking screen. commande!! throws at tap time if the order is null.
            if(commande!!.orderType == 0 || commande.orderType == 1) {
                intent.putExtra("action", Fragments.SUIVI_COMMANDE_FRAGMENT)
            }else{
                intent.putExtra("action", Fragments.SUIVI_PICK_UP_FRAGMENT)
            }
            this.context.startActivity(intent)
        }
    }
    //***********************************************************************************************************************************

    private fun initLivreur(driver:StoredUser?){
        // Fills the driver block (photo, full name and rating) only for a non-null driver. The
        // photo and name are each wrapped in their own try/catch, so a failure in one still lets
        // the rating be set.
        if(driver != null) {
            findViewById<RelativeLayout>(R.id.layout_livreur)?.let {
                it.visibility = View.VISIBLE
            }

            try {
                // avatar_gray is passed along with the image URL to setImageUrl.
                findViewById<CircleImageView>(R.id.civ_livreur).setImageUrl(driver.image, R.drawable.avatar_gray)
            }catch (ex:Exception){}

            try {
                findViewById<GoogleSansTextView>(R.id.tv_first_last_name)?.let {
                    it.text = driver.firstLastName
                }
            }catch (ex:Exception){}

            // A rate of 0 hides the rating row. Otherwise the rate is shown in bold black followed
            // by "/5" in a lighter color. For example, a rate of 4 shows as "4/5".
            if (driver.rate == 0) {
                findViewById<LinearLayout>(R.id.layout_driver_rate).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_driver_rate).visibility = View.VISIBLE

                findViewById<GoogleSansTextView>(R.id.tv_livreur_note)?.let {
                    var builder = MySpannableStringBuilder()
                    builder.appendColoredBoldText(driver.rate.toString(), Color.BLACK)
                    builder.appendColoredText("/5", ResourceUtils.getColor(R.color.black30))
                    it.text = builder
                }
            }
        }
    }

    /**
     * Maps a step value onto four progress bars. The whole part counts full bars and the fraction
     * gives the next bar's percentage: 2.5 means bars 1 and 2 at 100 and bar 3 at 50. Only the
     * exact values 1.0, 1.5, 1.8, 2.0, 2.5, 3.0, 3.8 and 4.0 match, by exact Double equality. Any
     * other value, such as 0.0, changes nothing. Bars not named in the matched case keep their
     * earlier values.
     */
    private fun initProgress(progress:Double){
        if(progress == 1.0) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
        }
        if(progress == 1.5) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 50
        }
        if(progress == 1.8) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 80
        }
        if(progress == 2.0) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
        }
        if(progress == 2.5) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar3).progress = 50
        }
        if(progress == 3.0) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
        }
        if(progress == 3.8) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar4).progress = 80
        }
        if(progress == 4.0) {
            findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
            findViewById<ProgressBar>(R.id.progress_bar4).progress = 100
        }
    }
}
