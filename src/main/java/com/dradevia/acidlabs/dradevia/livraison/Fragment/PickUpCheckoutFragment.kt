/*
 * Builds a PreparationCommande from the arguments and the current cart, lets the user set the
 * time, the payment and a promo code, then sends the order. onViewCreated runs initData only when
 * a cart exists. initData fills the views and wires each control, and showTotal recomputes the
 * total from prepareJsonPickUp after each change. Placing the order runs as a chain: optional
 * promo-code activation, then optional voucher activation, then the order call, and each step runs
 * only if the one before it returned 200. stop dismisses the spinner and re-enables the order
 * button after any failed step and after the order call.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande
import com.dradevia.acidlabs.dradevia.Model.livraison.PromoCode
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionCondition
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.OnDoubleResult
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansEditText
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.Utils.textviews.Utils
import com.dradevia.acidlabs.dradevia.VyndGlobal
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.dradevia.acidlabs.dradevia.livraison.dialog.CustomDateTimePickerDialog
import com.welnovio.solution.features.livraison.checkout.Payment

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Checkout of a pick-up (orderType 2) or on-site (orderType 3) order, opened by
 * DetailsPickUpFragment with action 181: time, payment (action 158), promo code, then the order
 * goes to WebServicesUtils.commanderPickUp with PreparationCommande.prepareJsonPickUp. No delivery
 * fee and no tip here; the total is the one prepareJsonPickUp sends.
 */
class PickUpCheckoutFragment : Fragment() {

