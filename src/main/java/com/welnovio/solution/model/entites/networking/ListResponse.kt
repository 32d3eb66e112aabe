/*
 * Generic list reply from the network: a size, the typed items, and optional region and speciality
 * lists.
 */
package com.welnovio.solution.model.entites.networking

import com.dradevia.acidlabs.dradevia.Model.livraison.Region
import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfo

class ListResponse<T> {

    var size: Int = 0
    var items: List<T>? = null
    var _locations: List<Region>? = null
    var _specialities: List<ValidInfo>? = null
}
