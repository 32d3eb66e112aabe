/*
 * Holds a menu category and its products as an immutable, Serializable data class with value-based
 * equality.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class Category(
    val id: String,
    val images: ArrayList<String>,
    val index: Int,
    val isActive: Boolean,
    val menuBrandInfo: MenuBrandInfo,
    val name: String,
    val products: ArrayList<Product>,
    ):Serializable