    /**
     * Carries everything prepareJsonPickUp serializes. initData, verifyCode and passerCommande
     * write into it before the order is built.
     */
    private var preparationCommande: PreparationCommande = PreparationCommande()
    private var payment: Payment? = null
    /**
     * Null until the picker is used, so by default the order goes out with no programmed date.
     */
    private var orderDate: Date? = null
    /**
     * Set from the picker's second result, and false by default.
     */
    private var programmed: Boolean = false
    /**
     * The spinner shown while the order chain runs. stop dismisses it.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to an empty PreparationCommande.
        preparationCommande = arguments?.getSerializable("preparation_commande") as PreparationCommande?
                ?: PreparationCommande()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_up_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        // Without a cart, only the back arrow works. Any exception in initData is swallowed, which
        // can leave the screen partly filled.
        if (VyndGlobal.getCart() != null) {
            try {
                initData()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun initData() {
        val cart = VyndGlobal.getCart()
        // The business comes from the cart, not from the arguments, and passerCommande sets it
        // again before sending.
        preparationCommande.business = cart.business
        requireView().findViewById<GoogleSansTextView>(R.id.tv_business_name).text = cart.business?.name
        // orderType 3 shows the table number, and any other value shows take-away.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_order_type).text =
                if (preparationCommande.orderType == 3) "Sur place, table " + preparationCommande.tableNumber else "À emporter"

        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_ma_commande).adapter = ProductsSmallAdapter(context, cart.panierProducts)

        // Same wording as CustomDateTimePickerDialog.getOrderTypeDate for "as soon as possible".
        requireView().findViewById<GoogleSansTextView>(R.id.tv_date_heure).text = "Pour le : " + hourPlusMinutes(10) + " - " + hourPlusMinutes(20)
        // Each tap creates a new dialog. Its result replaces the shown time and sets orderDate and
        // programmed, which are read only when the order is placed.
        requireView().findViewById<RelativeLayout>(R.id.layout_horaire).setOnClickListener {
            val dateTimePickerDialog = CustomDateTimePickerDialog()
            dateTimePickerDialog.show(childFragmentManager, "")
            // show commits the dialog asynchronously, so this listener is in place before the user
            // can submit.
            dateTimePickerDialog.onDateSubmit = OnDoubleResult<Date, Boolean> { date, isProgrammed ->
                requireView().findViewById<GoogleSansTextView>(R.id.tv_date_heure)?.text = dateTimePickerDialog.getOrderTypeDate(date)
                orderDate = date
                programmed = isProgrammed
            }
        }

        // Sets the default payment before the row below is wired, so the picker opens with it
        // selected.
        initPayment()
        requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).setOnClickListener {
            val intent = Intent(context, FragmentFactoryActivity::class.java)
            intent.putExtra("action", Fragments.PAYMENT_METHOD_FRAGMENT)
            intent.putExtra("business", VyndGlobal.getCart()?.business)
            intent.putExtra("payment", payment)
            startActivity(intent)
            // Registered right after startActivity, which only takes effect later, so the listener
            // exists before a choice can be made. It uses view?, so a choice that arrives once the
            // view is gone only updates payment.
            PaymentMethodFragment.setOnPaymentSelected { selectedPayment ->
                payment = selectedPayment
                view?.findViewById<GoogleSansTextView>(R.id.tv_pay_type)?.text = selectedPayment.name
            }
        }

        requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).setOnClickListener {
            // The trimmed text is sent. The button is enabled only after an edit leaves the field
            // non-empty.
            verifyCode(requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).text.toString().trim())
        }
        requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Editing the code drops a code already applied.
                preparationCommande.promoCode = null
                requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo).visibility = View.GONE
                requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).isEnabled = s.isNotEmpty()
                // Recomputed because clearing the promo code changes the total.
                showTotal()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Adding the watcher does not fire onTextChanged, so the button starts disabled until the
        // first edit.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).isEnabled = false

        requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).setOnClickListener {
            passerCommande()
        }
        // The first total, before any code or payment change.
        showTotal()
    }

    /**
     * Cash unless an organization promotion imposes its payment condition, as on the delivery
     * checkout.
     */
    private fun initPayment() {
        // Holds an OrganizationPromotionCondition ordinal, or null when there is no promotion.
        val condition = preparationCommande.organizationPromotion?.condition
        val payments = VyndGlobal.getCart().business?.deliveryContract?.GetPaymentsType() ?: ArrayList()
        // With a Cash condition, this builds a fixed cash Payment even if the contract lists none.
        // With no matching condition, it takes the contract's first Cash type, otherwise its first
        // type, otherwise null.
        payment = when (condition) {
            OrganizationPromotionCondition.Cash.ordinal -> Payment("Paiement en cash à la livraison", Payment.PayType.Cash.ordinal, true)
            OrganizationPromotionCondition.BandCard.ordinal -> Payment("Paiement par carte bancaire", Payment.PayType.CreditCard.ordinal, true)
            else -> payments.firstOrNull { it.payType == Payment.PayType.Cash.ordinal } ?: payments.firstOrNull()
        }
        payment?.selected = true
        // When the payment is imposed, the row is disabled, and a disabled view does not run its
        // click listener, so the picker cannot open.
        val locked = condition == OrganizationPromotionCondition.Cash.ordinal || condition == OrganizationPromotionCondition.BandCard.ordinal
        requireView().findViewById<RelativeLayout>(R.id.layout_methode_payement).isEnabled = !locked
        // A null payment leaves the text empty.
        requireView().findViewById<GoogleSansTextView>(R.id.tv_pay_type).text = payment?.name
    }

    /**
     * Shows the total prepareJsonPickUp will send (voucher, promo code or organization promotion
     * off the basket), never below zero.
     */
    private fun showTotal() {
        try {
            // Builds the whole request JSON just to read payment.total. A missing member or any
            // other error is swallowed, and the previous total stays on screen.
            var total = preparationCommande.prepareJsonPickUp().getAsJsonObject("payment").get("total").asDouble
            if (total < 0) total = 0.0
            // For example, a total of 12.5 shows as "12.50 dt". The format uses the device's
            // default locale, so the decimal separator may be a comma.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = String.format("%.2f", total) + " dt"
        } catch (ignored: Exception) {
        }
    }

