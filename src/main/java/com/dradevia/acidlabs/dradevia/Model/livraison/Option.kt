/*
 * Serializable option listing menu choices with minChoice and maxChoice bounds; id and brand info
 * default to null, and choices default to empty.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable
import java.util.ArrayList

data class Option(
        val id: String? = null,
        val maxChoice: Int,
        val menuBrandInfo: MenuBrandInfo? = null,
        val menuChoices: ArrayList<MenuChoice> = ArrayList(),
        val minChoice: Int,
        val name: String
): Serializable
