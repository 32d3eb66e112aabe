/*
 * Pairs a Category with an Int index in a Serializable data class.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class CategorySelected(
    val category: Category,
    val index: Int
): Serializable
