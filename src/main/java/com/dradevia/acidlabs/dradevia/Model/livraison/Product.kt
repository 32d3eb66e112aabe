/*
 * Holds a serializable menu product and turns it into a PanierProduct for the cart, while counting
 * how many cart entries already reference it.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import com.dradevia.acidlabs.dradevia.VyndGlobal
import java.io.Serializable

data class Product(
    val categoryId: String,
    val description: String,
    var id: String,
    var productId: String,
    val images: ArrayList<String>?,
    val isActive: Boolean,
    val menuBrandInfo: MenuBrandInfo,
    val name: String,
    var options: ArrayList<Option>,
    var portions: ArrayList<MenuChoice>,
    var quantite:Int = 0,
    var orderOptions: ArrayList<OrderOption>
) : Serializable {
    var price:Double = 0.0
    var oldPrice:Double = 0.0
    var productFullName = ""
    var instruction = ""
    var categoryName = ""
    var catId = ""
    var businessName = ""
    var businessId = ""


    /**
     * Sums count over cart entries whose parentId equals this id, giving 0 when the cart is null;
     * counts 2 and 3 give 5.
     */
    fun getQuantiteTotal():Int{
        return VyndGlobal.getCart()?.panierProducts?.filter {
            it.parentId == this.id
        }?.map {
            it.count
        }?.sum() ?: 0
    }

      fun adaptToPanierProduct():PanierProduct{
            if(productId == null) productId = ""
            return PanierProduct(id, productId, name, price, images?.firstOrNull(), options, try{getSelectedPortion()}catch(e:Exception){MenuChoice(name, price.toFloat() ,oldPrice.toFloat(), true)}, quantite, if(description.isNotEmpty())description else "")
       }
       /**
        * Uses the first selected portion, else portions[0], which throws on an empty list;
        * adaptToPanierProduct then builds a MenuChoice from name, price and oldPrice.
        */
       fun getSelectedPortion():MenuChoice{
           return portions.firstOrNull {
                it.selected == true
           } ?: portions[0]
       }



}
