package com.dradevia.acidlabs.dradevia.Model.livraison

import com.dradevia.acidlabs.dradevia.PreferenceManagerService
import java.io.Serializable

data class Cart(

    var products: ArrayList<Product>? = ArrayList(),
    var panierProducts: ArrayList<PanierProduct>? = ArrayList(),
    var business: Business? = null,
    var deliveryPrice: Double = 0.0,
    var partners: List<Business> = ArrayList(),
    ) :Serializable {

    var orderType: Int=0
    var pourboir: Int=0
    var tableNumber: Int =0
    var missingItems: String = ""
    var lastId: String = ""
    var crossInfo: CrossInfo = CrossInfo()
    // Méthode pour obtenir la quantité totale de produits dans le panier
    fun getQuantiteTotal(): Int {
        // A null list gives 0.
        return panierProducts?.sumOf { it.count } ?:0
    }

    // Méthode pour ajouter un produit au panier (remplace un produit de même id)
    fun addProduct(product: Product) {
        if (products==null)
            products= ArrayList()
        // With no matching id, remove(null) changes nothing and the product is simply appended.
        products?.remove(products?.find { it.id==product.id})
        products?.add(product)
    }

    // Méthode pour ajouter un produit du panier au panier
    fun addPanierProduct(product: PanierProduct) {
        if (panierProducts==null)
            panierProducts= ArrayList()
        panierProducts?.add(product)
    }

    // Méthode pour calculer le prix total du panier (en tenant compte des options)
    fun calculerPrixPanier(): Double? {
         // Throws if panierProducts is null. Option prices count once per line, not per unit:
         // price 10, count 2, options 3 gives 23.
         return panierProducts!!.sumOf { produitPanier ->
             val optionsPrix = produitPanier.orderOptions?.sumOf { it.price }

             optionsPrix?.let {
                 it + produitPanier.price * produitPanier.count

             } ?: run {
                 produitPanier.price * produitPanier.count
             }
         }
    }

    // Méthode pour calculer le prix total (panier, frais de livraison et pourboire)
    fun calculerPrixTotal( address: Address?=null): Double {
        return calculerPrixPanier()?.let {
           var sum= it

            sum+= business?.deliveryContract?.deliveryInfo?.getDeliveryCost(address) ?: 0.0

            sum+pourboir
        } ?: 0.0

    }
    fun calculerPrixTotalWithoutPourboir( address: Address?=null): Double {
        return calculerPrixPanier()?.let {
            var sum= it

            sum+= business?.deliveryContract?.deliveryInfo?.getDeliveryCost(address) ?: 0.0

            sum
        } ?: 0.0


    }

    fun calculerBasket(): Double {
        var basket=0.0
        try {
            // The catch turns a null panierProducts into a basket of 0.0.
            basket= calculerPrixPanier()?: 0.0
        }catch (ex: Exception){}
        return basket
    }

    fun getProductById(id: String): Product {
        // Throws if products is null or holds no product with this id.
        return products?.find { it.id==id }!!
    }
    // Remplace les produits existants par ceux reçus, ajoute les autres; en cas d'échec, le panier prend la liste reçue
    fun replacePanierProduct(panierProducts: ArrayList<PanierProduct>){
        try {
            if(panierProducts.isNotEmpty()) {
                for (item in panierProducts) {
                    // A product with no existing line removes nothing; a null cart list throws and the
                    // catch then makes the received list the whole cart.
                    this.panierProducts!!.firstOrNull { it.productId==item.productId }?.let { this.panierProducts!!.remove(it) }
                }
                this.panierProducts?.addAll(panierProducts)
            }
            }
        catch (ex: Exception){
            this.panierProducts=panierProducts
        }
        // Runs after both the merge and the fallback, so the stored cart always matches memory.
        PreferenceManagerService.updateCart(this)

    }

}
