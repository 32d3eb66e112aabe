/*
 * Shows a paginated list of businesses for delivery or pick-up, narrowed by filter chips, the
 * user's saved region and, optionally, the device location. onCreate reads the arguments written
 * by newInstance and picks the starting order type and chip set. onViewCreated wires the
 * order-type switch, the chips and infinite scroll, then starts the first load. Every load goes
 * through subscribeForData, which builds a JSON body from the shared filter flags, orderType,
 * elementId and selectedRegion, and passes each response page to initData. initData then replaces
 * the adapter, shows the empty state or appends. Chip taps, switch changes and address changes
 * clear the flags and reload from offset 0, while onResume refreshes the cart bar and the region
 * overlay.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonObject
import com.dradevia.acidlabs.dradevia.Adapters.Businesses.ResultDeliveryAdapter
import com.dradevia.acidlabs.dradevia.Adapters.Specialities.HorizontalRoundFiltreAdapter
import com.dradevia.acidlabs.dradevia.ConnectivityService
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.LocationPickerActivity
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.CrossInfo
import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfo
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.layouts.DialogFactoryUtils
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataLayout
import com.dradevia.acidlabs.dradevia.Utils.layouts.HeaderAddressLayout
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.polyak.iconswitch.IconSwitch
import com.thekhaeng.pushdownanim.PushDownAnim

import es.dmoral.toasty.Toasty

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Assumes it is hosted in an AppCompatActivity: the back arrow casts the context to one and
 * finishes it, and the unavailable-address overlay also finishes the activity.
 */
class DeliveryAllFragment : Fragment() {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val locationRequestCode = 1000
    private var title: String? = null
    /**
     * Recreated each time a first page arrives with data. Later pages are appended to it through
     * paginate, and its itemCount becomes the offset of the next page.
     */
    private var businessAdapter: ResultDeliveryAdapter? = null
    /**
     * 1 means delivery and 2 pick-up; 0 is treated like delivery wherever it is compared. Sent in
     * every request body and handed to the adapter.
     */
    private var orderType: Int = 0
    /**
     * Created once in onCreate and used only to read the last known location for the proximity
     * filter.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    private var horizontalFiltreRoundedAdapter: HorizontalRoundFiltreAdapter? = null


    /**
     * True when the last page held exactly 10 items, the page size requested in subscribeForData.
     * For example, 10 items keeps paging and 7 stops it.
     */
    private var hasMorePages: Boolean = false
    /**
     * Blocks further page requests between reaching the list bottom and initData handling the
     * response; only initData sets it back to false.
     */
    private var isRefreshing: Boolean = false

    /**
     * When true, the indication banner is shown and every loaded business is stamped with a
     * CrossInfo for elementId.
     */
    private var isCross: Boolean = false
    /**
     * Sent with every request and compared with the cart's cross elementId in initCard; stays null
     * when the argument is missing.
     */
    private var elementId: String? = null

    /**
     * Together with isHasPickUp, decides the starting order type and whether the switch is
     * offered: both true shows the switch, and pick-up alone starts in pick-up mode.
     */
    private var isHasDelivery: Boolean = false
    private var isHasPickUp: Boolean = false


    /**
     * Chips offered to the filter adapter; rebuilt whenever the order type changes.
     */
    private var validInfos: ArrayList<ValidInfo>? = null
    /**
     * Chips the user has selected. The list is handed to the filter adapter, and the click
     * listener in initFilters turns it into the four boolean flags.
     */
    private var selectedValidInfos: ArrayList<ValidInfo>? = ArrayList()

    /**
     * Fixed chip instances with ids 0 to 3, set in onCreate. The click listener looks these same
     * instances up in selectedValidInfos with contains.
     */
    private val openNowInfo = ValidInfo()
    private val proximityInfo = ValidInfo()
    private val promotionInfo = ValidInfo()
    private val freeInfo = ValidInfo()

