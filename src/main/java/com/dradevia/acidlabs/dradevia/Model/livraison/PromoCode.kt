package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

/**
 * A promo code (getPromoCodeByCode). promoCodeType 1: value is a percentage of the total;
 * 2: value is an amount. usedValue is the amount actually taken off, set by the checkout.
 */
data class PromoCode(var id: String? = null,
                     var code: String? = null,
                     var value: Double = 0.0,
                     var promoCodeType: Int = 0,
                     var usedValue: Double = 0.0
) : Serializable
