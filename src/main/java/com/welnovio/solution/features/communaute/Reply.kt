/*
 * Serializable reply record where only content is mutable; id, author and creation date stay
 * fixed.
 */
package com.welnovio.solution.features.communaute

import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser

import java.io.Serializable

data class Reply(val _id: String? = null,
	var content: String? = null,
	val user: StoredUser? = null,
val createDate: String? = null) : Serializable
