/*
 * Holds a mutable, serializable button with colour strings; textColor starts as black hex but
 * accepts null.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class BannerButton(

    var title: String,

    var colorEnabled: String,

    var colorDisabled: String,

    var textColor: String? = "#000000",

    var link: String

    ): Serializable {

    }