    private fun userPhone(): String {
        // A missing user or a null phone gives an empty string.
        var phone = VyndGlobal.getLoggedInUser()?.phone ?: ""
        // For example, "98123456" becomes "+21698123456". An empty phone, the text "null", and a
        // number already containing "+216" come back unchanged.
        if (phone.isNotEmpty() && phone != "null" && !phone.contains("+216")) phone = "+216$phone"
        return phone
    }

    private fun verifyCode(code: String) {
        // Without a logged-in user, nothing happens, not even the status text.
        val user = VyndGlobal.getLoggedInUser() ?: return
        try {
            WidgetUtils.hideKeyboard(requireView())
        } catch (ignored: Exception) {
        }
        val tvCodePromo = requireView().findViewById<GoogleSansTextView>(R.id.tv_code_promo)
        tvCodePromo.visibility = View.VISIBLE
        tvCodePromo.text = "vérification..."
        // The server checks the code against this user id and prefixed phone. The result is
        // written into the tvCodePromo captured above.
        RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().getPromoCodeByCode(code, user.id, userPhone()).enqueue(object : Callback<PromoCode?> {
            override fun onResponse(call: Call<PromoCode?>, response: Response<PromoCode?>) {
                try {
                    val promoCode = response.body()
                    // The code stays unapplied and the field stays editable, so the user can
                    // correct it.
                    if (response.code() != 200 || promoCode == null) {
                        tvCodePromo.text = "code promo invalide"
                        return
                    }
                    // A percentage applies to the basket after the voucher, as prepareJsonPickUp does.
                    var base = VyndGlobal.getCart().calculerBasket()
                    val voucher = preparationCommande.voucher
                    // For example, a basket of 50 with a voucher of 10 leaves a base of 40.
                    if (voucher != null && voucher.value != 0.0) base -= voucher.value
                    // Type 1 is a percentage, so a value of 10 on a base of 40 gives a usedValue
                    // of 4. Any other type uses value as a fixed amount. The message truncates the
                    // value, so 12.5 shows as 12.
                    if (promoCode.promoCodeType == 1) {
                        promoCode.usedValue = promoCode.value * base / 100
                        tvCodePromo.text = "une réduction de " + promoCode.value.toInt() + "% est appliquée au total"
                    } else {
                        promoCode.usedValue = promoCode.value
                        tvCodePromo.text = "une remise de " + promoCode.value.toInt() + "dt est appliquée au total"
                    }
                    preparationCommande.promoCode = promoCode
                    // Disabling the field stops the user from editing it, so the TextWatcher
                    // cannot clear the code that was just applied.
                    requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).isEnabled = false
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_activate_code).visibility = View.GONE
                    // Refreshed so the shown total includes the code.
                    showTotal()
                } catch (ignored: Exception) {
                }
            }

            override fun onFailure(call: Call<PromoCode?>, t: Throwable) {
                try {
                    // On a network failure, the status text is hidden and the code stays
                    // unapplied.
                    tvCodePromo.visibility = View.GONE
                } catch (ignored: Exception) {
                }
            }
        })
    }

    private fun passerCommande() {
        val user = VyndGlobal.getLoggedInUser()
        // The order needs a logged-in, confirmed user with a phone. Otherwise only an error toast
        // appears and nothing is sent.
        if (user == null || user.phone.isEmpty() || !user.confirmed) {
            try {
                Toasty.error(requireContext(), "vous devez vérifier votre numéro de téléphone", Toast.LENGTH_SHORT, true).show()
            } catch (ignored: Exception) {
            }
            return
        }
        // Disabled at once so a second tap cannot start a second chain. stop enables it again.
        requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).isEnabled = false
        preparationCommande.business = VyndGlobal.getCart().business
        preparationCommande.programmedDate = orderDate
        preparationCommande.programmed = programmed
        // The field's raw text is stored whether or not the code was verified.
        preparationCommande.codePromo = requireView().findViewById<GoogleSansEditText>(R.id.et_code_promo).text.toString()
        // With no payment chosen, cash is used.
        preparationCommande.payType = payment?.payType ?: Payment.PayType.Cash.ordinal
        try {
            dialog = SpotsDialog.Builder().setContext(context).setTheme(R.style.Custom).setCancelable(false).build()
            dialog?.show()
        } catch (ignored: Exception) {
        }
        // The promo code, then the voucher, are activated for this phone before the order is sent.
        val promoCall = preparationCommande.promoCode?.let {
            // A call exists only when a promo code was applied. Null makes activateThen skip this
            // step.
            RetrofitServiceFacotry.getBusinessApiRetrofitServiceClient().activatePromoCode(it.code, user.id, userPhone())
        }
        // Any status other than 200 stops the chain with this message. A network failure stops it
        // without a toast.
        activateThen(promoCall, "ce code a été déjà activé") {
            val voucherCall = preparationCommande.voucher?.let {
                RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient().activateVoucher(userPhone(), it.code)
            }
            // The order goes out only once both activations have passed or been skipped.
            activateThen(voucherCall, "ce bon de réducation a été déjà activé") { callOrderService() }
        }
    }

    /**
     * A null call runs next immediately and synchronously, so a skipped step makes no request.
     */
    private fun activateThen(call: Call<ResponseBody>?, refusal: String, next: () -> Unit) {
        if (call == null) {
            next()
            return
        }
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // For example, a 200 runs next, and any other status shows the refusal message and
                // re-enables the order button.
                if (response.code() == 200) next() else stop(refusal)
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                stop(null)
            }
        })
    }

    /**
     * Undoes what passerCommande set up: it dismisses the spinner and re-enables the order button.
     * A null message shows no toast. Through view?, the button is left alone once the view is
     * gone.
     */
    private fun stop(message: String?) {
        try {
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
        try {
            view?.findViewById<RelativeLayout>(R.id.layout_passer_commande)?.isEnabled = true
            if (message != null) Toasty.error(requireContext(), message, Toast.LENGTH_SHORT, true).show()
        } catch (ignored: Exception) {
        }
    }

    private fun callOrderService() {
        WebServicesUtils().commanderPickUp(context, preparationCommande.prepareJsonPickUp()) { result: Commande? ->
            if (result != null) {
                // The order counts as online only with a payUrl and a card or SemSemPay payment.
                // For example, a cash order that has a payUrl still goes straight to tracking.
                val online = !result.payUrl.isNullOrEmpty() && result.orderPayment != null &&
                        (result.orderPayment.payType == Payment.PayType.CreditCard.ordinal ||
                                result.orderPayment.payType == Payment.PayType.SemSemPay.ordinal)
                val intent = Intent(context, FragmentFactoryActivity::class.java)
                intent.putExtra("commande", result)
                intent.putExtra("action", if (online) Fragments.PAYMENT_FRAGMENT else Fragments.SUIVI_PICK_UP_FRAGMENT)
                startActivity(intent)
                try {
                    // Resetting the cart and raising isOrderAdded lets the other screens refresh.
                    // An error here is swallowed, so stop still runs.
                    PreferenceManagerService.resetCart()
                    Utils.isOrderAdded = true
                } catch (ignored: Exception) {
                }
            }
            // Runs whether or not an order came back. A null result opens nothing and only
            // restores the spinner and button state.
            stop(null)
        }
    }

    private fun hourPlusMinutes(minutes: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, minutes)
        // 24-hour time. For example, at 14:55, adding 10 minutes gives "15:05" and adding 20 gives
        // "15:15".
        return SimpleDateFormat("HH:mm").format(calendar.time)
    }

    override fun onResume() {
        super.onResume()
        // Once the order is placed the cart is reset, and coming back here closes the screen.
        try {
            if (VyndGlobal.getCart() == null) activity?.finish()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        fun newInstance(preparationCommande: PreparationCommande): PickUpCheckoutFragment {
            val fragment = PickUpCheckoutFragment()
            val bundle = Bundle()
            // This key must match the one read in onCreate.
            bundle.putSerializable("preparation_commande", preparationCommande)
            fragment.arguments = bundle
            return fragment
        }
    }
}
