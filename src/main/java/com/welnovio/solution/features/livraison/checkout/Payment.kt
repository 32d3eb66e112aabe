/*
 * Serializable, mutable checkout payment choice: a named method, its payType code and selection
 * flag, plus amounts such as tips, voucher, promo code and delivery price.
 */
package com.welnovio.solution.features.livraison.checkout

import java.io.Serializable

class Payment(var name: String?, var payType: Int, var selected: Boolean) : Serializable {

    /**
     * Nullable, so an unset state differs from false.
     */
    var payed: Boolean? = null

    var reduction: Int = 0
    var voucherValue: Double = 0.toDouble()
    var tips: Double = 0.toDouble()
    var total: Double = 0.toDouble()
    var promoCode: String? = null
    var promoCodeId: String? = null
    var promoCodeValue: Double = 0.toDouble()
    var sendedTotal: Double = 0.toDouble()


    var deliveryPrice: Double = 0.toDouble()


    enum class PayType {
        None,
        CreditCard,
        Cash,
        TicketRestaurant,
        SemSemPay
    }

}
