/*
 * Serializable record of one interaction: integer type defaulting to -1, acting user, id and
 * creation date.
 */
package com.welnovio.solution.features.communaute

import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser

import java.io.Serializable

data class Interaction(val interactionType: Int = -1, val user: StoredUser? = null,
		val _id: String? = null,
	val createDate: String? = null) : Serializable
