/*
 * Holds a set of order-related dates as plain strings in one immutable, serializable value.
 * Nothing here parses or checks the text, so callers decide the format and what a null means.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

/**
 * Only defaultCreateDate and unreachableDate are non-nullable, so the constructor needs both. The
 * generated equals, hashCode and copy cover every property, and Serializable lets the whole value
 * be written with Java object serialization.
 */
data class OrderDate (
    val createDate: String?,
    val defaultCreateDate: String,
    val editDate: String?,
    val confirmedDate: String?,
    val confirmedByDispatcherDate: String?,
    val refuseDate: String?,
    val readyDate: String?,
    val unreachableDate: String,
    val cancelDate: String?,
    val deliveredDate: String?,
    val deliveredPartnerDate: String?,
    val deleteDate: String?,
    val expectedDate: String?,
    val pickUpForDeliveryDate: String?,
    val pickUpForDeliveryRestaurantDate: String?,
    val pickUpFromClientDate: String?,
    val scheduledDate: String?,
        val confirmScheduledDate: String?,
        val payDate: String?,
        val servedDate: String?,
        val estimatedDeliveryDate: String?,
        val arrivedRestaurantDate: String?,
        val assignmentDate: String?,
        val confirmedByDriverDate: String?,
        val refusedByDriverDate: String?,
        val arrivedClientDate: String?,
        val rejectedDate: String?,
        val detachmentDate: String?,
        val dispatchedAutoDate: String?,
        val canceledAutoDrivedNotFound: String?,
        val canceledAuto: String?

) : Serializable
