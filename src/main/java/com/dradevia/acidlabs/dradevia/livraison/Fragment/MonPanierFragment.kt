/*
 * Shows the basket screen and turns a cart into per-shop lists, a delivery fee and a total before
 * the order moves on to the details step. When no cart is stored but an order came in the
 * arguments, it rebuilds a Business and its partner list from that order, fetches the delivery
 * contract if needed, and stores the rebuilt cart. Both paths then run initDefaultData and
 * initData. initDefaultData fixes the business, partners, preparationCommande and fee, then starts
 * the open and market checks. initData shows the fee, writes it back to the global cart, builds
 * the adapter and computes the total, and onResume repeats parts of this when shared Utils flags
 * are set.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Panier.BusinessCartAdapter
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.BusinessCart
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.ImageGalerie
import com.dradevia.acidlabs.dradevia.Model.livraison.MapLocation
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande
import com.dradevia.acidlabs.dradevia.Model.livraison.Product
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.thekhaeng.pushdownanim.PushDownAnim
import com.welnovio.solution.features.livraison.entities.DeliveryContract

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Most steps sit in their own try block that swallows exceptions. A step that fails leaves its
 * fields at their previous values, and the following step still runs.
 */
class MonPanierFragment : Fragment() {

    /**
     * Filled in onCreate from PreferenceManagerService. When it is null, the fee falls back to the
     * business's outside-area cost.
     */
    private var selectedAdress: Address? = null
    /**
     * Working copy of the cart. Several methods reload it from VyndGlobal.getCart() before they
     * use it, so values set on an older instance count only if that instance was passed to
     * VyndGlobal.setCart.
     */
    private var cart : Cart? = null
    private var adapter: BusinessCartAdapter? = null
    var commande: Commande? = null
    var business: Business? = null
    /**
     * Starts empty. It is filled from the stored cart's partners, from the order's partners, or
     * with just the current business, and every path that fills it first checks that it is still
     * empty.
     */
    var partners: MutableList<Business> = java.util.ArrayList()
    /**
     * Set from the order id when a cart is rebuilt, and copied to preparationCommande only when it
     * is non-empty.
     */
    private var lastId : String? = null
    /**
     * Worked out in initDefaultData and again in initData. It is added to the basket in
     * calculerTotal and reset to 0.0 when the cart is emptied.
     */
    private var deliveryPrice = 0.0
    private var source = Screen.NONE
    /**
     * Filled in initDefaultData and sent as the "preparation_commande" extra when the validate
     * button opens the next screen.
     */
    private var preparationCommande = PreparationCommande()

