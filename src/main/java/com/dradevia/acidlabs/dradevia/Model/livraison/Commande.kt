/*
 * Holds one delivery order, with its business, partners, dispatcher, driver, customer, itinerary,
 * dates, payment and ordered products. The status checks compare the integer fields orderStatus
 * and restaurantOrderStatus with enum ordinals. The time helpers pass an orderDate field through
 * DateUtils.ConvertMongoDate and then a DateUtils difference function, and return an empty string
 * or null when any exception is thrown.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.Model.organization.OrgPro
import com.welnovio.solution.features.livraison.checkout.Payment
import java.io.Serializable

/**
 * orderStatus and restaurantOrderStatus store enum ordinals, so reordering OrderTypeEnum or
 * RestaurantOrderStatus changes what already-stored numbers mean.
 */
data class Commande (val business: StoredBusiness?,
                var partners: ArrayList<StoredBusiness> = ArrayList<StoredBusiness>(),
                val dispatcher: StoredUser?,
                val driver: StoredUser?,
                val id: String?,
                val payUrl: String?,
                val refuseReason: String?,
                val unreachableReason: String?,
                val itinerary: Itinerary?,
                val orderDate: OrderDate?,
                val orderPayment: Payment?,
                val orderSources: List<Int>?, var orderStatus: Int, var restaurantOrderStatus: Int,
                val orderType: Int, val tableNumber: Int,
                val orgPro: OrgPro?, val prevent: Boolean, val canBeDispatchedAuto: Boolean, val ref: Int,
                val specification: String?,
                val storedArea: StoredArea?,
                val user: StoredUser?,
                val orderProducts:ArrayList<PanierProduct> = ArrayList<PanierProduct>()
) : Serializable {

    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode, toString
     * and copy, and starts empty on every instance.
     */
    var missingItems: String = ""

    fun isCurrentOrder(): Boolean{
        // Delivered is listed here and also in isFinished, so a delivered order makes both checks
        // true; PickedUpFromClient is checked only in isFinished.
        return this.orderStatus== OrderTypeEnum.New.ordinal ||
                this.orderStatus== OrderTypeEnum.Confirmed.ordinal ||
                this.orderStatus== OrderTypeEnum.Ready.ordinal ||
                this.orderStatus== OrderTypeEnum.PickedUpForDelivery.ordinal ||
                this.orderStatus== OrderTypeEnum.Programmed.ordinal ||
                this.orderStatus== OrderTypeEnum.Unreachable.ordinal ||
                this.orderStatus== OrderTypeEnum.ArrivedRestaurant.ordinal ||

                this.orderStatus== OrderTypeEnum.Assigned.ordinal ||
                this.orderStatus== OrderTypeEnum.ConfirmedByDriver.ordinal ||

                this.orderStatus== OrderTypeEnum.Delivered.ordinal ||
                this.orderStatus== OrderTypeEnum.ArrivedClient.ordinal ||
                this.orderStatus== OrderTypeEnum.AutoDispatched.ordinal ||
                this.orderStatus== OrderTypeEnum.Detachment.ordinal ||
                this.orderStatus== OrderTypeEnum.Relanced.ordinal ||
                this.orderStatus== OrderTypeEnum.RefusedByDriver.ordinal
    }

    fun isCurrentOrderType(): Boolean{
        // Only the New, Confirmed and Ready restaurant states count; every other
        // restaurantOrderStatus value returns false.
        return restaurantOrderStatus == RestaurantOrderStatus.New.ordinal
                || restaurantOrderStatus == RestaurantOrderStatus.Confirmed.ordinal
                || restaurantOrderStatus == RestaurantOrderStatus.Ready.ordinal
    }

    fun isFinished(): Boolean {
        return this.orderStatus == OrderTypeEnum.PickedUpFromClient.ordinal ||
                this.orderStatus == OrderTypeEnum.Delivered.ordinal
    }

    fun getEstimatedTime(): String{
        try {
            // A null orderDate makes the !! throw a NullPointerException, which the catch absorbs
            // like any parse error, so the caller gets an empty string.
            return DateUtils.printDifferenceBetweenDateAndNow(DateUtils.ConvertMongoDate(orderDate!!.estimatedDeliveryDate))
        } catch (e: Exception) {
        }

        return ""
    }

    fun getDifferenceTime(): Long?{
        try {
            // Same path as getEstimatedTime, but returns a number, and null when orderDate is null
            // or conversion fails.
            return DateUtils.printDifferenceBetweenDateAndNowLong(DateUtils.ConvertMongoDate(orderDate!!.estimatedDeliveryDate))
        } catch (e: Exception) {
        }

        return null
    }

    fun getCreateDateTime(): String{
        try {
            // Measures from createDate instead of estimatedDeliveryDate, with the same
            // empty-string fallback.
            return DateUtils.printDifferenceBetweenDateAndNow(DateUtils.ConvertMongoDate(orderDate!!.createDate))
        } catch (e: Exception) {
        }

        return ""
    }
}