    /**
     * Request flags mirroring the selected chips. Every reset clears all four before they are
     * derived again.
     */
    private var promotion: Boolean = false
    private var openNow: Boolean = false
    private var proximity: Boolean = false
    private var free: Boolean = false
    /**
     * Address whose cityId, city and coordinates are sent while proximity is off.
     */
    private var selectedRegion: Address? = null
    /**
     * Device coordinates, sent only while proximity is true.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Each step sits in its own try block, so a missing argument or a failing service leaves that
     * one field at its default while the rest still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            WidgetUtils.changeStatusBarColors(activity, R.color.white)
        } catch (ignored: Exception) {
        }

        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        } catch (e: Exception) {

        }
        // Builds the bubble text from the first name, using a generic sentence when the name is
        // null or empty. If reading the user throws, description stays empty.
        try {
            userName = VyndGlobal.getLoggedInUser().firstName
            if (userName.isNullOrEmpty())
                description = "Essayez notre nouvelle fonctionnalité et profitez d'une réduction"
            else
                description = userName + ", " + "essayez notre nouvelle fonctionnalité et profitez d'une réduction"
        } catch (e: Exception) {
        }
        try {
            title = arguments?.getString("titler")
        } catch (e: Exception) {
        }
        try {
            // The cast throws when the argument is absent, so elementId keeps null.
            elementId = arguments?.getString("elementId") as String
        } catch (e: Exception) {
        }
        try {
            // Bundle.getBoolean returns false for a missing key, so a flag that newInstance
            // skipped because it was null ends up false.
            isCross = arguments?.getBoolean("isCross")!!
        } catch (e: Exception) {
        }
        try {
            isHasPickUp = arguments?.getBoolean("isHasPickUp")!!
        } catch (e: Exception) {
        }
        try {
            isHasDelivery = arguments?.getBoolean("isHasDelivery")!!
        } catch (e: Exception) {
        }


        // Pick-up-only businesses start in pick-up mode with the proximity chip. Every other
        // combination, including neither flag set, starts in delivery mode with the free-delivery
        // chip instead.
        try {
            proximityInfo.id = 0
            proximityInfo.label = "À proximité"
            openNowInfo.id = 1
            openNowInfo.label = "Ouvert maintenant"
            promotionInfo.id = 2
            promotionInfo.label = "Promotion"
            freeInfo.label = "Livraison gratuite"
            freeInfo.id = 3
            validInfos = ArrayList()

            if (isHasPickUp && !isHasDelivery) {
                orderType = 2
                validInfos?.add(openNowInfo)
                validInfos?.add(promotionInfo)
                validInfos?.add(proximityInfo)
            } else {
                orderType = 1
                validInfos?.add(openNowInfo)
                validInfos?.add(promotionInfo)
                validInfos?.add(freeInfo)
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Collects every list request so onDestroy can dispose of all pending ones at once.
     */
    private val compositeDisposable = CompositeDisposable()

