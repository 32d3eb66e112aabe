/*
 * Shows one order's tracking screen: the order passed in as an argument is reloaded from the
 * server on every resume, drawn into an OrderTrackingLayout and plotted on a Google map with
 * business, customer and driver markers. A confirmed order starts the SignalRhub service, and
 * driver positions come back as "driver_position_update" broadcasts whose receiver re-runs
 * onMapReady to move the driver marker. The first position updates also request a route from the
 * server, and initPath decodes it and draws it as a polyline with the camera fitted around it.
 * mMap, from and to are lateinit and set only in onMapReady and ConfigMap, so route drawing and
 * camera moves work only after initData has asked for the map.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.beust.klaxon.JsonArray
import com.beust.klaxon.Parser
import com.beust.klaxon.get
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
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.JsonObject
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.SupportChatActivity
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.dradevia.acidlabs.dradevia.livraison.OrderTrackingLayout
import com.dradevia.acidlabs.dradevia.signalR.SignalRhub
import com.thekhaeng.pushdownanim.PushDownAnim
import okhttp3.ResponseBody
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import com.beust.klaxon.JsonObject as KlaxonJsonObject

class OrderTrackingFragment : Fragment(), OnMapReadyCallback {

    /**
     * Created on the first usable driver position in onMapReady and only moved after that.
     */
    var driverPositionMarker: Marker? = null
    lateinit var mapFragment: SupportMapFragment
    /**
     * Read from the arguments in onCreate and replaced by each successful server response in
     * getOrder; later code dereferences it with !!.
     */
    var commande: Commande? = null
    var cart: Cart? = null
    /**
     * Written only by DriverPositionReceiver; extras missing from the broadcast arrive here as
     * 0.0.
     */
    private var driverPosition: LatLng? = null
    internal lateinit var mMap: GoogleMap
    /**
     * Set by ConfigMap and read by getPath and initPath; reading them before ConfigMap has run
     * throws.
     */
    internal lateinit var from: LatLng
    internal lateinit var to: LatLng
    var fromMarker: Marker? = null
    /**
     * Counts drawn routes; onMapReady requests a new route on each driver update while this is
     * below 2.
     */
    var updatedPath = 0
    /**
     * The route currently on the map, kept so the next route can remove it.
     */
    private var path: Polyline? = null
    var toMarker: Marker? = null
    /**
     * Rebuilt on each onMapReady pass and used only to fit the camera.
     */
    var markers = mutableListOf<Marker>()
    /**
     * One instance for the fragment's life, so onDestroyView unregisters the same object that
     * onResume registered.
     */
    val driverPositionReceiver = DriverPositionReceiver()
    /**
     * The same intent starts SignalRhub in initData and stops it in onDestroy and onDestroyView.
     */
    private var serviceIntent: Intent? = null
    private var url: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null cast throws if the fragment was not built through newInstance, which stores
        // the order under this key.
        commande = (arguments?.getSerializable("commande") as Commande)
        WidgetUtils.changeStatusBarColors(activity, R.color.white)
        serviceIntent = Intent(this.context, SignalRhub::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back closes the whole host activity, not just this fragment.
        this.view!!.findViewById<RelativeLayout>(R.id.layout_back)?.setOnClickListener {
            activity?.finish()
        }
        try {
            // Any failure while setting up the support button or opening the chat is ignored, so
            // the screen still loads.
            PushDownAnim.setPushDownAnimTo(this.view!!.findViewById<CardView>(R.id.card_support)).setOnClickListener {
                try {
                    startActivity(Intent(context, SupportChatActivity::class.java))
                } catch (ex: Exception) {
                }
            }
        } catch (ex: Exception) {
        }
        // The map is only looked up here; getMapAsync waits until initData, once the order has
        // loaded.
        mapFragment = childFragmentManager.findFragmentById(R.id.map)
                as SupportMapFragment
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the service only when no foreground SignalRhub is found; a foreground one is
            // stopped in onDestroyView.
            if (!isLocationServiceRunning())
                context?.stopService(serviceIntent)
        } catch (ex: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_order_tracking, container, false)
        return view
    }

    /**
     * Scans the running services for SignalRhub by class name, ignoring case, and returns true
     * only if that service is running in the foreground; with no context or no match it returns
     * false.
     */
    fun isLocationServiceRunning(): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (manager != null)
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (SignalRhub::class.java.name.equals(service.service.className, ignoreCase = true)) {
                    if (service.foreground)
                        return true
                }
            }
        return false
    }

    /**
     * Fetches the current order by id. Failures and thrown exceptions are ignored, so the order
     * already on screen stays.
     */
    private fun getOrder() {
        try {
            val call = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
                .getOrderById(
                    commande?.id
                )

            call!!.enqueue(object : Callback<Commande> {
                override fun onResponse(call: Call<Commande>, response: Response<Commande>) {
                    // The response can arrive after the view is gone, and initData would then fail
                    // on view!!.
                    if (view == null) return
                    // A null body (an order the server no longer returns) keeps the order shown.
                    commande = response.body() ?: return
                    initData()
                }

                override fun onFailure(call: Call<Commande>, t: Throwable) {

                }
            })
        }catch (ex:Exception){}
    }

    /**
     * Asks the server for a route, sending {"from":{"latitude":..,"longitude":..},"to":{..}} with
     * the order id; only a 200 response with a body reaches initPath. Errors leave the current
     * route in place.
     */
    private fun getPath(from: LatLng, to: LatLng) {
        try {

            val body = JsonObject()

            val source = JsonObject()
            val destination = JsonObject()

            source.addProperty("latitude", from.latitude)
            source.addProperty("longitude", from.longitude)

            destination.addProperty("latitude", to.latitude)
            destination.addProperty("longitude", to.longitude)

            body.add("from", source)
            body.add("to", destination)

            val call = RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient()
                .getPath(body, commande?.id)

            call!!.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null)
                                // string() reads the whole body, which can be read only once.
                                initPath(response.body()!!.string())
                        } catch (ex: Exception) {
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                }
            })
        }catch (ex:Exception){}
    }


    /**
     * Works out the order state only from which date fields are filled; orderStatus is not read.
     * Example: both confirmations plus pickUpFromClientDate fail the Confirmed block and return
     * Delivered. Example: only confirmedDate and cancelDate fail both blocks and fall through to
     * Canceled.
     */
    private fun GetOrderState(commande: Commande): Int {
        if (commande.orderDate != null) {

            // New means at least one of the two confirmations is missing and no end-state date is
            // set.
            if (commande.orderDate.confirmedByDriverDate.isNullOrEmpty() || commande.orderDate.confirmedDate.isNullOrEmpty()) {
                if (commande.orderDate.deliveredDate.isNullOrEmpty()) {
                    if (commande.orderDate.pickUpFromClientDate.isNullOrEmpty()) {
                        if (commande.orderDate.rejectedDate.isNullOrEmpty()) {
                            if (commande.orderDate.refuseDate.isNullOrEmpty()) {
                                if (commande.orderDate.cancelDate.isNullOrEmpty()) {
                                    if (commande.orderDate.canceledAuto.isNullOrEmpty()) {
                                        if (commande.orderDate.canceledAutoDrivedNotFound.isNullOrEmpty()) {
                                            return OrderTypeEnum.New.ordinal
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Confirmed needs both the driver's and the general confirmation, again with no
            // end-state date.
            if (commande.orderDate.confirmedByDriverDate.isNullOrEmpty() == false) {
                if (commande.orderDate.confirmedDate.isNullOrEmpty() == false) {
                    if (commande.orderDate.deliveredDate.isNullOrEmpty()) {
                        if (commande.orderDate.pickUpFromClientDate.isNullOrEmpty()) {
                            if (commande.orderDate.rejectedDate.isNullOrEmpty()) {
                                if (commande.orderDate.refuseDate.isNullOrEmpty()) {
                                    if (commande.orderDate.cancelDate.isNullOrEmpty()) {
                                        if (commande.orderDate.canceledAuto.isNullOrEmpty()) {
                                            if (commande.orderDate.canceledAutoDrivedNotFound.isNullOrEmpty()) {
                                                return OrderTypeEnum.Confirmed.ordinal
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // End states are checked in this order, so a delivery or pickup date wins over any
            // refusal or cancel date.
            if (commande.orderDate.deliveredDate.isNullOrEmpty() == false) {
                return OrderTypeEnum.Delivered.ordinal
            }
            if (commande.orderDate.pickUpFromClientDate.isNullOrEmpty() == false) {
                return OrderTypeEnum.Delivered.ordinal
            }
            if (commande.orderDate.refuseDate.isNullOrEmpty() == false) {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (commande.orderDate.rejectedDate.isNullOrEmpty() == false) {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (commande.orderDate.canceledAuto.isNullOrEmpty() == false) {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (commande.orderDate.canceledAutoDrivedNotFound.isNullOrEmpty() == false) {
                return OrderTypeEnum.Rejected.ordinal
            }
            if (commande.orderDate.cancelDate.isNullOrEmpty() == false)
                return OrderTypeEnum.Canceled.ordinal
        }
        // Reached only when orderDate is null, because every filled orderDate returns above.
        return OrderTypeEnum.New.ordinal
    }

    /**
     * Renders the order, asks for the map and starts location tracking for confirmed orders.
     */
    private fun initData() {
        this.view!!.findViewById<OrderTrackingLayout>(R.id.order_tracking_layout).init(commande)
        try {
            // onMapReady is called again on each load; the business and customer markers already
            // exist, so they are reused.
            mapFragment.getMapAsync(this)
        } catch (ex: Exception) {
        }

        try {
            // Starts SignalRhub only for a Confirmed order and only if it is not already running
            // in the foreground.
            if (GetOrderState(commande!!) == OrderTypeEnum.Confirmed.ordinal) {
                try {
                    if (!isLocationServiceRunning())
                        requireContext().startService(serviceIntent)
                } catch (ex: Exception) {
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Reloading on each resume refreshes both the order panel and the map whenever the
            // screen returns.
            getOrder()
        } catch (ex: Exception) {
        }
        try {
            val filter = IntentFilter("driver_position_update")
            // Registered on the application context and unregistered in onDestroyView, so it must
            // be paired with that call. From target SDK 34 an app-internal receiver must say it is
            // not exported, or registration throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                FacebookSdk.getApplicationContext().registerReceiver(driverPositionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else
                FacebookSdk.getApplicationContext().registerReceiver(driverPositionReceiver, filter)
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds the route polyline from the server's JSON array: the step list is read from the legs,
     * and each step's polyline.points string is decoded, so a step without one throws through the
     * !!. The line runs from, then the decoded points, then to, and the camera fits all of them.
     */
    private fun initPath(result: String) {
        val builder = LatLngBounds.Builder()
        val options = PolylineOptions()
        // resources throws if the fragment is no longer attached when the response arrives.
        options.color(resources.getColor(R.color.colorAccent))
        options.width(5f)
        async {
            // Parsing and drawing both run on the main thread, where the map must be used.
            uiThread {
                val parser: Parser = Parser()
                val stringBuilder: StringBuilder = StringBuilder(result)
                val json: JsonArray<KlaxonJsonObject> = parser.parse(stringBuilder) as JsonArray<KlaxonJsonObject>
                val steps: JsonArray<KlaxonJsonObject> = json["legs"]["steps"][0] as JsonArray<KlaxonJsonObject>
                val paths = steps.flatMap { step ->
                    decodePoly(step.obj("polyline")?.string("points")!!)
                }

                // from and to are read when this block runs, so they hold the values of the latest
                // ConfigMap call, which may be newer than those sent to the server.
                options.add(from)
                builder.include(from)
                for (position: LatLng in paths) {
                    options.add(position)
                    builder.include(position)
                }
                options.add(to)
                builder.include(to)

                val bounds = builder.build()

                // Each new route replaces the one drawn before.
                path?.remove()
                path = mMap.addPolyline(options)
                // 200 pixels of padding keep the route and markers away from the map edges.
                val update = CameraUpdateFactory.newLatLngBounds(bounds, 200)
                mMap.animateCamera(update)
                // Counted after drawing, so each route drawn moves onMapReady closer to stopping
                // its route requests.
                updatedPath++
            }
        }
    }

    /**
     * Called by the map once it is ready and also directly from initMap on each driver update. It
     * sets the style and keeps the map, adds the business and customer markers once, and then
     * either places the driver and handles the route or just fits the camera to the two fixed
     * markers.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            // If the style cannot be loaded, the map keeps its default look.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_search_result))
        } catch (ex: Exception) {
        }
        try {
            mMap = googleMap
        } catch (ex: Exception) {
        }
        // Created once per fragment, so a reloaded order does not move these markers.
        if(fromMarker==null) {
            fromMarker = mMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        commande!!.itinerary?.from?.mapLocation?.latitude!!,
                        commande!!.itinerary?.from?.mapLocation?.longitude!!
                    )
                ).icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_business_marker))
            )
        }
        if (toMarker == null) {
            toMarker = mMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        commande!!.itinerary?.to?.mapLocation?.latitude!!,
                        commande!!.itinerary?.to?.mapLocation?.longitude!!
                    )
                ).icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_my_position))
            )
        }
        // Extras missing from the broadcast default to 0.0, so a position with either coordinate
        // exactly zero is treated as having no driver.
        if(driverPosition!=null&&driverPosition?.longitude!=0.0&&driverPosition?.latitude!=0.0) {
            if (driverPositionMarker == null) {
                driverPositionMarker = mMap.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            driverPosition?.latitude!!,
                            driverPosition?.longitude!!
                        )
                    ).icon(BitmapDescriptorFactory.fromResource(R.drawable.iv_driver_position))
                )
            } else
                driverPositionMarker!!.position = LatLng(
                    driverPosition?.latitude!!,
                    driverPosition?.longitude!!
                )
            // Recomputes from and to for the driver's current leg before any route request.
            ConfigMap()
            // Example: on the first update updatedPath is 0, so a route is requested and the
            // method returns; once two routes have been drawn it is 2, and later updates only fit
            // the camera to the three markers.
            if (updatedPath < 2) {
                getPath(from, to)
                return
            }
            markers = mutableListOf<Marker>()
            fromMarker?.let {
                markers.add(fromMarker!!)
            }
            toMarker?.let {
                markers.add(toMarker!!)
            }
            driverPositionMarker?.let {
                markers.add(driverPositionMarker!!)
            }

            try {
                updateMap(markers)
            } catch (ex: Exception) {
            }
            return
        }
        // With no usable driver position, the camera fits only the business and customer markers.
        markers = mutableListOf<Marker>()
        fromMarker?.let {
            markers.add(fromMarker!!)
        }
        toMarker?.let {
            markers.add(toMarker!!)
        }

        try {
            updateMap(markers)
        } catch (ex: Exception) {
        }
    }

    /**
     * Fits the camera to every given marker with 200 pixels of padding; build() throws when no
     * point was added, and the callers ignore that.
     */
    private fun updateMap(markers: MutableList<Marker>) {
        val builder = LatLngBounds.Builder()
        for (marker: Marker in markers) {
            builder.include(marker.position)
        }
        val bounds: LatLngBounds = builder.build()
        val update = CameraUpdateFactory.newLatLngBounds(bounds, 200)
        try {
            mMap.animateCamera(update)
        } catch (ex: Exception) {
        }
    }

    /**
     * With a driver position, the route starts at the driver and ends at the customer once
     * orderStatus equals PickedUpForDelivery, or at the business before that. Without one, it runs
     * from business to customer. A missing itinerary location throws through the !!.
     */
    private fun ConfigMap() {
        val fromLat: Double
        val fromLng: Double
        val toLat: Double
        val toLng: Double
        if (driverPosition != null) {
            fromLat = driverPosition?.latitude!!
            fromLng = driverPosition?.longitude!!
            // The driver heads to the customer once the order is picked up, otherwise to the business
            val loc =
                if (commande?.orderStatus == OrderTypeEnum.PickedUpForDelivery.ordinal) {
                    commande?.itinerary?.to?.mapLocation
                } else {
                    commande?.itinerary?.from?.mapLocation
                }
            toLat = loc?.latitude!!
            toLng = loc?.longitude!!
        } else {
            fromLat = commande?.itinerary?.from?.mapLocation?.latitude!!
            fromLng = commande?.itinerary?.from?.mapLocation?.longitude!!
            toLat = commande?.itinerary?.to?.mapLocation?.latitude!!
            toLng = commande?.itinerary?.to?.mapLocation?.longitude!!
        }
        from = LatLng(fromLat, fromLng)
        to = LatLng(toLat, toLng)
    }

    companion object {
        /**
         * Stores the order as a Serializable under "commande", the key onCreate reads.
         */
        fun newInstance(commande: Commande): OrderTrackingFragment {
            val bundle = Bundle()
            bundle.putSerializable("commande", commande)
            val orderTrackingFragment = OrderTrackingFragment()
            orderTrackingFragment.arguments = bundle
            return orderTrackingFragment
        }
    }


    // Decodes an encoded polyline string into its list of coordinates
    internal fun decodePoly(encoded: String): List<LatLng> {

        // Each coordinate is written as 5-bit chunks in characters offset by 63, and a chunk with
        // 0x20 set means more chunks follow. Values are changes from the previous point, in units
        // of 1e-5 degrees.
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0

        // Each pass reads one latitude change and then one longitude change, giving one point.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Example: 'A' is 65, so b is 2; it has no continuation bit, so this value ends
                // after one chunk.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The low bit carries the sign: result 2 gives +1 and result 1 gives (0).inv(), which
            // is -1.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // Adding the change to the running total turns it into an absolute value.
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

            // Example: a running latitude of 1 becomes 0.00001 degrees.
            val p = LatLng(
                lat.toDouble() / 1E5,
                lng.toDouble() / 1E5
            )
            poly.add(p)
        }

        return poly
    }


    /**
     * Unregistering throws if the receiver was never registered, and that is ignored; a foreground
     * SignalRhub is stopped here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            FacebookSdk.getApplicationContext().unregisterReceiver(driverPositionReceiver)
        } catch (ex: Exception) {
        }
        if (isLocationServiceRunning())
            requireContext().stopService(serviceIntent)
    }

    /**
     * An inner class, so it can write the fragment's driverPosition; broadcasts registered without
     * a handler are delivered on the main thread, where the map can be used.
     */
    inner class DriverPositionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val lat = intent.getDoubleExtra("latitude", 0.0)
            val lng = intent.getDoubleExtra("longitude", 0.0)
            // Stored before drawing, so a position that arrives before the map is ready is still
            // drawn on the next onMapReady.
            driverPosition = LatLng(lat, lng)
            try {
                initMap()
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Re-enters onMapReady with the stored map so the markers, route and camera follow the new
     * driver position.
     */
    private fun initMap() {
        try {
            // Throws UninitializedPropertyAccessException until the map has been delivered once;
            // the exception is swallowed, but driverPosition stays set and is drawn on the next
            // onMapReady.
            onMapReady(mMap)
        } catch (ex: Exception) {
        }
    }
}
