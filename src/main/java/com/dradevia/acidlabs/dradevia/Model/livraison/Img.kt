/*
 * Wraps an ImageGalerie with an optional user, review, business and creation date, all
 * serializable. The constructors taking a user or only an image stamp createDate with today's date
 * as dd/MM/yyyy; the review constructor leaves it null. image and createDate have private setters,
 * so only constructors assign them, while user, review and business stay writable. The size
 * getters return null instead of throwing when no image is set.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import com.welnovio.solution.features.communaute.Review

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class Img: Serializable {

    var user: StoredUser? = null
    var image: ImageGalerie? = null
        private set
    var review: Review? = null
    var createDate: String? = null
        private set
    var business: Business? = null


    constructor(imageGalerie: ImageGalerie, loggedInUser: StoredUser) {
        try {
            val df = SimpleDateFormat("dd/MM/yyyy")
            this.user = loggedInUser
            this.image = imageGalerie
            this.createDate = df.format(Date())
        }catch (e: Exception){

        }
    }

    /**
     * Copies all four arguments as given, any of which may be null, and sets no date.
     */
    constructor(imageGalerie: ImageGalerie?,
                review: Review?,
                user: StoredUser? = null,
                business: Business? = null) {
        try {
            this.user = user
            this.business = business
            this.review = review
            this.image = imageGalerie

        }catch (e: Exception){

        }
    }

    constructor(imageGalerie: ImageGalerie?) {
        try {

            val df = SimpleDateFormat("dd/MM/yyyy")
            this.image = imageGalerie
            this.createDate = df.format(Date())

        }catch (e: Exception){

        }
    }

    /**
     * The !! throws on a null image and the catch turns that into null; imageXM and imageXL behave
     * the same way.
     */
    val imageXS : String?
        get() {
            return try {
                image!!.imageXS
            } catch (err: Exception) {
                null
            }

        }

    val imageXM : String?
        get() {
            return try {
                image!!.imageXM
            } catch (err: Exception) {
                null
            }

        }

    val imageXL : String?
        get() {
            return try {
                image!!.imageXL
            } catch (err: Exception) {
                null
            }

        }

    val url : String?
        get() {
            return try {
                image?.url
            } catch (err: Exception) {
                null
            }

        }
}
