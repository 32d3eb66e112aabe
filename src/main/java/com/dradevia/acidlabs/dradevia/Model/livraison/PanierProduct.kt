/*
 * Serializable product entry with identity, price, options, portion and count, where the later
 * string fields default to empty and stay mutable.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class PanierProduct(
    val parentId: String,
    var productId: String,
    val name: String,
    val price: Double,
    val image: String?,
    val options: ArrayList<Option>,
    val portion: MenuChoice,
    var count: Int = 0,
    val description: String,
    val specification: String = "",
    var orderOptions: ArrayList<OrderOption> = ArrayList(),
    var productFullName: String = "",
    var instruction: String = "",
    var categoryId: String = "",
    var categoryName: String = "",
    var businessName: String = "",
    var businessId: String = ""
) : Serializable
