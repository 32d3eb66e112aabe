/*
 * Enumerates restaurant order statuses, covering confirmation, refusal, delivery, cancellation and
 * client pickup.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

enum class RestaurantOrderStatus {
    None,
    New,
    Confirmed,
    Refused,
    Ready,
    Delivered,
    PickedUpForDelivery,
    Programmed,
    Canceled,
    ArrivedClient,
    PickedUpFromClient

}
