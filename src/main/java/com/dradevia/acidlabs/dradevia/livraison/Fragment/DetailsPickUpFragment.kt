/*
 * Shows the pick-up order summary for a PreparationCommande passed in the arguments: the business
 * name and address, the cart total, the customer's phone number and an optional instruction text.
 * It then sends the filled-in order on to the checkout screen. On each resume it asks the server,
 * keyed by the user's phone, for a voucher and for an organization promotion, and shows a block
 * for each one returned. The two discounts exclude each other: each toggle checks the other's flag
 * first, and the activate and cancel methods rewrite tv_total and tv_old_total from the live cart
 * price. Only an activated discount is copied into the order, and most steps sit in their own
 * empty catch, so a failure leaves that part of the screen unchanged.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bitvale.switcher.SwitcherX
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande
import com.dradevia.acidlabs.dradevia.Model.livraison.Voucher
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotion
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionCondition
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.Const
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.images.NetworkImageView
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.thekhaeng.pushdownanim.PushDownAnim

import es.dmoral.toasty.Toasty

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailsPickUpFragment : Fragment() {
    /**
     * Set in onCreate from the "preparation_commande" argument, or to a fresh PreparationCommande
     * when that is absent, so it is initialized before any view method reads it; goToNextPage
     * fills in its remaining fields and passes it on.
     */
    private lateinit var preparationCommande: PreparationCommande
    /**
     * Filled only by a 200 response in verifyVoucher; while it is null, activateVoucher skips the
     * subtraction.
     */
    private var voucher: Voucher? = null
    /**
     * Replaced by each 200 response in verifyOrganizationPromotion; its usedValue holds the
     * discount computed by activatePromotion and is reset to 0.0 by cancelPromotion.
     */
    private var organizationPromotion: OrganizationPromotion? = null
    /**
     * Snapshot of the global cart taken in onCreate; goToNextPage reads the order type, table
     * number and business from it, while the totals re-read the global cart each time.
     */
    private var cart: Cart? = null
    private var business: Business? = null
    /**
     * The voucher button refuses to act while isPromotionActivated is true, and the promotion
     * switcher is pushed back off while isVoucherActivated is true, so through these handlers at
     * most one discount is applied.
     */
    var isPromotionActivated = false
    var isVoucherActivated = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If reading the cart fails, cart stays null; cart?.orderType!! in goToNextPage then
        // throws, the order button's catch swallows it, and no checkout screen opens.
        try {
            cart = VyndGlobal.getCart()
        } catch (e: Exception) {
        }
        // The key matches the one newInstance writes; a missing argument bundle or entry yields an
        // empty PreparationCommande instead of a crash.
        preparationCommande = arguments?.getSerializable("preparation_commande") as PreparationCommande? ?: PreparationCommande()
        try {
            business = preparationCommande.business
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_details_pick_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow finishes the host activity rather than popping a back stack entry.
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        // initData calls requireView(), so it has to run here, after the view exists, and not in
        // onCreate.
        try {
            initData()
        } catch (e: Exception) {
        }
        try {
            // setPaintFlags replaces the text view's paint flags with the strike-through flag
            // alone, which marks tv_old_total as the undiscounted price whenever it is shown.
            view.findViewById<GoogleSansTextView>(R.id.tv_old_total).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        } catch (e: Exception) {
        }
    }

    private fun initData() {
        // The phone row and the add-phone row both open the same phone input screen; the number it
        // returns arrives in onActivityResult under REQUEST_PHONE.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)).setOnClickListener {
            val intent = Intent(context, FragmentFactoryActivity::class.java)
            intent.putExtra("action", Fragments.INPUT_TEL_FRAGMENT)
            startActivityForResult(intent, Const.REQUEST_PHONE)
        }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)).setOnClickListener {
            val intent = Intent(context, FragmentFactoryActivity::class.java)
            intent.putExtra("action", Fragments.INPUT_TEL_FRAGMENT)
            startActivityForResult(intent, Const.REQUEST_PHONE)
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name).text = business!!.name
        } catch (e: Exception) {
        }
        // The address line falls back to the business description when locationName is null or
        // empty.
        try {
            val locationName: CharSequence? = business!!.locationName
            if (locationName.isNullOrEmpty()) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).text = business!!.description
            } else {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_business_adresse).text = business!!.locationName
            }
        } catch (e: java.lang.Exception) {
        }
        // The voucher value is subtracted only while a voucher is activated, and the pre-discount
        // price goes to tv_old_total. Example: a price of 12.50 and a voucher of 15.0 give -2.50,
        // which the clamp shows as "0.00 dt". A null price throws at total!!, and the catch leaves
        // tv_total as it was. String.format uses the default locale, so the decimal separator may
        // be a comma.
        try {
            var total = VyndGlobal.getCart().calculerPrixPanier()
            if (total != null && isVoucherActivated && voucher != null && voucher!!.value != 0.0) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text = String.format("%.2f", total) + " dt"
                total -= voucher!!.value
            }
            val shownTotal = if (total!! < 0) 0.0 else total!!
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", shownTotal) + " dt"
        } catch (e: Exception) {
        }
        // The handler goes on only when a global cart exists, the logged-in user is confirmed and
        // the cart has a business; a missing piece returns silently, and an exception from a
        // missing user is swallowed by the outer catch.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande)).setOnClickListener {
            try {
                VyndGlobal.getCart() ?: return@setOnClickListener
                if (VyndGlobal.getLoggedInUser().confirmed) {
                    VyndGlobal.getCart().business ?: return@setOnClickListener
                    goToNextPage()
                } else {
                    try {
                        Toasty.error(requireContext(), "Vous devez confirmer votre numéro de téléphone", Toast.LENGTH_SHORT, true).show()
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
        // checkInputs has no try of its own here, so a failure inside it propagates to the catch
        // around initData in onViewCreated.
        checkInputs()
    }

    /**
     * Reached only from the order button after its checks pass; it is the only path from this
     * screen to the checkout screen.
     */
    private fun goToNextPage() {
        try {
            // Each analytics event is caught separately, so a logging failure never blocks the
            // checkout.
            Application.logEventFirebase("begin_checkout")
        } catch (e: Exception) {
        }
        try {
            Application.logSimpleEventFacebook("fb_mobile_initiated_checkout")
        } catch (e: java.lang.Exception) {
        }
        // Only a discount whose flag is set travels with the order. A voucher or promotion that
        // was loaded but not activated is cleared to null, which also overwrites any value already
        // on the incoming PreparationCommande.
        try {
            if (isVoucherActivated) {
                preparationCommande.voucher = voucher
            } else
                preparationCommande.voucher = null
        } catch (e: Exception) {
        }
        try {
            if (isPromotionActivated) {
                preparationCommande.organizationPromotion = organizationPromotion
            } else
                preparationCommande.organizationPromotion = null
        } catch (e: Exception) {
        }
        // The client number is taken from the text shown in tv_number, as filled in by
        // verifyPhoneNumber.
        preparationCommande.instructions = requireView().findViewById<GoogleSansEditText>(R.id.et_instructions)?.text?.toString()
        preparationCommande.numeroClient = requireView().findViewById<GoogleSansTextView>(R.id.tv_number)?.text?.toString()
        // These !! throw when the cart snapshot from onCreate is null, leaving before any activity
        // starts; the order button's catch absorbs the exception.
        preparationCommande.orderType = cart?.orderType!!
        preparationCommande.tableNumber = cart?.tableNumber!!
        val intent = Intent(context, FragmentFactoryActivity::class.java)
        intent.putExtra("action", Fragments.CHECKOUT_PICK_UP)
        // The business passed to checkout comes from the cart snapshot, not from
        // preparationCommande.business, which fills the header.
        intent.putExtra("business", cart?.business)
        intent.putExtra("preparation_commande", preparationCommande)
        activity?.startActivity(intent)
    }

    /**
     * Enables the order button and tints its background with the accent color only for a confirmed
     * logged-in user; an unconfirmed user gets a bottom toast and a gray, disabled button. With no
     * logged-in user nothing changes. The cast assumes the layout background is a GradientDrawable
     * and throws otherwise.
     */
    private fun checkInputs() {
        if (VyndGlobal.getLoggedInUser() != null) {
            if (VyndGlobal.getLoggedInUser().confirmed) {
                (requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.colorAccent))
                requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).isEnabled = true
            } else {
                if ((!VyndGlobal.getLoggedInUser().confirmed)) {
                    BottomCustomToast(context, "Vous devez vérifier votre numéro", 1).show()
                }
                (requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).background as GradientDrawable).setColor(ResourceUtils.getColor(R.color.gray_2))
                requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).isEnabled = false
            }
        }
    }

    /**
     * Each step has its own catch, so a failed voucher lookup does not stop the promotion lookup,
     * the cart check or the phone refresh. Both lookups are asynchronous: their callbacks run
     * after onResume returns, and every resume sends new requests.
     */
    override fun onResume() {
        super.onResume()
        try {
            checkVoucher()
        } catch (e: Exception) {
        }
        try{
            checkOrganizationPromotion()
        } catch (e: Exception) {
        }
        try {
            // With no global cart left there is nothing to order, so the screen closes itself.
            if(VyndGlobal.getCart() == null){
                activity?.finish()
            }
        } catch (e: Exception) {
        }
        try {
            checkInputs()
        } catch (e: Exception) {
        }
        try {
            if (VyndGlobal.getLoggedInUser() != null) {
                verifyPhoneNumber()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The phone comes from the logged-in user when there is one, otherwise from
     * User.getInstance().mobile. Example: "20123456" becomes "+21620123456", while "", the literal
     * "null" and any number already containing "+216" pass through unchanged.
     */
    private fun checkVoucher() {
        if (VyndGlobal.getLoggedInUser() != null || User.getInstance() != null) {
            var phone = if (VyndGlobal.getLoggedInUser() != null) {
                VyndGlobal.getLoggedInUser().phone
            } else {
                User.getInstance().mobile
            }
            // Prefix the number with the +216 country code when it is missing
            if (phone.length != 0 && phone != "null" && !phone.contains("+216")) {
                phone = "+216$phone"
            }
            try {
                this.verifyVoucher(phone)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Derives the phone by the same rule as checkVoucher, e.g. "98765432" becomes "+21698765432",
     * and sends it to verifyOrganizationPromotion.
     */
    private fun checkOrganizationPromotion() {
        if (VyndGlobal.getLoggedInUser() != null || User.getInstance() != null) {
            var phone = if (VyndGlobal.getLoggedInUser() != null) {
                VyndGlobal.getLoggedInUser().phone
            } else {
                User.getInstance().mobile
            }
            // Prefix the number with the +216 country code when it is missing
            if (phone.length != 0 && phone != "null" && !phone.contains("+216")) {
                phone = "+216$phone"
            }
            try {
                this.verifyOrganizationPromotion(phone)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Runs on every resume; the business objectId sent with the request is null when business
     * could not be read in onCreate.
     */
    private fun verifyVoucher(phone: String) {
        try {
            WidgetUtils.hideKeyboard(view)
        } catch (e: Exception) {
        }
        // The voucher is looked up for this phone and this business's objectId; any non-200
        // response or network failure hides the voucher block and cancels an activated voucher,
        // which could no longer be cancelled there.
        RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient().checkVoucher(phone, business?.objectId).enqueue(object : Callback<Voucher?> {
            override fun onResponse(call: Call<Voucher?>, response: Response<Voucher?>) {
                try {
                    if (response.code() == 200) {
                        // On a 200 response the button handler is set again and reads the voucher
                        // field only at click time, so it acts on the latest voucher.
                        requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility = View.VISIBLE
                        voucher = response.body()
                        requireView().findViewById<TextView>(R.id.tv_desc).text = "Vous avez un bon de réduction de " + String.format("%.2f", voucher?.value) + " dt que \n vous pouvez activer pour cette commande"
                        val voucherButton = requireView().findViewById<RelativeLayout>(R.id.rl_button)
                        PushDownAnim.setPushDownAnimTo(voucherButton).setOnClickListener {
                            // The order of checks matters: an active promotion blocks the voucher
                            // entirely, so the promotion has to be switched off first; otherwise
                            // the button toggles between activateVoucher and cancelVoucher.
                            if (isPromotionActivated) {
                                try {
                                    Toasty.warning(requireContext(), "vous devez désactiver l'activation de l'offre", Toast.LENGTH_SHORT, true).show()
                                } catch (e: Exception) {
                                }
                            } else if (isVoucherActivated) {
                                cancelVoucher()
                            } else {
                                activateVoucher()
                            }
                        }
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility = View.GONE
                        if (isVoucherActivated) cancelVoucher()
                    }
                } catch (e: Exception) {
                }
            }
            override fun onFailure(call: Call<Voucher?>, t: Throwable) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility = View.GONE
                    if (isVoucherActivated) cancelVoucher()
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Unlike verifyVoucher, this request is keyed only by phone, with no business.
     */
    private fun verifyOrganizationPromotion(phone: String) {
        RetrofitServiceFacotry.getSemsemAccountApiRetrofitServiceClient().checkPromotion(phone).enqueue(object : Callback<OrganizationPromotion?> {
            override fun onResponse(call: Call<OrganizationPromotion?>, response: Response<OrganizationPromotion?>) {
                try {
                    if (response.code() == 200) {
                        // The earlier promotion's usedValue is read before the field is replaced;
                        // with no earlier promotion, the !! throws and the fallback is 0.0.
                        val previousUsedValue: Double = try {
                            organizationPromotion!!.usedValue
                        } catch (e: Exception) {
                            0.0
                        }
                        organizationPromotion = response.body()
                        // Type codes are compared with enum ordinals, so the server's numbers must
                        // follow the declaration order of OrganizationPromotionType, and
                        // reordering its constants changes which branch runs. A DeliveryPrice
                        // promotion is stored, but here no block is shown or hidden for it.
                        if (organizationPromotion!!.type != OrganizationPromotionType.DeliveryPrice.ordinal) {
                            // Only a non-zero earlier usedValue is copied onto the fresh
                            // promotion; cancelPromotion resets it to 0.0, so a cancelled
                            // promotion is not restored here.
                            if (previousUsedValue != 0.0) {
                                try {
                                    organizationPromotion!!.usedValue = previousUsedValue
                                } catch (e: Exception) {
                                }
                            }
                            initPromotionLayout(organizationPromotion!!)
                            // Checking isVoucherActivated first forces the switcher back off while
                            // a voucher is active; otherwise each change flips between
                            // cancelPromotion and activatePromotion by the flag, not by the
                            // switcher's checked state.
                            requireView().findViewById<SwitcherX>(R.id.switcher).setOnCheckedChangeListener { _ ->
                                if (isVoucherActivated) {
                                    try {
                                        requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(false)
                                        Toasty.warning(requireContext(), "vous devez désactiver l'activation de bon de réduction", Toast.LENGTH_SHORT, true).show()
                                    } catch (e: Exception) {
                                    }
                                } else if (isPromotionActivated) {
                                    cancelPromotion()
                                } else {
                                    activatePromotion()
                                }
                            }
                        }
                    } else {
                        // A non-200 response hides the promotion block but leaves
                        // organizationPromotion and isPromotionActivated as they were.
                        requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility = View.GONE
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(call: Call<OrganizationPromotion?>, t: Throwable) {
                try {
                    requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility = View.GONE
                } catch (e: Exception) {
                }
            }
        })
    }
    /**
     * Switches on the activated voucher look (green background, "Annuler" label, check icon) and
     * subtracts the voucher value from the live cart price, clamping below zero. Example: a price
     * of 30.00 and a voucher of 5.0 show "30.00 dt" struck through and "25.00 dt" in the accent
     * color. A null price leaves both totals untouched, though the flag and the look are still
     * switched.
     */
    private fun activateVoucher() {
        isVoucherActivated = true
        requireView().findViewById<LinearLayout>(R.id.layout_activated_bon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_inactive_bon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_activer).text = "Annuler"
        requireView().findViewById<TextView>(R.id.tv_activer).setTextColor(ResourceUtils.getColor(R.color.black_real))
        requireView().findViewById<RelativeLayout>(R.id.layout_container_bon_de_reduction).background = context!!.resources.getDrawable(R.drawable.bon_de_reduction_bg_green)
        var total = VyndGlobal.getCart().calculerPrixPanier()
        if (total != null) {
            if (voucher != null && voucher!!.value != 0.0) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text = String.format("%.2f", total) + " dt"
                total -= voucher!!.value
            }
            val shownTotal = if (total < 0) {
                0.0
            } else {
                total
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", shownTotal) + " dt"
            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.colorAccent))
        }
    }

    /**
     * Public, so code outside this fragment can turn the promotion on; it checks the switcher,
     * sets the flag, then computes the discount.
     */
    fun activatePromotion() {
        try {
            requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(true)
        } catch (e: Exception) {
        }
        isPromotionActivated = true
        var total = VyndGlobal.getCart().calculerPrixPanier()
        // A Percentage promotion takes value percent of the cart price, e.g. 40.00 at 15 gives
        // 6.00 and shows "34.00 dt". An Ammount promotion uses value as is, and any other type,
        // DeliveryPrice included, gives 0.0 and leaves the total unchanged. usedValue records the
        // unclamped discount, so a 10.0 amount on an 8.00 cart stores 10.0 while "0.00 dt" is
        // shown.
        val price = if (organizationPromotion!!.type == OrganizationPromotionType.Percentage.ordinal) {
            val percentagePrice = if (total != null) (total * organizationPromotion!!.value) / 100 else 0.0
            organizationPromotion!!.usedValue = percentagePrice
            percentagePrice
        } else if (organizationPromotion!!.type == OrganizationPromotionType.Ammount.ordinal) {
            val amount = organizationPromotion!!.value
            organizationPromotion!!.usedValue = amount
            amount
        } else {
            0.0
        }
        if (total != null) {
            if (price != 0.0) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text = String.format("%.2f", total) + " dt"
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                total -= price
            }
            total = if (total < 0) {
                0.0
            } else {
                total
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", total) + " dt"
            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.colorAccent))
        }
    }

    /**
     * Restores the inactive voucher look, hides tv_old_total and shows the plain cart price,
     * clamped at zero, in the black20 color; no promotion discount is subtracted here.
     */
    private fun cancelVoucher() {
        isVoucherActivated = false
        requireView().findViewById<LinearLayout>(R.id.layout_inactive_bon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_activated_bon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_activer).text = "activer"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        requireView().findViewById<TextView>(R.id.tv_activer).setTextColor(ResourceUtils.getColor(R.color.gray_5))
        requireView().findViewById<RelativeLayout>(R.id.layout_container_bon_de_reduction).background = context!!.resources.getDrawable(R.drawable.bon_de_reduction_bg_yellow)
        val total = VyndGlobal.getCart().calculerPrixPanier()
        if (total != null) {
            val shownTotal = if (total < 0) {
                0.0
            } else {
                total
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", shownTotal) + " dt"
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.black20))
        }
    }

    /**
     * Sets usedValue to 0.0 first, which also keeps verifyOrganizationPromotion from carrying the
     * amount onto the next response; the !! throws when no promotion has been loaded.
     */
    fun cancelPromotion() {
        isPromotionActivated = false
        organizationPromotion!!.usedValue = 0.0
        try {
            requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(false)
        } catch (e: Exception) {
        }
        // Only tv_old_total is hidden and the total is recomputed from the plain cart price; the
        // strike-through flag stays set for the next activation.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE
        val total = VyndGlobal.getCart().calculerPrixPanier()
        if (total != null) {
            val shownTotal = if (total < 0) {
                0.0
            } else {
                total
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", shownTotal) + " dt"
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.black20))
        }
    }

    /**
     * Fills the promotion block field by field, each in its own catch, so a missing organization
     * or a bad end date leaves only that line unchanged.
     */
    private fun initPromotionLayout(organizationPromotion: OrganizationPromotion) {
        try {
            requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility = View.VISIBLE
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_name).text = organizationPromotion.name
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<NetworkImageView>(R.id.iv_organization).setImageUrl(organizationPromotion.organization.image)
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_oganization_name).text = organizationPromotion.organization.name
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_expiration_date).text = "Cette offre expire le " + DateUtils.ConvertMongoDateString(organizationPromotion.endDate)
        } catch (e: Exception) {
        }
        try {
            // Percentage values use DecimalFormat("###.#"), so 12.5 gives "12.5%" and 10.0 gives
            // "10%"; the amount and delivery types show two decimals plus " dt". A value of 0.0
            // always clears the label.
            var text = if (organizationPromotion.type == OrganizationPromotionType.Percentage.ordinal) {
                try {
                    DecimalFormat("###.#").format(organizationPromotion.value) + "%"
                } catch (e: Exception) {
                    ""
                }
            } else if (organizationPromotion.type == OrganizationPromotionType.Ammount.ordinal) {
                String.format("%.2f", organizationPromotion.value) + " dt"
            } else if (organizationPromotion.type == OrganizationPromotionType.DeliveryPrice.ordinal) {
                String.format("%.2f", organizationPromotion.value) + " dt"
            } else {
                ""
            }
            text = if(organizationPromotion.value == 0.0) "" else text
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_value).text = text
        } catch (e: Exception) {
        }
        try {
            // Payment condition codes are also matched by enum ordinal, and an unknown code leaves
            // the label empty.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_condition).text =
                    if (organizationPromotion.condition == OrganizationPromotionCondition.All.ordinal) {
                        "Tout type de paiement"
                    } else if (organizationPromotion.condition == OrganizationPromotionCondition.BandCard.ordinal) {
                        "Paiement par cate bancaire"
                    } else if (organizationPromotion.condition == OrganizationPromotionCondition.Cash.ordinal) {
                        "Paiement en espèce"
                    } else
                        ""
        } catch (e: Exception) {
        }
    }
    /**
     * With a usable phone (non-empty and not the literal "null"), the number row replaces the
     * add-phone row, and tv_unconfrimed appears for an unconfirmed user. The text color is set to
     * black only on the confirmed branch, so an unconfirmed number keeps the color it already had.
     */
    private fun verifyPhoneNumber() {
        try {
            if (VyndGlobal.getLoggedInUser().phone.length != 0 && VyndGlobal.getLoggedInUser().phone != "null") {
                requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility = View.GONE
                requireView().findViewById<GoogleSansTextView>(R.id.tv_number).text = VyndGlobal.getLoggedInUser().phone
                if (VyndGlobal.getLoggedInUser().confirmed) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_number).setTextColor(Color.BLACK)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_unconfrimed).visibility = View.GONE
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_unconfrimed).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Updates only the view, so this number is what goToNextPage sends. Android delivers the
     * result before onResume, and verifyPhoneNumber there writes the logged-in user's phone into
     * tv_number again when that phone is usable.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.REQUEST_PHONE && data != null && data.getStringExtra("tel") != null) {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_number).text = data.getStringExtra("tel")
            requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility = View.GONE
            checkInputs()
        }
    }

    companion object {
        /**
         * Stores the order under the same "preparation_commande" key that onCreate reads.
         */
        fun newInstance(preparationCommande: PreparationCommande): DetailsPickUpFragment {
            val fragment = DetailsPickUpFragment()
            val args = Bundle()
            args.putSerializable("preparation_commande", preparationCommande)
            fragment.arguments = args
            return fragment
        }
    }
}
