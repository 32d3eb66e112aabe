/*
 * Holds a saved location as read-only values, namely address text plus latitude and longitude, and
 * is Serializable.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class StoredArea(
        val id: String,
        val name: String,
        val adresse: String,
        val appartement: String,
        val emplacement: String,
        val latitude: Double,
        val longitude: Double)  :
        Serializable
