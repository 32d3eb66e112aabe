/*
 * Shows the live tracking screen for one delivery order. On every resume, getOrder fetches the
 * order by id and hands it to initData, which picks the panels, progress bars, prices and texts
 * from the order status. For statuses where the driver is on the way, initData also starts the
 * SignalRhub service and requests the map. Driver positions then arrive as broadcasts:
 * DriverPositionReceiver stores them in driverPosition and reruns onMapReady with the stored map.
 * onMapReady places the markers, and ConfigMap sets from/to, which initPath needs before it
 * fetches and draws a driving route. The receiver is registered on the application context in
 * onResume and unregistered in onDestroyView.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.beust.klaxon.array
import com.beust.klaxon.obj
import com.beust.klaxon.string
import com.facebook.FacebookSdk
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Model.livraison.RestaurantOrderStatus
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataLayout
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.dradevia.acidlabs.dradevia.livraison.CancelOrderCallback
import com.dradevia.acidlabs.dradevia.livraison.DetailsCommandeLayout
import com.dradevia.acidlabs.dradevia.signalR.SignalRhub
import com.thekhaeng.pushdownanim.PushDownAnim
import java.net.URL
import net.steamcrafted.loadtoast.LoadToast
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SuiviCommandeFragment : Fragment() , OnMapReadyCallback {
    /**
     * Rebuilt from scratch before each camera fit, so it holds only the markers that exist at that
     * moment.
     */
    var markers = mutableListOf<Marker>()
    /**
     * Last driver location received by broadcast. It stays null until the first broadcast, and
     * onMapReady treats a value with a zero latitude or longitude as no position.
     */
    private var driverPosition: LatLng? = null
    /**
     * Number of routes drawn by initPath. It is incremented only after a polyline is added, and
     * onMapReady keeps requesting routes while it is below 2.
     */
    var updatedPath = 0
    /**
     * Set by initPath from the current from/to just before the background request reads it.
     */
    private var url: String? = null
    var commande: Commande? = null
    private lateinit var mMap: GoogleMap
    lateinit var mapFragment: SupportMapFragment
    /**
     * Each of these three markers is added once and then reused: onMapReady checks for null before
     * adding, and moves the driver marker instead of adding another.
     */
    var fromMarker: Marker? = null
    var toMarker: Marker? = null
    var driverPositionMarker: Marker? = null
    /**
     * Set only by ConfigMap. initPath reads both, so ConfigMap has to run before it, as onMapReady
     * does.
     */
    private lateinit var from: LatLng
    private lateinit var to: LatLng
    /**
     * Built once in onCreate and used for every start and stop call, so all of them target the
     * same SignalRhub service.
     */
    private var serviceIntent: Intent? = null
    var cart: Cart? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast throws if the "commande" argument is missing. newInstance always
        // supplies it.
        commande = arguments?.getSerializable("commande") as Commande
        WidgetUtils.changeStatusBarColors(activity as Activity, R.color.white)
        serviceIntent = Intent(context, SignalRhub::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // stopService is reached here only when isLocationServiceRunning finds no foreground
            // SignalRhub instance. The foreground case is stopped in onDestroyView. Any exception
            // is swallowed.
            if (!isLocationServiceRunning())
            {
                context?.stopService(serviceIntent)
            }

        }
        catch (ex : Exception)
        {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_suivi_commande,container,false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        // Only the map fragment is looked up here. getMapAsync is called later, by initData, and
        // only for in-transit statuses.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

    }
    /**
     * Hides the waiting panel and shows the loader, then loads the order without blocking.
     * Retrofit delivers Android callbacks on the main thread, so both callbacks may touch views
     * directly. Each refresh replaces commande before initData runs.
     */
    private fun getOrder()
    {
        try {
            requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente).visibility = View.GONE
            val loading = requireView().findViewById<LinearLayout>(R.id.progress_bar)
            loading?.visibility = View.VISIBLE
            val orderApi = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
            val call = orderApi.getOrderById(commande?.id)
            call!!.enqueue(object : Callback<Commande?> {
                override fun onResponse(call: Call<Commande?>, response: Response<Commande?>) {
                    // The fragment's view can be destroyed before the response arrives, and
                    // requireView would then throw. This check returns first instead.
                    if (view == null) return
                    // A null body (an error status) keeps the order, which initData shows again.
                    commande = response.body() ?: commande
                    initData()
                    val loading = requireView().findViewById<LinearLayout>(R.id.progress_bar)
                    loading?.visibility = View.GONE
                }
                override fun onFailure(call: Call<Commande?>, t: Throwable) {
                    if (view == null) return
                    // The order shown before the refresh is shown again.
                    initData()
                    val loading = requireView().findViewById<LinearLayout>(R.id.progress_bar)
                    loading?.visibility = View.GONE
                }
            })
        }
        catch (ex :Exception)
        {

        }

    }
    /**
     * Rebuilds the whole screen from commande. It first hides every panel and shows the loader,
     * then reveals the panels of the status branch, and finally fills the order reference and
     * missing-items row. An exception in any step that is not guarded separately ends the method
     * through the outer catch, which only prints the message.
     */
    private fun initData()
    {
        var address : String?
        try {
            // The delivery address prefers addressName and falls back to name. If both are null,
            // the second !! throws and the method returns before any view changes, e.g. to =
            // {addressName=null, name=null}.
            address = commande?.itinerary?.to?.addressName!!
        }catch (e : Exception){
            try {
                address = commande?.itinerary?.to?.name!!
            }catch (e : Exception){
                println(e.message)
                return
            }

        }
        try {
            // Everything is reset to hidden first, so a refresh that moves to another status does
            // not leave the previous branch's panel visible. initProgress hides the loader again.
            requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_suivi_commande)?.visibility = View.GONE
            requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.progress_bar).visibility = View.VISIBLE
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.closeView()
            when(commande?.orderStatus)
            {
                // A new order keeps the editable waiting panel: address, product list, price
                // breakdown, and buttons to cancel or modify.
                OrderTypeEnum.New.ordinal -> {
                    initProgress(0.0)
                    requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente)?.visibility = View.VISIBLE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_indication)?.let {
                        it.text = commande?.itinerary?.to?.name
                    }
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_address)?.let {
                        it.text = address
                    }
                    if (!commande?.orderProducts.isNullOrEmpty())
                    {
                        requireView().findViewById<LinearLayout>(R.id.layout_products).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande)?.layoutManager = LinearLayoutManager(context)
                        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande)?.adapter = ProductsSmallAdapter(context, commande?.orderProducts)
                    }
                    else
                        requireView().findViewById<LinearLayout>(R.id.layout_products)?.visibility = View.GONE

                    // Two decimals with the default locale, e.g. deliveryPrice 3.5 gives "+ 3.50
                    // dt".
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = ("+ "+ String.format("%.2f", commande?.orderPayment?.deliveryPrice) + " dt")
                    if (commande?.orderPayment?.tips != 0.0)
                    {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboir_livreur).text =String.format("%.2f", commande?.orderPayment?.tips ) + " dt"
                    }
                    else
                    {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboir_livreur).text = "+ 0 dt"
                    }
                    try {
                        // sendedTotal is shown when it is nonzero and differs from total.
                        // Otherwise total is shown if nonzero. Example: total 25.0 and sendedTotal
                        // 22.5 give "22.50 dt", while sendedTotal 0.0 and total 25.0 give "25.00
                        // dt". When both are zero the text is left unchanged.
                        if (commande?.orderPayment?.sendedTotal!= 0.0 &&  commande?.orderPayment?.sendedTotal!=  commande?.orderPayment?.total )
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", commande?.orderPayment?.sendedTotal ) + " dt"
                        }
                        else if (commande?.orderPayment!!.total != 0.0)
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", commande?.orderPayment?.total ) + " dt"
                        }
                    }
                    catch (e : java.lang.Exception)
                    {

                    }

                    try {
                        // A delivery-price promotion whose used value equals the whole delivery
                        // price shows the fee as "0 dt". Any null along the chain throws and is
                        // ignored, keeping the fee set above.
                        if (commande!!.orgPro !=null)
                        {
                            if (commande!!.orgPro!!.type == com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType.DeliveryPrice.ordinal )
                            {
                                if (commande!!.orgPro!!.usedValue == commande!!.orderPayment!!.deliveryPrice)
                                {
                                    requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = "0 dt"
                                }
                            }
                        }
                    }catch (ex :Exception)
                    {

                    }
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).text = "En attente"
                    // The cancel dialog asks for an optional reason. An empty field is sent as "",
                    // and failures while sending are swallowed.
                    PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_annuler_commande)).setOnClickListener {
                        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
                        alertDialogBuilder.setTitle(getString(R.string.cancel_order))
                        val input = EditText(context)
                        input.setHint("Raison d'annulation")
                        input.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                        alertDialogBuilder.setView(input)
                        alertDialogBuilder.setPositiveButton(getString(R.string.confirm)
                        ) { dialog: DialogInterface?, which: Int ->
                            try {
                                cancelOrder(if (input.text.isNullOrEmpty()) "" else input.text.toString())
                            }
                            catch (ex : Exception)
                            {

                            }
                        }
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel)
                        ) { dialog, id -> dialog.dismiss() }
                        alertDialogBuilder.show()
                    }
                    // Editing reopens the cart screen through FragmentFactoryActivity with this
                    // order, and this screen closes.
                    PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_modifier_commande)).setOnClickListener {
                        val intent = Intent(context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                        intent.putExtra("commande", commande)
                        startActivity(intent)
                        activity?.finish()
                    }
                }
                // Auto-dispatched orders show the first stage, waiting for the restaurant while it
                // has not accepted. Otherwise Confirmed shows the first stage, and Assigned,
                // AutoDispatched and Detachment show the second bar half full.
                OrderTypeEnum.Confirmed.ordinal, OrderTypeEnum.Assigned.ordinal, OrderTypeEnum.AutoDispatched.ordinal, OrderTypeEnum.Detachment.ordinal -> {

                    if (commande!!.canBeDispatchedAuto){
                        initProgress(1.0)
                        if (commande!!.restaurantOrderStatus == RestaurantOrderStatus.New.ordinal)
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).text = "Votre commande est en attente d’acceptation par le restaurant"
                        else
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).text = "Votre commande est en cours de traitement par notre système automatiquement"
                    }else{
                        when(commande!!.orderStatus){
                            OrderTypeEnum.Confirmed.ordinal -> {
                                initProgress(1.0)
                            }
                        }

                        when(commande!!.orderStatus){
                            OrderTypeEnum.Assigned.ordinal , OrderTypeEnum.AutoDispatched.ordinal ->
                            {
                                initProgress(1.5)
                            }
                            OrderTypeEnum.Detachment.ordinal ->
                            {
                                initProgress(1.5)
                            }
                        }
                    }

                    requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_suivi_commande)?.visibility = View.VISIBLE
                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout)?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_commande_illustration).visibility = View.VISIBLE

                    // init runs after the layout is made visible and gets the latest commande on
                    // every refresh.
                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout).init(commande)

                    // The estimated-time row is hidden when there is no estimated delivery date.
                    // Otherwise it shows getEstimatedTime.
                    try {
                        if (commande!!.orderDate?.estimatedDeliveryDate.isNullOrEmpty())
                        {
                            requireView().findViewById<LinearLayout>(R.id.layout_estimated_time).visibility = View.GONE
                        }
                        else
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_temps_estimé).let {
                                it.text = commande?.getEstimatedTime()
                            }
                        }
                    }catch (ex :Exception)
                    {

                    }
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).text = "En attente"
                }
                // The driver is on the way. The map, the location service and driver-based texts
                // are shown here. Every driver!! throws if the order has no driver, which ends
                // initData in its outer catch.
                OrderTypeEnum.ConfirmedByDriver.ordinal , OrderTypeEnum.PickedUpForDelivery.ordinal , OrderTypeEnum.ArrivedRestaurant.ordinal,OrderTypeEnum.Ready.ordinal-> {
                    when (commande!!.orderStatus)
                    {
                        OrderTypeEnum.ConfirmedByDriver.ordinal -> {
                            initProgress(2.0)
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).let {
                                it.text = commande?.driver!!.firstName + " a pris en charge votre commande et se dirige vers " + commande?.business?.name
                            }
                            // For auto-dispatched orders that the restaurant has not accepted yet,
                            // the driver text set just above is replaced by the waiting message.
                            try {
                                if (commande?.canBeDispatchedAuto!!){
                                    if (commande!!.orderStatus == OrderTypeEnum.ConfirmedByDriver.ordinal){
                                        if (commande!!.restaurantOrderStatus == RestaurantOrderStatus.New.ordinal)
                                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).text = "Votre commande est en attente d’acceptation par le restaurant"
                                    }
                                }
                            }catch (e :Exception){ }
                        }
                        OrderTypeEnum.ArrivedRestaurant.ordinal , OrderTypeEnum.Ready.ordinal -> {
                            initProgress(3.0)
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).let {
                                it.text = commande?.driver!!.firstName +" est arrivé au restaurant "+commande?.business?.name
                            }
                        }
                        else -> {
                            initProgress(3.0)
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_description).let {
                                it.text = commande?.driver!!.firstName + " a récupéré votre commande et se dirige vers vous."
                            }
                        }
                    }
                    requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_suivi_commande)?.visibility = View.VISIBLE
                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout)?.visibility = View.VISIBLE
                    // The illustration is hidden because the map takes its place in this state.
                    requireView().findViewById<ImageView>(R.id.iv_commande_illustration).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_map).visibility = View.VISIBLE
                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout).init(commande)
                    if (!commande!!.orderDate?.estimatedDeliveryDate.isNullOrEmpty())
                    {
                        try {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_temps_estimé).let {
                                it.text = commande?.getEstimatedTime()
                            }
                        }catch (ex :Exception)
                        {

                        }
                    }
                    try {
                        // The service is started only when no foreground instance is found, so
                        // repeated refreshes do not issue another start.
                        if (!isLocationServiceRunning()) {
                            context!!.startService(serviceIntent)
                        }
                    }
                    catch (ex :Exception)
                    {
                        try {
                            println(ex.message)
                        }catch (ex:Exception)
                        {
                            println(ex.message)
                        }
                    }
                    // Requested again on every refresh in this state. Because of the null checks
                    // on the markers in onMapReady, repeated calls do not duplicate them.
                    mapFragment.getMapAsync(this);
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Livreur en route"
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).setBackground(context!!.resources.getDrawable(R.drawable.shape_blue_delivery_4dp))
                }
                // Terminal states: all four bars are full, the map is hidden, and the final price
                // block with any discounts is shown.
                OrderTypeEnum.ArrivedClient.ordinal , OrderTypeEnum.Delivered.ordinal -> {
                    initProgress(4.0)
                    requireView().findViewById<NestedScrollView>(R.id.layout_commande_en_attente).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_suivi_commande).visibility = View.VISIBLE
                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout)?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_commande_illustration).setBackground(resources.getDrawable(R.drawable.illustration_livreur_arrive))
                    requireView().findViewById<ImageView>(R.id.iv_commande_illustration).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_map).visibility = View.GONE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).text = "Livreur arrivé"
                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_etat).setBackground(resources.getDrawable(R.drawable.shape_green_delivery_4dp))
                    }
                    catch (ex :Exception)
                    {

                    }

                    requireView().findViewById<LinearLayout>(R.id.layout_total_price).visibility = View.VISIBLE
                    try {
                        // The same sendedTotal-over-total preference as the New branch, except
                        // that this else always shows total, even when it is 0.0.
                        if (commande?.orderPayment?.total != commande?.orderPayment?.sendedTotal &&   commande?.orderPayment?.sendedTotal!=0.0)
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total_price).text = "" + String.format("%.2f", commande?.orderPayment?.sendedTotal ) + " dt"
                        }
                        else
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total_price).text ="" + String.format("%.2f", commande?.orderPayment?.total ) + " dt"
                        }
                    }
                    catch (ex:Exception)
                    {

                    }

                    try {
                        // A struck-through old total is shown when a promo code or voucher
                        // applies, or when a nonzero sendedTotal differs from total. Example:
                        // total 30.0, promoCodeValue 5.0 and sendedTotal 25.0 give "25.00 dt" with
                        // a struck "30.00 dt". Assigning paintFlags replaces all flags with
                        // strike-through alone.
                        if ( commande?.orderPayment?.promoCodeValue !=0.0   || commande?.orderPayment?.voucherValue !=0.0 || (commande?.orderPayment!!.sendedTotal != commande?.orderPayment!!.total && commande?.orderPayment?.sendedTotal != 0.0) )
                        {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.VISIBLE
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                            if (commande?.orderPayment?.sendedTotal != 0.0)
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_total_price).text = String.format("%.2f", commande?.orderPayment?.sendedTotal ) + " dt"
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =String.format("%.2f", commande?.orderPayment?.total ) + " dt"
                        }
                        else if ( commande?.orderPayment?.sendedTotal ==0.0 )
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE
                        else
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE
                    }catch (e : java.lang.Exception)
                    {

                    }

                    requireView().findViewById<DetailsCommandeLayout>(R.id.details_commande_layout).init(commande)

                    requireView().findViewById<GoogleSansTextView>(R.id.tv_description).let {
                        it.text = commande?.driver!!.firstName + " est arrivé et vous attend. Veullez récupérer votre commande"
                    }


                }
                // A rejected or refused order has nothing to track, so the hosting activity is
                // closed.
                OrderTypeEnum.Rejected.ordinal , OrderTypeEnum.Refused.ordinal -> {
                    try {
                        activity?.finish()
                    }catch (ex : java.lang.Exception){
                    }
                }
            }
            try {
                // Runs after every status branch, including none matching, so the reference is
                // always refreshed, e.g. ref 1042 gives "#1042".
                requireView().findViewById<GoogleSansTextView>(R.id.tv_order_ref).text = "#"+commande?.ref
            }catch (e : java.lang.Exception){ }
            try {
                // The missing-items row appears only for a non-empty string. Otherwise it is
                // hidden and cleared, so a stale value from an earlier refresh does not remain.
                if (commande?.missingItems!=null && !commande?.missingItems.isNullOrEmpty())
                {
                    requireView().findViewById<LinearLayout>(R.id.layout_missing_items).visibility = View.VISIBLE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).text = commande?.missingItems
                }
                else
                {
                    requireView().findViewById<LinearLayout>(R.id.layout_missing_items).visibility = View.GONE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).text = ""
                }
            }catch (e : java.lang.Exception){

            }
        }
        catch (ex : Exception)
        {
            println(ex.message)
        }
    }
     /**
      * Shows a loading toast and sends the cancel request with the user id, order id, the constant
      * 2 and the reason. CancelOrderCallback receives the toast and the activity to finish the
      * flow once the response arrives.
      */
     private  fun cancelOrder(reason : String){
        val toast = LoadToast(context)
        toast.show()
        val orderApi = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
        val call = orderApi.cancelOrder(commande?.user?.id,commande?.id,2, reason)
        call.enqueue(CancelOrderCallback(toast, activity))

    }
    /**
     * Scans running services for SignalRhub by class name, ignoring case. It returns true only for
     * a foreground instance, so an instance running in the background counts as not running. Since
     * Android 8, getRunningServices lists only the caller's own services, which is enough here. It
     * returns false when no context is attached.
     */
    fun isLocationServiceRunning(): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (manager != null) {
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (SignalRhub::class.java.name.equals(service.service.className, true)) {

                    if (service.foreground) {
                        return true
                    }
                }
            }

        }
        return false
    }
    /**
     * Builds a Directions API request for a driving route between two points, e.g. from (36.8,
     * 10.1) gives "origin=36.8,10.1". The key parameter comes first and the remaining parameters
     * follow after "&".
     */
    private fun getURL(from: LatLng, to: LatLng): String {
        val origin = "origin=" + from.latitude + "," + from.longitude
        val dest = "destination=" + to.latitude + "," + to.longitude
        val sensor = "&sensor=false"
        val mode = "&mode=driving"
        val params = "$origin&$dest$sensor$mode"
        return "https://maps.googleapis.com/maps/api/directions/json?key=YOUR_API_KEY&$params"

    }
    /**
     * Each broadcast replaces driverPosition and redraws. Missing extras default to 0.0, giving
     * (0,0), which onMapReady ignores as having no driver position.
     */
    inner class DriverPositionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val latitude = intent.getDoubleExtra("latitude",0.0)
            val longitude = intent.getDoubleExtra("longitude",0.0)
            driverPosition = LatLng(latitude,longitude)
            try {
                // initMap reuses onMapReady with the stored map. An update arriving before the map
                // is ready hits the uninitialized lateinit mMap. The exception is swallowed, so
                // only driverPosition is kept, and it is drawn on the next onMapReady.
                initMap()
            }
            catch (ex : Exception)
            {

            }

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // The order is refetched on every resume, so returning to the screen shows the latest
            // status.
            getOrder()
        }
        catch (ex : Exception)
        {
        }
        try {

            val filter = IntentFilter("driver_position_update")
            // The receiver listens for "driver_position_update" broadcasts carrying "latitude" and
            // "longitude" doubles. It is registered on the application context, so it has to be
            // unregistered with that same context, which onDestroyView does. From target SDK 34 an
            // app-internal receiver must say it is not exported, or registration throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                FacebookSdk.getApplicationContext().registerReceiver(driverPositionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else
                FacebookSdk.getApplicationContext().registerReceiver(driverPositionReceiver, filter)
        }
        catch (ex : Exception)
        {

        }

    }

    /**
     * Runs once per getMapAsync request and again for every driver update through initMap. It
     * keeps the first map it receives in mMap, so later redraws can reuse it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(), R.raw.map_style_search_result))
        }
        catch (ex : Exception)
        {

        }
        try {
            mMap = googleMap
        }catch (ex : Exception)
        {

        }

        // The restaurant and customer markers come from the itinerary's map locations. A null
        // coordinate throws through !!.
        if (fromMarker == null)
        {
            fromMarker = mMap.addMarker(
                MarkerOptions()
                    .position(LatLng(commande!!.itinerary?.from?.mapLocation?.latitude!!,
                        commande!!.itinerary?.from?.mapLocation?.longitude!!))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_business_marker)))
        }
        if (toMarker == null)
        {
            toMarker = mMap.addMarker(
                MarkerOptions()
                    .position(LatLng(commande!!.itinerary?.to?.mapLocation?.latitude!!,
                        commande!!.itinerary?.to?.mapLocation?.longitude!!))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_my_position)))
        }

        // A position counts only when both coordinates are nonzero. This filters out the (0,0)
        // that a broadcast without extras produces.
        if (driverPosition != null  && driverPosition?.longitude !=0.0 && driverPosition?.latitude !=0.0)
        {
            if (driverPositionMarker == null)
            {
                driverPositionMarker = mMap.addMarker(
                    MarkerOptions()
                        .position(LatLng(driverPosition?.latitude!!, driverPosition?.longitude!!))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_driver_position)))
            }
            else
            {
                driverPositionMarker!!.setPosition(LatLng(driverPosition?.latitude!!, driverPosition?.longitude!!))
            }
            // Refreshes from/to from the new driver position before initPath reads them.
            ConfigMap()
            // Until two routes have been drawn, each update requests a new route, and the camera
            // fit happens after drawing. After that, updates only refit the camera to all three
            // markers. Because the request is asynchronous, several updates can request routes
            // before the counter rises.
            if (updatedPath < 2) {
                initPath()
            }
            else
            {
                markers = mutableListOf()
                if (fromMarker!=null)
                    markers.add(fromMarker!!)
                if (toMarker!=null)
                    markers.add(toMarker!!)
                if (driverPositionMarker!=null)
                    markers.add(driverPositionMarker!!)
                try {
                    updateMap(markers)
                }catch (e : Exception){

                }
            }
        }
        else
        {
            // Without a driver position, the camera fits only the restaurant and the customer.
            markers = mutableListOf()
            if (fromMarker!=null)
                markers.add(fromMarker!!)
            if (toMarker!=null)
                markers.add(toMarker!!)
                try {
                    updateMap(markers)
                }catch (e : Exception){

                }
        }


    }
    /**
     * Fits the camera so that all given markers are visible, with 20 px of padding.
     * LatLngBounds.Builder.build throws on an empty list, and newLatLngBounds with padding throws
     * if the map has no size yet. Callers catch both.
     */
    private fun updateMap(markers: List<Marker>) {

        val builder = LatLngBounds.Builder()
        for (marker in markers) {
            builder.include(marker.position)
        }
        val bounds = builder.build()
        val padding = 20                              // offset from edges of the map in pixels
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        try {
            mMap.animateCamera(cu);
        }
        catch (ex : Exception)
        {
        }
    }
    /**
     * Downloads the route between from and to on a background thread, then parses it and draws it
     * on the UI thread. The route is drawn in the accent color, 5 px wide. Each successful call
     * adds a new polyline, and polylines drawn earlier are not removed.
     */
    private fun initPath()
    {
        val builder = LatLngBounds.Builder()
        val options = PolylineOptions()
        options.color(resources.getColor(R.color.colorAccent))
        options.width(5f)
        url = getURL(from, to)
        async {

            val result = URL(url).readText()

            uiThread {

                val parser = Parser()

                val json = StringBuilder(result)

                val job = parser.parse(json) as JsonObject

                val routes = job.array<JsonObject>("routes")
                // An error or zero results give no route to draw.
                if (routes.isNullOrEmpty()) return@uiThread

                // The chained lookups reach the step objects under routes and legs. Each step's
                // encoded polyline is decoded, and the point lists are joined in step order.
                val points = routes!!["legs"]["steps"][0] as JsonArray<JsonObject>

                val polypts = points.flatMap { decodePoly(it.obj("polyline")?.string("points")!!) }

                markers = mutableListOf()
                if (fromMarker!=null)
                    markers.add(fromMarker!!)
                if (toMarker!=null)
                    markers.add(toMarker!!)
                if (driverPositionMarker!=null)
                    markers.add(driverPositionMarker!!)

                options.addAll(polypts)
                mMap.addPolyline(options)
                // Counted only after a polyline is drawn, so failed or empty responses do not use
                // up the two route requests.
                updatedPath++
                try {
                    updateMap(markers)
                }catch (e :Exception)
                {}

            }
        }
    }
    /**
     * Chooses the route endpoints. With a driver position, the route starts at the driver. Without
     * one, it runs from the restaurant's location to the customer's. A null location throws
     * through !!.
     */
    private fun ConfigMap()
    {
        val fromLat : Double;
        val fromLng : Double;
        val toLat : Double;
        val toLng : Double;
        if (driverPosition != null)
        {
            fromLat = driverPosition?.latitude!!
            fromLng = driverPosition?.longitude!!
            // the driver heads to the customer only once the order is picked up
            if (commande?.orderStatus == OrderTypeEnum.PickedUpForDelivery.ordinal) {
                toLat = commande?.itinerary?.to?.mapLocation?.latitude!!
                toLng = commande?.itinerary?.to?.mapLocation?.longitude!!
            }
            else
            {
                toLat = commande?.itinerary?.from?.mapLocation?.latitude!!
                toLng = commande?.itinerary?.from?.mapLocation?.longitude!!
            }
        }
        else
        {
            fromLat = commande?.itinerary?.from?.mapLocation?.latitude!!
            fromLng = commande?.itinerary?.from?.mapLocation?.longitude!!
            toLat = commande?.itinerary?.to?.mapLocation?.latitude!!
            toLng = commande?.itinerary?.to?.mapLocation?.longitude!!
        }
        from = LatLng(fromLat,fromLng)
        to = LatLng(toLat,toLng)

    }
    /**
     * Decodes Google's Encoded Polyline format. Each character minus 63 gives 5 data bits, lowest
     * group first, and bit 0x20 means another group follows. The low bit of the result marks a
     * negative value, which is stored inverted. Values are deltas added to the running lat/lng,
     * divided by 1e5. Example: 'A' is 65, so b = 2 and the delta is +1 (0.00001°); '@' gives b =
     * 1, odd, so the delta is -1. A string that ends mid-value throws
     * StringIndexOutOfBoundsException.
     */
    private fun decodePoly(encoded: String): List<LatLng> {

        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0

        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat

            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng


            val latLng = LatLng(lat.toDouble() / 1E5, lng.toDouble() / 1E5)
            poly.add(latLng)
        }

        return poly
    }
    /**
     * Unregisters with the same application context used in onResume. A receiver that is not
     * registered makes unregisterReceiver throw, which is swallowed. The service is stopped only
     * when a foreground instance is found.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            FacebookSdk.getApplicationContext().unregisterReceiver(driverPositionReceiver)
        }
        catch (ex : Exception)
        {

        }

        if(isLocationServiceRunning())
            requireContext().stopService(serviceIntent)

    }

    /**
     * Reruns onMapReady with the stored map to redraw after a driver update. Any failure is
     * swallowed, including an mMap that is not yet set.
     */
    private fun initMap()
    {
        try {
            onMapReady(mMap)
        }
        catch (ex : Exception)
        {

        }
    }
    /**
     * Hides the loader and fills the four step bars cumulatively: 1.0 fills bar 1, 1.5 fills bar 1
     * and half of bar 2, 2.0 fills bars 1 and 2, 3.0 fills three bars and 4.0 fills all four. Any
     * other value, such as 0.0 for New, changes no bar. Lower values never reset bars filled
     * earlier.
     */
    private fun initProgress(progress : Double)
    {
        try {
            requireView().findViewById<LinearLayout>(R.id.progress_bar).visibility = View.GONE

        }catch (ex :Exception)
        {

        }
        if (progress== 1.0) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar1).setProgress(100)
        }
        if (progress== 1.5) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar1).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar2).setProgress(50)
        }
        if (progress== 2.0) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar1).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar2).setProgress(100)
        }
        if (progress== 3.0) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar1).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar2).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar3).setProgress(100)
        }
        if (progress== 4.0) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar1).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar2).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar3).setProgress(100)
            requireView().findViewById<ProgressBar>(R.id.progress_bar4).setProgress(100)
        }
    }
    companion object{
        /**
         * Stores the order and the source screen as Serializable arguments. onCreate reads only
         * "commande".
         */
        fun newInstance(commande : Commande, source : Screen) : SuiviCommandeFragment
        {
            val args = Bundle()
            args.putSerializable("commande",commande)
            args.putSerializable("source",source)
            val fragment = SuiviCommandeFragment()
            fragment.arguments = args
            return fragment
        }

    }
    /**
     * One receiver instance per fragment, so the object registered in onResume is the same one
     * unregistered in onDestroyView.
     */
    val driverPositionReceiver = DriverPositionReceiver()

}
