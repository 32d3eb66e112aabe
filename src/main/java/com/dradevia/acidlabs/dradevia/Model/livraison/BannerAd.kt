/*
 * Describes a banner ad as an immutable, Java-serializable data class where every property is
 * nullable or has a default, so partial instances can be built; nested images, buttons and the
 * business travel along when it is serialized.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

/**
 * Serializing an instance works only if any Business or ImageGalerie value held here is itself
 * serializable; BannerButton already is.
 */
data class BannerAd(
    val _id: String? = null,
    val active: Boolean? = false,
    val allDay: Boolean? = false,
    val bannerType: Int = 0,
    val businessId: String? = null,
    val business: Business? = null,
    val createDate: String? = null,
    val deleteDate: String? = null,
    val description: String? = null,
    val detailsImage: ImageGalerie? = null,
    val endDate: String? = null,
    val image: ImageGalerie? = null,
    val link: String? = null,
    val promoCodes: List<String>? = null,
    val quantite: Int = 0,
    val startDate: String? = null,
    val tel: String? = null,
    val title: String? = null,
    val userId: String? = null,

    val buttonImage: ImageGalerie? = null,
    val pageTitle: String? = null,
    val hint: String? = null,
    val rule: String? = null,
    val indication: String? = null,

    val activationButton: BannerButton? = null,
    val redirectionButton: BannerButton? = null,

    val failureButton: BannerButton? = null,
    val successButton: BannerButton? = null,

    val activationError: String? = null,
    val activationSuccess: String? = null
): Serializable {

    companion object {

        /**
         * Every other property keeps its default, so active and allDay are false, bannerType and
         * quantite are 0, and the rest are null.
         */
        fun newInstance(id: String): BannerAd {

            /* Retourne un nouveau BannerAd avec seulement l'identifiant */

            return BannerAd(_id = id)

        }

    }
}
