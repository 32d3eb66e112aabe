/*
 * Serializable speciality model whose properties all have defaults, so it can be built empty;
 * count and serviceType start at 0 and selected at false.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import java.io.Serializable

data class Speciality(var id: String?=null,
                      var name: String?=null,
                      var count: Int=0,
                      var image: String?=null,
                      var icon: String?= null,
                      var selected: Boolean=false,
                      var serviceType: Int=0,
                      var clickToAction: String?=null
                      ) : Serializable {



}