    // Bubble
    private var userName: String? = ""
    private var description: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_delivery_all, container, false)
    }


    /**
     * Asks for both location permissions when neither fine nor coarse is granted, and the answer
     * then arrives in onRequestPermissionsResult. With either one granted, it reads the last known
     * location directly.
     */
    private fun locationPermission() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), locationRequestCode)
        } else {
            try {
                // proximity and the coordinates are only set once a location is delivered. Until
                // then the pending proximity filter loads nothing; so does a device with no last
                // known location (null).
                mFusedLocationClient!!.lastLocation.addOnSuccessListener { location ->
                    if (location == null) return@addOnSuccessListener
                    proximity = true
                    latitude = location.latitude
                    longitude = location.longitude
                    subscribeForData()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Builds only the list, switch and chips here; the region header and the cart bar are set up
     * in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            (context as AppCompatActivity).finish()
        }
        try {
            // A null, empty or free-delivery title is shown as Restaurants; the free-delivery case
            // turns on the free filter further down instead.
            if (title != null) {
                if (title!!.isEmpty() || title == "Livraison gratuite") {
                    title = "Restaurants"
                }
            } else title = "Restaurants"

            requireView().findViewById<GoogleSansTextView>(R.id.tv_title).text = title
        } catch (ignored: Exception) {
        }

        try {
            // LEFT is delivery and RIGHT is pick-up. A position that does not match an open cart's
            // order type is set back and a toast explains why. With no cart, or when reading the
            // cart throws, the view changes anyway.
            requireView().findViewById<IconSwitch>(R.id.switch_order_type).setCheckedChangeListener { checked ->
                when (checked) {
                    IconSwitch.Checked.LEFT -> try {
                        try {
                            if (VyndGlobal.getCart() == null)
                                changeToDeliveryView()
                            else {
                                // A cart order type of 0 or 1 counts as delivery, matching the
                                // checks in initData.
                                if (VyndGlobal.getCart().orderType == 0 || VyndGlobal.getCart().orderType == 1)
                                    changeToDeliveryView()
                                else {
                                    requireView().findViewById<IconSwitch>(R.id.switch_order_type).checked = IconSwitch.Checked.RIGHT
                                    try {
                                        Toasty.info(requireContext(), "Vous avez un panier à emporter ouvert", Toast.LENGTH_SHORT, true).show()
                                    } catch (ignored: Exception) {
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            changeToDeliveryView()
                        }
                    } catch (ignored: Exception) {
                    }

                    IconSwitch.Checked.RIGHT -> try {
                        try {
                            if (VyndGlobal.getCart() == null)
                                changeToPickUpView()
                            else {
                                // Only a cart of order type 2 allows pick-up; anything else moves
                                // the switch back to delivery.
                                if (VyndGlobal.getCart().orderType == 2)
                                    changeToPickUpView()
                                else {
                                    requireView().findViewById<IconSwitch>(R.id.switch_order_type).checked = IconSwitch.Checked.LEFT
                                    try {
                                        Toasty.info(requireContext(), "Vous avez un panier de livraison ouvert", Toast.LENGTH_SHORT, true).show()
                                    } catch (ignored: Exception) {
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            changeToPickUpView()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        try {
            // The indication banner belongs to cross listings only.
            if (isCross)
                requireView().findViewById<RelativeLayout>(R.id.layout_indication).visibility = View.VISIBLE
            else
                requireView().findViewById<RelativeLayout>(R.id.layout_indication).visibility = View.GONE
        } catch (ignored: Exception) {
        }

        try {
            // Read here so that the first request already carries the saved region.
            selectedRegion = PreferenceManagerService.getSelectedAddress()
        } catch (ignored: Exception) {
        }

        // Reads the argument rather than title, because title has already been replaced with
        // Restaurants above. The chip row is hidden since free is then fixed.
        if (arguments?.getString("titler") == "Livraison gratuite") {
            free = true
            requireView().findViewById<RecyclerView>(R.id.rv_filter_result).visibility = View.GONE
        }

        // The switch and its bubble appear only when both modes are offered. The bubble is keyed
        // SwitchIndication for showOnce, and tapping the highlighted switch moves it to pick-up
        // through the switch listener above.
        if (isHasDelivery && isHasPickUp) {
            requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.VISIBLE
            BubbleShowCaseBuilder(requireActivity())
                    .title("Nouveauté") //Any title for the bubble view
                    .description(description)
                    .arrowPosition(BubbleShowCase.ArrowPosition.TOP)
                    .backgroundColor(requireContext().resources.getColor(R.color.colorAccent))
                    .textColor(requireContext().resources.getColor(R.color.white))
                    .titleTextSize(15)
                    .descriptionTextSize(12)
                    .showOnce("SwitchIndication")
                    .listener(object : BubbleShowCaseListener {
                        override fun onTargetClick(bubbleShowCase: BubbleShowCase) {
                            try {
                                requireView().findViewById<IconSwitch>(R.id.switch_order_type).checked = IconSwitch.Checked.RIGHT
                            } catch (ignored: Exception) {
                            }

                        }

                        override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) {}

                        override fun onBubbleClick(bubbleShowCase: BubbleShowCase) {}

                        override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) {}
                    })
                    .targetView(requireView().findViewById<IconSwitch>(R.id.switch_order_type))
                    .show()
        } else
            requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
        // initFilters itself ends with a first-page request.
        initFilters()
        subscribeForData()
        // Infinite scroll: when the list cannot move further down, the next page starts at the
        // current item count. For example, 20 shown items request offset 20.
        requireView().findViewById<RecyclerView>(R.id.rv_services_result).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!recyclerView.canScrollVertically(1)) {
                    try {
                        if (hasMorePages && !isRefreshing) {
                            subscribeForData(businessAdapter?.itemCount ?: 0)
                        }
                        // Set even when no request was sent, so repeated scroll events at the
                        // bottom do nothing until initData clears the flag.
                        isRefreshing = true
                    } catch (ignored: Exception) {
                    }
                }
            }
        })
    }


    /**
     * Switches to delivery by clearing all filters and the selection and offering the open-now,
     * promotion and free-delivery chips. initFilters then rebuilds the chip row and reloads from
     * offset 0.
     */
    private fun changeToDeliveryView() {
        try {
            orderType = 1
            requireView().findViewById<GoogleSansTextView>(R.id.tv_option).text = requireContext().resources.getString(R.string.livraison)
            promotion = false
            openNow = false
            free = false
            proximity = false
            selectedValidInfos = ArrayList()
            validInfos = ArrayList()
            validInfos?.add(openNowInfo)
            validInfos?.add(promotionInfo)
            validInfos?.add(freeInfo)
        } catch (ignored: Exception) {
        }

        try {
            initFilters()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Works like changeToDeliveryView for pick-up, with the proximity chip in place of free
     * delivery. It also shows the pick-up info dialog while checkPickUpInfo returns false.
     */
    private fun changeToPickUpView() {
        try {
            orderType = 2
            requireView().findViewById<GoogleSansTextView>(R.id.tv_option).text = requireContext().resources.getString(R.string.emporter)

            // PickUp Info
            if (!PreferenceManagerService.checkPickUpInfo())
                DialogFactoryUtils.showPickUpInfo(context)
            promotion = false
            openNow = false
            free = false
            proximity = false
            selectedValidInfos = ArrayList()
            validInfos = ArrayList()
            validInfos?.add(proximityInfo)
            validInfos?.add(openNowInfo)
            validInfos?.add(promotionInfo)
        } catch (ignored: Exception) {
        }
        try {
            initFilters()
        } catch (ignored: Exception) {
        }

    }

    /**
     * Handles one page from subscribeForData. Offset 0 with items builds a fresh adapter, offset 0
     * without items shows the empty state, and any later offset appends. Every branch clears
     * isRefreshing and sets hasMorePages from whether the page was full.
     */
    fun initData(items: List<Business>?, offset: Int) {
        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.closeView()
        requireView().findViewById<RelativeLayout>(R.id.layout_empty)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_content)?.visibility = View.VISIBLE

        try {
            // Each business of every page carries the cross info so a cart started from it can be
            // tied back to this elementId; initCard compares against it.
            if (isCross && !elementId.isNullOrEmpty()) {
                val crossInfo = CrossInfo()
                crossInfo.elementId = elementId
                crossInfo.isCross = isCross

                for (item in items.orEmpty()) {
                    item.crossInfo = crossInfo
                }
            }
        } catch (ignored: Exception) {
        }
        if (offset == 0 && items != null && items.isNotEmpty()) {
            // The adapter receives a copy of the page, so later appends and clears change only its
            // own list.
            businessAdapter = ResultDeliveryAdapter(context, ArrayList(items), orderType)
            requireView().findViewById<RecyclerView>(R.id.rv_services_result)!!.layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv_services_result)!!.adapter = businessAdapter
            // Without an empty-data layout, the same two flags are set and the method returns
            // before closing it.
            if (requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout) == null) {
                isRefreshing = false
                hasMorePages = items != null && items.size == 10
                return
            }
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout).closeView()
            isRefreshing = false
            hasMorePages = items != null && items.size == 10

        } else if (offset == 0 && (items == null || items.isEmpty())) {

            // Empty first page: the message depends on the order type, and the button below widens
            // the search.
            requireView().findViewById<LinearLayout>(R.id.layout_content)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layout_empty)?.visibility = View.VISIBLE
            try {
                if (orderType == 0 || orderType == 1)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_empty_description).text = resources.getString(R.string.aucun_de_nos_partenaires_ne_livrent)
                else
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_empty_description).text = resources.getString(R.string.no_result_with_filter)
            } catch (ignored: Exception) {
            }

            // Clears every filter, moves the switch to delivery and reloads the first page. The
            // temporary heading is replaced with title again within the same click.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_voir_commerces_zone).setOnClickListener {
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_title).text = "Livrent dans votre zone"
                    promotion = false
                    openNow = false
                    free = false
                    proximity = false
                    requireView().findViewById<IconSwitch>(R.id.switch_order_type).setChecked(IconSwitch.Checked.LEFT)
                    selectedValidInfos = ArrayList()
                    try {
                        initFilters()
                    } catch (ignored: Exception) {
                    }

                    requireView().findViewById<GoogleSansTextView>(R.id.tv_title).text = title
                } catch (ignored: Exception) {

                }
                subscribeForData(0)
            }
            isRefreshing = false
            hasMorePages = items != null && items.size == 10
        } else {
            // A later page with no items only ends paging, because its size is not 10.
            if (items != null && items.isNotEmpty()) {
                businessAdapter?.paginate(items)
            }
            isRefreshing = false
            hasMorePages = items != null && items.size == 10
        }
    }

    /**
     * Loads up to 10 businesses starting at offset, using the current flags and location. When
     * offline, it shows the empty-data layout in mode 0 instead, and a failed call shows mode 3.
     * In both cases, retry repeats the same offset.
     */
    fun subscribeForData(offset: Int = 0) {
        if (ConnectivityService.isOnline(context)) {
            // A first-page request empties the shown list; page requests append to it.
            if (offset == 0) businessAdapter?.apply { list.clear(); notifyDataSetChanged() }
            requireView().findViewById<LottieAnimationView>(R.id.progress_bar_services_result)?.visibility = View.VISIBLE

            val jsonObject = JsonObject()
            jsonObject.addProperty("orderType", orderType)
            jsonObject.addProperty("free", free)
            jsonObject.addProperty("openNow", openNow)
            jsonObject.addProperty("promotion", promotion)
            jsonObject.addProperty("elementId", elementId)
            jsonObject.addProperty("proximity", proximity)
            // Device coordinates take priority over the saved region. With proximity off and no
            // region, no location is sent at all.
            if (proximity) {
                jsonObject.addProperty("latitude", latitude)
                jsonObject.addProperty("longitude", longitude)
            } else if (selectedRegion != null) {
                jsonObject.addProperty("regionId", selectedRegion?.cityId)
                jsonObject.addProperty("regionName", selectedRegion?.city)
                jsonObject.addProperty("latitude", selectedRegion?.latitude)
                jsonObject.addProperty("longitude", selectedRegion?.longitude)
            }
            // The delay on the main-thread scheduler makes both callbacks run on the main thread,
            // where initData and the error handler touch views.
            compositeDisposable.add(RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getFilterOrderTypeObservable(jsonObject, offset, 10)
                    .subscribeOn(Schedulers.io())
                    .delay(1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribe({ businessModelList ->
                        requireView().findViewById<LottieAnimationView>(R.id.progress_bar_services_result)?.visibility = View.GONE
                        initData(businessModelList.items, offset)

                    }, {
                        requireView().findViewById<LottieAnimationView>(R.id.progress_bar_services_result)?.visibility = View.GONE
                        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.openView(3)
                        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.setOnRetryListener {
                            subscribeForData(offset)
                        }

                    }))
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.progress_bar_services_result)?.visibility = View.GONE
            if (offset == 0) businessAdapter?.apply { list.clear(); notifyDataSetChanged() }
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.openView(0)
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.setOnRetryListener {
                subscribeForData(offset)
            }
        }
        // A changed address is read only after the request above was built, so it applies to the
        // next load; the flag is cleared here.
        if (Utils.addressChanged) {
            Utils.addressChanged = false
            try {
                selectedRegion = PreferenceManagerService.getSelectedAddress()
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * Runs on every return to the screen. It refreshes the cart bar and region overlay, and
     * reloads when another screen has marked the address as changed.
     */
    override fun onResume() {
        super.onResume()
        try {
            initCard()
        } catch (ex: Exception) {
            // Any failure while reading the cart shows the disabled cart icon.
            requireView().findViewById<ImageView>(R.id.iv_cart).setImageResource(R.drawable.ic_cart_disabled)
        }

        try {
            initRegion()
        } catch (ex: Exception) {
        }

        if (Utils.addressChanged) {
            try {
                selectedRegion = PreferenceManagerService.getSelectedAddress()
            } catch (ignored: Exception) {
            }
            // subscribeForData clears Utils.addressChanged, so this reload happens once per
            // change.
            subscribeForData()
        }

        try {
            // The cart icon opens the cart screen only when a cart exists.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.iv_cart)).setOnClickListener {
                try {
                    if (VyndGlobal.getCart() != null) {
                        val intent = Intent(context, FragmentFactoryActivity::class.java)
                        intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                        intent.putExtra("source", Screen.COMMANDER_BUSINESS)
                        startActivity(intent)
                    }
                } catch (ignored: Exception) {
                }
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Fills the cart bar with the total quantity and price, and hides the bar for a cart without
     * products. The price is formatted with two decimals in the default locale, so 12.5 becomes
     * 12.50.
     */
    private fun initPanier() {
        try {
            val cart: Cart? = VyndGlobal.getCart()
            if (cart != null && !cart.panierProducts.isNullOrEmpty()) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_quantite_panier).text = cart.getQuantiteTotal().toString()
                requireView().findViewById<GoogleSansTextView>(R.id.tv_prix_panier).text = String.format("%.2f", cart.calculerPrixPanier())
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
            }
        } catch (exception: Exception) {
        }

    }

    /**
     * Shows the cart bar only for a cross cart whose elementId equals this screen's elementId.
     * When either id is empty, the bar keeps its current visibility. The icon turns enabled
     * whenever both a user and a cart exist.
     */
    private fun initCard() {
        if (VyndGlobal.getLoggedInUser() == null || VyndGlobal.getCart() == null) {
            requireView().findViewById<ImageView>(R.id.iv_cart).setImageResource(R.drawable.ic_cart_disabled)
            requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
        } else {
            try {
                if (VyndGlobal.getCart().crossInfo.isCross) {
                    if (!elementId.isNullOrEmpty() && !VyndGlobal.getCart().crossInfo.elementId.isNullOrEmpty()) {
                        if (VyndGlobal.getCart().crossInfo.elementId.equals(elementId)) {
                            requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.layout_panier).setOnClickListener {

                                val intent = Intent(context, FragmentFactoryActivity::class.java)
                                intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                                intent.putExtra("source", Screen.COMMANDER_BUSINESS)
                                startActivity(intent)
                            }
                            initPanier()
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
                        }
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
                }
            } catch (ignored: Exception) {
            }

            requireView().findViewById<ImageView>(R.id.iv_cart).setImageResource(R.drawable.ic_cart)
        }
    }

    /**
     * Loads the saved address into the header. When that address is not available, a full-screen
     * overlay offers to change it or to leave, and leaving finishes the activity. Picking an
     * address in the header updates selectedRegion and the title, then reloads from offset 0.
     */
    fun initRegion() {
        //Region
        selectedRegion = PreferenceManagerService.getSelectedAddress()
        requireView().findViewById<HeaderAddressLayout>(R.id.layout_header).init(selectedRegion)

        try {
            // A null address throws here; the catch prints the message, and the header listener
            // below is still set.
            selectedRegion!!.let { checkedAddress ->
                if (!checkedAddress.isAvailable) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_full_change_address).visibility = View.VISIBLE

                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_adresse_region).text = checkedAddress.city

                    } catch (ignored: Exception) {
                    }

                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_adresse_full).text = checkedAddress.fullAddress
                    } catch (ignored: Exception) {
                    }

                    PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel)).setOnClickListener {
                        try {
                            requireView().findViewById<RelativeLayout>(R.id.layout_full_change_address).visibility = View.GONE
                            requireActivity().finish()
                        } catch (ignored: Exception) {
                        }
                    }
                    PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.iv_close)).setOnClickListener {
                        try {
                            requireView().findViewById<RelativeLayout>(R.id.layout_full_change_address).visibility = View.GONE
                            requireActivity().finish()
                        } catch (ignored: Exception) {
                        }
                    }
                    try {
                        val shape = requireView().findViewById<GoogleSansTextView>(R.id.tv_change_addresse).background as GradientDrawable
                        shape.setColor(ResourceUtils.getColor(R.color.colorAccent))
                    } catch (ignored: Exception) {
                    }

                    // Hides the address details block when both the city and the full address are
                    // null or empty.
                    if (((checkedAddress.city == null || checkedAddress.city?.isEmpty() == true) && (checkedAddress.fullAddress == null || checkedAddress.fullAddress?.isEmpty() == true))) {
                        requireView().findViewById<LinearLayout>(R.id.layout_address_info).visibility = View.GONE
                    }


                    PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_change_addresse)).setOnClickListener {
                        val intent = Intent(context, LocationPickerActivity::class.java)
                        intent.putExtra("fromDetails", 3)
                        // Opens the location picker for a result under request code 1, then hides
                        // the overlay.
                        startActivityForResult(intent, 1)
                        try {
                            requireView().findViewById<RelativeLayout>(R.id.layout_full_change_address).visibility = View.GONE
                        } catch (ex: Exception) {
                        }
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.layout_full_change_address).visibility = View.GONE
                }
            }

        } catch (ex: Exception) {
            println(ex.message)
        }


        // The title becomes " Livre à " followed by the city, so a null city shows as null.
        requireView().findViewById<HeaderAddressLayout>(R.id.layout_header).onAddressSelected = OnActionPerformed {
            selectedRegion = it
            try {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_title).text = " Livre à " + selectedRegion?.city
            } catch (ignored: Exception) {
            }
            subscribeForData()
        }

    }


    /**
     * Rebuilds the chip row from validInfos and wires chip selection; an empty list hides the row.
     * The method ends with a first-page load.
     */
    private fun initFilters() {
        if (validInfos.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rv_filter_result)?.visibility = View.GONE
        } else {
            // Captured by the click listener. It is still false when the method ends, so setting
            // up the chips always loads. Inside the listener it marks that loading waits for the
            // location.
            var isProximityLoadded = false

            requireView().findViewById<RecyclerView>(R.id.rv_filter_result)?.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)



            horizontalFiltreRoundedAdapter = HorizontalRoundFiltreAdapter(
                    requireContext(), validInfos, selectedValidInfos)
            requireView().findViewById<RecyclerView>(R.id.rv_filter_result)?.adapter = horizontalFiltreRoundedAdapter

            // Each tap clears all flags, toggles the tapped chip in selectedValidInfos and derives
            // the flags again from what stays selected. For example, selecting open now and then
            // promotion sends openNow and promotion as true; deselecting open now leaves only
            // promotion. A selected proximity chip hands the load to the location callback.
            horizontalFiltreRoundedAdapter!!.onItemClickListener = OnActionPerformed {
                free = false
                openNow = false
                promotion = false
                proximity = false
                isProximityLoadded = false
                if (it.isSelected)
                    selectedValidInfos?.add(it)
                else
                    selectedValidInfos?.remove(it)
                if (!selectedValidInfos.isNullOrEmpty()) {
                    if (selectedValidInfos!!.contains(openNowInfo))
                        openNow = true
                    if (selectedValidInfos!!.contains(promotionInfo))
                        promotion = true
                    if (selectedValidInfos!!.contains(freeInfo))
                        free = true
                    if (selectedValidInfos!!.contains(proximityInfo)) {
                        // proximity is set once the location is known
                        isProximityLoadded = true
                        try {
                            locationPermission()
                        } catch (e: Exception) {
                        }

                    }
                }
                if (!isProximityLoadded)
                    subscribeForData()
            }
            if (!isProximityLoadded)
                subscribeForData()
        }

    }

    /**
     * Only the first grant result is checked. The permission check is repeated before reading the
     * location, and the same last-location lookup as in locationPermission then sets proximity and
     * reloads.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == locationRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return
                }
                mFusedLocationClient!!.lastLocation?.addOnSuccessListener { location ->
                    if (location == null) return@addOnSuccessListener
                    proximity = true
                    latitude = location.latitude
                    longitude = location.longitude
                    subscribeForData()
                }
            }
        }
    }


    /**
     * Disposes of pending list requests, so their callbacks no longer run after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            compositeDisposable.clear()
        } catch (ignored: Exception) {
        }
    }

    companion object {

        /**
         * Packs the arguments that onCreate reads, with the title under the key titler. Null
         * booleans are not stored at all and are later read as false.
         */
        fun newInstance(title: String,
                        elementId: String?,
                        isCross: Boolean?,
                        isHasPickUp: Boolean?,
                        isHasDelivery: Boolean?): DeliveryAllFragment {
            val fragment = DeliveryAllFragment()
            val args = Bundle()
            args.putString("titler", title)
            args.putString("elementId", elementId)
            try {
                if (isHasPickUp != null)
                    args.putBoolean("isHasPickUp", isHasPickUp)
            } catch (ignored: Exception) {
            }
            try {
                if (isHasDelivery != null)
                    args.putBoolean("isHasDelivery", isHasDelivery)
            } catch (ignored: Exception) {
            }
            try {
                if (isCross != null)
                    args.putBoolean("isCross", isCross)
            } catch (ignored: Exception) {
            }

            fragment.arguments = args
            return fragment
        }
    }
}
