/*
 * Shows the details of one delivery order passed in through the fragment arguments: dates, total
 * paid, delivery address, driver, payment method, product list, delivery fee and status. onCreate
 * reads the order from the arguments bundle, and onViewCreated then fills the inflated layout
 * through initCommande, hiding each section whose data is absent. A reorder button fetches the
 * order's business through WebServicesUtils and, when a non-null business comes back, opens
 * FragmentFactoryActivity with an action extra and that business. The back arrow finishes the
 * hosting activity.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.content.Intent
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

import com.dradevia.acidlabs.dradevia.Adapters.Menus.ProductsSmallAdapter
import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.livraison.Commande
import com.dradevia.acidlabs.dradevia.Model.livraison.OrderTypeEnum
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity
import com.dradevia.acidlabs.dradevia.UI.Transition.Fragments
import com.dradevia.acidlabs.dradevia.Utils.WebServicesUtils
import com.dradevia.acidlabs.dradevia.Utils.textviews.GoogleSansTextView
import com.dradevia.acidlabs.dradevia.WidgetUtils
import com.thekhaeng.pushdownanim.PushDownAnim
import com.welnovio.solution.features.livraison.checkout.Payment

import java.io.Serializable

import com.dradevia.acidlabs.dradevia.Utils.Screen

class DetailsCommandeFragment : Fragment() {

    /**
     * Read from the "source" argument key, which newInstance never stores, so for fragments built
     * through newInstance it stays null.
     */
    private var source: Screen? = null
    /**
     * Set once in onCreate. initCommande dereferences it with !! at the payment step, so it must
     * be non-null by the time onViewCreated runs.
     */
    private var commande: Commande? = null

    companion object {
        /**
         * Wraps the order in a Bundle under the key "commande" that onCreate reads back. A null
         * order is stored as a null serializable.
         */
        fun newInstance(commande: Commande?): DetailsCommandeFragment = let {
            val bundle = Bundle().apply {
                putSerializable("commande",  commande )
            }
            DetailsCommandeFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When there are no arguments, both fields stay null. The nullable casts turn a missing
        // key into null instead of throwing.
        arguments?.let {
            source = it.getSerializable("source") as Screen?
            commande = it.getSerializable("commande") as Commande?
        }
        WidgetUtils.changeStatusBarColors(activity, R.color.white)

    }

    /**
     * Inflating with a null root means the view is not attached here. The fragment manager
     * attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_details_commande, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after onCreateView has returned a view, because initCommande relies on
        // requireView, which throws before then.
        initCommande()

        // Closes the whole hosting activity rather than popping this fragment.
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.finish()
        }


    }

    private fun initCommande(){
        requireView().findViewById<GoogleSansTextView>(R.id.tv_date)?.let {
            it.text = DateUtils.getDateDayMonthYear(context, commande?.orderDate?.createDate)
        }

        // Visibility is set in both branches, so the delivered-date row shows only when
        // deliveredDate exists, whatever the layout's default is.
        if (commande?.orderDate?.deliveredDate!=null){
            requireView().findViewById<RelativeLayout>(R.id.layout_date_livraison).visibility=View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_date_livraison)?.let {
                it.text = DateUtils.getDateDayMonthYear(context, commande?.orderDate?.deliveredDate)
            }
        }else {
            requireView().findViewById<RelativeLayout>(R.id.layout_date_livraison).visibility=View.GONE

        }

        requireView().findViewById<GoogleSansTextView>(R.id.tv_total_paye)?.let {
            // Formats with two decimals in the default locale, so a total of 12.5 gives "12.50
            // dt", or "12,50 dt" where the locale uses a comma.
            it.text =  String.format("%.2f",commande?.orderPayment?.total) + " dt"
        }

        if (commande?.itinerary?.to?.fullAddress!=null){
            requireView().findViewById<RelativeLayout>(R.id.layout_delivery_adress).visibility=View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_adresse_complete)?.let {
                it.text = commande?.itinerary?.to?.fullAddress
            }
        }else {
            requireView().findViewById<RelativeLayout>(R.id.layout_delivery_adress).visibility=View.GONE
        }

        if (commande?.driver != null) {
            requireView().findViewById<RelativeLayout>(R.id.layout_driver).visibility=View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_livreur_name)?.let {
                it.text = commande?.driver?.firstName + " " + commande?.driver?.lastName
            }
        }else {
            requireView().findViewById<RelativeLayout>(R.id.layout_driver).visibility=View.GONE

        }

        if (commande!!.orderPayment!=null){
            requireView().findViewById<RelativeLayout>(R.id.layout_payment_methode).visibility=View.VISIBLE
            // payType is an Int compared with the enum ordinals, so stored values must follow the
            // declaration order of Payment.PayType. An unmatched value hides the row that was just
            // made visible.
            when(commande!!.orderPayment!!.payType){
                Payment.PayType.Cash.ordinal -> requireView().findViewById<GoogleSansTextView>(R.id.tv_methode_paiement)?.text = "Espèce"
                Payment.PayType.SemSemPay.ordinal -> requireView().findViewById<GoogleSansTextView>(R.id.tv_methode_paiement)?.text = "SemSem Pay"
                Payment.PayType.CreditCard.ordinal -> requireView().findViewById<GoogleSansTextView>(R.id.tv_methode_paiement)?.text = "carte bancaire"
                Payment.PayType.TicketRestaurant.ordinal -> requireView().findViewById<GoogleSansTextView>(R.id.tv_methode_paiement)?.text = "Ticket Restaurant"
                else -> requireView().findViewById<RelativeLayout>(R.id.layout_payment_methode).visibility=View.GONE

            }
        }else {
            requireView().findViewById<RelativeLayout>(R.id.layout_payment_methode).visibility=View.GONE
        }
        if (commande?.orderProducts!=null) {
            // An empty list hides both the details block and the RecyclerView, just as a null list
            // does.
            if (commande?.orderProducts?.size!! > 0) {
            requireView().findViewById<RelativeLayout>(R.id.layout_details_order).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_articles).visibility = View.VISIBLE
            requireView().findViewById<GoogleSansTextView>(R.id.tv_nb_articles)?.let {
                // Counts product entries in the list, not the quantities within them.
                it.text = commande?.orderProducts?.size.toString()
            }
            // Each call to initCommande installs a fresh layout manager and adapter over
            // orderProducts.
            requireView().findViewById<RecyclerView>(R.id.rv_articles)?.layoutManager = LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.rv_articles)?.adapter =
                    ProductsSmallAdapter(context, commande?.orderProducts)
        }else  {
            requireView().findViewById<RelativeLayout>(R.id.layout_details_order).visibility=View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_articles).visibility=View.GONE
        }
        }else  {
            requireView().findViewById<RelativeLayout>(R.id.layout_details_order).visibility=View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_articles).visibility=View.GONE
        }
        // Exact comparison with 0.0 shows "Gratuit". A null payment or null price fails the
        // comparison and falls to the formatted branch, where 2.0 becomes "2.00 dt".
        if (commande?.orderPayment?.deliveryPrice ==0.0){
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison)?.let {
                it.text = "Gratuit"
            }
        }else {
            requireView().findViewById<GoogleSansTextView>(R.id.tv_frais_livraison)?.let {
                it.text = String.format("%.2f",commande?.orderPayment?.deliveryPrice) + " dt"
            }
        }
        requireView().findViewById<GoogleSansTextView>(R.id.tv_etat_commande)?.let {
            // orderStatus is matched against OrderTypeEnum ordinals. Any status not listed,
            // including null, leaves the text empty.
            it.text = when(commande?.orderStatus){
                OrderTypeEnum.Delivered.ordinal -> "Livrée"
                OrderTypeEnum.Refused.ordinal -> "Refusée"
                OrderTypeEnum.Canceled.ordinal -> "Annulée"
                OrderTypeEnum.Served.ordinal -> "Servie"
                OrderTypeEnum.Deleted.ordinal -> "Supprimée"
                else -> ""
            }
        }

        // PushDownAnim adds the press animation and registers the click listener in one chain.
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<LinearLayout>(R.id.btn_commander_nouveau))
            .setOnClickListener {

            // Looks up the business by the order's business id and receives it through a callback.
            // A null result starts nothing.
            WebServicesUtils().getBusiness(
                context,
                commande?.business?.id){
                business ->
                if(business!=null){
                    // If the fragment has lost its context by the time the callback runs, no
                    // activity is started.
                    context?.run {
                        startActivity(
                            Intent(this, FragmentFactoryActivity::class.java).apply {
                                putExtra("action", Fragments.COMMANDER_BUSINESS_FRAGMENT)
                                // The cast picks the Serializable overload of putExtra. It throws
                                // ClassCastException if the returned business type does not
                                // implement Serializable.
                                putExtra("business", business as Serializable)
                            }
                        )
                    }
                }

            }
        }
    }
}
