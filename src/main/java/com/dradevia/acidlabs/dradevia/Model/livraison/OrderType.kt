/*
 * Enum with three constants, None, FoodDelivery and PickUp, whose ordinals follow this declaration
 * order.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

enum class OrderType {
    None,
    FoodDelivery,
    PickUp,
}
