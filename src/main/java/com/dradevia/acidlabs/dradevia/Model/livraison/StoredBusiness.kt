/*
 * Read-only business record whose name, image and address may be null; serializing it also needs
 * Address and Place to be Serializable.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class StoredBusiness(
        val id: String,
        val name: String?,
        val image: String?,
        val address: Address?,
        val phone: String,
        val place: Place,
        val average: Double) :
            Serializable
