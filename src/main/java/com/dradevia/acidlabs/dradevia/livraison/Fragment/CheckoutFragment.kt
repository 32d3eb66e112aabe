/*
 * Runs the delivery checkout screen: it reads the shared global cart and a PreparationCommande
 * passed in the arguments, shows the totals, delivery fee, tip, payment method and promo code, and
 * submits the order when the user confirms. onCreate loads the cart, the preferred address, the
 * preparation and the two discount values; onViewCreated calls initData, which calls initPayment
 * and then wires every listener. Confirming goes through passerCommande, then the
 * verifyUserAndActivate* and callActivate* pair that applies, then callOrderService, which posts
 * preparationCommande.prepareJson() and opens either the payment screen or the order-tracking
 * screen. The listeners share preparationCommande, payment and lastSelectedPayment, the two
 * discount values and the global cart's pourboir. The progress dialog stored in dialog is created
 * in passerCommande and dismissed from whichever network callback ends the flow.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.messaging.FirebaseMessaging
import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Cart
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande
import com.dradevia.acidlabs.dradevia.Model.livraison.PromoCode
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionCondition
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.OnDoubleResult
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Checkout.SemsemPayTutotActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.dradevia.acidlabs.dradevia.livraison.dialog.CustomDateTimePickerDialog
import com.thekhaeng.pushdownanim.PushDownAnim
import com.welnovio.solution.features.livraison.checkout.Payment

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.steamcrafted.loadtoast.LoadToast

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Meant to be built through newInstance so that its arguments carry the PreparationCommande.
 * Nearly every UI or data step is wrapped in its own try/catch that drops the exception, so a
 * failing step is skipped and the next step still runs.
 */
class CheckoutFragment : Fragment() {

    /**
     * Copy of the global cart taken in onCreate and used only to read missingItems and business;
     * the tip buttons and price calculations read VyndGlobal.getCart() again each time, so they
     * change the global cart, not this field.
     */
    private var cart: Cart? = null
    /**
     * Address read from preferences in onCreate; it overrides the preparation's address and gives
     * the city used as the messaging topic on confirm.
     */
    private var selectedAddress: Address? = null
    /**
     * Order being built on this screen: it is replaced in onCreate by the argument copy, changed
     * by the promo, tip and confirm listeners, and serialized by prepareJson in callOrderService.
     */
    private var preparationCommande: PreparationCommande = PreparationCommande()

    /**
     * Payment sent with the order; the wallet checkbox can overwrite it, and lastSelectedPayment
     * holds the choice to restore when that checkbox is cleared.
     */
    private var payment: Payment? = null
    private var lastSelectedPayment: Payment? = null
    /**
     * Set only by the date-time picker callback; it stays null and programmed stays false when the
     * user never opens the picker, and both are copied into preparationCommande on confirm.
     */
    private var deliveryDate: Date? = null

    private var programmed: Boolean = false
    /**
     * Analytics bundle filled on confirm with pay type, date and time, then with the order value
     * after success, and logged as USER_ORDER.
     */
    private var params = Bundle()

    /**
     * Blocking progress dialog shown by passerCommande; the network callbacks dismiss it through
     * dialog!!, inside try blocks, so a missing dialog is silently skipped.
     */
    private var dialog: AlertDialog? = null

    /**
     * Discount amounts subtracted from every total this screen shows; 0.0 means no voucher or no
     * organization promotion, and the subtraction is skipped.
     */
    private var voucherValue = 0.0
    private var organizationPromotionValue = 0.0

