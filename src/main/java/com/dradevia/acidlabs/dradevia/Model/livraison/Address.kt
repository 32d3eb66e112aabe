/*
 * Holds a serializable delivery address with its location fields. It can also classify the
 * address's cityId against a business's delivery areas.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import com.welnovio.solution.features.livraison.entities.DeliveryContract

import java.io.Serializable

class Address : Serializable {
    var id: String? = null
    var name: String? = null
    var address: String? = null
    var cityId: String? = null
    var city: String = ""
    var fullAddress: String = ""
    var addressName: String = ""
    var floor: Int = 0
    var apartment: String? = null
    var indication: String? = null
    var number: Int = 0
    var mapLocation: com.dradevia.acidlabs.dradevia.UI.Address.MapLocation? = null
    var longitude: Float = 0F
    var latitude: Float = 0F
    var available: Boolean = false
        get() = field
        private set
    var isAvailable : Boolean = false

    /**
     * Callers of isBusinessZones get these ordinals as Int, so reordering the constants changes
     * the numbers they see.
     */
    enum class ZoneType {
        None,
        InZone,
        HorsZone,
        DontDeliver
    }

    /**
     * Returns 0 (None) for a null business and 1 (InZone) when cityId matches an inside-area id.
     * It returns 2 (HorsZone) for an outside-area match only, and 3 (DontDeliver) otherwise,
     * including when the contract or area lists are null. Inside areas are checked first.
     */
    fun isBusinessZones(business: Business?): Int {
        return if(business == null) ZoneType.None.ordinal else {
            val area = business.deliveryContract?.deliveryInfo?.inSideAreas?.firstOrNull { it.id == this.cityId }
            if(area != null) {
                ZoneType.InZone.ordinal
            } else {
                val outside = business.deliveryContract?.deliveryInfo?.outSideAreas?.firstOrNull { it.id == this.cityId }
                if(outside != null) ZoneType.HorsZone.ordinal else ZoneType.DontDeliver.ordinal
            }
        }
    }
}
