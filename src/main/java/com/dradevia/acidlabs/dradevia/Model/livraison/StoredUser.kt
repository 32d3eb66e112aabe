/*
 * Serializable user record; phone, the follow and confirmation flags and the location list can
 * change after creation.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class StoredUser(val id: String,
                      val firstName: String,
                      val lastName: String,
                      val userName: String,
                      var phone: String,
                      val email: String,
                      val image: String,
                      val rate: Int,
                      var isFollowed: Boolean,
                      var confirmed: Boolean,
                      var userLocations: ArrayList<Address>):Serializable{

    /**
     * Computed on each read with no backing field, so it stays out of equals, copy and the
     * serialized state; firstName "A" and lastName "B" give "A B".
     */
    val firstLastName: String
        get() = "$firstName $lastName"

    /**
     * Returns the same string as firstLastName.
     */
    val name: String
        get() = "$firstName $lastName"
}
