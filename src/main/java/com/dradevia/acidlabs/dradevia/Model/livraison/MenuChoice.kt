/*
 * Serializable named choice; price, oldPrice and selected are mutable, defaulting to 0 and false.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class MenuChoice(
        val name: String,
        var price: Float = 0f,
        var oldPrice: Float = 0f,
        var selected: Boolean = false): Serializable
