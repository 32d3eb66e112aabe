package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

/**
 * A reduction voucher (checkVoucher): value is an amount in dinars taken off the total.
 */
data class Voucher(var id: String? = null,
                   var code: String? = null,
                   var value: Double = 0.0
) : Serializable
