/*
 * Shows the delivery details step of an order (address, phone number, delivery options, tip,
 * delivery fee and total) and then opens checkout. A PreparationCommande read from the fragment
 * arguments is filled in while the screen is used and handed to the checkout screen by
 * goToNextPage. Totals are rebuilt from the shared cart returned by VyndGlobal.getCart() in
 * initData, the tip buttons, initAddressData and the activate and cancel methods. Each of these
 * formats the total to two decimals and clamps it at zero. onResume sets the refresh order: it
 * fires the asynchronous voucher and promotion lookups, reloads the saved address into the view,
 * updates the order button and shows the phone number. The voucher button and the promotion switch
 * each refuse to turn on while the other discount is active.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bitvale.switcher.SwitcherX
import com.dradevia.acidlabs.dradevia.Adapters.Orders.SpecificationAdapter
import com.dradevia.acidlabs.dradevia.Application
import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.LocationPickerActivity
import com.dradevia.acidlabs.dradevia.Model.User
import com.dradevia.acidlabs.dradevia.Model.livraison.Address
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.PreparationCommande
import com.dradevia.acidlabs.dradevia.Model.livraison.Specification
import com.dradevia.acidlabs.dradevia.Model.livraison.Voucher
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotion
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionCondition
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotionType
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry
import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.Const
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.dradevia.acidlabs.dradevia.Utils.Screen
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

class DetailsLivraisonFragment : Fragment() {
    /**
     * Order being built. onCreate replaces it with an empty PreparationCommande when the arguments
     * carry none, and goToNextPage fills in the address, discount, specifications, instructions
     * and phone before checkout.
     */
    private lateinit var preparationCommande: PreparationCommande
    /**
     * Address used for the fee, the zone checks and the totals. It is reloaded from
     * PreferenceManagerService in onCreate, onResume and initAddress, so it follows the saved
     * selection rather than the address inside the argument order.
     */
    private var selectedAddress: Address? = null
    /**
     * Taken from the order in onCreate. Its delivery contract prices the fee and rates the address
     * here, while the order button checks the cart's business instead.
     */
    private var business: Business? = null
    /**
     * Holds the two fixed delivery options added in onCreate. SpecificationAdapter reports which
     * ones were picked through getSelectedSpecifications.
     */
    private var specifications = ArrayList<Specification>()
    private lateinit var specificationAdapter: SpecificationAdapter

    /**
     * Set from the server response in verifyVoucher. It changes the totals only while
     * isVoucherActivated is true.
     */
    private var voucher: Voucher? = null
    /**
     * Set by activateVoucher and cleared by cancelVoucher. The promotion switch forces itself back
     * off while this is true.
     */
    internal var isVoucherActivated = false

    /**
     * Set from verifyOrganizationPromotion. Its usedValue holds the discount worked out by
     * activatePromotion, and cancelPromotion resets it to 0.0.
     */
    private var organizationPromotion: OrganizationPromotion? = null
    /**
     * Set by activatePromotion and cleared by cancelPromotion. While it is true, the voucher
     * button only warns, and initAddressData runs activatePromotion again to recompute the
     * discount.
     */
    internal var isPromotionActivated = false
    /**
     * Builds the order state before any view exists. Failures while reading the saved address or
     * the business are swallowed and leave the field null. A saved address overwrites the order's
     * own address, so the argument's address survives only when nothing is saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            selectedAddress = PreferenceManagerService.getSelectedAddress()
        } catch (e: Exception) {
        }
        // A missing argument yields a fresh PreparationCommande, so preparationCommande is
        // initialised before any other method reads it.
        preparationCommande =
            arguments?.getSerializable("preparation_commande") as PreparationCommande?
                ?: PreparationCommande()
        try {
            business = preparationCommande.business
        } catch (e: Exception) {
        }
        // A new fragment instance starts with exactly these two entries. Each is a title plus an
        // explanation, and the list is handed to SpecificationAdapter in initData.
        specifications.add(
            Specification(
                "Envoyer un SMS à l’arrivée",
                "Un SMS vous sera automatiquement envoyé à l’arrivée de votre livreur."
            )
        )
        specifications.add(
            Specification(
                "Ne pas sonner",
                "Cochez cette option si vous ne souhaitez pas que votre livreur sonne à la porte."
            )
        )
        if (selectedAddress != null) {
            try {
                // The order's address is written only when it differs from the saved one, as
                // compared by Address equality.
                if (preparationCommande.selectedAddress != selectedAddress)
                    preparationCommande.selectedAddress = selectedAddress
            } catch (e: Exception) {
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_details_livraison, container, false)
    }

    companion object {
        /**
         * Packs the order under the same "preparation_commande" key that onCreate reads back. The
         * order travels as a Serializable through the Bundle.
         */
        fun newInstance(preparationCommande: PreparationCommande, source: Screen):
                DetailsLivraisonFragment {
            val fragment = DetailsLivraisonFragment()
            val bundle = Bundle()
            bundle.putSerializable("preparation_commande", preparationCommande)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Sets the status bar, the back button and the analytics events, then fills the screen with
     * initData. initData is also registered under key 2 as the callback for a newly saved address.
     * onDestroy removes it with the same key, so both places must use the same number.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            WidgetUtils.changeStatusBarColors(activity, R.color.white)

        } catch (e: Exception) {
        }
        val backView = requireView().findViewById<ImageView>(R.id.iv_back)
        // Back closes the whole host activity rather than popping this fragment.
        backView?.setOnClickListener {
            activity?.finish()
        }


        try {
            // Logs the screen name through the Application helpers. A failure in logging is
            // swallowed so it cannot block the screen.
            Application.logEventFirebase("delivery_detail_screen")
        } catch (e: Exception) {
        }
        try {
            Application.logSimpleEventFacebook("delivery_detail_screen")
        } catch (e: Exception) {
        }
        initData()
        // Runs after initData so that tv_old_total is crossed out whenever it becomes visible.
        // cancelVoucher and activatePromotion set the same flag again.
        try {requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG)
        } catch (e: Exception) {
        }

        // A newly saved address redraws the fee, totals and listeners through initData.
        PreferenceManagerService.addOnNewAddress({
            initData()
        }, 2)
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceManagerService.removeOnNewAdress(2)
    }

    /**
     * Wires the click handlers and fills the fee and totals from the cart. It can run several
     * times, from onViewCreated and from each new-address callback, so it sets the listeners and a
     * new SpecificationAdapter again each time. It ends with checkInputs so the order button
     * matches the current user and address.
     */
    private fun initData() {
        // Both phone layouts open the same phone input screen with REQUEST_PHONE. The number that
        // comes back is handled in onActivityResult.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_phone_number))
            .setOnClickListener {
                val objectIntent = Intent(context, FragmentFactoryActivity::class.java)
                objectIntent.putExtra("action", Fragments.INPUT_TEL_FRAGMENT)
                startActivityForResult(objectIntent, Const.REQUEST_PHONE)
            }
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_add_phone))
            .setOnClickListener {
                val objectIntent = Intent(context, FragmentFactoryActivity::class.java)
                objectIntent.putExtra("action", Fragments.INPUT_TEL_FRAGMENT)
                startActivityForResult(objectIntent, Const.REQUEST_PHONE)
            }
        // The adapter is rebuilt over the same specifications list, so the selection shown comes
        // from SpecificationAdapter, not from this list.
        requireView().findViewById<RecyclerView>(R.id.rv_specifications).layoutManager =
            LinearLayoutManager(context)
        specificationAdapter = SpecificationAdapter(context, specifications)
        requireView().findViewById<RecyclerView>(R.id.rv_specifications).adapter =
            specificationAdapter

        // Fee for the selected address. For example, 3.5 is shown as "3.50 dt", while null, from a
        // missing contract or info, or 0.0 is shown as "0 dt".
        val deliveryCost = business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAddress)
        if (deliveryCost != null && deliveryCost != 0.0)
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = "${
                String.format(
                    "%.2f",
                    deliveryCost
                )
            } dt"
        else
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = "0 dt"
        try {
            // calculerPrixTotal gives the cart total for this address. Only an active voucher is
            // taken off here; initAddressData applies the promotion later. For example, 45.00 with
            // a 10.00 voucher shows the old total as "45.00 dt" and the total as "35.00 dt".
            var total = VyndGlobal.getCart().calculerPrixTotal(selectedAddress)

            if (isVoucherActivated && voucher != null && voucher!!.value != 0.0) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                    "${String.format("%.2f", total)
                    } dt"
                total -= voucher!!.value
            }

            // A voucher larger than the total would make it negative. For example, 8.00 minus
            // 10.00 is shown as 0.00.
            if (total < 0)
                total = 0.0
            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${
                String.format(
                    "%.2f",
                    total
                )
            } dt"

        } catch (e: Exception) {
        }

        try {
            // The tip is shown as the cart's raw number, with no currency suffix.
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).text =
                VyndGlobal.getCart().pourboir.toString()
        } catch (e: Exception) {
        }
        // Raises the shared cart tip by one and redraws from the tip-free total, adding the tip
        // back only when displaying. For example, with 50.00 before tip, a tip going from 2 to 3
        // and an active 10.00 voucher, the old total shows "53.00 dt" and the total "43.00 dt".
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_pourboir_add))
            .setOnClickListener {

                // This figure leaves out the tip, so reading it before the increment gives the
                // same value as reading it after.
                var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)
                VyndGlobal.getCart().pourboir++
                if (voucher != null && voucher!!.value != 0.0 && isVoucherActivated) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                        "${String.format(
                            "%.2f",
                            total + VyndGlobal.getCart().pourboir
                        )
                        } dt"
                    total -= voucher!!.value

                }
                if (organizationPromotion != null && organizationPromotion!!.usedValue != 0.0 &&
                    isPromotionActivated
                ) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                        "${String.format(
                            "%.2f",
                            total + VyndGlobal.getCart().pourboir
                        )
                        } dt"
                    // Takes off the amount activatePromotion stored for this address. Since the
                    // voucher and promotion click handlers keep them apart, normally only one of
                    // the two branches above applies.
                    total -= organizationPromotion!!.usedValue!!

                }

                requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).text =
                    VyndGlobal.getCart().pourboir.toString()
                // The clamp runs before the tip is added back, so the tip is never discounted. For
                // example, 5.00 with a 10.00 voucher and a tip of 3 shows "3.00 dt".
                if (total < 0)
                    total = 0.0
                requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
                    "%.2f",
                    total + VyndGlobal.getCart().pourboir
                )} dt"
            }
        // Works like the add button, but lowers the tip only while it is above zero, so it never
        // goes negative. Pressing at 0 just redraws the same figures.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_pourboir_minus))
            .setOnClickListener {

                var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)
                if (VyndGlobal.getCart().pourboir > 0)
                    VyndGlobal.getCart().pourboir--
                if (voucher != null && voucher!!.value != 0.0 && isVoucherActivated) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                        "${String.format(
                            "%.2f",
                            total + VyndGlobal.getCart().pourboir
                        )
                        } dt"
                    total -= voucher!!.value

                }
                if (organizationPromotion != null && organizationPromotion!!.usedValue != 0.0 &&
                    isPromotionActivated
                ) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                        "${String.format(
                            "%.2f",
                            total + VyndGlobal.getCart().pourboir
                        )
                        } dt"
                    total -= organizationPromotion!!.usedValue!!

                }
                requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).text =
                    VyndGlobal.getCart().pourboir.toString()
                if (total < 0)
                    total = 0.0
                requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
                    "%.2f",
                    total + VyndGlobal.getCart().pourboir
                )} dt"
            }

        // Placing the order requires a confirmed phone number and a cart business. It also
        // requires an address that checkAddress does not rate 2, which is out of zone. If any of
        // these checks throws, for example with no logged-in user, the catch below stops here.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_passer_commande))
            .setOnClickListener {
                try {
                    if (VyndGlobal.getCart() == null)
                        return@setOnClickListener
                    if (VyndGlobal.getLoggedInUser().confirmed == false) {
                        try {
                            Toasty.error(
                                requireContext(),
                                "Vous devez confirmer votre numéro de téléphone",
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        } catch (ex: Exception) {

                        }
                        return@setOnClickListener
                    }
                    if (VyndGlobal.getCart().business == null)
                        return@setOnClickListener
                    // A null cart business has already returned above, so only checkAddress
                    // decides here. A null contract or info gives null, which is not 2, so the
                    // order goes ahead.
                    var isCriticalAddress = false
                    val business = VyndGlobal.getCart().business
                    if (business == null) {
                        isCriticalAddress = false;
                    } else if (business.deliveryContract?.deliveryInfo?.checkAddress(
                            selectedAddress
                        ) == 2
                    ) {
                        isCriticalAddress = true;
                    }
                    if (isCriticalAddress) {
                        try {
                            Toasty.warning(
                                requireContext(),
                                "L’adresse de livraison sélectionnée est hors zone pour ce restauant",
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        } catch (ex: Exception) {

                        }
                        return@setOnClickListener
                    }
                    // All checks passed, so the order is copied and checkout opens.
                    goToNextPage()
                } catch (ex: Exception) {
                    return@setOnClickListener
                }
            }
        checkInputs()

    }

    /**
     * Copies the screen state into preparationCommande and opens the checkout screen with it and
     * the cart's business. selectedAddress must be non-null here; checkInputs only enables the
     * order button when it is.
     */
    private fun goToNextPage() {

        try {
            Application.logEventFirebase("begin_checkout")
        } catch (e: Exception) {
        }
        try {
            Application.logSimpleEventFacebook(com.facebook.appevents.AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT)
        } catch (e: Exception) {
        }


        try {
            // The voucher is sent only while it is active and is set to null otherwise, so a
            // fetched but unused voucher is not passed on. The promotion below follows the same
            // rule.
            if (isVoucherActivated)
                preparationCommande.voucher = voucher
            else
                preparationCommande.voucher = null
        } catch (e: Exception) {
        }
        try {
            if (isPromotionActivated)
                preparationCommande.organizationPromotion = organizationPromotion
            else
                preparationCommande.organizationPromotion = null
        } catch (e: Exception) {
        }
        preparationCommande.selectedAddress = selectedAddress!!
        // Only the options picked in the adapter are sent, not the full list from onCreate.
        preparationCommande.specifications = specificationAdapter.getSelectedSpecifications()
        // Free-text instructions come straight from the edit field. A missing view gives null.
        preparationCommande.instructions =
            requireView().findViewById<GoogleSansEditText>(R.id.et_instructions)?.text?.toString()
        preparationCommande.specifications = specificationAdapter.getSelectedSpecifications()
        // The phone sent is whatever tv_number shows, whether set by verifyPhoneNumber or by the
        // phone input result.
        preparationCommande.numeroClient =
            requireView().findViewById<GoogleSansTextView>(R.id.tv_number)?.text?.toString()
        try {
            // A null cart makes !! throw. The catch leaves missingItems unchanged.
            preparationCommande.missingItems = VyndGlobal.getCart()!!.missingItems
        } catch (ex: Exception) {

        }
        val objectIntent = Intent(context, FragmentFactoryActivity::class.java)
        // The action extra tells FragmentFactoryActivity to show the checkout fragment, the same
        // way the phone input uses INPUT_TEL_FRAGMENT.
        objectIntent.putExtra("action", Fragments.CHECKOUT_FRAGMENT)
        objectIntent.putExtra("business", VyndGlobal.getCart().business)
        objectIntent.putExtra("preparation_commande", preparationCommande)

        activity?.startActivity(objectIntent)

    }

    /**
     * Redraws the address section, the zone warning, the fee and the total for selectedAddress,
     * then refreshes the order button. Each view update is wrapped on its own, so one missing view
     * does not stop the rest.
     */
    private fun initAddressData() {
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_address)?.setTextColor(
                ResourceUtils.getColor(
                    R.color.green
                )
            )
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_address).text =
                selectedAddress?.city
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<LinearLayout>(R.id.layout_incomlpete_address).visibility =
                View.GONE
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_indication)?.setTextColor(
                ResourceUtils.getColor(
                    R.color.black_real
                )
            )
        } catch (e: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_pourboire).text =
                VyndGlobal.getCart().pourboir.toString()
        } catch (e: Exception) {
        }

        try {
            // fullAddress wins, with address as the fallback. When both are empty, the indication
            // keeps its previous text.
            if (!selectedAddress?.fullAddress.isNullOrEmpty())
                requireView().findViewById<GoogleSansTextView>(R.id.tv_indication).text =
                    selectedAddress?.fullAddress
            else if (!selectedAddress?.address.isNullOrEmpty())
                requireView().findViewById<GoogleSansTextView>(R.id.tv_indication).text =
                    selectedAddress?.address
        } catch (ex: Exception) {
        }

        try {
            var isLogicAddress = false
            // A checkAddress result of 0 hides the price indication, and 2 shows the out-of-reach
            // message. Any other value, including null from a missing contract, hides it.
            isLogicAddress = if (business?.deliveryContract?.deliveryInfo?.checkAddress(
                    selectedAddress
                ) == 0
            ) {
                true;
            } else
                false;
            if (isLogicAddress)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price_indication).visibility =
                    View.GONE
            else {
                var isCriticalAddress = false
                isCriticalAddress = if (business?.deliveryContract?.deliveryInfo?.checkAddress(
                        selectedAddress
                    ) == 2
                ) {
                    true;
                } else
                    false;
                if (isCriticalAddress) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price_indication).visibility =
                        View.VISIBLE;
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price_indication).text =
                        "Nos livreurs ne peuvent pas atteindre l’adresse de livraison sélectionnée pour vous livrer."
                } else {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_delivery_price_indication).visibility =
                        View.GONE
                }
            }
        } catch (ex: Exception) {
        }

        // Same fee formatting as initData, repeated here so that an address change also updates
        // the fee.
        val deliveryCost = business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAddress)
        if (deliveryCost != null && deliveryCost != 0.0)
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = "${
                String.format(
                    "%.2f",
                    deliveryCost
                )
            } dt"
        else
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text = "0 dt"
        // This total comes from calculerPrixTotal, so unlike the button handlers the tip is not
        // added separately. An active promotion's usedValue is first worked out again for this
        // address and total. The voucher and that usedValue are subtracted, then the result is
        // clamped at zero.
        try {
            if (isPromotionActivated)
                activatePromotion()
            var total = VyndGlobal.getCart().calculerPrixTotal(selectedAddress)

            if (voucher != null && voucher!!.value != 0.0 && isVoucherActivated) {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total)?.text =
                    "${String.format("%.2f", total)} dt"
                total -= voucher!!.value

            }
            if (organizationPromotion != null && organizationPromotion!!.usedValue != 0.0 &&
                isPromotionActivated
            ) {

                requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                    "${String.format("%.2f", total)} dt"
                // Example: the tip-free total is 60.00, so a 10% promotion has usedValue 6.0. With
                // a tip of 2, calculerPrixTotal gives 62.00, which shows old "62.00 dt" and total
                // "56.00 dt".
                total -= organizationPromotion!!.usedValue!!

                // A delivery-price promotion has already taken the fee off the total, so the fee
                // line shows "0 dt" to match.
                if (organizationPromotion!!.type == OrganizationPromotionType.DeliveryPrice.ordinal)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text =
                        "0 dt"
            }
            if (total < 0)
                total = 0.0

            requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text =
                "${String.format("%.2f", total)} dt"
        } catch (ex: Exception) {
        }
        checkInputs()
    }

    /**
     * Enables the order button only for a logged-in user whose confirmed is true and who has a
     * selected address, painting it colorAccent. Otherwise the button is painted gray_2 and
     * disabled, with a bottom toast when the number is unconfirmed. With no logged-in user,
     * nothing changes. The button background has to be a GradientDrawable for the cast to work.
     */
    fun checkInputs() {
        if (VyndGlobal.getLoggedInUser() != null) {
            if (VyndGlobal.getLoggedInUser().confirmed == true && selectedAddress != null) {
                (requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).background as GradientDrawable).setColor(
                    ResourceUtils.getColor(
                        R.color.colorAccent
                    )
                )
                requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).isEnabled =
                    true
            } else {
                try {
                    if (VyndGlobal.getLoggedInUser().confirmed == false) {
                        BottomCustomToast(context, "Vous devez vérifier votre numéro", 1).show()
                    }
                } catch (ex: java.lang.Exception) {
                }

                (requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).background as GradientDrawable).setColor(
                    ResourceUtils.getColor(
                        R.color.gray_2
                    )
                )
                requireView().findViewById<RelativeLayout>(R.id.layout_passer_commande).isEnabled =
                    false
            }
        }
    }


    /**
     * A phone result carries the number in the "tel" extra. The number is shown and the button
     * state is checked again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.REQUEST_PHONE && data != null && data.getStringExtra("tel") != null) {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_number).text =
                data.getStringExtra("tel")
            requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility =
                View.GONE
            checkInputs()

        } else if (PreferenceManagerService.getSelectedAddress() != null) {
            requireView().findViewById<RelativeLayout>(R.id.layout_has_address)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layout_add_address)?.visibility =
                View.GONE
        }
    }


    /**
     * Switches the voucher card to its active look and redraws the total as the tip-free total
     * minus the voucher, adding the tip after the clamp. For example, 30.00 before tip, a tip of 1
     * and a 5.00 voucher show old "31.00 dt" and total "26.00 dt".
     */
    private fun activateVoucher() {
        isVoucherActivated = true
        requireView().findViewById<LinearLayout>(R.id.layout_activated_bon).visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_inactive_bon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_activer).text = "Annuler"
        requireView().findViewById<TextView>(R.id.tv_activer).setTextColor(ResourceUtils.getColor(R.color.black_real))
        requireView().findViewById<RelativeLayout>(R.id.layout_container_bon_de_reduction).background =
            context?.resources!!.getDrawable(R.drawable.bon_de_reduction_bg_green)
        var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)

        if (voucher != null && voucher!!.value != 0.0) {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                "${String.format(
                    "%.2f",
                    total + VyndGlobal.getCart().pourboir
                )
                } dt"
            total -= voucher!!.value

        }
        if (total < 0)
            total = 0.0
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
            "%.2f",
            total + VyndGlobal.getCart().pourboir
        )} dt"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.VISIBLE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total)
            .setTextColor(ResourceUtils.getColor(R.color.colorAccent))
    }

    /**
     * Turns on the organization promotion and stores the discount it grants in usedValue. The tip
     * buttons, initAddressData and goToNextPage read usedValue later, so it must be set here. It
     * is reached through the switcher listener, which is installed after organizationPromotion
     * has been loaded, and from initAddressData while the promotion is active.
     */
    internal fun activatePromotion() {
        try {
            // Keeps the switch showing on when this is reached from initAddressData rather than
            // from the switch itself.
            requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(true)

        } catch (e: Exception) {
        }
        isPromotionActivated = true
        // The discount is worked out on the tip-free total, so a percentage promotion never scales
        // the tip.
        var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)

        var promotionValue = 0.0
        // type is compared with enum ordinals, so the server's integer code must follow the
        // declaration order of OrganizationPromotionType. For Percentage, a value of 15 on 40.00
        // gives 6.00. For Ammount, the value is used as it is. For DeliveryPrice, the discount is
        // the fee for the address.
        if (organizationPromotion!!.type == OrganizationPromotionType.Percentage.ordinal) {
            promotionValue = (organizationPromotion!!.value * total) / 100.0
            organizationPromotion!!.usedValue = promotionValue
        } else if (organizationPromotion!!.type == OrganizationPromotionType.Ammount.ordinal) {
            promotionValue = organizationPromotion!!.value
            organizationPromotion!!.usedValue = promotionValue
        } else if (organizationPromotion!!.type == OrganizationPromotionType.DeliveryPrice.ordinal) {
            // A null fee makes !! throw. The catch leaves usedValue at its earlier value, and
            // promotionValue stays 0.0.
            try {
                promotionValue =
                    business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAddress)!!
                organizationPromotion!!.usedValue = promotionValue
            } catch (ex: Exception) {

            }
            try {
                requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text =
                    "0 dt"
            } catch (ex: Exception) {

            }
        }
        // With a zero discount, the old total is not rewritten, but it is still made visible
        // below.
        if (promotionValue != 0.0) {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).text =
                "${String.format(
                    "%.2f",
                    total + VyndGlobal.getCart().pourboir
                )
                } dt"
            requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).paintFlags =
                Paint.STRIKE_THRU_TEXT_FLAG
            // Example: 40.00 before tip, a 6.00 discount and a tip of 2 show old "42.00 dt" and
            // total "36.00 dt".
            total -= promotionValue
        }
        if (total < 0)
            total = 0.0
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
            "%.2f",
            total + VyndGlobal.getCart().pourboir
        )} dt"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.VISIBLE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total)
            .setTextColor(ResourceUtils.getColor(R.color.colorAccent))
    }

    /**
     * Restores the inactive voucher look and shows the plain total, which is the tip-free total
     * plus the tip with no discount. An active promotion is not subtracted here.
     */
    private fun cancelVoucher() {
        isVoucherActivated = false
        requireView().findViewById<LinearLayout>(R.id.layout_inactive_bon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_activated_bon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_check).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_activer).text = "activer"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).paintFlags =
            Paint.STRIKE_THRU_TEXT_FLAG

        requireView().findViewById<TextView>(R.id.tv_activer).setTextColor(ResourceUtils.getColor(R.color.gray_5))
        requireView().findViewById<RelativeLayout>(R.id.layout_container_bon_de_reduction).background =
            context?.resources!!.getDrawable(R.drawable.bon_de_reduction_bg_yellow)
        var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)

        if (total < 0)
            total = 0.0
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
            "%.2f",
            total + VyndGlobal.getCart().pourboir
        )} dt"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.black20))

    }

    /**
     * Clears usedValue to 0.0 so that later totals skip the promotion, unchecks the switch,
     * restores the fee line and shows the undiscounted total. organizationPromotion must be
     * non-null; the switch listener is only installed once it has been loaded.
     */
    internal fun cancelPromotion() {
        isPromotionActivated = false
        organizationPromotion!!.usedValue = 0.0


        try {
            requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(false)

        } catch (e: Exception) {
        }
        requireView().findViewById<GoogleSansTextView>(R.id.tv_old_total).visibility = View.GONE

        try {
            // The fee is shown again because a delivery-price promotion had replaced it with "0
            // dt".
            val deliveryCost = business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAddress)
            if (deliveryCost != null && deliveryCost != 0.0)
                requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text =
                    "${String.format(
                        "%.2f",
                        deliveryCost
                    )
                    } dt"
            else
                requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison).text =
                    "0 dt"
        } catch (ex: Exception) {

        }
        var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)
        if (total < 0)
            total = 0.0
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).text = "${String.format(
            "%.2f",
            total + VyndGlobal.getCart().pourboir
        )} dt"
        requireView().findViewById<GoogleSansTextView>(R.id.tv_total).setTextColor(ResourceUtils.getColor(R.color.black20))

    }

    /**
     * Runs each refresh step in its own try, so one failure does not skip the rest. The voucher
     * and promotion calls only queue requests, and their views change later when the responses
     * arrive.
     */
    override fun onResume() {
        super.onResume()
        try {
            checkVoucher()
        } catch (ex: Exception) {

        }

        try {
            checkOrganizationPromotion()
        } catch (ex: Exception) {

        }

        try {
            // With no cart there is nothing to price, so the host activity closes. The steps after
            // this still run during this call.
            if (VyndGlobal.getCart() == null)
                activity?.finish()
        } catch (ex: Exception) {
        }

        try {
            if (VyndGlobal.getLoggedInUser() != null) {
                try {
                    // Picks up an address chosen in LocationPickerActivity before initAddress
                    // redraws.
                    selectedAddress = PreferenceManagerService.getSelectedAddress()
                } catch (e: Exception) {
                }
                initAddress()
            }

        } catch (e: Exception) {
        }

        try {
            checkInputs()
        } catch (ex: Exception) {
        }
        try {
            if (VyndGlobal.getLoggedInUser() != null)
                // Runs after the address step, so the phone card reflects the user's stored phone
                // on every resume.
                verifyPhoneNumber()

        } catch (e: Exception) {
        }


    }


    /**
     * Takes the logged-in user's phone, or else User.getInstance().mobile. It adds "+216" when the
     * number is non-empty, not the text "null" and does not already contain it. For example,
     * "12345678" becomes "+21612345678", and a number already containing "+216" is sent unchanged.
     */
    private fun checkVoucher() {
        if (VyndGlobal.getLoggedInUser() != null || User.getInstance() != null) {
            var mobile = ""
            if (VyndGlobal.getLoggedInUser() != null)
                mobile = VyndGlobal.getLoggedInUser().phone
            else
                mobile = User.getInstance().mobile

            try {
                val formattedPhone =
                    if (!mobile.isNullOrEmpty() && mobile != "null" && !mobile.contains("+216")) "+216$mobile" else mobile
                verifyVoucher(formattedPhone)
            } catch (ex: Exception) {
            }
        }

    }

    /**
     * Uses the same phone choice and prefixing as checkVoucher, but asks for an organization
     * promotion instead of a voucher.
     */
    private fun checkOrganizationPromotion() {
        if (VyndGlobal.getLoggedInUser() != null || User.getInstance() != null) {
            var mobile = ""
            if (VyndGlobal.getLoggedInUser() != null)
                mobile = VyndGlobal.getLoggedInUser().phone
            else
                mobile = User.getInstance().mobile
            try {
                val formattedPhone =
                    if (!mobile.isNullOrEmpty() && mobile != "null" && !mobile.contains("+216")) "+216$mobile" else mobile
                verifyOrganizationPromotion(formattedPhone)
            } catch (ex: Exception) {
            }
        }

    }

    /**
     * With no saved address, shows the add-address card, whose click opens LocationPickerActivity
     * with fromDetails set to 3. With a saved address, shows the address card and redraws
     * everything through initAddressData.
     */
    private fun initAddress() {
        if (PreferenceManagerService.getSelectedAddress() == null) {
            requireView().findViewById<RelativeLayout>(R.id.layout_add_address)?.visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layout_has_address)?.visibility =
                View.GONE
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.layout_add_address))
                .setOnClickListener {
                    val intent = Intent(context, LocationPickerActivity::class.java)
                    intent.putExtra("fromDetails", 3)
                    startActivity(intent)
                }
        } else {
            try {
                requireView().findViewById<RelativeLayout>(R.id.layout_has_address)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_add_address)?.visibility =
                    View.GONE
            } catch (ex: Exception) {
            }
            // The address is read again so that selectedAddress and the redraw use the current
            // saved value.
            if (PreferenceManagerService.getSelectedAddress() != null) {
                selectedAddress = PreferenceManagerService.getSelectedAddress()
                if (selectedAddress != null) {
                    initAddressData()
                }
            }
        }
    }

    /**
     * Asks the server for a voucher for this phone number and business. Only a 200 response shows
     * the voucher section. Any other code, or a network failure, hides it and cancels an activated
     * voucher, which could no longer be cancelled there.
     */
    private fun verifyVoucher(mobile: String) {
        try {
            WidgetUtils.hideKeyboard(view)

        } catch (e: Exception) {
        }

        // The request is keyed by the phone and the business objectId, so a null business sends a
        // null id. The callback runs later; if the view is gone by then, requireView throws and
        // the catch drops the update.
        val call = RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient()
            .checkVoucher(mobile, business?.getObjectId())
        call.enqueue(object : Callback<Voucher> {
            override fun onResponse(call: Call<Voucher>, response: Response<Voucher>) {
                try {
                    if (response.code() == 200) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility =
                            View.VISIBLE
                        // The voucher is replaced on every 200 response, while isVoucherActivated
                        // keeps its state across resumes.
                        voucher = response.body()
                        requireView().findViewById<TextView>(R.id.tv_desc).text =
                            "Vous avez un bon de réduction de ${
                                String.format(
                                    "%.2f",
                                    voucher?.value
                                )
                            } dt que \n vous pouvez activer pour cette commande"

                        // While a promotion is active, the button only warns. Otherwise it toggles
                        // between cancelVoucher and activateVoucher based on isVoucherActivated.
                        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rl_button))
                            .setOnClickListener {
                                if (isPromotionActivated){
                                    try {
                                        Toasty.warning(
                                            requireContext(),
                                            "vous devez désactiver l'activation du l'offre",
                                            Toast.LENGTH_SHORT,
                                            true
                                        ).show()
                                    } catch (e: Exception) {
                                    }
                                } else if (isVoucherActivated) {
                                    cancelVoucher()
                                } else
                                    activateVoucher()
                            }

                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility =
                            View.GONE
                        if (isVoucherActivated) cancelVoucher()
                    }

                } catch (ex: Exception) {
                }
            }

            override fun onFailure(call: Call<Voucher>, t: Throwable) {
                try {
                    requireView().findViewById<RelativeLayout>(R.id.layout_bon_de_reduction).visibility =
                        View.GONE
                    if (isVoucherActivated) cancelVoucher()

                } catch (ex: Exception) {
                }
            }
        })

    }

    /**
     * Fetches the promotion for this phone and shows its card. A 200 response replaces
     * organizationPromotion but carries over a non-zero usedValue, so a promotion activated before
     * onResume keeps its discount. The switch listener is installed only at that point, so
     * activatePromotion and cancelPromotion can use organizationPromotion!!. Other codes, or a
     * failure, hide the promotion section.
     */
    private fun verifyOrganizationPromotion(mobile: String) {

        val call = RetrofitServiceFacotry.getSemsemAccountApiRetrofitServiceClient()
            .checkPromotion(mobile)
        call.enqueue(object : Callback<OrganizationPromotion> {
            override fun onResponse(
                call: Call<OrganizationPromotion>,
                response: Response<OrganizationPromotion>
            ) {
                try {
                    if (response.code() == 200) {
                        var previousUsedValue = 0.0
                        try {
                            if (organizationPromotion != null)
                                // A null usedValue makes !! throw. The catch leaves
                                // previousUsedValue at 0.0, so nothing is carried over.
                                previousUsedValue = organizationPromotion!!.usedValue!!
                        } catch (e: Exception) {

                        }
                        organizationPromotion = response.body()
                        if (previousUsedValue != 0.0)
                            try {
                                organizationPromotion!!.usedValue = previousUsedValue
                            } catch (e: Exception) {

                            }
                        initPromotionLayout(organizationPromotion)
                        // With a voucher active, the switch is forced back off and a warning is
                        // shown. Otherwise the promotion toggles on isPromotionActivated, and the
                        // checked argument is not read.
                        requireView().findViewById<SwitcherX>(R.id.switcher)
                            .setOnCheckedChangeListener { checked ->

                                if (isVoucherActivated) {
                                    try {
                                        requireView().findViewById<SwitcherX>(R.id.switcher).setChecked(false)
                                        Toasty.warning(
                                            requireContext(),
                                            "Vous devez désactiver l'activation du bon de réduction",
                                            Toast.LENGTH_SHORT,
                                            true
                                        ).show()
                                    } catch (e: Exception) {
                                    }
                                } else if (isPromotionActivated) {
                                    cancelPromotion()
                                } else
                                    activatePromotion()
                            }

                    } else
                        requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility =
                            View.GONE

                } catch (ex: Exception) {
                }
            }

            // On a network failure the card is hidden, while organizationPromotion and
            // isPromotionActivated keep their values.
            override fun onFailure(call: Call<OrganizationPromotion>, t: Throwable) {
                try {
                    requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility =
                        View.GONE

                } catch (ex: Exception) {
                }
            }
        })


    }

    /**
     * Fills the promotion card field by field, each in its own try, so a missing name,
     * organization or date leaves only that part unset.
     */
    private fun initPromotionLayout(organizationPromotion: OrganizationPromotion?) {

        try {
            requireView().findViewById<LinearLayout>(R.id.layout_organization_promo).visibility =
                View.VISIBLE
        } catch (ex: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_name).text =
                organizationPromotion!!.name
        } catch (ex: Exception) {
        }

        try {
            requireView().findViewById<NetworkImageView>(R.id.iv_organization)
                .setImageUrl(organizationPromotion!!.organization.image)
        } catch (ex: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_oganization_name).text =
                organizationPromotion!!.organization.name
        } catch (ex: Exception) {
        }
        try {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_expiration_date).text =
                "Cette offre expire le ${DateUtils.ConvertMongoDateString(
                    organizationPromotion!!.endDate
                )}"
        } catch (ex: Exception) {
        }
        try {
            var value = ""
            if (organizationPromotion!!.type == OrganizationPromotionType.Percentage.ordinal) {
                try {

                    // "###.#" keeps at most one decimal, so 12.5 shows "12.5%" and 10.0 shows
                    // "10%".
                    val formatter = DecimalFormat("###.#")
                    value = "${formatter.format(organizationPromotion!!.value)}%"
                } catch (e: Exception) {
                }
            } else if (organizationPromotion!!.type == OrganizationPromotionType.Ammount.ordinal) {
                value =
                    "${String.format("%.2f", organizationPromotion.value)} dt"
            } else if (organizationPromotion!!.type == OrganizationPromotionType.DeliveryPrice.ordinal) {
                value = "${String.format("%.2f", organizationPromotion.value)} dt"
            }
            // A zero value clears the text for every type, so a promotion with value 0.0 shows no
            // amount.
            if (organizationPromotion.value == 0.0)
                value = ""
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_value).text = value
        } catch (ex: Exception) {
        }
        try {
            var value = ""
            // condition is compared with the OrganizationPromotionCondition ordinals. Any other
            // code leaves the text empty.
            if (organizationPromotion!!.condition == OrganizationPromotionCondition.All.ordinal) {
                value = "Tout type de paiement"
            } else if (organizationPromotion!!.condition == OrganizationPromotionCondition.BandCard.ordinal) {
                value = "Paiement par cate bancaire"
            } else if (organizationPromotion!!.condition == OrganizationPromotionCondition.Cash.ordinal) {
                value = "Paiement en espèce"
            }
            requireView().findViewById<GoogleSansTextView>(R.id.tv_promotion_condition).text = value
        } catch (ex: Exception) {
        }
    }

    /**
     * Shows the logged-in user's phone when it is present and not the text "null". If confirmed is
     * true it is shown in black with the unconfirmed tag hidden; otherwise the tag is shown.
     * Without a number, the add-phone card is shown instead. Because onResume runs after
     * onActivityResult, this sets tv_number from the stored phone whenever one exists.
     */
    private fun verifyPhoneNumber() {
        try {
            val mobile = VyndGlobal.getLoggedInUser().phone
            if (!mobile.isNullOrEmpty() && mobile != "null") {
                requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility =
                    View.GONE
                requireView().findViewById<GoogleSansTextView>(R.id.tv_number).text = mobile


                if (VyndGlobal.getLoggedInUser().confirmed) {
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_number)
                        .setTextColor(Color.BLACK)
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_unconfrimed).visibility =
                        View.GONE

                } else
                    requireView().findViewById<GoogleSansTextView>(R.id.tv_unconfrimed).visibility =
                        View.VISIBLE

            } else {

                requireView().findViewById<RelativeLayout>(R.id.layout_phone_number)?.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.layout_add_phone)?.visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {

        }
    }

}
