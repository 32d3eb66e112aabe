/*
 * Builds the delivery home screen: it reads launch arguments once in onCreate, inflates the
 * layout, and starts a set of independent network requests whose callbacks each show or hide one
 * section (current and last orders, banners, offers, businesses near the selected city,
 * free-delivery businesses, wallet balance). loadView checks connectivity and either calls
 * showView, which fires those requests, or hideView plus the empty-data layout with a retry.
 * onResume re-syncs the stored user, wallet and cart, reacts to flags in Utils that other screens
 * set (picked order, added order, changed address) and runs any pending link from the arguments.
 * Link fields are cleared by resetLinkValue after use, so a link is acted on only once.
 */
package com.dradevia.acidlabs.dradevia.livraison

import android.animation.ValueAnimator
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dradevia.acidlabs.dradevia.Adapters.Businesses.BusinessCardHorizontalAdapter
import com.dradevia.acidlabs.dradevia.Adapters.Home.HomeBannerAdapter
import com.dradevia.acidlabs.dradevia.Adapters.Offers.OfferHomeAdapter
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.ConnectivityService
import com.dradevia.acidlabs.dradevia.GPSTracker
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.Offer
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.BottomSheet.BottomSheetOutOfArea
import com.dradevia.acidlabs.dradevia.UI.Checkout.SemsemPayTutotActivity
import com.dradevia.acidlabs.dradevia.UI.Profile.Settings.ProfileSettingsActivity
import com.dradevia.acidlabs.dradevia.UI.SupportChatActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.UI.User.LoginActivity
import com.dradevia.acidlabs.dradevia.UI.Utils.ScanActivity
import com.dradevia.acidlabs.dradevia.Utils.Screen
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.layouts.DialogFactoryUtils
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataDialog
import com.dradevia.acidlabs.dradevia.Utils.layouts.EmptyDataLayout
import com.dradevia.acidlabs.dradevia.Utils.layouts.HeaderAddressLayout
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.livraison.historique.HorizontalCommandeAdapter
import com.thekhaeng.pushdownanim.PushDownAnim
import com.welnovio.solution.model.entites.networking.ListResponse

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home screen fragment whose content depends on connectivity, on whether VyndGlobal holds a
 * logged-in user and a cart, and on the address returned by
 * PreferenceManagerService.getSelectedAddress.
 */
class LivraisonFragment : Fragment() {

    companion object {
        /**
         * The five numeric and boolean parameters are unwrapped with !!, so passing null for any
         * of them throws NullPointerException before the fragment exists; only type and elementId
         * may be null.
         */
        fun newInstance(
            type: String?,
            elementId: String?,
            orderType: Int?,
            tableNumber: Int?,
            isCross: Boolean?,
            isHasPickUp: Boolean?,
            isHasDelivery: Boolean?
        ): LivraisonFragment {
            val args = Bundle()
            val fragment = LivraisonFragment()
            // The Bundle is attached before it is filled; the fragment keeps the same Bundle
            // object, so the puts below still end up in its arguments.
            fragment.arguments = args
            args.putString("type", type)
            args.putString("elementId", elementId)
            args.putInt("orderType", orderType!!)
            args.putInt("tableNumber", tableNumber!!)
            args.putBoolean("isCross", isCross!!)
            args.putBoolean("isHasPickUp", isHasPickUp!!)
            args.putBoolean("isHasDelivery", isHasDelivery!!)
            return fragment
        }
    }

    private var myFragmentManager: FragmentManager? = null
    /**
     * type, elementId, tableNumber, orderType, isCross, isHasDelivery and isHasPickUp hold a
     * pending link read in onCreate; dynamicLinkTreatment reads them on each resume and
     * resetLinkValue clears them once the link is handled.
     */
    var type: String? = null
    var elementId: String? = null
    var tableNumber: Int? = 0
    var orderType: Int? = 0
    var isCross: Boolean = false
    private var locationManager: LocationManager? = null;

    var gpsTracker: GPSTracker? = null
    /**
     * Last order list received by getCommandes; onResume edits this cached copy to drop a picked
     * order without a new request.
     */
    private var userOrders: ArrayList<Commande>? = ArrayList()

    /**
     * Set by the first balance reply so the logo pulse plays only once per fragment instance, even
     * though the balance is requested on several occasions.
     */
    var isAnimated: Boolean = false;

    var isHasDelivery: Boolean = false;
    var isHasPickUp: Boolean = false;
    var deliveryAddress: Address = Address()

    var isCommingSoonShowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // A failure to get the location service is swallowed and the field stays null.
        try {
            if (locationManager == null)
                locationManager =
                    requireContext().getSystemService(AppCompatActivity.LOCATION_SERVICE) as LocationManager
        } catch (e: Exception) {

        }