    companion object {
        // Both values go in as Serializable under "source" and "commande". A null order is stored
        // as null, and onViewCreated then takes the path for a screen without an order.
        fun newInstance(commande: Commande?, source: Screen): MonPanierFragment {
            val args = Bundle()
            args.putSerializable("source",source)
            args.putSerializable("commande",commande)
            val fragment = MonPanierFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try{
            // Read first, because onViewCreated rebuilds a cart from the order only when this is
            // still null.
            cart = VyndGlobal.getCart()
        }catch (e : Exception){
        }

        try {
            // toMutableList makes a copy, so adding to partners here does not change the cart's
            // own list.
            if(cart?.partners != null && cart?.partners?.isNotEmpty() == true){
                partners = cart?.partners?.toMutableList()!!
            }
        }catch (e : Exception){
        }

        try {
            // With no "source" argument, the cast of null to Screen throws and source stays
            // Screen.NONE.
            source = arguments?.getSerializable("source") as Screen
        }catch (e : Exception){
        }

        try {
            // The preference is read twice, once to test it and once to assign it.
            if(PreferenceManagerService.getSelectedAddress() != null){
                selectedAdress = PreferenceManagerService.getSelectedAddress()
            }
        }catch (e : Exception){
        }
        try {
            WidgetUtils.changeStatusBarColors(
                activity,
                R.color.white
            )
        }catch (e : Exception){
        }
    }

    /**
     * Needs cart, selectedAdress and lastId to be set first. It ends by starting two network
     * checks whose callbacks change the view later, so the view must already exist.
     */
    private fun initDefaultData() {
        try {
            // Takes the business from the global cart. When there is no stored cart, the exception
            // leaves the business built in onViewCreated unchanged, and the rest of the method
            // goes on with that one.
            business = VyndGlobal.getCart()!!.business
            try {
                // If business is null, the !! throws inside the inner try and partners stays
                // empty.
                if (partners.isEmpty()){
                    partners = ArrayList<Business>()
                    partners.add(business!!)
                }
            }catch (e : Exception){
            }
        }catch (e : Exception){
        }
        try {
            preparationCommande.business = business
        }catch (e : Exception){
        }
        try {
            // An empty or missing id leaves preparationCommande.lastId at whatever
            // PreparationCommande() gave it.
            if (lastId != null && lastId!!.isNotEmpty()){
                preparationCommande.lastId = lastId!!
            }
        }catch (e : Exception){
        }
        try {
            // This is an unchecked cast of the global cart's partners. A list that is not an
            // ArrayList, or a missing cart, throws, and preparationCommande.partners is left as it
            // was.
            preparationCommande.partners = VyndGlobal.getCart()!!.partners as ArrayList<Business>
        }catch (e : Exception){
        }
        // With an address, the fee comes from the contract's getDeliveryCost for that address.
        // Example: an address that costs 4.5 sets deliveryPrice to 4.5.
        if(selectedAdress != null && business != null){
            try {
                deliveryPrice = business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAdress)!!
            }catch (e : Exception){
                // When the address-based cost cannot be computed, the price saved in the cart is
                // used; without a stored cart deliveryPrice keeps its previous value.
                try {
                    deliveryPrice = VyndGlobal.getCart()!!.deliveryPrice!!
                }catch (e : Exception){
                }
            }
        }else {
            try {
                // Without an address or business, the contract's outside-area cost is used. A
                // missing contract leaves deliveryPrice unchanged.
                deliveryPrice = business?.deliveryContract?.deliveryInfo?.deliveryCostOutsideArea!!
            }catch (e : Exception){
            }
        }
        try {
            // The open/closed check runs asynchronously, and its callback enables or disables the
            // order buttons.
            checkBusiness()
        }catch (e : Exception){
        }
        try {
            // Asks the server whether the business is a market. The callback then calls
            // checkMarket, which shows the missing-items block.
            getIsMarket()
        }catch (e : Exception){
        }
    }

    /**
     * Only for order types 0 and 1 and a business marked as a market by getIsMarket. It switches
     * between the missing-items summary and the add button, and it wires both buttons to the
     * missing-items screen.
     */
    private fun checkMarket(){
        // Without a cart there is nothing to show, so the order type check already fails.
        if(cart?.orderType == 0 || cart?.orderType == 1){
            if(business != null && business!!.isMarket){
                if(cart != null){
                    // With missing items, the summary is shown and the add button hidden. The
                    // total gets a single leading "+" and turns red.
                    if(cart!!.missingItems.isNotEmpty()){
                        try {
                            requireView().findViewById<LinearLayout>(R.id.layout_missing_items).visibility = View.VISIBLE
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_indication_missing_items).visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.layout_add_missing_items).visibility = View.GONE
                        }catch (e : Exception){}
                        try {
                            var totalPrice = requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text
                            try {
                                // The "+" is added only once. Example: "20.00 dt" becomes "+20.00
                                // dt", and "+20.00 dt" stays as it is.
                                if(totalPrice.contains("+")){

                                }else{
                                    totalPrice = "+$totalPrice"
                                }
                            }catch (e : Exception){
                            }
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = totalPrice
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.red_three))
                        }catch (e : Exception){}
                        try {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).text = cart!!.missingItems
                        }catch (e : Exception){}

