/*
 * Builds the Gson JsonObject sent for an order, in one of two shapes: delivery, or pick-up /
 * on-site. Both builders read the business, address, promotions, flags and scheduling from this
 * object, but take the logged-in user and the cart's products and prices from VyndGlobal at the
 * moment they run. The delivery builder adds partner businesses, a destination, a delivery price
 * and tips, and builds its totals on calculerPrixTotalWithoutPourboir and calculerPrixTotal. The
 * pick-up builder drops those, picks commission and reduction by orderType, adds the table number
 * and builds its totals on calculerBasket. In both, the payment total depends on which of voucher,
 * promo code or organization promotion is set.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dradevia.acidlabs.dradevia.Model.organization.OrganizationPromotion
import com.dradevia.acidlabs.dradevia.VyndGlobal
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Mutable checkout state with defaults everywhere, so callers can fill fields one at a time and
 * then call prepareJson or prepareJsonPickUp. Nothing here checks that fields agree with each
 * other. The builders decide which discount applies only from which of voucher, promoCode and
 * organizationPromotion is non-null and non-zero.
 */
data class PreparationCommande(
    var business: Business? = null,
    var programmedDate: Date? = null,
    var orderType: Int = 0,
    var tableNumber: Int = 0,
    var payType: Int = 0,
    var codePromo: String? = null,
    var organizationPromotion: OrganizationPromotion? = null,
    var voucher: Voucher? = null,
    var promoCode: PromoCode? = null,
    var numeroClient: String? = null,
    var selectedAddress: Address? = null,
    var instructions: String? = null,
    var missingItems: String? = null,
    var lastId: String? = null,
    var specifications: ArrayList<Specification> = ArrayList(),
    var programmed: Boolean = false,
    var partners: ArrayList<Business> = ArrayList()
) : Serializable {
    /**
     * Builds the delivery payload. Totals, tips and products are read from VyndGlobal.getCart() when
     * this is called, not stored here, so building after the cart changes gives different numbers.
     * Most fields sit in their own try block, so a field that throws is left out while the rest of
     * the payload is still built.
     */
    fun prepareJson(): JsonObject {
        // This local array shadows the partners property. Inside the block the property is reached
        // as this.partners, and further down the bare name partners means this JsonArray.
        val partners = JsonArray()
        try {
            // Partners are only listed when the order spans several businesses, each one once
            if (this.partners.size > 1) {
                // distinctBy keeps the first entry for each objectId. The size test above runs on
                // the raw list, so two entries for the same business pass it but produce only one
                // partner object here. The later check on the array's size then keeps that single
                // partner out of the order.
                val productsFiltered = this.partners.distinctBy { it.objectId }
                for (partner in productsFiltered) {
                    val partnerObj = JsonObject()
                    val partnerAddress = JsonObject()
                    // A failure in this block, or in either block below that also ends in break,
                    // stops the whole loop. Partners already added stay in the array, and the rest
                    // are skipped.
                    try {
                        partnerObj.addProperty("businessId", partner.objectId)
                        partnerObj.addProperty("businessName", partner.name)
                        partnerObj.addProperty("businessImage", partner.imageXm)
                        partnerAddress.addProperty("name", partner.locationName)
                    } catch (e: Exception) {
                        break
                    }
                    try {
                        // The partner's own latitude string wins when it is non-empty; otherwise
                        // the mapLocation value is used. When both are absent, Gson's addProperty
                        // writes a JSON null rather than leaving the key out.
                        if (!partner.latitude.isNullOrEmpty())
                            partnerAddress.addProperty("latitude", partner.latitude)
                        else
                            partnerAddress.addProperty("latitude", partner.mapLocation?.latitude)
                    } catch (e: Exception) {
                    }
                    try {
                        if (!partner.longitude.isNullOrEmpty())
                            partnerAddress.addProperty("longitude", partner.longitude)
                        else
                            partnerAddress.addProperty("longitude", partner.mapLocation?.longitude)
                    } catch (e: Exception) {
                    }
                    try {
                        partnerObj.add("businessAddress", partnerAddress)
                        partnerObj.addProperty("businessPhone", partner.telephone)
                    } catch (e: Exception) {
                        break
                    }
                    try {
                        // Partners carry the delivery contract's commission, the same source used
                        // for the main business below.
                        partnerObj.addProperty("commission", partner.deliveryContract?.deliveryInfo?.commission)
                    } catch (e: Exception) {
                    }
                    try {
                        partners.add(partnerObj)
                    } catch (e: Exception) {
                        break
                    }
                }
            }
        } catch (e: Exception) {

        }
        // This is built outside any try, so a null business does not stop the build. Each business
        // key is still written, holding JSON null.
        val storedBusiness = JsonObject()
        storedBusiness.addProperty("businessId", business?.objectId)
        storedBusiness.addProperty("businessName", business?.name)
        storedBusiness.addProperty("businessImage", business?.imageXm)
        val businessAddress = JsonObject()
        businessAddress.addProperty("name", business?.locationName)
        try {
            // With a null business, isNullOrEmpty is true, so control takes the else branch, which
            // also yields null.
            if (!business?.latitude.isNullOrEmpty())
                businessAddress.addProperty("latitude", business?.latitude)
            else
                businessAddress.addProperty("latitude", business?.mapLocation?.latitude)
        } catch (e: Exception) {
        }
        try {
            if (!business?.longitude.isNullOrEmpty())
                businessAddress.addProperty("longitude", business?.longitude)
            else
                businessAddress.addProperty("longitude", business?.mapLocation?.longitude)
        } catch (e: Exception) {
        }
        storedBusiness.add("businessAddress", businessAddress)
        storedBusiness.addProperty("businessPhone", business?.telephone)
        try {
            // Delivery orders read commission from deliveryInfo. The pick-up builder reads
            // pickUpInfo or onSiteInfo instead.
            storedBusiness.addProperty("commission", business?.deliveryContract?.deliveryInfo?.commission)
        } catch (e: Exception) {
        }
        // VyndGlobal.getLoggedInUser() is called once per field with no try. If it fails, the
        // whole method throws instead of leaving fields out.
        val storedUser = JsonObject()
        storedUser.addProperty("userId", VyndGlobal.getLoggedInUser().id)
        storedUser.addProperty("firstName", VyndGlobal.getLoggedInUser().firstName)
        storedUser.addProperty("lastName", VyndGlobal.getLoggedInUser().lastName)
        storedUser.addProperty("userName", VyndGlobal.getLoggedInUser().name)
        storedUser.addProperty("userPhone", VyndGlobal.getLoggedInUser().phone)
        storedUser.addProperty("email", VyndGlobal.getLoggedInUser().email)
        storedUser.addProperty("userImage", VyndGlobal.getLoggedInUser().image)
        // The destination comes only from selectedAddress. Each key is guarded separately, and a
        // null address gives JSON nulls for all six keys.
        val to = JsonObject()
        try {
            to.addProperty("name", selectedAddress?.city)
        } catch (e: Exception) {

        }
        try {
            to.addProperty("latitude", selectedAddress?.mapLocation?.latitude)
        } catch (e: Exception) {

        }
        try {
            to.addProperty("longitude", selectedAddress?.mapLocation?.longitude)
        } catch (e: Exception) {

        }
        try {
            to.addProperty("fullAddress", selectedAddress?.fullAddress)
        } catch (e: Exception) {

        }
        try {
            to.addProperty("address", selectedAddress?.address)
        } catch (e: Exception) {

        }
        try {
            to.addProperty("addressName", selectedAddress?.addressName)
        } catch (e: Exception) {

        }
        val payment = JsonObject()
        // The delivery price is worked out by the contract's getDeliveryCost for the chosen
        // address, so changing selectedAddress changes this value.
        try {
            payment.addProperty(
                "deliveryPrice",
                business?.deliveryContract?.deliveryInfo?.getDeliveryCost(selectedAddress)
            )
        } catch (e: Exception) {
        }
        try {
            // The tips field sends the cart's pourboir as it is at build time. The totals below
            // add the same value back in.
            payment.addProperty("tips", VyndGlobal.getCart().pourboir)
        } catch (e: Exception) {
        }
        payment.addProperty("payType", payType)
        // The four branches are tried in order, and the first match wins. A voucher or promo code
        // whose value is 0.0 counts as absent, and organizationPromotion is only looked at when
        // neither the voucher nor the promo code applies.
        if (voucher != null && voucher!!.value != 0.0 && promoCode != null && promoCode!!.value != 0.0) {
            try {
                payment.addProperty("voucherId", voucher!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("voucherValue", voucher!!.value!!.toFloat())
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCodeId", promoCode!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCode", promoCode!!.code)
            } catch (e: Exception) {
            }
            try {
                // promoCodeValue sends usedValue, while the total below is reduced by
                // promoCode.value. The two can differ.
                payment.addProperty("promoCodeValue", promoCode!!.usedValue.toFloat())
            } catch (e: Exception) {
            }
            // The voucher comes off first, and any percentage promo applies to what remains.
            // Example: without-tip total 100, voucher 10, type 1 promo 20 gives 90 − 18 = 72, then
            // tip 5 makes 77. A type 2 promo of 20 would give 90 − 20 + 5 = 75.
            var total =
                VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress) - voucher!!.value!!.toFloat()
            // Only promoCodeType 1 (percentage) and 2 (flat amount) change the total. Any other
            // type leaves the post-voucher amount as it is.
            if (promoCode!!.promoCodeType == 1) {
                total -= promoCode!!.value * total / 100
            } else if (promoCode!!.promoCodeType == 2) {
                total -= promoCode!!.value
            }
            // The tip is added after all discounts, so it is never reduced by the percentage.
            // Nothing clamps the total at zero, so a flat amount larger than what remains gives a
            // negative total.
            total += VyndGlobal.getCart().pourboir.toDouble()
            payment.addProperty("total", total.toFloat())
        } else if (voucher != null && voucher!!.value != 0.0) {
            payment.addProperty("voucherId", voucher!!.id)
            // Unlike the combined branch, this branch sends voucherValue as the raw value without
            // converting to Float, and none of these calls is wrapped in try. Example: total 50,
            // voucher 8, tip 2 gives 44.
            payment.addProperty("voucherValue", voucher!!.value)
            payment.addProperty(
                "total",
                (VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress) - voucher!!.value!!.toFloat() + VyndGlobal.getCart().pourboir.toDouble()).toFloat()
            )
        } else if (promoCode != null && promoCode!!.value != 0.0) {
            try {
                payment.addProperty("promoCodeId", promoCode!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCode", promoCode!!.code)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCodeValue", promoCode!!.usedValue.toFloat())
            } catch (e: Exception) {
            }
            // Same arithmetic as the combined branch without the voucher step. Example: 80 with a
            // type 1 promo of 25 gives 60, then plus the tip.
            var total = VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress)
            if (promoCode!!.promoCodeType == 1) {
                total -= promoCode!!.value * total / 100
            } else if (promoCode!!.promoCodeType == 2) {
                total -= promoCode!!.value
            }
            total += VyndGlobal.getCart().pourboir.toDouble()
            payment.addProperty("total", total.toFloat())
        } else if (organizationPromotion != null) {
            // A non-zero usedValue is subtracted from the without-tip total before the tip is
            // added back. A zero usedValue switches to calculerPrixTotal(selectedAddress), the
            // same call used when no discount is set.
            if (organizationPromotion!!.usedValue != 0.0) payment.addProperty(
                "total",
                (VyndGlobal.getCart().calculerPrixTotalWithoutPourboir(selectedAddress) - organizationPromotion!!.usedValue.toFloat() + VyndGlobal.getCart().pourboir.toDouble()).toFloat()
            ) else payment.addProperty(
                "total",
                VyndGlobal.getCart().calculerPrixTotal(selectedAddress).toFloat()
            )
        } else payment.addProperty(
            "total",
            VyndGlobal.getCart().calculerPrixTotal(selectedAddress).toFloat()
        )
        // Every order is sent with payed set to false, whatever payType holds.
        payment.addProperty("payed", false)
        val orderSource = JsonArray()
        // orderSources is always a one-element array holding 2.
        orderSource.add(2)

        val orderProducts = JsonArray()
        // A null product list on the cart gives an empty orderProducts array instead of an error.
        for (order in VyndGlobal.getCart().panierProducts.orEmpty()) {
            // A non-empty parentId is sent as the productId in place of the product's own id.
            val orderProductId =
                if (order.parentId.isNullOrEmpty()) order.productId else order.parentId
            val orderProduct = JsonObject()
            try {
                orderProduct.addProperty("productId", orderProductId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("name", order.name)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("businessId", order.businessId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("businessName", order.businessName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("productFullName", order.productFullName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("categoryId", order.categoryId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("categoryName", order.categoryName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("description", order.description)
            } catch (e: Exception) {
            }
            // If reading the portion's price throws, the product's own price is sent as a Float.
            // That fallback sits outside any try, so if it throws too, the whole build fails.
            try {
                orderProduct.addProperty("price", order.portion.price)
            } catch (e: Exception) {
                orderProduct.addProperty("price", order.price.toFloat())
            }
            try {
                orderProduct.addProperty("count", order.count)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("instruction", order.instruction)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("specification", order.specification)
            } catch (e: Exception) {
            }
            val orderOptions = JsonArray()
            // Non-empty options take priority, and orderOptions is then ignored. Each selected
            // menu choice becomes its own entry: an option with two selected choices yields two
            // entries sharing optionId and name, and an option with none selected yields nothing.
            if (order.options != null && !order.options.isNullOrEmpty()) {
                for (option in order.options!!) {
                    val selectedChoices =
                        option.menuChoices.filter { it.selected }
                    for (choice in selectedChoices) {
                        val orderOption = JsonObject()
                        orderOption.addProperty("optionId", option.id)
                        orderOption.addProperty("name", option.name)
                        orderOption.addProperty("value", choice.name)
                        orderOption.addProperty("price", choice.price)
                        orderOptions.add(orderOption)
                    }
                }
            } else if (!order.orderOptions.isNullOrEmpty()) {
                for (optionsOrder in order.orderOptions!!) {
                    val orderOption = JsonObject()
                    orderOption.addProperty("optionId", optionsOrder.optionId)
                    orderOption.addProperty("name", optionsOrder.name)
                    orderOption.addProperty("value", optionsOrder.value)
                    orderOption.addProperty("price", optionsOrder.price.toFloat())
                    orderOptions.add(orderOption)
                }
            }
            // orderOptions is always attached, as an empty array when neither source has entries.
            orderProduct.add("orderOptions", orderOptions)
            orderProducts.add(orderProduct)
        }
        val order = JsonObject()
        try {
            // The key is spelled "programed". It is written before the date, so if formatting the
            // date throws, the flag stays and scheduledDate is left out.
            order.addProperty("programed", programmed)
            if (programmed) {
                val simpleDateFormat =
                    SimpleDateFormat("dd/MM/yyyy HH:mm")
                // SimpleDateFormat uses the device's default time zone and locale. Example: 5
                // March 2024 at 9:07 is sent as "05/03/2024 09:07".
                order.addProperty("scheduledDate", simpleDateFormat.format(programmedDate))
            }
        } catch (e: Exception) {
        }
        // Each flag is true when any specification label contains the given text, ignoring case. A
        // label "Envoyer SMS" sets sendSms. An empty specifications list makes all three false.
        try {
            order.addProperty(
                "prevent",
                specifications.any { it.label.contains("sonner", ignoreCase = true) })
        } catch (e: Exception) {
        }
        try {
            order.addProperty(
                "coverIncluded",
                specifications.any { it.label.contains("couvert", ignoreCase = true) })
        } catch (e: Exception) {
        }
        try {
            order.addProperty(
                "sendSms",
                specifications.any { it.label.contains("sms", ignoreCase = true) })
        } catch (e: Exception) {
        }
        // orderType is copied as is. It decides nothing in this builder, unlike prepareJsonPickUp.
        order.addProperty("orderType", orderType)
        try {
            // The order-level specification key carries the instructions field, not the
            // specifications list.
            order.addProperty("specification", instructions)
        } catch (e: Exception) {
        }
        try {
            // size() here is the local JsonArray's count, after de-duplication and any early
            // break. So "partners" is only sent when at least two distinct partner objects were
            // built.
            if (partners.size() > 1)
                order.add("partners", partners)
        } catch (e: Exception) {
        }
        // Each organization promotion field has its own try, so a failing field, such as a null
        // organization for orgName, drops only that key.
        if (organizationPromotion != null) {
            val orgPromotionObject = JsonObject()
            try {
                orgPromotionObject.addProperty("orgProId", organizationPromotion!!.id)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("orgId", organizationPromotion!!.organizationId)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("subscriberId", organizationPromotion!!.subscriberId)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("orgProName", organizationPromotion!!.name)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("orgName", organizationPromotion!!.organization.name)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("type", organizationPromotion!!.type)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("condition", organizationPromotion!!.condition)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("value", organizationPromotion!!.value)
            } catch (e: Exception) {
            }
            try {
                orgPromotionObject.addProperty("usedValue", organizationPromotion!!.usedValue)
            } catch (e: Exception) {
            }
            try {
                order.add("organizationPromotion", orgPromotionObject)
            } catch (e: Exception) {
            }
        }
        // These sections are added last and without try. The keys and shape the receiver reads are
        // set here, including the literal "plateform" spelling below.
        order.add("storedBusiness", storedBusiness)
        order.add("storedUser", storedUser)
        order.add("to", to)
        order.add("payment", payment)
        order.add("orderSources", orderSource)
        order.add("orderProducts", orderProducts)
        try {
            order.addProperty("plateform", "android")
        } catch (e: Exception) {
        }
        try {
            // missingItems is only sent by the delivery builder, and is written even when null.
            order.addProperty("missingItems", missingItems)
        } catch (e: Exception) {
        }
        try {
            // lastId is only written when it is non-empty, so a null or blank value leaves the key
            // out entirely.
            if (!lastId.isNullOrEmpty()) {
                order.addProperty("lastId", lastId)
            }
        } catch (e: Exception) {
        }
        return order
    }

    /**
     * Builds the payload for pick-up and on-site orders. It has no partners, destination, delivery
     * price or tips. Totals use the cart's calculerBasket, and nothing is added back after
     * discounts. Commission and reduction come from the contract section matching orderType. The
     * product list, options, scheduling and promotion blocks are built the same way as in
     * prepareJson.
     */
    fun prepareJsonPickUp(): JsonObject {

        val storedBusiness = JsonObject()
        storedBusiness.addProperty("businessId", business?.objectId)
        storedBusiness.addProperty("businessName", business?.name)
        storedBusiness.addProperty("businessImage", business?.imageXm)
        val businessAddress = JsonObject()
        businessAddress.addProperty("name", business?.locationName)
        try {
            if (!business?.latitude.isNullOrEmpty())
                businessAddress.addProperty("latitude", business?.latitude)
            else
                businessAddress.addProperty("latitude", business?.mapLocation?.latitude)
        } catch (e: Exception) {
        }
        try {
            if (!business?.longitude.isNullOrEmpty())
                businessAddress.addProperty("longitude", business?.longitude)
            else
                businessAddress.addProperty("longitude", business?.mapLocation?.longitude)
        } catch (e: Exception) {
        }
        storedBusiness.add("businessAddress", businessAddress)
        storedBusiness.addProperty("businessPhone", business?.telephone)

        // Only orderType 2 and 3 add commission and reduction. Any other value leaves both keys
        // out of storedBusiness.
        if (orderType == 2) {                                // click and collect
            try {
                storedBusiness.addProperty(
                    "commission",
                    business?.deliveryContract?.pickUpInfo?.commission
                )
            } catch (e: Exception) {
            }
            try {
                storedBusiness.addProperty(
                    "reduction",
                    business?.deliveryContract?.pickUpInfo?.reduction
                )

            } catch (e: Exception) {
            }

        } else if (orderType == 3) {                                // sur place
            try {
                storedBusiness.addProperty(
                    "commission",
                    business?.deliveryContract?.onSiteInfo?.commission
                )

            } catch (e: Exception) {
            }
            try {
                storedBusiness.addProperty(
                    "reduction",
                    business?.deliveryContract?.onSiteInfo?.reduction
                )

            } catch (e: Exception) {
            }
        }
        val storedUser = JsonObject()
        storedUser.addProperty("userId", VyndGlobal.getLoggedInUser().id)
        storedUser.addProperty("firstName", VyndGlobal.getLoggedInUser().firstName)
        storedUser.addProperty("lastName", VyndGlobal.getLoggedInUser().lastName)
        storedUser.addProperty("userName", VyndGlobal.getLoggedInUser().name)
        storedUser.addProperty("userPhone", VyndGlobal.getLoggedInUser().phone)
        storedUser.addProperty("email", VyndGlobal.getLoggedInUser().email)
        storedUser.addProperty("userImage", VyndGlobal.getLoggedInUser().image)

        // No deliveryPrice or tips are written here, so the payment holds only payType, the
        // discount fields, total and payed.
        val payment = JsonObject()
        payment.addProperty("payType", payType)
        // Same priority order as the delivery builder: voucher plus promo, then voucher alone,
        // then promo alone, then organization promotion, then the plain basket.
        if (voucher != null && voucher!!.value != 0.0 && promoCode != null && promoCode!!.value != 0.0) {
            try {
                payment.addProperty("voucherId", voucher!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("voucherValue", voucher!!.value!!.toFloat())
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCodeId", promoCode!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCode", promoCode!!.code)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCodeValue", promoCode!!.usedValue.toFloat())
            } catch (e: Exception) {
            }
            // Example: basket 60, voucher 10, type 1 promo 10 gives 50 − 5 = 45. With no tip step,
            // that is the final total. Nothing keeps it from going below zero.
            var total =
                VyndGlobal.getCart().calculerBasket() - voucher!!.value!!.toFloat()
            if (promoCode!!.promoCodeType == 1)
                total -= promoCode!!.value * total / 100
            else if (promoCode!!.promoCodeType == 2)
                total -= promoCode!!.value
            payment.addProperty("total", total.toFloat())
        } else if (voucher != null && voucher!!.value != 0.0) {
            payment.addProperty("voucherId", voucher!!.id)
            payment.addProperty("voucherValue", voucher!!.value)
            payment.addProperty(
                "total",
                (VyndGlobal.getCart().calculerBasket() - voucher!!.value!!.toFloat()).toFloat()
            )
        } else if (promoCode != null && promoCode!!.value != 0.0) {
            try {
                payment.addProperty("promoCodeId", promoCode!!.id)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCode", promoCode!!.code)
            } catch (e: Exception) {
            }
            try {
                payment.addProperty("promoCodeValue", promoCode!!.usedValue.toFloat())
            } catch (e: Exception) {
            }
            // Example: basket 40 with a type 2 promo of 15 sends 25. Promo types other than 1 and
            // 2 send the basket unchanged.
            var total = VyndGlobal.getCart().calculerBasket()
            if (promoCode!!.promoCodeType == 1)
                total -= promoCode!!.value * total / 100
            else if (promoCode!!.promoCodeType == 2)
                total -= promoCode!!.value
            payment.addProperty("total", total.toFloat())
        } else if (organizationPromotion != null) {
            // A zero usedValue sends the plain basket, the same as having no discount at all.
            if (organizationPromotion!!.usedValue != 0.0)
                payment.addProperty(
                    "total",
                    (VyndGlobal.getCart().calculerBasket() - organizationPromotion!!.usedValue.toFloat()).toFloat()
                )
            else
                payment.addProperty("total", VyndGlobal.getCart().calculerBasket().toFloat())
        } else payment.addProperty("total", VyndGlobal.getCart().calculerBasket().toFloat())
        payment.addProperty("payed", false)
        val orderSource = JsonArray()
        orderSource.add(2)

        val orderProducts = JsonArray()
        // Product serialization matches prepareJson exactly, so a change to the fields sent for
        // products has to be made in both builders.
        for (order in VyndGlobal.getCart().panierProducts.orEmpty()) {
            val orderProductId =
                if (order.parentId.isNullOrEmpty()) order.productId else order.parentId
            val orderProduct = JsonObject()
            try {
                orderProduct.addProperty("productId", orderProductId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("name", order.name)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("businessId", order.businessId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("businessName", order.businessName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("productFullName", order.productFullName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("categoryId", order.categoryId)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("categoryName", order.categoryName)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("description", order.description)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("price", order.portion.price)
            } catch (e: Exception) {
                orderProduct.addProperty("price", order.price.toFloat())
            }
            try {
                orderProduct.addProperty("count", order.count)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("instruction", order.instruction)
            } catch (e: Exception) {
            }
            try {
                orderProduct.addProperty("specification", order.specification)
            } catch (e: Exception) {
            }
            // Selected menu choices win over stored orderOptions, as in the delivery builder.
            val orderOptions = JsonArray()
            if (order.options != null && !order.options.isNullOrEmpty()) {
                for (option in order.options!!) {
                    val selectedChoices =
                        option.menuChoices.filter { it.selected }
                    for (choice in selectedChoices) {
                        val orderOption = JsonObject()
                        orderOption.addProperty("optionId", option.id)
                        orderOption.addProperty("name", option.name)
                        orderOption.addProperty("value", choice.name)
                        orderOption.addProperty("price", choice.price)
                        orderOptions.add(orderOption)
                    }
                }
            } else if (!order.orderOptions.isNullOrEmpty()) {
                for (optionsOrder in order.orderOptions!!) {
                    val orderOption = JsonObject()
                    orderOption.addProperty("optionId", optionsOrder.optionId)
                    orderOption.addProperty("name", optionsOrder.name)
                    orderOption.addProperty("value", optionsOrder.value)
                    orderOption.addProperty("price", optionsOrder.price.toFloat())
                    orderOptions.add(orderOption)
                }
            }
            orderProduct.add("orderOptions", orderOptions)
            orderProducts.add(orderProduct)
        }
        val order = JsonObject()
        // If formatting a scheduled date fails, "programed" is kept and scheduledDate is dropped,
        // as in prepareJson.
        try {
            order.addProperty("programed", programmed)
            if (programmed) {
                val simpleDateFormat =
                    SimpleDateFormat("dd/MM/yyyy HH:mm")
                order.addProperty("scheduledDate", simpleDateFormat.format(programmedDate))
            }
        } catch (e: Exception) {
        }
        try {
            order.addProperty("orderType", orderType)
        } catch (e: Exception) {
        }
        try {
            // tableNumber is always sent here, 0 by default, even for click and collect orders.
            order.addProperty("tableNumber", tableNumber)
        } catch (e: Exception) {
        }
        try {
            order.addProperty("specification", instructions)
        } catch (e: Exception) {
        }

        // This builder also wraps the whole promotion block in a try, so a failure while attaching
        // it leaves organizationPromotion out without stopping the build.
        try {
            if (organizationPromotion != null) {
                val orgPromotionObject = JsonObject()
                try {
                    orgPromotionObject.addProperty("orgProId", organizationPromotion!!.id)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("orgId", organizationPromotion!!.organizationId)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty(
                        "subscriberId",
                        organizationPromotion!!.subscriberId
                    )
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("orgProName", organizationPromotion!!.name)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty(
                        "orgName",
                        organizationPromotion!!.organization.name
                    )
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("type", organizationPromotion!!.type)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("condition", organizationPromotion!!.condition)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("value", organizationPromotion!!.value)
                } catch (e: Exception) {
                }
                try {
                    orgPromotionObject.addProperty("usedValue", organizationPromotion!!.usedValue)
                } catch (e: Exception) {
                }
                order.add("organizationPromotion", orgPromotionObject)
            }
        } catch (e: Exception) {
        }

        // There is no "to" section and no missingItems in this payload. Apart from those and the
        // partners list, the top-level keys match the delivery payload.
        order.add("storedBusiness", storedBusiness)
        order.add("storedUser", storedUser)
        order.add("payment", payment)
        order.add("orderSources", orderSource)
        order.add("orderProducts", orderProducts)
        try {
            order.addProperty("plateform", "android")
        } catch (e: Exception) {
        }

        try {
            // As in prepareJson, lastId appears only when non-empty.
            if (!lastId.isNullOrEmpty()) {
                order.addProperty("lastId", lastId)
            }
        } catch (e: Exception) {
        }
        return order
    }
}
