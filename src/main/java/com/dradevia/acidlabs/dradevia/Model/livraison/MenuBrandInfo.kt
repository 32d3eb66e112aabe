/*
 * Serializable pairing of one brand id with a list of partner ids.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable
import java.util.ArrayList

data class MenuBrandInfo(
        val brandId: String,
        val partnerIds: ArrayList<String>
): Serializable
