package com.dradevia.acidlabs.dradevia.Model.livraison

/**
 * The cart's products of one business, grouped by business name for the cart screen.
 */
data class BusinessCart(val businessName: String, val productList: List<PanierProduct>)