    /**
     * Each step has its own try, so a failure in the cart, status bar or address lookup does not
     * stop the preparation from being read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            cart = VyndGlobal.getCart()
        } catch (ex: Exception) {
        }
        try {
            WidgetUtils.changeStatusBarColors(activity, R.color.white)
        } catch (ignored: Exception) {
        }
        try {
            selectedAddress = PreferenceManagerService.getSelectedAddress()
        } catch (ignored: Exception) {
        }
        try {
            params = Bundle()
        } catch (ignored: Exception) {
        }

        try {
            // Keeps the soft keyboard hidden when the screen opens, even though the promo code
            // field is on it.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (ignored: Exception) {
        }
        try {

            val bundle = arguments
            // The safe cast to PreparationCommande? turns a missing argument into null, which the
            // elvis replaces with an empty PreparationCommande; a value of another type throws,
            // the outer catch takes it, and the default from the field initializer stays.
            preparationCommande = bundle?.getSerializable("preparation_commande") as PreparationCommande?
                    ?: PreparationCommande()
            try {
                // The address stored in preferences takes priority over the one the preparation
                // arrived with, and is only written when the two differ.
                selectedAddress?.let {
                    if (preparationCommande.selectedAddress != it) {
                        preparationCommande.selectedAddress = it
                    }
                }
            } catch (ignored: Exception) {
            }
            if (preparationCommande.voucher != null) {
                // The voucher value is converted to Double so it can be subtracted from the Double
                // totals built later.
                voucherValue = preparationCommande.voucher!!.value.toDouble()
            }
            if (preparationCommande.organizationPromotion != null) {
                // The promotion's usedValue, not a nominal value, is what gets subtracted from the
                // totals.
                organizationPromotionValue = preparationCommande.organizationPromotion!!.usedValue
            }
        } catch (ignored: Exception) {
        }


    }


    /**
     * Only inflates the layout; all view lookups wait for onViewCreated, where requireView() is
     * available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow finishes the hosting activity instead of popping a fragment back stack.
        val backView = requireView().findViewById<ImageView>(R.id.iv_back)
        backView?.setOnClickListener(View.OnClickListener {

            activity?.finish()
        })
        requireView().findViewById<ImageView>(R.id.iv_semsempay_help).setOnClickListener(View.OnClickListener {
            try {

                startActivity(Intent(context, SemsemPayTutotActivity::class.java))
            } catch (ignored: Exception) {
            }
        })

        // initData runs only when a global cart exists; without one the views keep their layout
        // defaults and onResume finishes the activity.
        if (VyndGlobal.getCart() != null) {
            try {
                initData()
            } catch (ignored: Exception) {
            }
        }

        try {


            // The background is cast to GradientDrawable so it can be recolored in place; if the
            // layout gives it another drawable type, the cast throws and the button keeps its
            // original color.
            val drawable = requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).background as GradientDrawable
            drawable.setColor(ResourceUtils.getColor(R.color.colorAccent))

        } catch (ignored: Exception) {
        }

    }

    /**
     * Fills the views and wires every listener; it must run after the view exists, because each
     * step uses requireView(), and initPayment runs first so the payment label and payment are set
     * before the listeners can read them.
     */
    private fun initData() {

        try {
            initPayment()
        } catch (ignored: Exception) {
        }

        // Shows a window between 30 and 45 minutes from now; at 14:10 the label reads "Livrer vers
        // : 14:40 - 14:55".
        requireView().findViewById<GoogleSansTextView>(R.id.tv_date_heure).setText("Livrer vers : " + getEstimatedDeleveryTime(30) + " - " + getEstimatedDeleveryTime(45))

        requireView().findViewById<RelativeLayout>(R.id.layout_horaire).setOnClickListener(View.OnClickListener {
            val dateTimePickerDialog = CustomDateTimePickerDialog()
            dateTimePickerDialog.show(childFragmentManager, "")
            // The picker calls back with the chosen date and whether it is a scheduled delivery;
            // the label uses the dialog's own formatting, and both values wait in fields until
            // confirm copies them into preparationCommande.
            dateTimePickerDialog.onDateSubmit = OnDoubleResult { date, isProgrammed ->
                requireView().findViewById<GoogleSansTextView>(R.id.tv_date_heure)?.setText(dateTimePickerDialog.getDeliveryDate(date))
                deliveryDate = date
                programmed = isProgrammed
            }
        })


        try {
            // Shows the tip stored on the global cart, so a tip set on an earlier visit with the
            // same cart is shown again.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).setText(VyndGlobal.getCart().pourboir.toString())
        } catch (ignored: Exception) {
        }
        try {
            // With no missing items the missing-items block is hidden and the total is black;
            // otherwise the block is shown, the total turns red and the totals computed later get
            // a "+" prefix.
            if (cart!!.missingItems.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.layout_missing_items).setVisibility(View.GONE)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_indication_missing_items).setVisibility(View.GONE)
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(context!!.resources.getColor(R.color.black_real))
                } catch (ignored: Exception) {
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_missing_items).setVisibility(View.VISIBLE)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_indication_missing_items).setVisibility(View.VISIBLE)
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(context!!.resources.getColor(R.color.red_three))
                } catch (ignored: Exception) {
                }

                requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).setText(cart!!.missingItems)
            }
        } catch (ignored: Exception) {
        }
        // Clicking the row toggles the checkbox by hand; while it is checked the payment is forced
        // to the wallet type, an overlay covers the method row and that row stops taking clicks,
        // and clearing it restores lastSelectedPayment.
        requireView().findViewById<RelativeLayout>(R.id.layout_solde_semsem_pay).setOnClickListener(View.OnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_solde_semsem_pay).setChecked(!requireView().findViewById<CheckBox>(R.id.cb_solde_semsem_pay).isChecked())
            if (requireView().findViewById<CheckBox>(R.id.cb_solde_semsem_pay).isChecked()) {
                payment = Payment("DradeviaPay", Payment.PayType.SemSemPay.ordinal, true)
                requireView().findViewById<View>(R.id.view_enabled).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setClickable(false)

            } else {
                try {
                    payment = lastSelectedPayment
                } catch (ignored: Exception) {
                }
                requireView().findViewById<View>(R.id.view_enabled).setVisibility(View.GONE)
                requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setClickable(true)
            }
        })


        // Gives the help icon a press animation and opens the same tutorial activity that
        // onViewCreated wired to it.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<ImageView>(R.id.iv_semsempay_help)).setOnClickListener {
            try {
                startActivity(Intent(context, SemsemPayTutotActivity::class.java))
            } catch (ignored: Exception) {
            }
        }

        PushDownAnim.setPushDownAnimTo(requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code)).setOnClickListener {
            try {
                // The code is trimmed before verification; a null text throws at !!, which is
                // caught, so nothing happens.
                verifyCode(requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).text!!.trim().toString())
            } catch (ignored: Exception) {
            }
        }
        // Any edit to the code field drops the promo code already applied and recomputes the total
        // with only the voucher and organization promotion, so the user has to press activate
        // again.
        requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                preparationCommande.promoCode = null
                try {
                    // Example: full price 50.0 with a voucher of 5.0 and a promotion of 10.0 gives
                    // 35.0, shown as "35.00 dt", or "+35.00 dt" when items are missing.
                    var total = VyndGlobal.getCart().calculerPrixTotal(preparationCommande.selectedAddress)
                    if (voucherValue != 0.0) {
                        total -= voucherValue
                    }
                    if (organizationPromotionValue != 0.0) {
                        total -= organizationPromotionValue
                    }
                    // The total is clamped at zero when the discounts exceed the price.
                    if (total < 0) total = 0.0
                    try {
                        if (cart!!.missingItems.isEmpty()) {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", total) + " dt")
                        } else {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText("+" + String.format("%.2f", total) + " dt")
                        }
                    } catch (e: Exception) {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", total) + " dt")
                    }

                } catch (ignored: Exception) {
                }
                // The activate button is enabled and colored only while the field holds text, so
                // verifyCode is not reached from the button with an empty code.
                if (s.isEmpty()) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setEnabled(false)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setTextColor(resources.getColor(R.color.gray_10))
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setEnabled(true)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setTextColor(resources.getColor(R.color.colorAccent))
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        try {
            // Second pass over the missing-items block, using the preparation's list rather than
            // the cart's; because it runs later, its visibility and text replace those set above,
            // while the indication label and the total color set above stay as they are.
            if (preparationCommande.missingItems != null && !preparationCommande.missingItems!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.layout_missing_items).setVisibility(View.VISIBLE)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).setText(preparationCommande.missingItems)
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_missing_items).setVisibility(View.GONE)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_missing_items).setText("")
            }
        } catch (ignored: Exception) {
        }

        // Opens the payment-method screen with the business and the current payment, then
        // registers a static callback on PaymentMethodFragment; a selection updates both payment
        // and lastSelectedPayment, so clearing the wallet checkbox later restores it.
        requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setOnClickListener(View.OnClickListener {

            val intent = Intent(context, FragmentFactoryActivity::class.java)
            intent.putExtra("action", Fragments.PAYMENT_METHOD_FRAGMENT)
            intent.putExtra("business", cart?.business)
            intent.putExtra("payment", payment)
            startActivity(intent)
            PaymentMethodFragment.setOnPaymentSelected { selectedPayment ->
                payment = selectedPayment
                lastSelectedPayment = selectedPayment


                requireView().findViewById<GoogleSansTextView>(R.id.tv_pay_type)?.setText(selectedPayment.name)

            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).setNestedScrollingEnabled(false)
        if (VyndGlobal.getCart() != null) {
            // The adapter gets the global cart's product list directly, so it reflects the cart as
            // it is when initData runs.
            requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).setAdapter(ProductsSmallAdapter(context, VyndGlobal.getCart().panierProducts))
        }
        var deliveryPrice: Any? = null
        try {
            // If the preferred address now points to another city than the preparation's address,
            // the preferred one replaces it before the delivery cost is computed.
            if (PreferenceManagerService.getSelectedAddress() != null && !PreferenceManagerService.getSelectedAddress().cityId.equals(preparationCommande.selectedAddress?.cityId, ignoreCase = false)) {
                preparationCommande.selectedAddress = PreferenceManagerService.getSelectedAddress()
            }
            // The delivery contract's cost for the selected address is preferred; when any link in
            // the chain is null, the cart's stored deliveryPrice is used, and if reading the cart
            // throws as well the value becomes Unit.
            deliveryPrice = VyndGlobal.getCart().business?.deliveryContract?.deliveryInfo?.getDeliveryCost(preparationCommande.selectedAddress)
                    ?: VyndGlobal.getCart().deliveryPrice
        } catch (e: Exception) {
            // fall back to the price stored in the cart
            try {
                deliveryPrice = VyndGlobal.getCart().deliveryPrice
            } catch (ex: Exception) {
                deliveryPrice = Unit
            }
        }

        // A zero price shows "0 dt"; so does any organization promotion of the DeliveryPrice type,
        // since that promotion covers delivery; otherwise the price is shown with two decimals.
        if (deliveryPrice == 0.0) {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).setText("0 dt")
        } else {
            try {
                if (preparationCommande.organizationPromotion != null && preparationCommande.organizationPromotion!!.type == OrganizationPromotionType.DeliveryPrice.ordinal) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).setText("0 dt")
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).setText(String.format("%.2f", deliveryPrice) + " dt")
                }

            } catch (e: Exception) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).setText(String.format("%.2f", deliveryPrice) + " dt")

            }
        }


        // Raising the tip recomputes the total from the price without tip, minus voucher,
        // promotion and promo code, then adds the new tip. Example: 40.0 minus a voucher of 5.0
        // gives 35.0; a type 1 code of 10 removes 3.5, leaving 31.5; a tip going from 2 to 3 shows
        // "34.50 dt".
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_pourboir_add)).setOnClickListener(View.OnClickListener {
            // total without tip, minus voucher, organization promotion and promo code
            var prix = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(preparationCommande.selectedAddress)
            if (voucherValue != 0.0) {
                prix -= voucherValue
            }
            if (organizationPromotionValue != 0.0) {
                prix -= organizationPromotionValue
            }
            val promoCode = preparationCommande.promoCode
            if (promoCode != null && promoCode.value != 0.0) {
                // Type 1 treats value as a percentage of the price already reduced by voucher and
                // promotion; type 2 subtracts value as a fixed amount; other types apply no promo
                // discount.
                if (promoCode.promoCodeType == 1) {
                    prix -= promoCode.value * prix / 100
                } else if (promoCode.promoCodeType == 2) {
                    prix -= promoCode.value
                }
            }
            // The tip grows by one unit on the global cart itself, so every later reader of the
            // cart sees the new tip.
            VyndGlobal.getCart().pourboir += 1
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).setText(VyndGlobal.getCart().pourboir.toString())
            // The clamp runs after all discounts but before the tip is added, so the total shown
            // never falls below the tip.
            if (prix < 0) prix = 0.0
            try {
                if (cart!!.missingItems.isEmpty()) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", VyndGlobal.getCart().pourboir + prix) + " dt")
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText("+" + String.format("%.2f", VyndGlobal.getCart().pourboir + prix) + " dt")
                }
            } catch (e: Exception) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", prix + VyndGlobal.getCart().pourboir) + " dt")
            }

        })

        // Same computation as the plus button, but the tip only goes down while it is above zero,
        // so it never turns negative.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.layout_pourboir_minus)).setOnClickListener(View.OnClickListener {
            var prix = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(preparationCommande.selectedAddress)
            if (voucherValue != 0.0) {
                prix -= voucherValue
            }
            if (organizationPromotionValue != 0.0) {
                prix -= organizationPromotionValue
            }
            val promoCode = preparationCommande.promoCode
            if (promoCode != null && promoCode.value != 0.0) {
                if (promoCode.promoCodeType == 1) {
                    prix -= promoCode.value * prix / 100
                } else if (promoCode.promoCodeType == 2) {
                    prix -= promoCode.value
                }
            }
            if (VyndGlobal.getCart().pourboir > 0) {
                VyndGlobal.getCart().pourboir -= 1
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).setText(VyndGlobal.getCart().pourboir.toString())
            if (prix < 0) prix = 0.0
            try {
                if (cart!!.missingItems.isEmpty()) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", VyndGlobal.getCart().pourboir + prix) + " dt")
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText("+" + String.format("%.2f", VyndGlobal.getCart().pourboir + prix) + " dt")
                }
            } catch (e: Exception) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", prix + VyndGlobal.getCart().pourboir) + " dt")
            }

        })

        // Confirm copies the screen state into params and preparationCommande and then calls
        // passerCommande; each copy has its own try, so a null payment leaves payType unset
        // without blocking the order.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison)).setOnClickListener(View.OnClickListener {


            try {
                params.putInt("type", payment!!.payType)
            } catch (ignored: Exception) {
            }

            try {
                // Date and time are formatted with the device's default locale, as dd/MM/yyyy and
                // HH:mm:ss, for the analytics bundle.
                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val currentDate = sdf.format(Date())
                params.putString("date", currentDate)
            } catch (ignored: Exception) {
            }
            try {
                val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                val currentTime = sdf.format(Date())
                params.putString("time", currentTime)
            } catch (ignored: Exception) {
            }

            try {
                // Subscribes to a messaging topic named after the address city; the completion
                // result is ignored, and a null address or city throws, which is caught, so no
                // subscription is made.
                FirebaseMessaging.getInstance().subscribeToTopic(selectedAddress!!.city!!).addOnCompleteListener { task -> }
            } catch (ignored: Exception) {
            }
            try {
                preparationCommande.business = VyndGlobal.getCart().business
            } catch (ignored: Exception) {
            }
            try {
                preparationCommande.programmedDate = deliveryDate
            } catch (ignored: Exception) {
            }
            try {
                preparationCommande.programmed = programmed
            } catch (ignored: Exception) {
            }
            try {
                // codePromo holds the raw field text, whether or not verifyCode accepted it; the
                // accepted code lives in preparationCommande.promoCode, which decides whether
                // activation runs.
                preparationCommande.codePromo = requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).text.toString()
            } catch (ignored: Exception) {
            }
            try {
                preparationCommande.payType = payment!!.payType
            } catch (ignored: Exception) {
            }
            passerCommande()
        })

        try {
            // Initial total: the full price for the selected address minus voucher and promotion,
            // clamped at zero; no promo code is applied yet, since the field starts empty.
            var prixTotal = VyndGlobal.getCart().calculerPrixTotal(preparationCommande.selectedAddress)
            if (voucherValue != 0.0) {
                prixTotal -= voucherValue
            }
            if (organizationPromotionValue != 0.0) {
                prixTotal -= organizationPromotionValue
            }
            if (prixTotal < 0) prixTotal = 0.0

            try {
                if (cart!!.missingItems.isEmpty()) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", prixTotal) + " dt")
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText("+" + String.format("%.2f", prixTotal) + " dt")
                }
            } catch (ignored: Exception) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", prixTotal) + " dt")
            }

        } catch (ignored: Exception) {
        }


    }


    /**
     * Chooses the starting payment. A promotion requiring cash or a bank card forces that type and
     * locks the method row and the wallet row with overlays; otherwise the contract's cash payment
     * is chosen, or its first payment when it has no cash entry.
     */
    private fun initPayment() {
        try {
            if (preparationCommande.organizationPromotion != null && preparationCommande.organizationPromotion!!.condition == OrganizationPromotionCondition.Cash.ordinal) {
                payment = Payment("Paiement en cash à la livraison", Payment.PayType.Cash.ordinal, true)
                lastSelectedPayment = Payment("Paiement en cash à la livraison", Payment.PayType.Cash.ordinal, true)
                // The method row is disabled and both overlays are shown, so the user cannot
                // switch away from the payment the promotion requires.
                requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setEnabled(false)
                requireView().findViewById<View>(R.id.view_enabled).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.view_enabled_semsem_pay).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.layout_solde_semsem_pay).setEnabled(false)
            } else if (preparationCommande.organizationPromotion != null && preparationCommande.organizationPromotion!!.condition == OrganizationPromotionCondition.BandCard.ordinal) {

                payment = Payment("Paiement par carte bancaire", Payment.PayType.CreditCard.ordinal, true)
                lastSelectedPayment = Payment("Paiement par carte bancaire", Payment.PayType.CreditCard.ordinal, true)
                requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setEnabled(false)
                requireView().findViewById<View>(R.id.view_enabled).setVisibility(View.VISIBLE)
                requireView().findViewById<View>(R.id.view_enabled_semsem_pay).setVisibility(View.VISIBLE)
                requireView().findViewById<RelativeLayout>(R.id.layout_solde_semsem_pay).setEnabled(false)
            } else {
                // The controls are unlocked only when some other promotion exists; with no
                // promotion the layout's default state is kept.
                if (preparationCommande.organizationPromotion != null) {
                    requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setEnabled(true)
                    requireView().findViewById<View>(R.id.view_enabled).setVisibility(View.GONE)
                    requireView().findViewById<View>(R.id.view_enabled_semsem_pay).setVisibility(View.GONE)
                    requireView().findViewById<RelativeLayout>(R.id.layout_solde_semsem_pay).setEnabled(true)
                }
                try {
                    // Looks for a cash entry among the contract's payment types and falls back to
                    // the first one; if the contract or its list is null, payment becomes null and
                    // the label below is not updated.
                    payment = VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.filter { pay -> pay.payType == Payment.PayType.Cash.ordinal }?.firstOrNull()
                            ?: VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.firstOrNull()
                } catch (ex: Exception) {
                    // Reached only when the lookup above throws; get(0) on an empty list throws
                    // again, which goes to the outer catch and the cash fallback.
                    payment = VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.get(0)
                }
                // Marks the chosen payment as selected so the payment-method screen, which
                // receives it as an extra, can show it as the current one.
                payment?.selected = true
                try {
                    // Same lookup run again for the value restored when the wallet checkbox is
                    // cleared.
                    lastSelectedPayment = VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.filter { pay -> pay.payType == Payment.PayType.Cash.ordinal }?.firstOrNull()
                            ?: VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.firstOrNull()
                } catch (ex: Exception) {
                    lastSelectedPayment = VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType()?.get(0)
                }
                lastSelectedPayment?.selected = true

            }
        } catch (ignored: Exception) {
            // Any failure in the choice above leaves both fields set to cash on delivery.
            payment = Payment("Paiement en cash à la livraison", Payment.PayType.Cash.ordinal, true)
            lastSelectedPayment = Payment("Paiement en cash à la livraison", Payment.PayType.Cash.ordinal, true)
        }
        try {
            // A null payment throws at !!, which is caught, and the label keeps its layout text.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pay_type).setText(payment!!.name)

        } catch (e: Exception) {
        }
    }

    /**
     * Confirms the order: a user without a phone or with an unconfirmed phone gets an error toast
     * and the flow stops; otherwise the progress dialog is shown and exactly one activation path,
     * or the direct order call, is taken.
     */
    private fun passerCommande() {
        if (VyndGlobal.getLoggedInUser().phone.isEmpty() || !VyndGlobal.getLoggedInUser().confirmed) {
            try {
                Toasty.error(requireContext(), "vous devez vérifier votre numéro de téléphone", Toast.LENGTH_SHORT, true).show()
            } catch (ignored: Exception) {
            }
            // The confirm button is enabled again so the user can retry after verifying the phone.
            requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
            return
        }
        try {
            val spotsDialog = SpotsDialog.Builder().setContext(context)
                    .setTheme(R.style.Custom)
                    .setCancelable(false).build()
            spotsDialog.show()
            dialog = spotsDialog
        } catch (ignored: Exception) {
        }

        // Order of checks matters: with both a code and a voucher the code is activated first,
        // then the voucher, then the order; a code or voucher alone gets its own call before
        // callOrderService.
        if (preparationCommande.promoCode != null && preparationCommande.voucher != null) {
            verifyUserAndActivateCodeVoucher(preparationCommande)
            return
        }
        if (preparationCommande.promoCode != null) {
            verifyUserAndActivateCode(preparationCommande)
            return
        }
        if (preparationCommande.voucher != null) {
            verifyUserAndActivateVoucher(preparationCommande)
            return
        }
        callOrderService()

    }


    private fun verifyUserAndActivateCode(preparationCommande: PreparationCommande) {
        // Uses the logged-in user's phone, or User.getInstance().mobile when no user is logged in,
        // and adds the "+216" prefix when the phone is non-empty, is not the text "null" and lacks
        // it, so "20123456" becomes "+21620123456".
        var phone = if (VyndGlobal.getLoggedInUser() != null) VyndGlobal.getLoggedInUser().phone else User.getInstance().mobile
        try {
            if (phone.isNotEmpty() && phone != "null" && !phone.contains("+216")) {
                phone = "+216" + phone
            }
            callActivateCode(preparationCommande, phone)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same phone rule as verifyUserAndActivateCode, ending in the voucher activation call.
     */
    private fun verifyUserAndActivateVoucher(preparationCommande: PreparationCommande) {
        var phone = if (VyndGlobal.getLoggedInUser() != null) VyndGlobal.getLoggedInUser().phone else User.getInstance().mobile
        try {
            if (phone.isNotEmpty() && phone != "null" && !phone.contains("+216")) {
                phone = "+216" + phone
            }
            callActivateVoucher(preparationCommande, phone)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Same phone rule, ending in the call that activates the code and then the voucher.
     */
    private fun verifyUserAndActivateCodeVoucher(preparationCommande: PreparationCommande) {
        var phone = if (VyndGlobal.getLoggedInUser() != null) VyndGlobal.getLoggedInUser().phone else User.getInstance().mobile
        try {
            if (phone.isNotEmpty() && phone != "null" && !phone.contains("+216")) {
                phone = "+216" + phone
            }
            callActivateCodeVoucher(preparationCommande, phone)
        } catch (ignored: Exception) {
        }
    }


    /**
     * Posts the order built by prepareJson. The button is disabled during the call and enabled
     * again at the end of the callback, whatever the result; a null result only closes the dialog.
     */
    private fun callOrderService() {
        try {
            requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(false)
        } catch (ignored: Exception) {
        }
        WebServicesUtils().commander(context, preparationCommande.prepareJson()) { result: Commande? ->

            if (result != null) {

                try {
                    // The server's sendedTotal becomes the Value in the USER_ORDER analytics event
                    // logged next.
                    params.putDouble("Value", result.orderPayment!!.sendedTotal)
                } catch (ignored: Exception) {
                }

                try {
                    Application.logEventFirebaseBundel("USER_ORDER", params)

                } catch (ignored: Exception) {
                }
                try {
                    // A separate bundle with the order date and value is logged under the same
                    // event name to both analytics services.
                    val bundle = Bundle()
                    bundle.putString("date", result.orderDate!!.createDate)
                    bundle.putDouble("Value", result.orderPayment!!.sendedTotal)
                    Application.logEventFirebaseBundel("order_value", bundle)
                    Application.logEventFacebookBundel("order_value", bundle)
                } catch (ignored: Exception) {
                }
                try {
                    Application.logEventFirebase("fb_mobile_purchase")
                } catch (ignored: Exception) {
                }
                try {
                    Application.logEventFirebase("purchase")
                } catch (ignored: Exception) {
                }
                // The order counts as online only with a non-empty payUrl and a credit card or
                // wallet pay type; every other order, including cash, goes straight to tracking.
                val online = result.payUrl != null && result.payUrl!!.isNotEmpty() && result.orderPayment != null &&
                        (result.orderPayment!!.payType == Payment.PayType.CreditCard.ordinal ||
                                result.orderPayment!!.payType == Payment.PayType.SemSemPay.ordinal)

                if (online) {
                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                    // The returned Commande is passed as an extra, and the action chooses which
                    // screen FragmentFactoryActivity shows.
                    intent.putExtra("commande", result)
                    intent.putExtra("action", Fragments.PAYMENT_FRAGMENT)
                    startActivity(intent)

                    try {
                        dialog!!.dismiss()
                    } catch (ignored: Exception) {
                    }
                } else {
                    val intent = Intent(context, FragmentFactoryActivity::class.java)
                    intent.putExtra("commande", result)
                    intent.putExtra("action", Fragments.SUIVI_COMMANDE_FRAGMENT)
                    startActivity(intent)
                    try {
                        dialog!!.dismiss()
                    } catch (ignored: Exception) {
                    }
                }
                try {
                    // The cart is cleared only after a successful order; isOrderAdded is set as a
                    // flag that code outside this class can read.
                    PreferenceManagerService.resetCart()
                    Utils.isOrderAdded = true
                } catch (ignored: Exception) {
                }
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
            } else {
                try {
                    dialog!!.dismiss()
                } catch (ignored: Exception) {
                }
            }
            try {
                requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Activates the promo code and then places the order. A 200 shows success and calls
     * callOrderService; a 400 shows the already-activated message and turns the toast into an
     * error after 2 seconds; any other code or a failure closes the dialog and shows an error.
     */
    private fun callActivateCode(preparationCommande: PreparationCommande, phone: String?) {
        requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(false)
        val loadToast = LoadToast(context)
        loadToast.show()
        loadToast.setText("Activation du code promo")
        val service = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
        // The code comes from the verified PromoCode object, not from the field text, and is sent
        // with the user's id and the normalized phone.
        val call = service.activatePromoCode(preparationCommande.promoCode?.code, VyndGlobal.getLoggedInUser().id, phone)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
                try {
                    if (response.code() == 200) {
                        try {
                            loadToast.success()
                        } catch (ignored: Exception) {
                        }
                        callOrderService()
                    } else if (response.code() == 400) {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                        loadToast.setText("ce code a été déjà activé")
                        loadToast.show()
                        // The delayed error lets the message stay readable for 2 seconds; the
                        // Handler is created on the thread that runs the Retrofit callback.
                        Handler().postDelayed({ loadToast.error() }, 2000)
                    } else {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                        try {
                            loadToast.error()
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (e: Exception) {
                    try {
                        loadToast.error()
                    } catch (ignored: Exception) {
                    }
                }
            }


            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                try {
                    dialog!!.dismiss()
                } catch (ignored: Exception) {
                }
                try {
                    loadToast.error()
                } catch (ignored: Exception) {
                }
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    /**
     * Activates the promo code and, on 200, goes on to the voucher through
     * verifyUserAndActivateVoucher, which ends in the order call. Any non-200 response, exception
     * or network failure shows the already-activated message and closes the dialog, so no order is
     * placed.
     */
    private fun callActivateCodeVoucher(preparationCommande: PreparationCommande, phone: String?) {
        requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(false)
        val loadToast = LoadToast(context)
        try {
            loadToast.show()
            loadToast.setText("Activation du code promo")
        } catch (ignored: Exception) {
        }

        val service = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient()
        val call = service.activatePromoCode(preparationCommande.promoCode?.code, VyndGlobal.getLoggedInUser().id, phone)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
                try {
                    if (response.code() == 200) {

                        try {
                            loadToast.success()
                        } catch (ignored: Exception) {
                        }
                        // The phone is normalized again here, because verifyUserAndActivateVoucher
                        // repeats the lookup instead of reusing the phone passed to this method.
                        verifyUserAndActivateVoucher(preparationCommande)
                    } else {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                        try {
                            loadToast.setText("ce code a été déjà activé")
                            loadToast.show()
                            Handler().postDelayed({ loadToast.error() }, 2000)
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (e: Exception) {
                    try {
                        dialog!!.dismiss()
                    } catch (ignored: Exception) {
                    }
                    try {
                        loadToast.setText("ce code a été déjà activé")
                        loadToast.show()
                        Handler().postDelayed({ loadToast.error() }, 2000)
                    } catch (ignored: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                try {
                    dialog!!.dismiss()
                } catch (ignored: Exception) {
                }
                try {
                    loadToast.setText("ce code a été déjà activé")
                    loadToast.show()
                    Handler().postDelayed({ loadToast.error() }, 2000)
                } catch (ignored: Exception) {
                }
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    /**
     * Activates the voucher through the general-info service client and, on 200, places the order;
     * any other response shows the voucher already-activated message, and a network failure shows
     * a plain error, re-enables the button and closes the dialog.
     */
    private fun callActivateVoucher(preparationCommande: PreparationCommande, phone: String?) {
        requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(false)
        val loadToast = LoadToast(context)
        try {
            loadToast.show()
            loadToast.setText("Activation du bon de reduction")
        } catch (ignored: Exception) {
        }
        val service = RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient()
        // The phone comes before the voucher code in this call, unlike the promo code call, which
        // takes code, user id and phone.
        val call = service.activateVoucher(phone, preparationCommande.voucher?.code)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
                try {
                    if (response.code() == 200) {
                        try {
                            loadToast.success()
                        } catch (ignored: Exception) {
                        }
                        callOrderService()
                    } else {
                        try {
                            dialog!!.dismiss()
                        } catch (ignored: Exception) {
                        }
                        try {
                            loadToast.setText("ce bon de réducation a été déjà activé")
                            loadToast.show()
                            Handler().postDelayed({ loadToast.error() }, 2000)
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (e: Exception) {
                    try {
                        loadToast.setText("ce bon de réducation a été déjà activé")
                        loadToast.show()
                        Handler().postDelayed({ loadToast.error() }, 2000)
                        dialog!!.dismiss()
                    } catch (ignored: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                try {
                    dialog!!.dismiss()
                } catch (ignored: Exception) {
                }
                try {
                    loadToast.error()
                } catch (ignored: Exception) {
                }
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    /**
     * Checks a typed promo code and applies it to the displayed total. It returns silently when
     * the user has no phone, shows "vérification..." while waiting, and on success locks the field
     * and hides the activate button so the code cannot change without editing.
     */
    private fun verifyCode(code: String?) {
        if (VyndGlobal.getLoggedInUser().phone == null || VyndGlobal.getLoggedInUser().phone.isEmpty()) {
            return
        }
        try {
            WidgetUtils.hideKeyboard(requireView())
        } catch (ignored: Exception) {
        }
        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.VISIBLE)
        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setText("vérification...")
        var phone = VyndGlobal.getLoggedInUser().phone
        try {
            // Adds the "+216" prefix to a non-empty phone that lacks it; the empty branch leaves
            // the phone unchanged.
            if (phone.isEmpty() || phone.contains("+216")) {
            } else {
                phone = "+216$phone"
            }
        } catch (ignored: Exception) {
        }
        val call = RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getPromoCodeByCode(code, VyndGlobal.getLoggedInUser().id, phone)
        call.enqueue(object : Callback<PromoCode?> {
            override fun onResponse(call: Call<PromoCode?>, response: Response<PromoCode?>) {
                var prix = 0.0
                // Only a 200 applies the code; any other status shows "code promo invalide" and
                // leaves preparationCommande.promoCode as it was.
                if (response.code() == 200) {
                    try {

                        // A null body stores a null promo code; no discount is applied, but the
                        // field is still locked below.
                        preparationCommande.promoCode = response.body()

                        // The price without tip is the base for the discount; voucher and
                        // promotion are subtracted only inside the type 1 and type 2 branches, so
                        // any other type or a zero value leaves the full price shown.
                        prix = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(preparationCommande.selectedAddress)

                        if (preparationCommande.promoCode != null) {
                            if (preparationCommande.promoCode!!.value != 0.0 && preparationCommande.promoCode!!.promoCodeType == 1) {
                                if (voucherValue != 0.0) {
                                    prix -= voucherValue
                                }
                                if (organizationPromotionValue != 0.0) {
                                    prix -= organizationPromotionValue
                                }
                                // Example: 60.0 minus a voucher of 10.0 gives 50.0; a 20 percent
                                // code stores usedValue 10.0 and leaves 40.0, and with a tip of 2
                                // the total reads "42.00 dt".
                                val total = preparationCommande.promoCode!!.value * prix
                                preparationCommande.promoCode!!.usedValue = total / 100
                                prix -= preparationCommande.promoCode!!.value * prix / 100
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.VISIBLE)
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setText("une réduction de " + preparationCommande.promoCode!!.value.toInt() + "% est appliquée au total")

                            } else if (preparationCommande.promoCode!!.value != 0.0 && preparationCommande.promoCode!!.promoCodeType == 2) {
                                if (voucherValue != 0.0) {
                                    prix -= voucherValue
                                }
                                if (organizationPromotionValue != 0.0) {
                                    prix -= organizationPromotionValue
                                }
                                // For a fixed code the whole value is recorded as used, even when
                                // it is larger than the remaining price and the total is clamped
                                // to zero.
                                preparationCommande.promoCode!!.usedValue = preparationCommande.promoCode!!.value
                                prix -= preparationCommande.promoCode!!.value
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.VISIBLE)
                                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setText("une remise de " + preparationCommande.promoCode!!.value.toInt() + "dt est appliquée au total")
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while computing hides the message and returns before the field
                        // is locked, so the user can try again.
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                        return
                    }
                    try {
                        if (prix < 0) prix = 0.0
                    } catch (ignored: Exception) {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                        return
                    }
                    try {
                        if (cart!!.missingItems.isEmpty()) {
                            // The tip is added after the clamp, which matches the tip buttons'
                            // computation.
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText(String.format("%.2f", prix + VyndGlobal.getCart().pourboir.toDouble()) + " dt")
                        } else {
                            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setText("+" + String.format("%.2f", prix + VyndGlobal.getCart().pourboir.toDouble()) + " dt")
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).setEnabled(false)
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setVisibility(View.GONE)
                    } catch (e: Exception) {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                    }
                } else {
                    try {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.VISIBLE)
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setText("code promo invalide")
                    } catch (e: Exception) {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                    }
                }
            }

            override fun onFailure(call: Call<PromoCode?>, t: Throwable) {
                try {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).setVisibility(View.GONE)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    /**
     * Returns the wall-clock time the given number of minutes from now, as HH:mm with the default
     * locale.
     */
    private fun getEstimatedDeleveryTime(minutes: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, minutes)
        return SimpleDateFormat("HH:mm").format(calendar.time)
    }

    /**
     * Runs on every return to the screen: the activity closes if the cart was cleared meanwhile,
     * for instance after an order, and otherwise the wallet balance is fetched again for users
     * with a phone.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (VyndGlobal.getCart() == null) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_details_livraison).setEnabled(true)
                } catch (ignored: Exception) {
                }
                activity?.finish()
            }
        } catch (ignored: Exception) {
        }

        try {
            if (VyndGlobal.getLoggedInUser() != null) {
                if (VyndGlobal.getLoggedInUser().phone != null && !VyndGlobal.getLoggedInUser().phone.isEmpty()) {
                    getSemsemBalance()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows the progress bar while the wallet balance loads. On 200 the balance is shown; any
     * other status replaces the label with a prompt that opens the store listing; a failure only
     * hides the progress bar.
     */
    private fun getSemsemBalance() {
        try {
            requireView().findViewById<ProgressBar>(R.id.progress_balanace).setVisibility(View.VISIBLE)
            requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setVisibility(View.GONE)
        } catch (ignored: Exception) {
        }

        var phone = VyndGlobal.getLoggedInUser().phone
        // The prefix is stripped only when the trimmed phone is longer than 8 characters;
        // "21620123456" and "+21620123456" both reduce to "20123456", and "+216" is then added
        // back, so every form ends as "+21620123456".
        if (phone.trim().length > 8) {
            if (phone.startsWith("216")) {
                phone = phone.removePrefix("216")
            }
            if (phone.startsWith("+216")) {
                phone = phone.removePrefix("+216")
            }
        }
        RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient().getBalanaceTnd("+216$phone").enqueue(object : Callback<Double?> {
            override fun onResponse(call: Call<Double?>, response: Response<Double?>) {
                try {
                    requireView().findViewById<ProgressBar>(R.id.progress_balanace).setVisibility(View.GONE)
                } catch (ignored: Exception) {
                }
                try {
                    if (response.code() == 200) {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setVisibility(View.VISIBLE)
                        // A null body throws at !!, which is caught, leaving the balance label
                        // visible but unchanged.
                        val solde = response.body()!!
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setText("$solde Tnd")
                    } else {
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setVisibility(View.GONE)
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_vous_avez).setVisibility(View.GONE)
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setText("Créer un compte Dradevia Pay")
                        requireView().findViewById<GoogleSansTextView>(R.id.tv_semsem_solde).setOnClickListener {
                            try {
                                // The market: scheme opens the store app; when no activity handles
                                // it, the exception is caught and the https Play Store page is
                                // opened instead.
                                startActivity(
                                        Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=com.tledger.semsempay")))
                            } catch (anfe: Exception) {
                                startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.tledger.semsempay")))
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Only the progress bar is hidden here; the balance label stays hidden from the start
            // of the call.
            override fun onFailure(call: Call<Double?>, t: Throwable) {
                try {
                    requireView().findViewById<ProgressBar>(R.id.progress_balanace).setVisibility(View.GONE)
                } catch (ignored: Exception) {
                }
            }
        })
    }

    companion object {
        /**
         * Stores the preparation under "preparation_commande", the key onCreate reads; the object
         * must be Serializable, since it goes through putSerializable.
         */
        fun newInstance(preparationCommande: PreparationCommande): CheckoutFragment {
            val fragment = CheckoutFragment()
            val bundle = Bundle()
            bundle.putSerializable("preparation_commande", preparationCommande)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
