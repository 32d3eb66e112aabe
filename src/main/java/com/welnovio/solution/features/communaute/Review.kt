/*
 * Mutable, serializable review of a business by a user, with five integer category scores, an
 * overall double rate, follow and bookmark flags, replies, tags and images. Interactions are
 * private and reached through accessors, so reads never see null while writes may store null.
 */
package com.welnovio.solution.features.communaute

import com.dradevia.acidlabs.dradevia.Model.livraison.Business
import com.dradevia.acidlabs.dradevia.Model.livraison.ImageGalerie
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredUser
import com.dradevia.acidlabs.dradevia.Model.livraison.ValidInfo

import java.io.Serializable

class Review : Serializable {

    var _id: String? = null

    var user: StoredUser? = null

    var business: Business? = null

    var content: String? = null

    var editDate: String? = null

    var createDate: String? = null

    var cookery: Int = 0

    var hygiene: Int = 0

    var service: Int = 0

    var ambience: Int = 0
    var quality: Int = 0

    var rate: Double = 0.0

    var isFollowed: Boolean = false
    var bookmarked: Boolean = false

    /**
     * Starts as an empty list; setInteractions can replace it with null, which the getter hides.
     */
    private var interactions: ArrayList<Interaction>? = ArrayList<Interaction>()

    var reviewResponses = ArrayList<Reply>()

    var tags: List<ValidInfo>? = null
    var images: ArrayList<ImageGalerie>? = null

    // Never returns null; a missing list yields a fresh, unstored empty one
    fun getInteractions(): ArrayList<Interaction> {
        return interactions ?: ArrayList()
    }

    fun setInteractions(interactions: ArrayList<Interaction>?) {
        this.interactions = interactions
    }
}
