/*
 * Holds a business's delivery, pick-up and on-site settings, its opening dates, minimum order and
 * accepted payment codes, and turns those codes into selectable Payment entries.
 */
package com.welnovio.solution.features.livraison.entities

import com.dradevia.acidlabs.dradevia.Model.livraison.DeliveryInfo
import com.dradevia.acidlabs.dradevia.Model.livraison.OnSiteInfo
import com.dradevia.acidlabs.dradevia.Model.livraison.PickUpInfo
import com.welnovio.solution.features.livraison.checkout.Payment

import java.io.Serializable

/**
 * Serializable, so a whole instance can be put in a Bundle or Intent extra; minOrderPrice defaults
 * to 0.0 when omitted.
 */
data class DeliveryContract(
    val deliveryInfo : DeliveryInfo?,
    val pickUpInfo : PickUpInfo?,
    val onSiteInfo : OnSiteInfo?,
    val endDate: String?,
    val minOrderPrice: Double = 0.0,
    val payTypes: MutableList<Int>?,
    val startDate: String?,
    val state: Boolean,

    ) : Serializable {
    /**
     * Walks payTypes in order and adds one unselected Payment with a French label for each
     * recognised code. Unknown codes are skipped, repeated codes give repeated entries, and a null
     * list yields an empty result. For [CreditCard.ordinal, Cash.ordinal] the result is card
     * first, then cash.
     */
    fun GetPaymentsType(): ArrayList<Payment> {
        val listOfPayments = ArrayList<Payment>()
        payTypes?.forEach {
            val payType = it
            // Codes are matched against enum ordinals, so their meaning depends on the declaration
            // order of Payment.PayType.
            if (payType == Payment.PayType.Cash.ordinal) {
                listOfPayments.add(
                    Payment(
                        name = "Paiement en cash à la livraison",
                        payType = payType,
                        selected = false
                    )
                )
            }
            if (payType == Payment.PayType.CreditCard.ordinal) {
                listOfPayments.add(
                    Payment(
                        name = "Paiement par carte bancaire",
                        payType = payType,
                        selected = false
                    )
                )
            }
            if (payType == Payment.PayType.TicketRestaurant.ordinal) {
                listOfPayments.add(
                    Payment(
                        name = "Paiement par ticket resto",
                        payType = payType,
                        selected = false
                    )
                )
            }
            if (payType == Payment.PayType.SemSemPay.ordinal) {
                listOfPayments.add(
                    Payment(
                        name = "Paiement par DradeviaPay",
                        payType = payType,
                        selected = false
                    )
                )
            }
        }
        return listOfPayments
    }

}