                        // Edit opens FragmentFactoryActivity with the missing-items action. The
                        // cart is not reloaded until onResume sees Utils.isAddedItems.
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_modifier_missing_items).setOnClickListener {
                            try {
                                val intent = Intent(context, FragmentFactoryActivity::class.java)
                                intent.putExtra("action", Fragments.MISSILNG_ITEMS_FRAGMENTS)
                                try {
                                    startActivity(intent)
                                }catch (e : Exception){
                                    e.printStackTrace()
                                }
                            }catch (e : Exception){}
                        }
                        // Delete clears the missing items on the in-memory cart and in
                        // preferences, then restores the add button and the black price colour.
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_supprimer_missing_items).setOnClickListener {
                            cart!!.missingItems = ""
                            PreferenceManagerService.removeMissingItems()
                            requireView().findViewById<LinearLayout>(R.id.layout_missing_items).visibility = View.GONE
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_indication_missing_items).visibility = View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.layout_add_missing_items).visibility = View.VISIBLE
                            try {
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.black_real))
                            }catch (e : Exception){}
                        }
                    }else {
                        // With no missing items, the add button is shown instead of the summary,
                        // and the price is drawn in black.
                        requireView().findViewById<LinearLayout>(R.id.layout_missing_items).visibility = View.GONE
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_indication_missing_items).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.layout_add_missing_items).visibility = View.VISIBLE
                        try {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_price).setTextColor(resources.getColor(R.color.black_real))
                        }catch (e : Exception){}
                    }
                }
                // Set on every market check, whether or not items are missing. It opens the same
                // screen as the edit link.
                PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_add_missing_items))
                    .setOnClickListener {
                        try {
                            val intent = Intent(context, FragmentFactoryActivity::class.java)
                            intent.putExtra("action", Fragments.MISSILNG_ITEMS_FRAGMENTS)
                            try {
                                startActivity(intent)
                            }catch (e : Exception){
                                e.printStackTrace()
                            }
                        }catch (e : Exception){}
                    }
            }
        }
    }
    /**
     * The callback gets a Boolean for whether the business is open. A closed business shows the
     * closed banner, and both order buttons are disabled and greyed.
     */
    private fun checkBusiness(){
        WebServicesUtils().getIsOpen(business){
            try {
                // When it is false, the closed state is used: banner shown, buttons disabled and
                // the gray background.
                if(!it){
                    requireView().findViewById<LinearLayout>(R.id.layout_closed).visibility =View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).isEnabled = false
                    requireView().findViewById<RelativeLayout>(R.id.layout_validate_commande).isEnabled = false
                    requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).background = requireContext().resources.getDrawable(R.drawable.shape_gray_2dp)
                }else {
                    requireView().findViewById<LinearLayout>(R.id.layout_closed).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).isEnabled = true
                    requireView().findViewById<RelativeLayout>(R.id.layout_validate_commande).isEnabled = true
                    requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).background = requireContext().resources.getDrawable(R.drawable.shape_primery_2dp)
                }
            }catch (e : Exception){
                // Any exception while applying the open state ends in the closed state, so the
                // order buttons are not left enabled after a failed update.
                requireView().findViewById<LinearLayout>(R.id.layout_closed).visibility =View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).isEnabled = false
                requireView().findViewById<RelativeLayout>(R.id.layout_validate_commande).isEnabled = false
                requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).background = requireContext().resources.getDrawable(R.drawable.shape_gray_2dp)
            }
        }
    }
    /**
     * Runs each time the screen returns. It reads shared Utils flags set by the screens it opened
     * and resets each one before acting, so the same change is handled only once.
     */
    override fun onResume() {
        super.onResume()

        try {
            // When an order has been placed, the host activity is closed instead of showing the
            // basket again.
            if (Utils.isOrderAdded){
                activity?.finish()
            }
        }catch (e : Exception){
        }

        try {
            // After the missing-items screen, only the missing-items block is refreshed from the
            // reloaded cart.
            if (Utils.isAddedItems){
                Utils.isAddedItems = false
                cart = VyndGlobal.getCart()
                    checkMarket()
            }
        }catch (e : Exception){
        }

        // When items have been added, the whole screen is rebuilt from the reloaded cart through
        // initData.
        if (Utils.hasAddedItems){
            Utils.hasAddedItems = false
            cart = VyndGlobal.getCart()
            try {
                initData()
            }catch (e : Exception){
            }
        }


    }

    /**
     * Fetches the business's delivery contract before a cart rebuilt from an order is stored. The
     * products list is passed on as given to the new Cart.
     */
    private fun callGetContractService(products :  ArrayList<Product>){
        val service = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
        // The first argument is passed as an empty string, and the business is identified by its
        // objectId.
        val contractCall = service.getDeliveryContract("",business?.objectId)
        contractCall.enqueue(object  : Callback<DeliveryContract> {
            override fun onResponse(
                call: Call<DeliveryContract>,
                response: Response<DeliveryContract>
            ) {
                try {
                    // The loader is hidden on every response, whatever its status.
                    requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                }catch (e : Exception){
                }

                try {
                    // Only a 200 reply sets the contract and builds the cart. Any other status
                    // only hides the loader, and cart stays null.
                    if(response.code() == 200){
                        val deliveryContract = response.body()
                        business?.deliveryContract = deliveryContract
                        try {
                            // If the order gave no partners, the current business becomes the only
                            // partner before the cart is built.
                            if (partners.isEmpty()){
                                partners = ArrayList<Business>()
                                partners.add(business!!)
                            }
                        }catch (e : Exception){
                        }


                        try {
                            // The cart is stored globally and persisted with the order's missing
                            // items, id and order type, then re-read so the local field points at
                            // the stored instance.
                            storeRebuiltCart(Cart(products,commande?.orderProducts,business,commande!!.orderPayment!!.deliveryPrice,partners))
                        } catch (e : java.lang.Exception){
                            println(e.message)
                        }



                        // After storing, the field is reloaded from VyndGlobal, and then the same
                        // setup as the other paths runs.
                        cart = VyndGlobal.getCart()
                        try {
                            // initDefaultData sits in its own try, but initData here is guarded
                            // only by the outer try of onResponse.
                            initDefaultData()
                        }catch (e : Exception){
                        }
                        initData()
                    }
                }catch (e : Exception){
                }
            }

            // On a network failure only the loader is hidden. No cart is built, and the contract
            // stays unset.
            override fun onFailure(call: Call<DeliveryContract>, t: Throwable) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                }catch (e : Exception){
                }
            }

        })

    }

    /**
     * The order's missing items, id, order type and table go on the rebuilt cart itself before it
     * is stored and set globally; re-reading the stored cart to add them would drop a cart not
     * stored yet.
     */
    private fun storeRebuiltCart(rebuilt: Cart) {
        // A null order gives empty strings for the missing items and the id.
        rebuilt.missingItems = commande?.missingItems ?: ""
        rebuilt.lastId = commande?.id ?: ""
        // orderType and tableNumber need a non-null order. A null one throws here, before
        // updateCart, and nothing is stored.
        rebuilt.orderType = commande!!.orderType
        rebuilt.tableNumber = commande!!.tableNumber
        PreferenceManagerService.updateCart(rebuilt)
    }

    /**
     * Runs after checkBusiness in initDefaultData. It marks the business as a market only when the
     * server replies with HTTP 200, and then refreshes the missing-items block.
     */
    private fun getIsMarket(){
        val service = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
        val isMarketCall = service.isMarket(business?.objectId)
        isMarketCall.enqueue(object  : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The reply can arrive after the fragment's view is gone, and the view lookups in
                // checkMarket would then fail.
                if (view == null) return
                try {
                    // Any non-200 status, such as 404, sets isMarket to false.
                    business?.isMarket = response.code() == 200
                }catch (e : Exception){}
                // Runs outside the try; checkMarket itself returns when there is no cart.
                checkMarket()
            }

            // On failure isMarket keeps its previous value, and checkMarket is not called.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mon_panier, container, false)
    }

    /**
     * Chooses how the cart is set up. With no stored cart and an order in the arguments, the cart
     * is rebuilt from the order. Otherwise the stored cart is used as it is. Every path hides the
     * loading layout once the data is shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each analytics call has its own try, so a logging failure does not stop the screen
        // setup.
        try {
            Application.logEventFirebase("basket_screen")
        }catch (e : Exception){}

        try {
            Application.logSimpleEventFacebook("basket_screen")
        }catch (e : Exception){}
        // The back arrow closes the host activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        try {
            // With no order in the arguments, the non-null cast throws. The outer catch then runs
            // initDefaultData and initData directly, without the guards used in the else branch.
            commande = arguments?.getSerializable("commande") as Commande
            // Rebuild the cart from the order passed in the arguments
            if (cart == null && commande != null){
                commande = arguments?.getSerializable("commande") as Commande

                // Nothing is added to this list in this method, so the cart is built with an empty
                // products list.
                val products = ArrayList<Product>()

                try {
                    // Keeps the order id for preparationCommande, which takes it in
                    // initDefaultData when it is non-empty.
                    lastId = commande!!.id
                    if(commande!!.partners != null && commande!!.partners!!.isNotEmpty()){
                        // Partners come from the order only if onCreate found none in a stored
                        // cart. Each one becomes a minimal Business.
                        if (partners.isEmpty()){
                            for (partner in commande!!.partners!!){

                                // This local business shadows the field. Only the partner copies
                                // go into partners, and the field is set later.
                                val business = Business()

                                try {
                                    business.objectId = partner.id
                                }catch (e : Exception){
                                }
                                try {
                                    business.name = partner.name
                                }catch (e : Exception){
                                }
                                try {
                                    business.place = partner.place
                                }catch (e : Exception){
                                }


                                try {
                                    business.average = partner.average
                                }catch (e : Exception){
                                }
                                try {
                                    business.telephone = partner.phone
                                }catch (e : Exception){
                                }

                                // Each coordinate is copied separately. A missing location leaves
                                // that coordinate at the default Coordinates() value and still
                                // attaches a MapLocation.
                                try {
                                    val coordinates = Coordinates()

                                    try {
                                        coordinates.latitude = partner.address!!.mapLocation!!.latitude
                                    }catch (e : Exception){
                                    }
                                    try {
                                        coordinates.longitude = partner.address!!.mapLocation!!.longitude
                                    }catch (e : Exception){
                                    }
                                    business.mapLocation = MapLocation(coordinates)
                                }catch (e : Exception){
                                }
                                partners.add(business)
                            }
                        }
                    }
                }catch (e : Exception){
                }

                // The current business is rebuilt from the order's business fields. Each optional
                // field is set in its own try.
                business = Business()
                val coordinates = Coordinates()
                // These coordinates are read outside a try. An order without a business location
                // throws to the outer catch, and no cart is rebuilt.
                coordinates.latitude = commande!!.business!!.address!!.mapLocation!!.latitude
                coordinates.longitude = commande!!.business!!.address!!.mapLocation!!.longitude
                val mapLocation =
                    MapLocation(coordinates)

                try {
                    business!!.objectId = commande!!.business!!.id
                }catch (e : Exception){
                }
                try {
                    business!!.image = ImageGalerie(commande!!.business!!.image)
                }catch (e : Exception){
                }
                try {
                    business!!.name = commande!!.business!!.name
                }catch (e : Exception){
                }
                try {
                    business!!.mapLocation = mapLocation
                }catch (e : Exception){
                }

                try {
                    business!!.telephone = commande!!.business!!.phone
                }catch (e : Exception){
                }

                try {
                    business!!.description = commande!!.business!!.address!!.name
                }catch (e : Exception){
                }

                // When the new business already carries a contract, the network call is skipped,
                // and the cart is stored at once with no explicit partner list.
                if(business!!.deliveryContract == null){
                callGetContractService(products)
                }
                else{
                    try {
                        // A missing payment or delivery price throws before the cart is stored,
                        // and cart then stays at whatever VyndGlobal returns.
                        storeRebuiltCart(Cart(products, commande?.orderProducts,business,commande!!.orderPayment!!.deliveryPrice))
                    }catch (e : Exception){
                    }
                    // The rest of this branch follows the same order as the success path in
                    // callGetContractService: reload, default data, display, then hide the loader.
                    cart = VyndGlobal.getCart()
                    try {
                        initDefaultData()
                    }catch (e : Exception){
                    }
                    try {
                        initData()
                    }catch (e : Exception){
                    }
                    try {
                        requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                    }catch (e : Exception){
                    }
                }

            }else{
                // Used when a cart was already stored, so no rebuild is needed.
                try {
                    initDefaultData()
                }catch (e : Exception){
                }
                try {
                    initData()
                }catch (e : Exception){
                }
                try {
                    requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
                }catch (e : Exception){
                }
            }
        }catch (e : Exception){
            // Not wrapped like the else branch. An exception from these calls leaves onViewCreated
            // before the validate button is wired.
            initDefaultData()
            initData()
            try {
                requireView().findViewById<RelativeLayout>(R.id.loading_layout).visibility = View.GONE
            }catch (e : Exception){
            }        }




        // The validate button checks the minimum order against the basket. When it is met, it
        // opens the details screen chosen by the order type.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_validate_commande))
            .setOnClickListener {
                // A missing cart counts as a basket of 0.0.
                var basketPrice : Double =  cart?.calculerBasket() ?: 0.0
                // This uses the contract on the cart's business, not on the business field. With
                // no contract the minimum is 0.0, so any basket passes.
                var minOrder : Double = cart?.business?.deliveryContract?.minOrderPrice?: 0.0

                try {

                    // Example: basket 12.5 and minimum 15 show the toast with the minimum
                    // formatted to two decimals. A basket of 15 passes.
                    if (basketPrice>=minOrder) {
                        val intent = Intent(
                            context,
                            FragmentFactoryActivity::class.java
                        )
                        // Types 0 and 1 go to the delivery details screen. Every other type, and a
                        // missing cart, go to the pickup details screen.
                        if (cart?.orderType == 0 ){
                            intent.putExtra("action", Fragments.DEATILS_LIVRAISON_FRAGMENT)
                        }else if (cart?.orderType == 1){
                            intent.putExtra("action", Fragments.DEATILS_LIVRAISON_FRAGMENT)

                        }else{
                            intent.putExtra("action", Fragments.DEATILS_PICKUP_FRAGMENT)

                        }
                        // preparationCommande travels with the intent as it was last filled by
                        // initDefaultData.
                        intent.putExtra("preparation_commande", preparationCommande)
                        startActivity(intent)
                    }else {
                        BottomCustomToast(context, "Le prix minimum pour une commande est ${String.format("%.2f",cart?.business?.deliveryContract?.minOrderPrice?: 0.0)} ", 2).show()

                    }
                }catch (e : Exception){
                }

            }
    }

    /**
     * Does nothing without a cart. Otherwise it shows the delivery fee for types 0 and 1, rebuilds
     * the adapter, wires the cancel link and writes the total.
     */
    private fun initData() {
        if (cart != null) {
            // Only order types 0 and 1 show a delivery fee and store it in the cart. Other types
            // hide the row and leave deliveryPrice as it is.
            if (cart!!.orderType == 0 || cart!!.orderType == 1) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_delivery_price)
                        .visibility = View.VISIBLE
                } catch (e: java.lang.Exception) {
                }
                // The fee is worked out again here from the address-based cost, falling back to
                // the cart's stored price. initDefaultData may already have set it.
                if (selectedAdress != null) {
                    try {
                        deliveryPrice =
                            business?.deliveryContract?.deliveryInfo?.getDeliveryCost(
                                selectedAdress
                            )!!
                    } catch (e: java.lang.Exception) {
                        try {
                            deliveryPrice = cart!!.deliveryPrice!!
                        } catch (e: java.lang.Exception) {
                        }
                    }
                } else {
                    // Without an address, the outside-area cost is used, and if that is missing,
                    // the cart's stored price.
                    try {
                        deliveryPrice =
                            business?.deliveryContract?.deliveryInfo?.deliveryCostOutsideArea!!

                    } catch (e: java.lang.Exception) {
                        try {
                            deliveryPrice = cart!!.deliveryPrice!!
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }

                // Zero shows "+ 0 dt". Any other value is shown to two decimals, for example 3.5
                // gives "+ 3.50 dt".
                if (deliveryPrice == 0.0) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price).text =
                        "+ 0 dt"
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price).text =
                        "+ ${String.format("%.2f", deliveryPrice)} dt"
                }

                // The chosen fee is written into the cart, and the cart is set globally.
                // calculerTotal reloads the cart from there right after.
                cart?.deliveryPrice = deliveryPrice
                VyndGlobal.setCart(cart)
            } else {
                // For other order types the delivery row is hidden.
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_delivery_price)
                        .visibility = View.GONE
                } catch (e: java.lang.Exception) {
                }
            }

            try {
                prepareBusinessCart()
            } catch (e: java.lang.Exception) {
            }

            // Cancel clears the adapter and switches the screen to the empty state, which also
            // resets the stored cart.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel).setOnClickListener {
                adapter?.clear()
                setUpEmptyCart()
            }

            (requireView().findViewById<LinearLayout>(R.id.layout_passer_commande).background as GradientDrawable).setColor(
                ResourceUtils.getColor(
                    R.color.colorAccent
                )
            )
            // The background is cast to GradientDrawable and recoloured just before this call. The
            // total is then computed from the cart just set in VyndGlobal.
            calculerTotal()
        }
    }

    /**
     * Reloads the cart and writes the total to both the price label and the button. The label gets
     * a leading "+" when missing items exist, and the button never does.
     */
    private fun calculerTotal(){
        // The !! below throws if no global cart is set. All callers guard the call, except the
        // adapter callbacks.
        cart = VyndGlobal.getCart()
        if(cart!!.orderType == 0 || cart!!.orderType == 1){
            // A delivery price of zero (free delivery) adds nothing, as the "+ 0 dt" line shows.
            // Example: basket 20, price 0 gives "20.00 dt".
            if(deliveryPrice != 0.0){
                try {
                    // Example: a basket of 20 with a fee of 3 shows "23.00 dt". With missing items
                    // it shows "+23.00 dt".
                    if(cart?.missingItems!!.isNotEmpty()){
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "+${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    } else{
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    }

                }catch (e : Exception){
                    // When missingItems is null, the !! throws, and the label is written without
                    // the "+".
                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    }catch (e : Exception){
                    }
                }
                // The button always shows the plain sum, without the missing-items "+".
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_price_button).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                }catch (e : Exception){
                }
            }else {
                // This branch produces the same text as the one above, since the basket is still
                // summed with deliveryPrice.
                try {
                    if(cart?.missingItems!!.isNotEmpty()){
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "+${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    } else{
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    }
                }catch (e : Exception){
                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                    }catch (e : Exception){
                    }
                }
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_price_button).text = "${String.format("%.2f", cart?.calculerPrixPanier()?.plus(deliveryPrice))} dt"
                }catch (e : Exception){
                }
            }
        }else{
            // Types other than 0 and 1 show only the basket price, with no fee added.
            try {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier())} dt"
            }catch (e : Exception){
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_price).text = "${String.format("%.2f", cart?.calculerPrixPanier())} dt"
                }catch (e : Exception){
                }
            }
            try {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_price_button).text = "${String.format("%.2f", cart?.calculerPrixPanier())} dt"
            }catch (e : Exception){
            }
        }
    }

    /**
     * Puts the screen into its empty state: no fee, no total, the validate button hidden, cancel
     * disabled and greyed, and the empty message shown. It then resets the stored cart.
     */
    private fun setUpEmptyCart(){
        deliveryPrice = 0.0
        requireView().findViewById<GoogleSansTextView>(R.id.tv_price)?.text = ""
        requireView().findViewById<RelativeLayout>(R.id.layout_validate_commande)?.visibility = View.GONE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel)?.isEnabled = false
        requireView().findViewById<GoogleSansTextView>(R.id.tv_cancel)?.setTextColor(
            ResourceUtils.getColor(
                R.color.gray_2
            )
        )
        requireView().findViewById<LinearLayout>(R.id.layout_container)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_no_food_here).visibility = View.VISIBLE

        try {
            // The persisted cart is reset last, after the views have been updated.
            PreferenceManagerService.resetCart()
        }catch (e : Exception){
        }

    }

    /**
     * Builds one BusinessCart per businessName from the global cart's products and hands them to
     * the adapter. It then attaches the delete and update callbacks that keep the total in step.
     */
    private fun prepareBusinessCart() {
        cart = VyndGlobal.getCart()
        // Both the partners list and the products must be non-empty. Otherwise no new adapter is
        // made, and the callbacks below go to any previous adapter or to none.
        if(cart?.partners != null && cart?.partners?.isNotEmpty() == true && cart?.panierProducts != null && cart?.panierProducts?.isNotEmpty() == true){
            val businessCarts: ArrayList<BusinessCart> = ArrayList<BusinessCart>()
            // groupBy keeps the order in which each businessName first appears. Example: A(shop1),
            // B(shop2), C(shop1) gives shop1 with [A, C], then shop2 with [B].
            for ((businessName, products) in cart!!.panierProducts!!.groupBy {it.businessName }) {
                businessCarts.add(BusinessCart(businessName, products))
            }
            // The adapter gets a cart freshly read from VyndGlobal, not the local field.
            adapter = BusinessCartAdapter(context,businessCarts,VyndGlobal.getCart())

            requireView().findViewById<RecyclerView>(R.id.rv_carts)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_carts)?.adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rv_carts)?.visibility = View.VISIBLE
        }
        try {
            // After a delete, an adapter with no items empties the whole cart. Otherwise the
            // content is shown again and the total recomputed.
            adapter?.onItemDeleted = OnActionPerformed { product ->
                if(adapter != null && adapter?.items != null && adapter?.items?.size == 0){
                    setUpEmptyCart()
                }else{
                    requireView().findViewById<LinearLayout>(R.id.layout_container).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_no_food_here).visibility = View.GONE
                    calculerTotal()
                }
            }
            // Any update in the adapter only recomputes the total. The adapter and the delivery
            // fee are not rebuilt.
            adapter?.onItemUpdated = OnActionPerformed { merged ->
                calculerTotal()
            }
        }catch (e : Exception){}
    }
}
