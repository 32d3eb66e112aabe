/*
 * Serializable labelled option with an optional description and a selected flag that starts false.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

 data class Specification(var label:String,
                              var description:String? = null,
                             var selected:Boolean = false):Serializable {

 }
