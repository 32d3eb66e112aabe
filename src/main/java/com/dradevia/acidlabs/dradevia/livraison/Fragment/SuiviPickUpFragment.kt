/*
 * Shows the live status of one pick-up order and lets the customer act on it. The order comes in
 * as the serialized "commande" argument, is fetched again from the order API on every resume, and
 * the answer replaces the `commande` field before `initData` redraws the screen. `initData`
 * chooses one of five layouts from `restaurantOrderStatus`: waiting, in preparation, ready,
 * refused or cancelled. Each layout shows or hides the edit, cancel, pick-up and close buttons.
 * Cancelling reloads through `getOrder`. Editing and picking up open another screen through
 * `FragmentFactoryActivity`, pass it the order, and finish this activity.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Model.livraison.RestaurantOrderStatus
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataLayout
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.thekhaeng.pushdownanim.PushDownAnim

import net.steamcrafted.loadtoast.LoadToast

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SuiviPickUpFragment : Fragment() {

    /**
     * The order on screen. It is set in `onCreate` from the arguments and replaced by each fetch
     * that returns a body. After a successful pick-up it is changed in place. Every render and
     * action reads it, so it must be set before `onResume` runs.
     */
    var commande:Commande? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without arguments. `newInstance` is the path that
        // supplies the "commande" entry this cast expects.
        commande = arguments!!.getSerializable("commande") as Commande
        WidgetUtils.changeStatusBarColors(activity as Activity?, R.color.white)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_suivi_pick_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back finishes the whole host activity, not just this fragment, so any screen below it in
        // the same activity closes too.
        val iv_back = view!!.findViewById<ImageView>(R.id.iv_back)
        iv_back?.setOnClickListener {
            activity?.finish()
        }

    }



    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a return from another activity, so the status shown is
        // fetched again each time. Any error before the request is queued is swallowed, leaving
        // the screen as it was.
        try {
            getOrder()
        }catch (e: Exception){
        }
    }

    private fun getOrder(){
        try{
            // Hides the content and shows the spinner before the request. Whichever callback then
            // runs calls `initData`, and each status branch there makes the content visible again.
            view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.GONE

            val progress = view!!.findViewById<RelativeLayout>(R.id.progress_bar)
            progress?.visibility = View.VISIBLE

            val semsemOrderApiRestrofitServiceClient = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
            val orderById = semsemOrderApiRestrofitServiceClient.getOrderById(commande?.id)
            // Retrofit on Android runs these callbacks on the main thread, so they may touch views
            // directly. They can arrive after the fragment has lost its view.
            orderById.enqueue(object : Callback<Commande>{
                override fun onFailure(call: Call<Commande>, t: Throwable) {

                    // The order shown before the reload is shown again. view is null if the
                    // callback arrives after the view is destroyed: initData and the ?. skip it then.
                    initData()
                    val progress = view?.findViewById<RelativeLayout>(R.id.progress_bar)
                    progress?.visibility = View.GONE
                }

                override fun onResponse(call: Call<Commande>, response: Response<Commande>) {

                    // The body is null on a non-2xx reply: the order is kept and shown again.
                    commande = response.body() ?: commande

                    initData()


                    val progress = view?.findViewById<RelativeLayout>(R.id.progress_bar)
                    progress?.visibility = View.GONE

                }

            })
        }catch (e : Exception){
        }
    }

    /**
     * Draws the screen for the current `commande`. It first resets the spinner and empty state,
     * then fills the status-specific part. After that it fills the reference, reduction and table
     * number, which are common to all states. If the status matches none of the five branches,
     * nothing hides the spinner set just below, so it stays up and the content stays hidden.
     */
    fun initData(){
        try{
            view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.VISIBLE
            view!!.findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.closeView()
            // Statuses are compared by enum ordinal, so the integer from the server only matches
            // if its numbering follows the declaration order of `RestaurantOrderStatus`.
            if(commande?.restaurantOrderStatus == RestaurantOrderStatus.New.ordinal){

                view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.VISIBLE

                // No `initProgress` branch handles 0.0, so the step bars keep the values the
                // layout gives them.
                initProgress(0.0)

                // A null or empty product list hides the whole products block instead of showing
                // an empty list.
                if(commande!!.orderProducts != null && commande!!.orderProducts!!.isNotEmpty()) {
                    view!!.findViewById<LinearLayout>(R.id.layout_products).visibility = View.VISIBLE

                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.layoutManager =
                            LinearLayoutManager(context)
                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.adapter =
                            ProductsSmallAdapter(context, commande!!.orderProducts)

                }
                else{
                    view!!.findViewById<LinearLayout>(R.id.layout_products)?.visibility = View.GONE

                }

                // If the sent total is 0 or equals the total, the total is shown, unless it is 0,
                // in which case the text is left as it was. Otherwise the sent total is shown.
                // With total 12.5 and sendedTotal 0 this gives "12.50 dt"; with sendedTotal 10 it
                // gives "10.00 dt". The format uses the device's default locale, so the decimal
                // separator may be a comma.
                try {
                    if (commande!!.orderPayment!!.sendedTotal == 0.0 ||
                        commande!!.orderPayment!!.sendedTotal == commande!!.orderPayment!!.total
                    ) {
                        if (commande!!.orderPayment!!.total != 0.0)
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                                String.format("%.2f", commande!!.orderPayment!!.total) + " dt"
                    } else
                        view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                            String.format("%.2f", commande!!.orderPayment!!.sendedTotal) + " dt"
                }catch (e: Exception){}

                try {
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).setText("En attente")
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text = context!!.resources.getString(R.string.votre_commande_est_en_attente_d_acceptation_par_le_restaurant)


                    // The edit and cancel row appears only while the order is still waiting. Every
                    // other branch hides it.
                    view!!.findViewById<LinearLayout>(R.id.layout_edit_cancel_order).visibility = View.VISIBLE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order).visibility = View.GONE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order).visibility = View.GONE
                }
                catch (e : Exception){}

                // A new dialog and a new text field are built on each tap, so no text from an
                // earlier dialog carries over.
                PushDownAnim.setPushDownAnimTo(view!!.findViewById<GoogleSansTextView>(R.id.tv_annuler_commande)).setOnClickListener(View.OnClickListener {


                    val builder = AlertDialog.Builder(context!!, R.style.AlertDialogCustom)
                    builder.setTitle(getString(R.string.cancel_order))

                    val editText = EditText(context)
                    editText.hint = "Raison d'annulation"

                    editText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    builder.setView(editText)
                    builder.setPositiveButton(getString(R.string.confirm)) { dialog, which ->

                        try {
                            // An empty field still cancels the order, sending an empty reason.
                            if (editText.text == null ||
                                editText.text.length == 0
                            ) {

                                cancelOrder("")

                            } else {
                                cancelOrder(editText.text.toString())
                            }
                        } catch (e: Exception) {
                        }
                    }

                    builder.setNegativeButton(
                        getString(R.string.cancel)
                    ) { dialog, which ->

                        dialog.dismiss()

                    }

                    builder.show()

                })

                // Opens the basket screen with the current order for editing and finishes this
                // activity. Returning from the basket does not come back to this screen.
                PushDownAnim.setPushDownAnimTo(view!!.findViewById<GoogleSansTextView>(R.id.tv_modifier_commande)).setOnClickListener(View.OnClickListener {
                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                    intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                    intent.putExtra("commande", commande)
                    startActivity(intent)

                    activity?.finish()

                })



            }
            else if(commande?.restaurantOrderStatus == RestaurantOrderStatus.Confirmed.ordinal){

                view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.VISIBLE

                // Fills the first step bar to 75.
                initProgress(1.0)

                try {
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).setText("En cours")
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text = context!!.resources.getString(R.string.votre_commande_est_accept_e_et_en_cours_de_pr_paration)
                }
                catch (e: Exception){}

                // A blue badge marks the in-preparation state. The waiting branch keeps the badge
                // background from the layout.
                view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).background = context!!.resources.getDrawable(R.drawable.shape_blue_delivery_4dp)

                view!!.findViewById<LinearLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE
                view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order).visibility = View.GONE
                view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order).visibility = View.GONE


                if(commande!!.orderProducts != null && commande!!.orderProducts!!.isNotEmpty()) {

                    view!!.findViewById<LinearLayout>(R.id.layout_products).visibility = View.VISIBLE

                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.layoutManager = LinearLayoutManager(context)
                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.adapter = ProductsSmallAdapter(context, commande!!.orderProducts)

                }
                else{
                    view!!.findViewById<LinearLayout>(R.id.layout_products)?.visibility = View.GONE

                }

                try {
                    if (commande!!.orderPayment!!.sendedTotal == 0.0 ||
                        commande!!.orderPayment!!.sendedTotal == commande!!.orderPayment!!.total
                    ) {
                        if (commande!!.orderPayment!!.total != 0.0)
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                                String.format("%.2f", commande!!.orderPayment!!.total) + " dt"
                    } else
                        view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                            String.format("%.2f", commande!!.orderPayment!!.sendedTotal) + " dt"
                }catch (e: Exception){}


            }
            else if( commande?.restaurantOrderStatus == RestaurantOrderStatus.Ready.ordinal){

                view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.VISIBLE

                // Fills the first two step bars and puts the third at 70.
                initProgress(2.0)

                view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).setText("Commande prête")
                view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text = context!!.resources.getString(R.string.order_ready)

                view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).background = resources.getDrawable(R.drawable.shape_green_delivery_4dp)

                view!!.findViewById<LinearLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE
                view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order).visibility = View.GONE
                // The picked-up button is shown only here, in the ready state.
                view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order).visibility = View.VISIBLE


                if(commande!!.orderProducts != null && commande!!.orderProducts!!.isNotEmpty()) {

                    view!!.findViewById<LinearLayout>(R.id.layout_products).visibility = View.VISIBLE

                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.layoutManager = LinearLayoutManager(context)
                    view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.adapter = ProductsSmallAdapter(context, commande!!.orderProducts)

                }
                else{
                    view!!.findViewById<LinearLayout>(R.id.layout_products)?.visibility = View.GONE

                }

                try {
                    if (commande!!.orderPayment!!.sendedTotal == 0.0 ||
                        commande!!.orderPayment!!.sendedTotal == commande!!.orderPayment!!.total
                    ) {
                        if (commande!!.orderPayment!!.total != 0.0)
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                                String.format("%.2f", commande!!.orderPayment!!.total) + " dt"
                    } else
                        view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                            String.format("%.2f", commande!!.orderPayment!!.sendedTotal) + " dt"
                }catch (e: Exception){}

                try{
                    // On tap, reports the pick-up with the order id and the logged-in user's id.
                    // The callback receives a boolean, and only `true` moves on; `false` leaves
                    // the screen unchanged with no message.
                    PushDownAnim.setPushDownAnimTo(view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order)).setOnClickListener(View.OnClickListener {

                        WebServicesUtils.pickUpOrderWithType(commande?.id, VyndGlobal.getLoggedInUser().id) {
                            if(it){

                                try {
                                    // The local copy is updated so the feedback screen receives
                                    // the picked-up statuses without another fetch.
                                    // `Utils.orderPickedId` records which order it was.
                                    commande?.orderStatus = OrderTypeEnum.PickedUpFromClient.ordinal
                                    commande?.restaurantOrderStatus = RestaurantOrderStatus.PickedUpFromClient.ordinal

                                    Utils.orderPickedId = commande?.id

                                }
                                catch (e : Exception){}

                                try {
                                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                                    intent.putExtra("action", Fragments.FEEDBACK_ORDER_FRAGMENT)
                                    intent.putExtra("commande", commande)
                                    // If the fragment is detached, no feedback screen opens.
                                    // `activity!!` then throws, which the surrounding catch
                                    // swallows.
                                    if (context != null) {
                                        context!!.startActivity(intent)
                                    }
                                    activity!!.finish()

                                } catch (e: Exception) {
                                }

                            }
                        }

                    })
                }
                catch (e: Exception){}

            }
            else if( commande?.restaurantOrderStatus == RestaurantOrderStatus.Refused.ordinal){

                // The refused layout sets no step bars and hides the state image. The state text
                // turns red, and the badge goes red.
                try {
                    view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                    view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.VISIBLE

                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).setTextColor(context!!.resources.getColor(R.color.red))
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text = "Commande refusée par le partenaire."

                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).text  = "Refusée"
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).background = resources.getDrawable(R.drawable.shape_red_transparent_5dp)

                    view!!.findViewById<NetworkImageView>(R.id.iv_order_state).visibility = View.GONE

                    // A non-empty `canceledAuto` on the order date means the order timed out, and
                    // the timeout text replaces the state line. Otherwise the refuse reason goes
                    // into the indication. If `orderDate` is null, the catch also falls back to
                    // the refuse reason.
                    try {
                        if (commande!!.orderDate!!.canceledAuto!= null
                            && commande!!.orderDate!!.canceledAuto!!.isNotEmpty()
                        ) {
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).visibility =
                                View.VISIBLE

                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text =
                                "Temps d’attente dépassé"
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).text =
                                "Cette commande n’a pas été acceptée par le restaurant dans les 5 dernières minutes. Veuillez réessayer ultérieurement."

                        } else {
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).text =
                                commande!!.refuseReason
                        }
                    }catch (e: Exception){
                        try {
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).text =
                                commande!!.refuseReason
                        }
                        catch (e: Exception){

                        }
                    }

                    // A non-empty refuse reason is applied last and always wins in the indication.
                    // If both `canceledAuto` and `refuseReason` are set, the state line says the
                    // wait time ran out while the indication shows the restaurant's reason.
                    try {
                        if (commande!!.refuseReason != null
                            && commande!!.refuseReason!!.isNotEmpty()
                        ) {
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).visibility =
                                View.VISIBLE

                            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_indication).text =
                                commande!!.refuseReason

                        }
                    }catch (e : Exception){}

                    // Only the close button stays, and it just finishes the activity.
                    view!!.findViewById<LinearLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order).visibility = View.GONE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order).visibility = View.VISIBLE



                    if(commande!!.orderProducts != null && commande!!.orderProducts!!.isNotEmpty()) {
                        view!!.findViewById<LinearLayout>(R.id.layout_products).visibility = View.VISIBLE

                        view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.layoutManager = LinearLayoutManager(context)
                        view!!.findViewById<RecyclerView>(R.id.rv_ma_commande)?.adapter = ProductsSmallAdapter(context, commande!!.orderProducts)
                    }
                    else{
                        view!!.findViewById<LinearLayout>(R.id.layout_products)?.visibility = View.GONE

                    }

                    try {
                        if (commande!!.orderPayment!!.sendedTotal == 0.0 ||
                            commande!!.orderPayment!!.sendedTotal == commande!!.orderPayment!!.total
                        ) {
                            if (commande!!.orderPayment!!.total != 0.0)
                                view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                                    String.format("%.2f", commande!!.orderPayment!!.total) + " dt"
                        } else
                            view!!.findViewById<GoogleSansTextView>(R.id.tv_total).text =
                                String.format("%.2f", commande!!.orderPayment!!.sendedTotal) + " dt"
                    }catch (e: Exception){}

                    PushDownAnim.setPushDownAnimTo(view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order)).setOnClickListener(View.OnClickListener {

                        try {
                            activity!!.finish()
                        }catch (e: Exception){
                        }

                    })
                }catch (e: Exception){}

            }
            else if( commande?.restaurantOrderStatus == RestaurantOrderStatus.Canceled.ordinal){

                // The cancelled layout does not touch the product list or the total, so they keep
                // whatever an earlier render in this view put there, for example the waiting
                // layout shown before the cancel reload.
                try {
                    view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
                    view!!.findViewById<NestedScrollView>(R.id.layout_content).visibility = View.VISIBLE

                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).setTextColor(context!!.resources.getColor(R.color.red))
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_order_state).text = "Vous avez annulé la commande"

                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Annulée"

                    view!!.findViewById<GoogleSansTextView>(R.id.tv_etat).background = resources.getDrawable(R.drawable.shape_red_transparent_5dp)

                    view!!.findViewById<LinearLayout>(R.id.layout_edit_cancel_order).visibility = View.GONE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_picked_up_order).visibility = View.GONE
                    view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order).visibility = View.VISIBLE
                    view!!.findViewById<NetworkImageView>(R.id.iv_order_state).visibility = View.GONE

                    PushDownAnim.setPushDownAnimTo(view!!.findViewById<GoogleSansTextView>(R.id.tv_close_order)).setOnClickListener(View.OnClickListener {

                        try {
                            activity!!.finish()
                        }catch (e: Exception){
                        }

                    })
                }catch (e: Exception){}
            }
        }catch (e: Exception){
            // Any exception in the status part prints its message and returns early. The
            // reference, reduction and table number below are then not updated.
            println(e.message)
            return
        }

        try {
            // The reference gets a "#" prefix and is filled whatever the status.
            view!!.findViewById<GoogleSansTextView>(R.id.tv_order_ref).text = "#" + commande?.ref

        } catch (e: Exception) {
        }

        try {
            // A non-zero reduction is shown as a percentage; 10 becomes "10%". A zero reduction
            // hides the row.
            if (commande!!.orderPayment!!.reduction != 0) {
                view!!.findViewById<GoogleSansTextView>(R.id.tv_reduction).text = commande!!.orderPayment!!.reduction.toString() + "%"
                view!!.findViewById<LinearLayout>(R.id.layout_reduction).visibility = View.VISIBLE
            }
            else{
                view!!.findViewById<LinearLayout>(R.id.layout_reduction).visibility = View.GONE
            }
        }
        catch (e: Exception){}

        try {
            // The table number row shows only when `orderType` is 3 and the table number is not 0.
            // In all other cases it is hidden.
            if (commande?.orderType == 3 && commande?.tableNumber != 0) {
                view!!.findViewById<GoogleSansTextView>(R.id.tv_table_numer).text = commande?.tableNumber.toString()
                view!!.findViewById<LinearLayout>(R.id.layout_table_number).visibility = View.VISIBLE
            }
            else{
                view!!.findViewById<LinearLayout>(R.id.layout_table_number).visibility = View.GONE
            }
        }
        catch (e: Exception){}


    }

    /**
     * Shows a loading toast and sends the cancel request with the order owner's id, the order id,
     * the fixed value 2 and the reason. The toast ends in success or error depending on the
     * callback.
     */
    private fun cancelOrder(reason: String) {
        val toast = LoadToast(context)
        toast.show()

        val semsemOrderApiRestrofitServiceClient =
            RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
        semsemOrderApiRestrofitServiceClient.cancelOrder(
            commande?.user?.id,
            commande?.id,
            2,
            reason
        ).enqueue(object : Callback<ResponseBody> {
            // Retrofit calls onResponse for any HTTP status, so only a successful answer shows
            // success and reloads, and the screen then shows the cancelled status. A refusal
            // shows the error and leaves the screen as it is.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    toast.success()
                    getOrder()
                } else
                    toast.error()
            }

            // A network or parsing failure ends the toast with an error and does not reload.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                toast.error()
            }
        })
    }


    /**
     * Turns a step number into fill levels for the three step bars and hides the spinner. Values
     * are compared exactly, so only 1.0, 2.0 and 3.0 have any effect. Bars are never reset to 0,
     * so a later call can raise a bar but never lower one. For example, 2.0 sets the bars to 100,
     * 100 and 70.
     */
    private fun initProgress(progress : Double){
        try {
            view!!.findViewById<RelativeLayout>(R.id.progress_bar).visibility = View.GONE
        }catch (e: Exception){
        }

        if(progress == 1.0 ) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar1).progress = 75
        }

        if(progress == 2.0) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            view!!.findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            view!!.findViewById<ProgressBar>(R.id.progress_bar3).progress = 70
        }

        if(progress == 3.0) {
            view!!.findViewById<ProgressBar>(R.id.progress_bar1).progress = 100
            view!!.findViewById<ProgressBar>(R.id.progress_bar2).progress = 100
            view!!.findViewById<ProgressBar>(R.id.progress_bar3).progress = 100
        }
    }

    companion object {
        /**
         * Builds the fragment with the order and the source screen as serializable arguments.
         * `onCreate` reads the "commande" entry back, so it must be present.
         */
        fun newInstance(commande: Commande, source : Screen): SuiviPickUpFragment {

            val args = Bundle()
            args.putSerializable("commande",commande)
            args.putSerializable("source",source)

            val fragment = SuiviPickUpFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
