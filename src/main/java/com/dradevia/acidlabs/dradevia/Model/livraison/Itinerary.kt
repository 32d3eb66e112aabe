/*
 * Holds an optional start and end Address, and can be serialized.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class Itinerary(val from: Address?, val to: Address?) : Serializable
