/*
 * Serializable pair of an all-day flag and a day number.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class Availability(val allDay: Boolean,val day: Int) : Serializable
