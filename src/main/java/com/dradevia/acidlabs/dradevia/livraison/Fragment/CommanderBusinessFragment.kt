/*
 * Shows one business's menu for ordering and tracks the order mode in orderType: 0 or 1 is treated
 * as delivery, 2 as pickup and 3 as on-site. onViewCreated runs init, which checks the global cart
 * against this business and starts getMenu, then initCart, the header, the app bar and
 * initSelectedTab. getMenu stores DeliveryMenu and, if the business accepts pickup, also fetches
 * PickUpMenu; initMenuAdapter then builds the pager from the menu that matches orderType.
 * doDelivery and doPickUp later swap the pager's list and redraw the tabs. A broadcast receiver
 * re-runs initCart so the basket bar follows cart changes.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dradevia.acidlabs.dradevia.Adapters.Menus.AllCategorieAdapter
import com.dradevia.acidlabs.dradevia.Adapters.Menus.MenuDetailsPager
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.HackViewPager
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.CategorySelected
import com.dradevia.acidlabs.dradevia.Model.livraison.Menu
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.layouts.DialogFactoryUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.thekhaeng.pushdownanim.PushDownAnim

class CommanderBusinessFragment: Fragment() {
    private lateinit var business: Business
    /**
     * Screen this fragment was opened from; initCart compares it with Fragments.PANIER_FRAGMENT to
     * hide the basket bar when the user came from the basket itself.
     */
    private var from = 0
    private var cart: Cart? = null
    /**
     * Shared by showNotTheSame and getMenu: while the business-mismatch dialog has it set, getMenu
     * skips its own order-type dialog, so two emptying dialogs are not stacked.
     */
    private var isDialogShown: Boolean = false
    /**
     * Both menus are filled only by getMenu's callbacks and stay null until the web service
     * answers, so every use of them either checks for null or sits in a try.
     */
    private var PickUpMenu: Menu? = null
    private var DeliveryMenu: Menu? = null
    /**
     * Starts from the arguments, then initCart replaces it with the cart's order type when a
     * non-empty cart holds a type other than 0.
     */
    private var orderType = 0
    /**
     * These two flags record which menu the pager currently lists; doDelivery and doPickUp set one
     * and clear the other, so each switch reloads the pager at most once.
     */
    private var hasLoadedPickUp: Boolean = false
    private var hasLoadedDelivery: Boolean = false
    private lateinit var adapter: MenuDetailsPager
    /**
     * Assigned only when a saved address exists; otherwise this lateinit stays unset.
     */
    private lateinit var selectedAdress: Address
    private lateinit var allCategorieAdapter: AllCategorieAdapter
    private var tableNumber = 0
    /**
     * Discount read by initSelectedTab from the pickup or on-site info, and passed to
     * MenuDetailsPager each time initMenuAdapter builds one. The delivery branch leaves it
     * unchanged.
     */
    private var reduction = 0

    companion object {
        /**
         * The business is stored as Serializable and "from" is boxed as a Serializable Int;
         * onCreate reads each key back with the matching getter.
         */
        fun newInstance(business: Business, from: Int, orderType: Int, tableNumber: Int): CommanderBusinessFragment {

            val args = Bundle()

            val fragment = CommanderBusinessFragment()
            args.putSerializable("business", business)
            args.putSerializable("from", from)
            args.putInt("orderType", orderType)
            args.putInt("tableNumber", tableNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each argument is read in its own try, so a missing or mistyped value leaves only that
        // field at its default, and the remaining reads still run.
        try{
            business = arguments?.getSerializable("business") as Business
        }catch (e:Exception){
        }
        try{
            from = arguments?.getSerializable("from") as Int
        }catch (e:Exception){
        }
        try{
            // With no arguments bundle, the cast of null to Int throws and the catch keeps
            // orderType at 0, which the code treats as delivery.
            orderType = arguments?.getInt("orderType") as Int
        }catch (e:Exception){
        }
        try{
            tableNumber = arguments?.getInt("tableNumber") as Int
        }catch (e:Exception){
        }
        try{
            Application.logEventFirebase("menu")
        }catch (e:Exception){

        }
        try{
            Application.logSimpleEventFacebook("menu")
        }catch (e:Exception){

        }
        // selectedAdress is a lateinit, so it is assigned only when a saved address exists.
        if(PreferenceManagerService.getSelectedAddress() != null){
            selectedAdress = PreferenceManagerService.getSelectedAddress()
        }
        // Makes the host activity's window full screen for as long as this flag stays set on it.
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_commander_business, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init must run before initCart: it starts the menu request and hooks the basket bar,
        // while initCart only fills that bar and refreshes the adapters that getMenu creates.
        try{
            init()
        }catch (e:Exception){
        }
        try{
            initCart()
        }catch (e:Exception){
        }
        // initSelectedTab runs after the header so that, for pickup or on-site, it hides the offer
        // line that initializeHeaderLayout may have shown.
        initializeHeaderLayout()
        initAppBar()
        initSelectedTab()
        // The "more" icon swaps the scrolling menu for the full category list; choosing a category
        // in getMenu's listener, or the close icon, swaps back.
        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layout_enlarge).visibility = View.VISIBLE
            requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.iv_close_enlarge).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.layout_enlarge).visibility = View.GONE
            requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator).visibility = View.VISIBLE
        }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_tab_delivery)).setOnClickListener {
            // A cart whose type is neither 0 nor 1 is for pickup or on-site, so the user must
            // agree to empty it before switching; declining leaves the mode unchanged.
            if(cart != null && (cart!!.orderType != 0 && cart!!.orderType != 1)){
                val dialog = DialogFactoryUtils()
                dialog.showActivatedBasketNotSameOrder(context)
                dialog.setOnEmptyCardListener(object:DialogFactoryUtils.EmptyCartListener{
                    override fun onEmptyCartDialogClosed(delete: Boolean) {
                        if(delete)
                            doDelivery()
                    }
                })
            }else{
                try{
                    doDelivery()
                }catch (e:Exception){

                }

            }

        }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_tab_pickup)).setOnClickListener {
            // Any existing cart not already typed 2 triggers the dialog, including delivery carts.
            // After the cart is emptied, pickup is used only if the business accepts it and its
            // menu has loaded; otherwise the mode falls back to delivery.
            if(cart != null && cart!!.orderType != 2){
                val dialog = DialogFactoryUtils()
                dialog.showActivatedBasketNotSameOrder(context)
                dialog.setOnEmptyCardListener(object:DialogFactoryUtils.EmptyCartListener{
                    override fun onEmptyCartDialogClosed(delete: Boolean) {
                        if(delete){
                            if(business.deliveryContract.pickUpInfo != null && business.deliveryContract.pickUpInfo!!.isAcceptPickUp && PickUpMenu != null){

                                doPickUp()
                            }else{
                                doDelivery()
                            }
                        }
                    }
                })
            }else{
                doPickUp()
            }

        }
    }


    private fun doDelivery(){
        // Acts only when leaving pickup or on-site: from orderType 2 it becomes 1, and the tabs
        // and pager follow. From 0 or 1 nothing happens.
        if(orderType != 1 && orderType != 0){
            orderType = 1
            initSelectedTab()
            if(!hasLoadedDelivery){

                if(DeliveryMenu != null) {
                    // The pager is reloaded only if the delivery menu has arrived. If the adapter
                    // is not built yet, the exception is caught and the flags have already
                    // flipped.
                    hasLoadedPickUp = false
                    hasLoadedDelivery = true
                    try {
                        adapter.updateList(DeliveryMenu!!, orderType)
                    }catch (e:Exception){

                    }
                }
            }
        }
    }

    private fun doPickUp(){
        // Re-selecting pickup does nothing, so neither the notice nor the reload repeats.
        if(orderType == 2)
            return
        orderType = 2

        // Shows the pickup notice only while the preference check reports it has not been seen; a
        // failure there does not block the switch.
        try{
            if(!PreferenceManagerService.checkPickUpNotify())
                DialogFactoryUtils.showPickUpNotify(context)
        }catch (e:Exception){
        }
        initSelectedTab()
        if(!hasLoadedPickUp){
            // The pickup list replaces the pager's content only when the business accepts pickup
            // and PickUpMenu is loaded; otherwise only the tab colours change.
            if(business.deliveryContract.pickUpInfo != null && business.deliveryContract.pickUpInfo!!.isAcceptPickUp && PickUpMenu != null){
                hasLoadedDelivery = false
                hasLoadedPickUp = true
                adapter.updateList(PickUpMenu!!, orderType)
            }
        }
    }

    /**
     * A single instance is kept, so onResume and onDestroyView register and unregister the same
     * object.
     */
    val cartReceiver = CartReceiver()

    /**
     * Listens for the "cart_receiver" action set in onResume and refreshes the basket bar and both
     * adapters through initCart; any failure, such as a destroyed view, is swallowed.
     */
    inner class CartReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, i: Intent) {
            try {
                initCart()
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter("cart_receiver")
        try {
            // Registered on the application context that FacebookSdk returns, not on this
            // fragment. onReceive reaches the view only through requireView inside initCart's try.
            // Android 13+ wants the receiver marked not exported, or registration throws.
            // It stays registered while paused, so the basket bar follows cart changes made on
            // other screens; the registration of an earlier resume is dropped first, so one
            // stays until onDestroyView.
            try { FacebookSdk.getApplicationContext().unregisterReceiver(cartReceiver) }catch (e:Exception){}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                FacebookSdk.getApplicationContext().registerReceiver(cartReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            else
                FacebookSdk.getApplicationContext().registerReceiver(cartReceiver, intentFilter)
        }catch (e:Exception){

        }
    }

    /**
     * Pairs with onResume's registration. unregisterReceiver throws for a receiver that is not
     * registered, so the call is wrapped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try { FacebookSdk.getApplicationContext().unregisterReceiver(cartReceiver) }catch (e:Exception){}
    }



    /**
     * Redraws the delivery/pickup tab pair and the offer line for the current orderType, and
     * stores the matching reduction for the next pager build.
     */
    private fun initSelectedTab(){
        try{
            // A business with no pickup info, or pickup turned off, has no second mode to offer,
            // so the option row is hidden up front.
            if(business.deliveryContract != null){
                if(business.deliveryContract != null && business.deliveryContract.pickUpInfo != null){
                    if(!business.deliveryContract.pickUpInfo!!.isAcceptPickUp){
                        requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                    }
                }else{
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                }
            }
        }catch (e:Exception){

        }

        // Delivery mode highlights the delivery tab and shows the offer caption. The option row
        // stays visible only if pickup is accepted, since pickup is the other choice.
        if(orderType == 0 || orderType == 1){
            try{
                if(business.simpleOffer != null){
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).text = business.simpleOffer.getCaption()
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.GONE
                }
            }catch (e:Exception){

            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery).setTextColor(resources.getColor(R.color.colorAccent))
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pickup).setTextColor(resources.getColor(R.color.gray_3))
            requireView().findViewById<ImageView>(R.id.iv_pick_up_bike).setImageResource(R.drawable.ic_pick_up_gray)
            requireView().findViewById<ImageView>(R.id.iv_delivery_bike).setImageResource(R.drawable.ic_delivery_bike_primary)
            if(business.deliveryContract.pickUpInfo != null){
                if(business.deliveryContract.pickUpInfo!!.isAcceptPickUp){
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                }
            }else{
                requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
            }
            try{
                requireView().findViewById<LinearLayout>(R.id.layout_tab_delivery).background = requireContext().resources.getDrawable(R.drawable.shape_white_primary_3_border_6dp)
            }catch (e:Exception){
            }
            try{
                requireView().findViewById<LinearLayout>(R.id.layout_tab_pickup).background = requireContext().resources.getDrawable(R.drawable.shape_white_gray_3_border_6dp)
            }catch (e:Exception){
            }

        }else if(orderType == 2){

            // For pickup, reduction takes the pickup discount. The option row then depends on
            // deliveryInfo.acceptDelivery, because delivery is now the alternative.
            if(business.deliveryContract != null){
                if(business.deliveryContract.pickUpInfo != null && business.deliveryContract.pickUpInfo!!.isAcceptPickUp){
                    reduction = business.deliveryContract.pickUpInfo!!.reduction
                }
            }

            requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.GONE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery).setTextColor(resources.getColor(R.color.gray_3))
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pickup).setTextColor(resources.getColor(R.color.colorAccent))
            requireView().findViewById<ImageView>(R.id.iv_pick_up_bike).setImageResource(R.drawable.ic_pick_up_primary)
            requireView().findViewById<ImageView>(R.id.iv_delivery_bike).setImageResource(R.drawable.ic_delivery_bike_gray)
            if(business.deliveryContract.deliveryInfo != null) {
                if (business.deliveryContract.deliveryInfo!!.acceptDelivery) {
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                }
            }else{
                requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
            }
            try{
                requireView().findViewById<LinearLayout>(R.id.layout_tab_delivery).background = requireContext().resources.getDrawable(R.drawable.shape_white_gray_3_border_6dp)
            }catch (e:Exception){
            }
            try{
                requireView().findViewById<LinearLayout>(R.id.layout_tab_pickup).background = requireContext().resources.getDrawable(R.drawable.shape_white_primary_3_border_6dp)
            }catch (e:Exception){
            }
        }else if(orderType == 3){
            // On-site mode takes the on-site discount, shows the table-number dialog and hides the
            // mode switch entirely.
            if(business.deliveryContract != null) {
                if(business.deliveryContract.onSiteInfo != null){
                    if(business.deliveryContract.onSiteInfo!!.isAcceptOnSite){
                        reduction = business.deliveryContract.onSiteInfo!!.reduction
                    }
                }
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.GONE
            try{
                DialogFactoryUtils.showDialogOnSiteInfo(context, tableNumber)
            }catch (e:Exception){
            }
            requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the basket bar from the global cart. An empty or missing cart hides the bar.
     */
    private fun initCart(){
        try {
            cart = VyndGlobal.getCart()
            if(cart != null && !cart!!.panierProducts.isNullOrEmpty()){
                // A cart type of 0 leaves the fragment's orderType as it was; any other type, for
                // example 2, switches the fragment to pickup.
                if(cart!!.orderType != 0){
                    orderType = cart!!.orderType
                }
                try{
                    // Clears the shared isOrderAdded flag whenever a non-empty cart is shown.
                    if(Utils.isOrderAdded){
                        Utils.isOrderAdded = false
                    }
                }catch (e:Exception){
                }
                // Opened from the basket screen, the bar is hidden so it does not link back to
                // where the user came from.
                if(from != Fragments.PANIER_FRAGMENT){
                    requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
                }
                requireView().findViewById<GoogleSansTextView>(R.id.tv_quantite_panier).text = cart!!.getQuantiteTotal().toString()
                // Formats with two decimals in the default locale; a total of 12.5 shows as
                // "12.50", or "12,50" in a comma locale.
                requireView().findViewById<GoogleSansTextView>(R.id.tv_prix_panier).text = String.format("%.2f", cart!!.calculerBasket())
            }else{
                requireView().findViewById<RelativeLayout>(R.id.layout_panier).visibility = View.GONE
            }
            // On the first call from onViewCreated the lateinit adapter is usually not assigned
            // yet; the throw is caught here, so allCategorieAdapter is not notified on that pass
            // either.
            adapter.notifyDataSetChanged()
            allCategorieAdapter.notifyDataSetChanged()
        }catch (e: Exception){
        }
    }

    private fun initAppBar() {
        requireView().findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(object:AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Collapsed exactly when the offset's magnitude equals the total scroll range:
                // with a range of 300, an offset of -300 gives 0 and shows the header title, while
                // -120 gives -180 and takes the expanded branch.
                if(Math.abs(verticalOffset) - requireView().findViewById<AppBarLayout>(R.id.app_bar).getTotalScrollRange() == 0){
                //  Collapsed
                    requireView().findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_primary)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name_header).visibility = View.VISIBLE
                }else{
                    //Expanded
                    requireView().findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.ic_back_white)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name_header).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Checks whether the global cart belongs to this business, starts loading the menu, and makes
     * the basket bar open the basket screen.
     */
    internal fun init() {

        // Warn when the active cart was filled for another business
        try {
            val currentCart = VyndGlobal.getCart()
            if(currentCart != null){
                val cartBusiness = currentCart.business
                if(cartBusiness != null){
                    // A cart business without cross info is matched by id alone. With cross info,
                    // the cart itself must be cross, and both cross element ids must match, before
                    // this business is compared.
                    if(cartBusiness.crossInfo != null){
                        // A cart whose crossInfo is not cross, although its business has cross
                        // info, always leads to the warning.
                        if(currentCart.crossInfo.isCross){
                            if(cartBusiness.crossInfo.isCross && currentCart.crossInfo.elementId.equals(cartBusiness.crossInfo.elementId)){
                                // With the cart's elementId matched, this business passes if it
                                // has no cross info but the same id. It also passes if it shares
                                // the element id and is itself cross; any other case warns.
                                if(this.business.crossInfo != null){
                                    if(this.business.crossInfo.elementId.equals(cartBusiness.crossInfo.elementId)){
                                        if(this.business.crossInfo.isCross){
                                            if(!cartBusiness.crossInfo.isCross){
                                                showNotTheSame(cartBusiness)
                                            }
                                        }else{
                                            showNotTheSame(cartBusiness)
                                        }
                                    }else{
                                        showNotTheSame(cartBusiness)
                                    }
                                } else{
                                    if(this.business.id != cartBusiness.id) {
                                        showNotTheSame(cartBusiness)
                                    }
                                }
                            }else{
                                showNotTheSame(cartBusiness)
                            }
                        }else{
                            showNotTheSame(cartBusiness)
                        }
                    }
                    else{
                        if(cartBusiness.id != this.business.id){
                            showNotTheSame(cartBusiness)
                        }
                    }
                }
            }
        }catch(e:Exception){
            // A null crossInfo on the cart reaches here as an exception; only the stack trace is
            // printed, and the menu still loads.
            e.printStackTrace()
        }
        try{
            getMenu()
        }catch (e:Exception){
        }
        // The bar is hidden until initCart finds a non-empty cart, so this listener only fires
        // once the basket has content.
        requireView().findViewById<RelativeLayout>(R.id.layout_panier).setOnClickListener {
            val intent = Intent(context, FragmentFactoryActivity::class.java)
            intent.putExtra("action", Fragments.PANIER_FRAGMENT)
            intent.putExtra("source", Screen.COMMANDER_BUSINESS)
            startActivity(intent)
        }
    }

    private fun getMenu() {

        val webServicesUtils = WebServicesUtils()
        // Everything below runs in the web-service callback; a null menu means there is nothing to
        // order, so the empty-menu layout replaces the menu and mode row.
        webServicesUtils.getMenu(context, business) { menu ->
            var hasError = false
            try {
                if (menu == null) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_exist_menu).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.layout_empty_menu).visibility = View.VISIBLE

                    return@getMenu

                }
                // The first menu returned is kept as the delivery menu. The categories list below
                // is also built from it, whatever the mode.
                DeliveryMenu = menu
                if(business.deliveryContract.pickUpInfo != null && business.deliveryContract.pickUpInfo!!.isAcceptPickUp){

                    val webServicesUtils = WebServicesUtils()
                    // With pickup accepted, the pager is built only after the second request
                    // returns, from the delivery menu in modes 0 or 1 and from the pickup menu
                    // otherwise.
                    webServicesUtils.getPickUpMenu(business, orderType){ pickUpMenu ->
                        this@CommanderBusinessFragment.PickUpMenu = pickUpMenu
                        if(orderType == 0 || orderType == 1){
                            initMenuAdapter(DeliveryMenu!!)
                        }else{
                            initMenuAdapter(pickUpMenu!!)
                        }
                    }
                }else{
                    try{
                        // The business has no pickup, but the cart is for pickup or on-site, so
                        // the mode row is hidden and the user must empty the cart or leave.
                        if(cart != null && cart!!.orderType != 0 && cart!!.orderType != 1){

                            requireView().findViewById<LinearLayout>(R.id.layout_option).visibility = View.GONE
                            // The guard stops a second dialog while one of the two emptying
                            // dialogs is still open.
                            if(!isDialogShown){
                                isDialogShown = true
                                val dialog = DialogFactoryUtils()
                                dialog.showActivatedBasketNotSameOrder(context)
                                dialog.setOnEmptyCardListener(object:DialogFactoryUtils.EmptyCartListener{
                                    override fun onEmptyCartDialogClosed(delete: Boolean) {
                                        if(delete){
                                            try{
                                                initMenuAdapter(DeliveryMenu!!)
                                            }catch (e:Exception){
                                            }
                                            try{
                                                doDelivery()
                                            }catch (e:Exception){

                                            }
                                        }else{
                                            try {
                                                // Keeping the mismatched cart closes the whole
                                                // activity, since this menu cannot serve it.
                                                activity?.finish()
                                            }catch (e:Exception){}

                                        }
                                        isDialogShown = false
                                    }
                                })
                            }
                        }else if(orderType == 0 || orderType == 1 || orderType == 3){
                            // No dialog is needed here, so delivery and on-site both list the
                            // delivery menu. Mode 2 without pickup support builds no pager in this
                            // branch.
                            initMenuAdapter(DeliveryMenu!!)
                        }
                    }catch (e:Exception){
                        // If the dialog path throws, delivery modes still get their pager.
                        if(orderType == 0 || orderType == 1){
                            initMenuAdapter(DeliveryMenu!!)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure above swaps in the empty-menu layout below, even after a pager was
                // already built.
                hasError = true
            }
            if (!hasError) {
                try{
                    requireView().findViewById<RelativeLayout>(R.id.layout_exist_menu).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.layout_empty_menu).visibility = View.GONE
                }catch (e:Exception){
                }

                try {
                    // The categories list comes from the delivery menu; a failure here is only
                    // printed and leaves hasError false.
                    val allCategories= menu!!.categories
                    allCategorieAdapter = AllCategorieAdapter(allCategories, context)
                    requireView().findViewById<RecyclerView>(R.id.rv_categories).layoutManager = LinearLayoutManager(context)
                    requireView().findViewById<RecyclerView>(R.id.rv_categories).adapter = allCategorieAdapter

                    allCategorieAdapter.setOnCategorySelected(object:OnActionPerformed<CategorySelected>{
                        override fun onPerform(categorie: CategorySelected) {

                            requireView().findViewById<LinearLayout>(R.id.layout_enlarge).visibility = View.GONE
                            requireView().findViewById<CoordinatorLayout>(R.id.layout_coordinator).visibility = View.VISIBLE
                            // A category's index is used directly as the tab and page position, so
                            // it assumes the pager lists categories in the same order as this
                            // list.
                            requireView().findViewById<TabLayout>(R.id.tabs).setScrollPosition(categorie.index, 0f, true)
                            requireView().findViewById<HackViewPager>(R.id.pager).currentItem = categorie.index
                        }
                    })
                }catch(e:Exception){
                    try{
                        println(e.message)
                    }catch(e:Exception){
                        hasError = true
                    }
                }

            }
            // Shows the empty-menu layout once the outer block has failed.
            if (hasError) {
                try{
                    requireView().findViewById<RelativeLayout>(R.id.layout_exist_menu).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.layout_empty_menu).visibility = View.VISIBLE
                }catch (e:Exception){
                    println(e.message)
                }

            }
        }
    }

    private fun initMenuAdapter(menu:Menu){

        // Each call builds a fresh pager with the current orderType, tableNumber and reduction, so
        // those must be set before calling; doDelivery and doPickUp later only update its list.
        adapter = MenuDetailsPager(childFragmentManager, menu, business, orderType, tableNumber, reduction)

        requireView().findViewById<HackViewPager>(R.id.pager).adapter = adapter

        // setupWithViewPager rebuilds the tabs from the new adapter's page titles, keeping tabs
        // and pages in step.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<HackViewPager>(R.id.pager))
    }



    private fun showNotTheSame(business: Business) {
        // Set before the dialog opens, so getMenu's order-type dialog stays away. It is cleared
        // only on the delete path, since the other path finishes the activity.
        isDialogShown = true
        val dialog = DialogFactoryUtils()
        // The dialog names the business the cart belongs to, which is passed in, not this
        // fragment's business.
        dialog.showActivatedBasketDialog(context, business)
        dialog.setOnEmptyCardListener(object:DialogFactoryUtils.EmptyCartListener{
            override fun onEmptyCartDialogClosed(delete: Boolean) {
                if(!delete)
                    activity?.finish()
                else{
                    try{
                        // If the delivery menu has not arrived yet, the !! throws and this rebuild
                        // is skipped; getMenu then builds the pager when the menu comes.
                        initMenuAdapter(DeliveryMenu!!)
                    }catch (e:Exception){
                    }
                    try{
                        doDelivery()
                    }catch (e:Exception){

                    }
                    isDialogShown = false
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initializeHeaderLayout() {
        try {
            // Names longer than 20 characters, say 24, drop both title views to 16sp so the long
            // name fits.
            if(business.name.length > 20){
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name_header).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            try{
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name).text = business.name
            }catch (e:Exception){

            }

            try{
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name_header).setText(business.name)
            }catch (e:Exception){

            }

            try{
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_average).setRateColoredBackground(business.average)
            }catch (e:Exception){

            }

            try{
                // If the bordered network image fails, the catch shows the placeholder with the
                // same white border, width 5.
                requireView().findViewById<NetworkImageView>(R.id.niv_business).setImageUrlWithCustomBorderColor(business.imageXs, context?.getString(R.color.white), 5, R.drawable.business_empty_photo)
            }catch (e:Exception){
                requireView().findViewById<NetworkImageView>(R.id.niv_business).setImageResource(R.drawable.business_empty_photo, context?.getString(R.color.white), 5)
            }

            try {
                if(business.randomImage != null){
                    requireView().findViewById<NetworkImageView>(R.id.iv_cover).setImageUrlRaw(business.randomImage?.imageXM)
                }
            }catch (e:Exception){

            }
            // The brand line appears only when the business has a brand, prefixed with "Chaine :".
            if(business.brand != null){
                requireView().findViewById<GoogleSansTextView>(R.id.tv_brand).visibility = View.VISIBLE
                requireView().findViewById<GoogleSansTextView>(R.id.tv_brand).text = "Chaine : ${business.brandName}"
            }else{
                requireView().findViewById<GoogleSansTextView>(R.id.tv_brand).visibility = View.GONE
            }
            // The address line prefers the subcategory label and appends " · parentLabel,
            // locationName" when a location name exists, e.g. "A · B, C". Otherwise it uses the
            // parent and location, then the raw address, and hides the line when none is set.
            if(business.subcategoryLabel != ""){
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).visibility = View.VISIBLE
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).text = business.subcategoryLabel
                if(business.locationName != "")
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).append(" · ${business.place.parentLabel}, ${business.locationName}")
            }else{
                if(business.locationName != ""){
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).visibility = View.VISIBLE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).text = "${business.place.parentLabel}, ${business.locationName}"
                }else if(business.address != null && business.address != ""){
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).visibility = View.VISIBLE
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).text = business.address
                }else{
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).visibility = View.GONE
                }
            }
            // The cast assumes the host context is an AppCompatActivity; back simply finishes it.
            requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener({
                (context as AppCompatActivity).finish()
            })

            // Sets the offer line here too; initSelectedTab later hides it for pickup and on-site
            // modes. An exception anywhere earlier in this method skips the rest, including this.
            try{
                if(business.simpleOffer != null){
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).text = business.simpleOffer.getCaption()
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.GONE
                }
            }catch (e:Exception){
                requireView().findViewById<GoogleSansTextView>(R.id.tv_offer_description).visibility = View.GONE
            }



        } catch (e: Exception) {

        }

    }

}
