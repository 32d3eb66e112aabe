/*
 * Serializable chosen option holding a name, value, and mutable current and old price.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class OrderOption(val optionId: String? = null, val name: String, val value: String, var  price: Double,var oldPrice: Double) :
    Serializable
