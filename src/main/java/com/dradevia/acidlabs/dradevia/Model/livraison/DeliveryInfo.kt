/*
 * Holds a business's delivery settings and matches an address's city against the inside and
 * outside area lists, either to get a delivery cost or a zone code.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class DeliveryInfo(
        val acceptDelivery: Boolean,
        val commission: Int,
        val deliveryCostInArea: Double,
        val deliveryCostOutsideArea: Double,
        val freeFrom: Double,
        val inSideAreas: List<StoredArea>?,
        val outSideAreas: List<StoredArea>?
): Serializable {


    fun getDeliveryCost(adresse: Address? = null): Double{

        // Without an address, a nonzero outside cost wins, then a nonzero inside cost; e.g.
        // outside 0.0 and inside 3.0 gives 3.0.
        if (adresse == null && this.deliveryCostOutsideArea != 0.0)
            return this.deliveryCostOutsideArea

        if (adresse == null && this.deliveryCostInArea != 0.0)
            return this.deliveryCostInArea

        // A city found in outSideAreas gets the outside cost; any other city, even one in neither
        // list, gets the inside cost.
        val outsideResult = this.outSideAreas?.firstOrNull { it.id == adresse?.cityId }

        if (outsideResult != null)
            return this.deliveryCostOutsideArea

        return this.deliveryCostInArea
    }


    /**
     * @return
     * 0: inside area
     * 1: outside area
     * 2: not matching the delivery area
     */
    fun checkAddress(adresse: Address? = null): Int{

        // Inside areas are checked first, so a city listed in both gives 0; a null list counts as
        // no match.
        val inSideResult = this.inSideAreas?.firstOrNull { it.id == adresse?.cityId }

        if (inSideResult != null)
            return 0

        val outSideResult = this.outSideAreas?.firstOrNull { it.id == adresse?.cityId }

        if (outSideResult != null)
            return 1

        return 2
    }
}
