/*
 * Lists a business's payment types and returns the user's pick through a static listener.
 * newInstance stores the business and the current payment in the arguments. onViewCreated marks
 * the matching type as selected and binds the list. A tap forwards the chosen payment to the
 * listener and closes the activity. The listener lives in the companion object, so it has to be
 * set before the user makes a choice.
 */
package com.dradevia.acidlabs.dradevia.livraison.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradevia.acidlabs.dradevia.Adapters.Orders.PaymentMethodAdapter
import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.OnActionPerformed
import com.dradevia.acidlabs.dradevia.R
import com.welnovio.solution.features.livraison.checkout.Payment

/**
 * Payment choice (action 158): the payment types of the business's delivery contract, the current
 * one selected. A choice goes to the listener the checkout registered with setOnPaymentSelected,
 * then the screen closes.
 */
class PaymentMethodFragment : Fragment() {

    private var business: Business? = null
    private var payment: Payment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both casts accept null, so a missing argument leaves its field null.
        business = arguments?.getSerializable("business") as Business?
        payment = arguments?.getSerializable("payment") as Payment?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            activity?.finish()
        }
        // No business, no contract, or no payment types gives an empty list and so an empty
        // screen.
        val payments = business?.deliveryContract?.GetPaymentsType() ?: ArrayList()
        // Matching is by payType only, and with no current payment nothing is marked. For example,
        // a current payType of 0 marks every listed type whose payType is 0.
        payments.forEach { it.selected = payment != null && it.payType == payment!!.payType }
        val adapter = PaymentMethodAdapter(context, payments)
        // A null selection is ignored and the screen stays open.
        adapter.onItemSelected = OnActionPerformed<Payment> { selected ->
            if (selected != null) {
                // If no listener was registered, the choice is dropped, but the screen still
                // closes.
                onPaymentSelected?.onPerform(selected)
                activity?.finish()
            }
        }
        val rvPayments = view.findViewById<RecyclerView>(R.id.rv_payments)
        rvPayments.layoutManager = LinearLayoutManager(context)
        rvPayments.adapter = adapter
    }

    companion object {
        /**
         * Static, so it outlives any single fragment and keeps the last registered listener until
         * a new one replaces it.
         */
        private var onPaymentSelected: OnActionPerformed<Payment>? = null

        /**
         * One listener at a time: each checkout registers its own when it opens this screen.
         */
        fun setOnPaymentSelected(onPaymentSelected: OnActionPerformed<Payment>) {
            // Replaces any listener set before.
            this.onPaymentSelected = onPaymentSelected
        }

        fun newInstance(business: Business?, payment: Payment?): PaymentMethodFragment {
            val fragment = PaymentMethodFragment()
            val bundle = Bundle()
            bundle.putSerializable("business", business)
            bundle.putSerializable("payment", payment)
            fragment.arguments = bundle
            return fragment
        }
    }
}