        //region *** Init The Fragment Type ***
        try {
            // getString gives null when arguments or the key are missing, so type simply stays
            // null.
            type = this.arguments?.getString("type")
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment elementId ***
        try {
            // A missing bundle or key makes the elvis throw, the catch swallows it, and elementId
            // keeps its default null.
            elementId = this.arguments?.getString("elementId") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment orderType ***
        try {
            // Bundle.getInt returns 0 for a missing key, so only a null arguments bundle reaches
            // the throw; either way orderType ends as 0. The boolean reads below behave the same
            // with false.
            orderType = this.arguments?.getInt("orderType") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment tableNumber ***
        try {
            tableNumber = this.arguments?.getInt("tableNumber") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment isCross ***
        try {
            isCross = this.arguments?.getBoolean("isCross") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment isHasDelivery ***
        try {
            isHasDelivery = this.arguments?.getBoolean("isHasDelivery") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** Init The Fragment isHasPickUp ***
        try {
            isHasPickUp = this.arguments?.getBoolean("isHasPickUp") ?: throw NullPointerException()
        } catch (e: Exception) {

        }
        //endregion

        //region *** init fragment manager
        try {
            myFragmentManager = this@LivraisonFragment.childFragmentManager
        } catch (e: java.lang.Exception) {

        }
        //endregion
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_livraison, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each analytics call has its own try, so a logging failure cannot stop the rest of the
        // view setup.
        try {
            Application.logEventFirebase("home_screen")
        } catch (ex: java.lang.Exception) {

        }

        try {
            Application.logSimpleEventFacebook("home_screen")
        } catch (ex: java.lang.Exception) {

        }

        // Online goes to loadView; offline hides the content and opens the empty-data layout with
        // code 0, the code every offline branch in this file passes (request failures pass 35).
        // Retry calls loadView, which checks connectivity again.
        try {
            if (ConnectivityService.isOnline(context)) {
                loadView()
            } else {
                hideView()
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.openView(0)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.setOnRetryListener {
                    loadView()
                }
            }
        } catch (err: Exception) {
        }

        try {
            // When the Mcoin balance request answers with a non-200 code, getSemsemBalanceMcoin
            // sets a new click listener on this same wallet view.
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_wallet))
                .setOnClickListener {
                    try {
                        startActivity(Intent(context, SemsemPayTutotActivity::class.java))
                    } catch (ex: Exception) {
                    }
                }
        } catch (ex: java.lang.Exception) {
        }

        //region *** Click on See All ***
        try {
            seeAllOnClick()
        } catch (err: Exception) {
        }
        //endregion

        //region *** Init Bubble ***
        try {
            // Shows the hint image next to the header for four seconds; see showBubble.
            showBubble()
        } catch (err: Exception) {

        }
        //endregion

        //region *** SUPPORT ICON CLICK ***
        try {
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.iv_support))
                .setOnClickListener {
                    try {
                        startActivity(Intent(context, SupportChatActivity::class.java))
                    } catch (ex: Exception) {

                    }
                }
        } catch (ex: Exception) {
        }
        //endregion

        //region *** Cart Btn Click ***
        requireView().findViewById<ImageView>(R.id.cart_btn).setOnClickListener {
            try {
                // Opens the cart screen only when both a logged-in user and a cart exist;
                // otherwise the tap does nothing, matching the disabled icon set by
                // initDradeviaCard.
                if (VyndGlobal.getLoggedInUser() != null && VyndGlobal.getCart() != null) {
                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                    intent.putExtra("business", VyndGlobal.getCart().business as Serializable)
                    intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                    startActivity(intent)
                }
            } catch (ex: Exception) {

            }
        }
        //endregion

        //region *** Cart Scan Click ***
        requireView().findViewById<ImageView>(R.id.cart_scanner).setOnClickListener {
            try {
                Application.logEventFirebase("btn_scanned")
            } catch (ex: java.lang.Exception) {

            }

            try {
                Application.logSimpleEventFacebook("btn_scanned")
            } catch (ex: java.lang.Exception) {

            }

            try {
                // A positive Utils.days shows the pick-up dialog instead of the scanner; zero or a
                // negative value opens ScanActivity.
                if (Utils.days > 0) {
                    DialogFactoryUtils.showPickUpDialog(context)
                } else {
                    val scanIntent = Intent(context, ScanActivity::class.java)
                    try {
                        // A null context turns into a NullPointerException that the inner catch
                        // prints, so no scanner opens when the fragment is detached.
                        context?.let { it.startActivity(scanIntent) } ?: throw NullPointerException()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (ex: Exception) {

            }
        }
        //endregion

        //region *** Cart User Click ***
        requireView().findViewById<ImageView>(R.id.iv_user).setOnClickListener {
            try {
                // Without a User instance, the tap goes to login with "from" set to DELIVERY_FRAGMENT.
                if (User.getInstance() == null) {
                    val goToLogin = Intent(context, LoginActivity::class.java)
                    goToLogin.putExtra("from", Fragments.DELIVERY_FRAGMENT)
                    startActivity(goToLogin)
                } else {
                    this.startActivity(
                        Intent(
                            context,
                            ProfileSettingsActivity::class.java
                        )
                    )
                }
            } catch (ex: Exception) {

            }
        }
        //endregion

        //region *** Homepage Swiper ***
        requireView().findViewById<SwipeRefreshLayout>(R.id.homepage_swiper).setOnRefreshListener {
            // Pull-to-refresh repeats the startup connectivity branch; showView and hideView both
            // clear the refreshing spinner, so the gesture ends either way.
            if (ConnectivityService.isOnline(context)) {
                loadView()
            } else {
                hideView()
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.openView(0)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.setOnRetryListener {
                        loadView()
                    }
            }
        }
        //endregion

        //region *** Shortcut Cart Action ***
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_panier_actif))
            .setOnClickListener {
                // Takes the cart's business without a check here; this row is visible only after
                // initDradeviaCard found a logged-in user and a cart.
                val intent = Intent(context, FragmentFactoryActivity::class.java)
                intent.putExtra("business", VyndGlobal.getCart().business as Serializable)
                intent.putExtra("action", Fragments.PANIER_FRAGMENT)
                startActivity(intent)
            }
        //endregion

        //region *** Show Buttom Sheet For Out Of Region ***
        try {
            // Shows the out-of-area sheet when the selected address is flagged unavailable; a null
            // address throws inside the try, so no sheet appears.
            if (!PreferenceManagerService.getSelectedAddress().isAvailable) {
                showButtomSheet()
            }
        } catch (ex: Exception) {

        }

        //endregion

    }

//region *** Get Semsem Balance (mcoin) ***
    private fun getSemsemBalanceMcoin() {
        // Callers call this only after checking that a logged-in user exists.
        var phoneNumber = VyndGlobal.getLoggedInUser().phone
        //region *** remove indicatif ***
        if (phoneNumber.trim().toString().length > 8) {
            if (phoneNumber.startsWith("216")) {
                phoneNumber = phoneNumber.removePrefix("216")
            }
            if (phoneNumber.startsWith("+216")) {
                phoneNumber = phoneNumber.removePrefix("+216")
            }
        }
        //endregion
        RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient()
            .getBalanace("+216" + phoneNumber)
            .enqueue(object : Callback<Double> {
                // Any reply, whatever its code, makes the wallet area visible and may start the
                // logo pulse; only a 200 goes on to the second balance request.
                override fun onResponse(call: Call<Double>, responseMcoin: Response<Double>) {
                    try {
                        requireView().findViewById<View>(R.id.layout_wallet).visibility =
                            View.VISIBLE
                    } catch (ex: Exception) {

                    }
                    try {
                        if (!isAnimated) {
                            isAnimated = true
                            // Animates 0.5 to 1.0 over 1000 ms; repeatCount 2 with REVERSE plays
                            // three passes (up, down, up), about three seconds in all, ending at
                            // full scale.
                            val logoAnimator: ValueAnimator = ValueAnimator.ofFloat(0.5f, 1.0f)
                            logoAnimator.setDuration(1000)
                            logoAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                                try {
                                    // Each frame looks the view up again inside a try, so frames
                                    // that run after the view is destroyed are dropped.
                                    requireView().findViewById<ImageView>(R.id.ic_logo_bordered)
                                        .scaleX = animation.animatedValue as Float
                                } catch (ex: Exception) {

                                }
                                try {
                                    requireView().findViewById<ImageView>(R.id.ic_logo_bordered)
                                        .scaleY = animation.animatedValue as Float
                                } catch (ex: Exception) {

                                }
                            })
                            logoAnimator.repeatCount = 2
                            logoAnimator.repeatMode = ValueAnimator.REVERSE
                            logoAnimator.start()
                        }
                    } catch (ex: Exception) {

                    }
                    try {
                        if (responseMcoin.code() == 200) {
                            // A 200 with a null body throws on !!, the outer catch swallows it,
                            // and the second request is not made.
                            val mcoin: Double = responseMcoin.body()!!
                            // Passes the stripped number; getSemsemBalanceTnd adds the same "+216"
                            // prefix again, so both requests use the same number.
                            getSemsemBalanceTnd(phoneNumber, mcoin)
                        } else {

                            try {
                                // Without a balance the two amount rows are hidden and a tap on
                                // the wallet opens the store listing through the market: scheme,
                                // falling back to the web address when no activity handles that
                                // scheme.
                                requireView().findViewById<LinearLayout>(R.id.layout_tnd).visibility = LinearLayout.GONE
                                requireView().findViewById<LinearLayout>(R.id.layout_mpay).visibility = LinearLayout.GONE
                                requireView().findViewById<View>(R.id.layout_wallet)
                                    .setOnClickListener {
                                        try {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.tledger.semsempay")
                                                )
                                            )
                                        } catch (anfe: Exception) {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.tledger.semsempay")
                                                )
                                            )
                                        }


                                    }
                            } catch (ex: Exception) {

                            }
                        }
                    } catch (ex: Exception) {

                    }
                }

                // A failed request still shows the wallet area, with whatever amount rows and
                // click handling it already had.
                override fun onFailure(call: Call<Double>, t: Throwable) {
                    try {
                        requireView().findViewById<View>(R.id.layout_wallet).visibility = View.VISIBLE
                    } catch (ex: Exception) {

                    }
                }

            })

    }

    /**
     * Second step of the balance chain, called only from a 200 reply to the Mcoin request, with
     * the Mcoin amount passed along so both figures appear together.
     */
    private fun getSemsemBalanceTnd(phoneNumber: String, mcoin: Double) {
        RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient()
            .getBalanaceTnd("+216" + phoneNumber)
            .enqueue(object : Callback<Double> {
                override fun onResponse(call: Call<Double>, response: Response<Double>) {
                    try {
                        // Only a 200 makes both amount rows visible and fills them; any other code
                        // leaves the rows as they were. Example: a body of 12.5 shows "12.5dt",
                        // and an mcoin of 3.0 shows "3.0", since Double.toString always keeps a
                        // decimal part.
                        if (response.code() == 200) {
                            val tnd: Double = response.body()!!
                            requireView().findViewById<LinearLayout>(R.id.layout_tnd).visibility =
                                LinearLayout.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.layout_mpay).visibility =
                                LinearLayout.VISIBLE
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_solde_tnd).text =
                                tnd.toString() + "dt"
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_solde_mcoin).text =
                                mcoin.toString()
                        }
                    } catch (ex: Exception) {

                    }


                }

                override fun onFailure(call: Call<Double>, t: Throwable) {
                    try {
                        requireView().findViewById<View>(R.id.layout_wallet).visibility = View.VISIBLE
                    } catch (ex: Exception) {

                    }
                }
            })
    }
    //endregion

    override fun onResume() {
        super.onResume()

        try {
            // Builds the stored global user from User.getInstance when only the latter exists, so
            // the logged-in check just below sees the user.
            if (User.getInstance() != null && VyndGlobal.getLoggedInUser() == null) {
                setGlobalUser(User.getInstance())
            }
        } catch (err: Exception) {

        }

        try {
            // Logged in: refresh the balance and the cart icon and row. Otherwise the wallet, cart
            // shortcut, last-order card, current-orders list and the new-order layout are all
            // hidden.
            if (VyndGlobal.getLoggedInUser() != null) {
                try {
                    getSemsemBalanceMcoin()
                } catch (ex: Exception) {

                }
                initDradeviaCard()
            } else {
                requireView().findViewById<View>(R.id.layout_wallet).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_panier_actif)?.visibility =
                    View.GONE
                requireView().findViewById<DerniereCommandeLayout>(R.id.layout_derniere_commande).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_commander_nouveau).visibility =
                    View.GONE

            }
        } catch (err: Exception) {

        }

        //region *** Control Remove pick from client list ***
        try {
            // Utils.orderPickedId is set outside this class; the last cached order with that id is
            // dropped and the list is redrawn without a request. findLast giving null makes
            // remove(null) a no-op, so the list is only redrawn. The id is then cleared so this
            // runs once.
            if (Utils.orderPickedId.isNullOrEmpty() == false) {
                userOrders?.remove(userOrders?.findLast { it.id.equals(Utils.orderPickedId) })
                initCommandes(userOrders)
                Utils.orderPickedId = ""
            }
        } catch (ex: Exception) {

        }

        try {
            // Utils.isOrderAdded asks for a full refetch of the orders; the flag is reset right
            // after the request is queued.
            if (Utils.isOrderAdded) {
                getCommandes()
                Utils.isOrderAdded = false
            }
        } catch (ex: Exception) {

        }
        //endregion

        if (Utils.addressChanged) {
            // The flag is cleared before reloading, so the reload happens once per address change
            // even if it fails.
            Utils.addressChanged = false
            if (ConnectivityService.isOnline(context)) {
                loadView()
            } else {
                hideView()
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.openView(0)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.setOnRetryListener {
                        loadView()
                    }
            }
        }

        try {
            // Refreshes the header with the current selected address on every resume, since the
            // address can change on other screens.
            initRegion()
        } catch (ex: java.lang.Exception) {
        }

        //region *** Dynamic Link Treatment ***
        try {
            // Runs on every resume; resetLinkValue empties the fields after a handled link, so
            // later resumes do nothing.
            dynamicLinkTreatment()
        } catch (ex: java.lang.Exception) {
        }

    }

    /**
     * Acts only when both elementId and type are non-empty. With orderType 0 or 1 the types
     * "speciality", "offer" and "partner" each open a different screen; with any other orderType
     * only "partner" is handled and every other type just clears the link. Example: type "offer",
     * elementId "42", orderType 0 opens DELIVERY_OFFER_DETAILS titled "Livraison" with elementId
     * "42", then clears the fields.
     */
    private fun dynamicLinkTreatment() {

        try {
            if (!elementId.isNullOrEmpty()) {
                if (!type.isNullOrEmpty()) {

                    if (orderType == 0 || orderType == 1) {
                        if (type == "speciality") {
                            val intent = Intent(context, FragmentFactoryActivity::class.java)
                            intent.putExtra("action", Fragments.DELIVERY_RESULT_ALL)
                            try {
                                intent.putExtra("titler", "Restauration")
                            } catch (err: Exception) {

                            }
                            try {
                                intent.putExtra("elementId", elementId)
                            } catch (err: Exception) {

                            }

                            try {
                                intent.putExtra("isCross", isCross)
                            } catch (ex: java.lang.Exception) {

                            }
                            try {
                            intent.putExtra("isHasPickUp", isHasPickUp)
                            } catch (ex: java.lang.Exception) {

                            }
                            try {
                            intent.putExtra("isHasDelivery", isHasDelivery)
                            } catch (ex: java.lang.Exception) {

                            }
                            try {
                                // The cast makes Kotlin pick the Serializable overload of
                                // putExtra, so tableNumber and orderType go in as boxed Integers
                                // in this branch.
                                intent.putExtra("tableNumber", tableNumber as Serializable?)
                            } catch (ex: java.lang.Exception) {

                            }

                            try {
                                intent.putExtra("isHasDelivery", isHasDelivery)
                            } catch (ex: java.lang.Exception) {

                            }
                            try {
                                intent.putExtra("orderType", orderType as Serializable?)
                            } catch (ex: java.lang.Exception) {

                            }
                            try {
                                startActivity(intent)
                            } catch (ex: Exception) {

                            }

                            // Cleared after launching so the same link is not opened again on the
                            // next resume.
                            resetLinkValue()

                        } else if (type == "offer") {
                            val intent = Intent(context, FragmentFactoryActivity::class.java)
                            intent.putExtra("action", Fragments.DELIVERY_OFFER_DETAILS)
                            intent.putExtra("titler", "Livraison")
                            try {
                                intent.putExtra("elementId", elementId)
                            } catch (err: Exception) {

                            }
                            try {
                                startActivity(intent)
                            } catch (err: Exception) {

                            }
                            resetLinkValue()
                        } else if (type == "partner") {
                            // The business lookup is asynchronous; the screen opens and the fields
                            // are cleared only when it returns a business. A null business leaves
                            // the fields set, so the lookup is tried again on the next resume.
                            WebServicesUtils().getBusiness(context, elementId) { business ->
                                if (business != null) {
                                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                                    intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                                    intent.putExtra("business", business)
                                    try {
                                        intent.putExtra("elementId", elementId)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("isCross", isCross)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("isHasPickUp", isHasPickUp)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("isHasDelivery", isHasDelivery)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("tableNumber", tableNumber as Serializable?)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("isHasDelivery", isHasDelivery)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("orderType", orderType as Serializable?)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        startActivity(intent)
                                    } catch (err: Exception) {

                                    }
                                    resetLinkValue()
                                }
                            }
                        }
                    } else {
                        if (type == "partner") {
                            WebServicesUtils().getBusiness(context, elementId) { business ->
                                if (business != null) {
                                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                                    intent.putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                                    intent.putExtra("business", business)
                                    try {
                                        // In this branch orderType and tableNumber go in as plain
                                        // Int extras through !!, unlike the Serializable form used
                                        // for orderType 0 and 1.
                                        intent.putExtra("orderType", orderType!!)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    try {
                                        intent.putExtra("tableNumber", tableNumber!!)
                                    } catch (ex: java.lang.Exception) {

                                    }
                                    // Here the fields are cleared before the launch, so a failing
                                    // startActivity still drops the link.
                                    resetLinkValue()
                                    try {
                                        startActivity(intent)
                                    } catch (err: Exception) {

                                    }

                                }
                            }
                        } else {
                            // An orderType other than 0 or 1 with a type other than "partner" is
                            // discarded without opening anything.
                            resetLinkValue()
                        }
                    }

                }
            }
        } catch (err: Exception) {

        }

    }

    /**
     * Empty strings fail the isNullOrEmpty checks in dynamicLinkTreatment, which then ignores the
     * link until new arguments arrive.
     */
    private fun resetLinkValue() {
        elementId = ""
        tableNumber = 0
        orderType = 0
        type = ""
        isCross = false
        isHasDelivery = false
        isHasPickUp = false
    }

    /**
     * Copies the User into a StoredUser and stores it in VyndGlobal. Null names become empty
     * strings, so a first name with a null last name gives a full name ending in a space. The
     * phone stays empty when mobile is null or empty. isConfirmed counts as confirmed only when it
     * equals 1. On any exception the stack trace is printed and no global user is set.
     */
    private fun setGlobalUser(user: User) {
        try {
            var userId = ""
            var userPhone = ""
            try {
                userId = "${user.id}"
            } catch (ex: Exception) {

            }
            val firstName = user.fname ?: ""
            val lastName = user.lname ?: ""
            val userEmail = user.email ?: ""
            if (user.mobile != null && user.mobile.isNotEmpty()) {
                userPhone = user.mobile
            }
            val userConfirmation = user.isConfirmed == 1
            val storedUser = StoredUser(
                userId,
                firstName,
                lastName,
                firstName + " " + lastName,
                userPhone,
                userEmail,
                "",
                0,
                false,
                userConfirmation,
                ArrayList()
            )
            VyndGlobal.setLoggedInUser(storedUser)
        } catch (err: Exception) {
            err.printStackTrace()

        }

    }

    private fun initRegion() {
        // The view?. call makes this do nothing when the fragment has no view.
        this.view?.findViewById<HeaderAddressLayout>(R.id.layout_header)
            ?.init(PreferenceManagerService.getSelectedAddress())
    }

    private fun initDradeviaCard() {
        // The cart icon and the active-cart shortcut row follow the same test used by the cart
        // button click: a logged-in user and a non-null cart.
        if (VyndGlobal.getLoggedInUser() != null && VyndGlobal.getCart() != null) {
            requireView().findViewById<ImageView>(R.id.cart_btn)
                .setImageResource(R.drawable.ic_cart)
            requireView().findViewById<LinearLayout>(R.id.layout_panier_actif)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_panier_actif)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.cart_btn)
                .setImageResource(R.drawable.ic_cart_disabled)
        }
    }

    private fun seeAllOnClick() {
        // All three "see all" links open DELIVERY_RESULT_ALL and differ in the title passed as
        // "titler"; the region link also passes isHasDelivery and isHasPickUp as true. Each launch
        // goes through context?, so a detached fragment opens nothing, and the analytics that
        // follow print and swallow their own failures.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_deliver_free_see_all))
            .setOnClickListener {
                val intent = Intent(context, FragmentFactoryActivity::class.java)
                intent.putExtra("action", Fragments.DELIVERY_RESULT_ALL)
                intent.putExtra("titler", "Livraison gratuite")
                context?.startActivity(intent)
                try {
                    Application.logEventFirebase("livraison_gratuite")
                } catch (err: Exception) {
                    println(err.message)
                }
                try {
                    Application.logSimpleEventFacebook("livraison_gratuite")
                } catch (err: Exception) {
                    println(err.message)
                }
            }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_specialtie_recommande_see_all))
            .setOnClickListener {
                val intent = Intent(
                    context,
                    FragmentFactoryActivity::class.java
                )
                intent.putExtra(
                    "action",
                    Fragments.DELIVERY_RESULT_ALL
                )
                intent.putExtra(
                    "titler",
                    "Spécialité recommandée"
                )
                context?.startActivity(intent)
                try {
                    Application.logEventFirebase("recommended_specialty_delivery")
                } catch (err: Exception) {
                    println(err.message)
                }
                try {
                    Application.logSimpleEventFacebook("recommended_specialty_delivery")
                } catch (err: Exception) {
                    println(err.message)
                }
            }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_deliver_region_see_all))
            .setOnClickListener {
                val intent = Intent(context, FragmentFactoryActivity::class.java)
                intent.putExtra("action", Fragments.DELIVERY_RESULT_ALL)
                intent.putExtra("titler", "Restauration")
                intent.putExtra("isHasDelivery", true)
                intent.putExtra("isHasPickUp", true)
                context?.startActivity(intent)

                try {
                    Application.logEventFirebase("all_result_delivery")
                } catch (err: Exception) {
                    println(err.message)
                }
                try {
                    Application.logSimpleEventFacebook("all_result_delivery")
                } catch (err: Exception) {
                    println(err.message)
                }
            }
    }

    /**
     * Checks connectivity again even when a caller already did. Offline, the empty-data layout is
     * shown; its retry reloads when online, or else opens the EmptyDataDialog through showDialog.
     */
    private fun loadView() {
        try {
            if (ConnectivityService.isOnline(context))
                showView()
            else {
                hideView()
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.openView(0)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.setVisibility(View.VISIBLE)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.setOnRetryListener {
                        if (ConnectivityService.isOnline(context)) loadView() else showDialog()
                    }
            }

        } catch (err: java.lang.Exception) {
            println(err.message)
        }
    }

    /**
     * The progress bar shown here is hidden only by the banners callback in getSpecialties. The
     * five requests run in parallel and each fills its own section, with its own try so one
     * failing to start does not stop the others.
     */
    private fun showView() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_container)?.visibility = View.VISIBLE
        try {
            this.view?.findViewById<SwipeRefreshLayout>(R.id.homepage_swiper)?.isRefreshing = false
        } catch (err: Exception) {

        }

        try {
            getCommandes()
        } catch (err: Exception) {

        }

        try {
            getSpecialties()
        } catch (err: Exception) {

        }

        try {
            getAvailableOffers()
        } catch (err: Exception) {

        }

        try {
            getBusinessByRegion()
        } catch (err: Exception) {

        }

        try {
            getFreeDeliveryBusinesses()
        } catch (err: Exception) {

        }
        // onResume also requests the balance for a logged-in user, so when online and logged in
        // the first display sends the balance request twice; isAnimated keeps the logo pulse to
        // the first reply.
        if (VyndGlobal.getLoggedInUser() != null) {
            //region *** Get Solde Semsem Pay ***
            try {
                getSemsemBalanceMcoin()
            } catch (err: Exception) {

            }
            //endregion
        }

    }

    private fun getAvailableOffers() {
        // A Retrofit Call sends nothing until it is enqueued, so building the unfiltered call
        // first costs nothing when it is replaced by the city-filtered one. If reading the address
        // throws, the unfiltered call is used.
        var offersCall: Call<ListResponse<Offer>> =
            RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getAvailbleDeliveryOffer()

        try {
            if (PreferenceManagerService.getSelectedAddress() != null) {
                offersCall =
                    RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
                        .getAvailbleDeliveryOfferRegion(
                            PreferenceManagerService.getSelectedAddress().cityId
                        )
            }
        } catch (ex: Exception) {

        }

        offersCall.enqueue(object : Callback<ListResponse<Offer>> {
            override fun onResponse(
                call: Call<ListResponse<Offer>>,
                response: Response<ListResponse<Offer>>
            ) {
                try {
                    // A null body makes size!! throw, and the catch hides the offers section just
                    // like an empty list.
                    if (response.body()?.size!! > 0) {
                        requireView().findViewById<LinearLayout>(R.id.layout_offres).visibility =
                            View.VISIBLE
                        initOffers(response.body()?.items)
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.layout_offres).visibility =
                            View.GONE
                    }
                } catch (ex: Exception) {
                    try {
                        requireView().findViewById<LinearLayout>(R.id.layout_offres).visibility =
                            View.GONE
                    } catch (ignored: Exception) {

                    }
                }

            }

            // A failed offers request hides the whole content container and shows the empty-data
            // layout with code 35, even when the other sections loaded.
            override fun onFailure(call: Call<ListResponse<Offer>>, t: Throwable) {
                if (view == null) return
                this@LivraisonFragment.hideView()
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.openView(35)
                requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                    ?.setOnRetryListener {
                        this@LivraisonFragment.loadView()
                    }

            }

        })

    }

    private fun getCommandes() {

        // Offline gives the same offline UI as loadView; online with no logged-in user sends
        // nothing and leaves the order views as they are.
        if (ConnectivityService.isOnline(context)) {
            if (VyndGlobal.getLoggedInUser() != null) {
                val commandes = RetrofitServiceFacotry.getSemsemOrderApiRestrofitServiceClient()
                    .getUserCommandes(VyndGlobal.getLoggedInUser().id, 2)
                commandes.enqueue(object : Callback<ListResponse<Commande>> {
                    override fun onResponse(
                        call: Call<ListResponse<Commande>>,
                        response: Response<ListResponse<Commande>>
                    ) {
                        try {
                            // Replaces the cached userOrders with the new page; onResume's
                            // picked-order removal works on this list.
                            userOrders =
                                response.body()?.items as java.util.ArrayList<Commande>?
                            initCommandes(userOrders)
                        } catch (err: Exception) {

                        }

                    }

                    override fun onFailure(call: Call<ListResponse<Commande>>, t: Throwable) {
                        if (view == null) return
                        this@LivraisonFragment.hideView()
                        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                            ?.openView(35)
                        requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                            ?.setOnRetryListener {
                                this@LivraisonFragment.loadView()
                            }
                    }

                })
            }
        } else {
            hideView()
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)
                ?.openView(0)
            requireView().findViewById<EmptyDataLayout>(R.id.empty_data_layout)?.setOnRetryListener {
                loadView()
            }
        }


    }

    /**
     * Splits the orders into the horizontal current-orders list and a single last-order card; both
     * views are shown or hidden again on every call, so it can be rerun on the cached list.
     */
    private fun initCommandes(commandes: List<Commande>?) {

        requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours)
            ?.setLayoutManager(
                LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )

        var commandesPrise = ArrayList<Commande>()
        commandes!!.forEach {
            // Orders with orderType 0 or 1 count as current only when isCurrentOrder is true,
            // orderDate exists and pickUpFromClientDate is null or empty. Example: an orderType 1
            // order with a pick-up date is left out. Any other orderType counts when
            // isCurrentOrderType is true. An exception while testing an order skips just that
            // order.
            if(it.orderType == 0 || it.orderType == 1){
                try {
                    if(it.isCurrentOrder() && it.orderDate != null && it.orderDate.pickUpFromClientDate.isNullOrEmpty()){
                        commandesPrise.add(it)
                    }
                }catch (ex: java.lang.Exception){

                }
            }else{
                if(it.isCurrentOrderType()){
                    commandesPrise.add(it)
                }
            }
        }


        if(commandesPrise.isEmpty()){
            requireView().findViewById<RecyclerView>(
                R.id.rv_commandes_en_cours
            )?.visibility = View.GONE
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_commandes_en_cours)
                ?.setAdapter(
                    HorizontalCommandeAdapter(context, commandesPrise)
                )
        }


        // The card shows the first finished order in the order the server returned; the close
        // button hides it until the next call.
        var commandesDerniere: ArrayList<Commande> = java.util.ArrayList(commandes.filter {
            it.isFinished()
        })

        if (commandesDerniere.isNullOrEmpty()) {
            requireView().findViewById<DerniereCommandeLayout>(R.id.layout_derniere_commande)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<DerniereCommandeLayout>(R.id.layout_derniere_commande)?.visibility =
                View.VISIBLE
            requireView().findViewById<DerniereCommandeLayout>(R.id.layout_derniere_commande)
                ?.init(commandesDerniere.first())
            requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                requireView().findViewById<DerniereCommandeLayout>(R.id.layout_derniere_commande).visibility =
                    View.GONE
            }
        }

    }

    private fun initOffers(offers: List<Offer>?) {
        // Called only when the reply had at least one offer, so offers is non-null here.
        val adapterOffer = OfferHomeAdapter(
            context,
            offers
        )
        requireView().findViewById<ViewPager>(R.id.dsv_offres)?.adapter = adapterOffer
        // Keeping as many off-screen pages as there are offers keeps every offer page alive; with
        // 5 offers the limit is 5.
        requireView().findViewById<ViewPager>(R.id.dsv_offres).offscreenPageLimit =
            offers!!.size
        try {
            // ViewPager takes the page margin in pixels, so the gap is 10 px whatever the screen
            // density.
            requireView().findViewById<ViewPager>(R.id.dsv_offres)
                .setPageMargin(10)
        } catch (ex: Exception) {

        }
        // Links the dot indicator to the pager so there is one dot per offer page.
        requireView().findViewById<TabLayout>(R.id.tab_dots_offer)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.dsv_offres))
    }

    /**
     * Loads the home banners into a vertical list; when this callback runs it also hides the
     * progress bar started in showView, whether or not banners came back.
     */
    private fun getSpecialties() {
        WebServicesUtils().getHomeBanners { data ->
            if (view == null) return@getHomeBanners

            //region *** Control List Empty ***
            if (data != null && data.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_banners)?.visibility = View.VISIBLE
                val specialtysAdapter = HomeBannerAdapter(context, data)
                requireView().findViewById<RecyclerView>(R.id.rv_banners)
                    ?.setLayoutManager(
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    )
                requireView().findViewById<RecyclerView>(R.id.rv_banners)
                    ?.setAdapter(specialtysAdapter)
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_banners)?.visibility = View.GONE
            }
            //endregion

            //region *** Progress Bar GONE ***
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            //endregion
        }
    }

    private fun getFreeDeliveryBusinesses() {
        // Unfiltered first request with the values 0 and 10; a selected address with a non-empty
        // cityId replaces it with a request carrying that cityId and city name.
        var freeDeliveryCall: Call<ListResponse<Business>> =
            RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
                .getFreeDeliveryBusinesses("", "", "", 0, 10)
        if (PreferenceManagerService.getSelectedAddress() != null && PreferenceManagerService.getSelectedAddress().cityId.isNullOrEmpty() == false) {
            freeDeliveryCall = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
                .getFreeDeliveryBusinesses(
                    "", PreferenceManagerService.getSelectedAddress().cityId,
                    PreferenceManagerService.getSelectedAddress().city,
                    0, 10
                )
        }
        freeDeliveryCall.enqueue(object : Callback<ListResponse<Business>> {
            override fun onResponse(
                call: Call<ListResponse<Business>>,
                response: Response<ListResponse<Business>>
            ) {
                // An answer that comes after the user has left the screen finds no view.
                if (view == null) return

                //region *** Control List Empty ***
                if (response.body()
                        ?.items != null && response.body()?.items!!.isNotEmpty()
                ) {
                    requireView().findViewById<LinearLayout>(R.id.layout_livraison_gratuite)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_livraison_gratuite)
                        ?.setLayoutManager(
                            LinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                        )
                    requireView().findViewById<RecyclerView>(R.id.rv_livraison_gratuite)
                        ?.setAdapter(
                            BusinessCardHorizontalAdapter(
                                context,
                                java.util.ArrayList(response.body()?.items ?: ArrayList<Business>()),
                                Screen.HOME
                            )
                        )
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_livraison_gratuite)
                        ?.visibility = View.GONE
                }
                //endregion

            }

            // A failure leaves the free-delivery section as it was.
            override fun onFailure(call: Call<ListResponse<Business>>, t: Throwable) {

            }
        })

    }

    private fun getBusinessByRegion() {
        // Same pattern as the free-delivery request, with 20 in place of 10.
        var regionCall: Call<ListResponse<Business>> =
            RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
                .getBusinessByRegion("", "", "", 0, 20)
        if (PreferenceManagerService.getSelectedAddress() != null && PreferenceManagerService.getSelectedAddress().cityId.isNullOrEmpty() == false) {
            regionCall = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
                .getBusinessByRegion(
                    "", PreferenceManagerService.getSelectedAddress().cityId,
                    PreferenceManagerService.getSelectedAddress().city,
                    0, 20
                )
        }
        regionCall.enqueue(object : Callback<ListResponse<Business>> {
            override fun onResponse(
                call: Call<ListResponse<Business>>,
                response: Response<ListResponse<Business>>
            ) {
                // An answer that comes after the user has left the screen finds no view.
                if (view == null) return

                //region *** Control List Empty ***
                if (response.body()
                        ?.items != null && response.body()?.items!!.isNotEmpty()
                ) {
                    // The default title is used when no city name is known. With a city, "Livre à
                    // " (8 characters) plus the name is cut to 25 characters and "..." is added.
                    // Example: a 20-character name gives 28 characters, shown as the first 25 plus
                    // "..."; a 17-character name gives exactly 25 and is kept whole.
                    var livre = "Livraison à Tunis"
                    if (PreferenceManagerService.getSelectedAddress() != null && PreferenceManagerService.getSelectedAddress().city.isNullOrEmpty() == false) {
                        livre =
                            "Livre à ${PreferenceManagerService.getSelectedAddress().city}"
                        try {
                            if (livre.length > 25) {
                                livre = livre.substring(0, 25) + "..."
                            }
                        } catch (ex: Exception) {

                        }
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_livre_region)
                            ?.text = livre
                    } else {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_livre_region)
                            ?.text = livre
                    }
                    requireView().findViewById<LinearLayout>(R.id.layout_livre_region)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rv_livre_region)
                        ?.setLayoutManager(
                            LinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                            )
                        )
                    requireView().findViewById<RecyclerView>(R.id.rv_livre_region)
                        ?.setAdapter(
                            BusinessCardHorizontalAdapter(
                                context,
                                java.util.ArrayList(response.body()?.items ?: ArrayList<Business>()),
                                Screen.HOME
                            )
                        )
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layout_livre_region)?.visibility =
                        View.GONE
                }
                //endregion

            }

            // A failure leaves the region section as it was.
            override fun onFailure(call: Call<ListResponse<Business>>, t: Throwable) {

            }

        })
    }

    /**
     * Hides the wallet, content container and progress bar and stops the refresh spinner. Each
     * lookup goes through view?., so with no view it does nothing; the callers then open the
     * empty-data layout themselves.
     */
    private fun hideView() {

        try {
            this.view?.findViewById<View>(R.id.layout_wallet)?.visibility = View.GONE
        } catch (ex: Exception) {
        }
        try {
            this.view?.findViewById<LinearLayout>(R.id.layout_container)?.visibility = View.GONE
        } catch (ex: Exception) {
        }
        try {
            this.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        } catch (e: Exception) {
        }
        try {
            this.view?.findViewById<SwipeRefreshLayout>(R.id.homepage_swiper)?.isRefreshing = false
        } catch (e: Exception) {
        }
    }

    private fun showButtomSheet() {

        // The sheet gets the selected address and 0; a null context means no sheet is built or
        // shown.
        val outOfRegionSheet = context?.let {
            BottomSheetOutOfArea(
                it, PreferenceManagerService.getSelectedAddress(),
                0
            )
        }

        // Shown on the host activity's support fragment manager, which requires the host to be an
        // AppCompatActivity; the tag is empty.
        outOfRegionSheet?.show(
            (context as AppCompatActivity).supportFragmentManager,
            ""
        )
    }

    private fun showBubble() {

        requireView().findViewById<ImageView>(R.id.iv_click_modify).visibility = View.VISIBLE
        try {
            // Handler() binds to the looper of the calling thread; it is called from onViewCreated
            // on the main thread, and after 4000 ms the hint is hidden only if the view still
            // exists.
            val handler = Handler()
            handler.postDelayed(Runnable {

                view?.findViewById<ImageView>(R.id.iv_click_modify)?.visibility = View.GONE

            }, 4000)
        } catch (exc: Exception) {

        }

    }

    private fun showDialog() {
        try {
            if (context != null) {

                val newFragment = EmptyDataDialog.newInstance(0)
                // When fragmentManager is null, the !! throws, the outer catch swallows it, and no
                // dialog appears.
                val transaction: FragmentTransaction =
                    (if (fragmentManager != null) requireFragmentManager().beginTransaction() else null)!!
                transaction.add(newFragment, "loading")
                // commitAllowingStateLoss lets the dialog be added even after the host state has
                // been saved, with the dialog lost if the state is later restored.
                transaction.commitAllowingStateLoss()

                // The dialog's button reloads when online; otherwise it calls showDialog again,
                // which adds another dialog under the same "loading" tag.
                newFragment.setOnMainButtonClickListener {
                    if (ConnectivityService.isOnline(context)) loadView() else showDialog()
                }
            }

        } catch (exc: Exception) {
        }
    }

}
