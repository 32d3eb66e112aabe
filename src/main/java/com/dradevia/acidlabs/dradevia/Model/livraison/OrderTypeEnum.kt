/*
 * Enum of order status values, from New through driver actions and edits, with None declared
 * first.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

/**
 * Ordinals follow declaration order, so inserting a constant shifts every later ordinal.
 */
enum class OrderTypeEnum {
    None,
    New,
    Confirmed,
    Refused,
    Ready,
    PickedUpFromClient,
    Delivered,
    Canceled,
    PickedUpForDelivery,
    Programmed,
    Unreachable,
    Deleted,
    Served,
    ArrivedRestaurant,
    Assigned,
    ConfirmedByDriver,
    RefusedByDriver,
    ArrivedClient,
    Rejected,
    Detachment,
    AutoDispatched,
    Edited,
    DeleteProduct,
    Relanced,
    Notify
}
