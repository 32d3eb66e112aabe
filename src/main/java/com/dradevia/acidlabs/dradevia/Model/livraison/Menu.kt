/*
 * A serializable menu identified by id and name, holding availability and category lists.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable
import java.util.ArrayList

data class Menu(
        val availabilities: ArrayList<Availability>,
        val categories: ArrayList<Category>,
        val id: String,
        val name: String
): Serializable
