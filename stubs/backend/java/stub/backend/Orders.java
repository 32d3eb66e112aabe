// Stand-in for the app's order service: turns the bodies built by PreparationCommande.prepareJson()
// (delivery) and prepareJsonPickUp() (pick-up / on site) into the Commande the app reads back.
// The request names storedBusiness / storedUser / payment / to become business / user /
// orderPayment / itinerary.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import stub.backend.StubBackend.Http;
import stub.backend.StubBackend.Req;

import static stub.backend.StubBackend.*;

/**
 * create checks a request in a fixed order (user, order type against the business's modes, open or
 * scheduled, delivery zone, lines, minimum basket, pay type, promo code, voucher), throwing Http
 * 400 at the first failure, so a voucher is marked used only once the earlier checks shown have
 * passed. It then builds the order, taking its total from the sent payment.total rounded rather
 * than from the lines, whose subtotal only feeds the minimum check. Finally it stores the order
 * under a nextId key and moves a still-pending lastId order of the same user to status 21.
 */
final class Orders {
    private Orders() {
    }

    static JsonObject create(Store s, Req r, boolean pickUp) {
        JsonObject body = r.body, sb = obj(body, "storedBusiness"), su = obj(body, "storedUser"), pay = obj(body, "payment");
        JsonObject b = Routes.business(s, str(sb, "businessId"));
        String userId = str(su, "userId");
        if (userId == null) throw new Http(400, "storedUser.userId requis");
        JsonObject contract = Store.contract(b);
        int orderType = (int) num(body, "orderType");
        if (pickUp ? orderType != 2 && orderType != 3 : orderType > 1) throw new Http(400, "orderType " + orderType + " invalide ici");
        if (pickUp ? !Store.acceptsPickUp(b, orderType) : !Store.acceptsDelivery(b))
            throw new Http(400, str(b, "name") + " n'accepte pas ce mode de commande");
        boolean programmed = bool(body, "programed");
        String scheduled = programmed && str(body, "scheduledDate") != null ? Routes.scheduled(str(body, "scheduledDate")) : null;
        if (scheduled == null && Store.menuFor(b, Store.today(), null) == null) throw new Http(400, str(b, "name") + " est fermé");

        // destination: the area of the delivery point decides the fee; pick-up happens at the business
        JsonObject area, to;
        if (!pickUp) {
            JsonObject dest = obj(body, "to");
            double lat = num(dest, "latitude"), lng = num(dest, "longitude");
            area = dest == null ? null : s.nearestArea(lat, lng, true);
            if (area == null || s.deliveryCost(b, str(area, "id")) < 0) throw new Http(400, "adresse hors zone de livraison");
            String full = str(dest, "fullAddress") != null ? str(dest, "fullAddress") : str(dest, "address");
            to = Store.address(null, str(dest, "name") != null ? str(dest, "name") : str(area, "name"), str(area, "id"),
                    str(area, "name"), full, str(dest, "addressName") != null ? str(dest, "addressName") : "", lat, lng);
        } else {
            area = s.areas.get(str(b, "areaId"));
            to = s.businessAddress(b);
        }

        JsonArray products = new JsonArray();
        double subtotal = 0;
        for (JsonObject line : objs(body, "orderProducts")) {
            int count = (int) num(line, "count");
            if (count <= 0) throw new Http(400, "quantité invalide pour " + str(line, "name"));
            double price = num(line, "price"), options = 0;
            JsonArray orderOptions = new JsonArray();
            for (JsonObject op : objs(line, "orderOptions")) {
                options += num(op, "price");
                orderOptions.add(o("optionId", str(op, "optionId"), "name", str(op, "name"), "value", str(op, "value"),
                        "price", num(op, "price"), "oldPrice", num(op, "price")));
            }
            // the basket the minimum order is checked on: options once per line (Cart.calculerPrixPanier's rule)
            subtotal += price * count + options;
            String productId = str(line, "productId");
            JsonObject[] found = productId == null ? null : s.product(productId);
            String portion = str(line, "name");
            if (found != null)
                for (JsonObject p : objs(found[2], "portions"))
                    if (str(line, "productFullName") != null && str(line, "productFullName").contains(str(p, "name"))) portion = str(p, "name");
            String image = found == null ? null : Store.image(r.base, strs(arr(found[2], "images")).isEmpty()
                    ? str(found[2], "id") : strs(arr(found[2], "images")).get(0));
            products.add(o("parentId", productId, "productId", productId, "name", str(line, "name"), "price", price,
                    "image", image, "options", new JsonArray(), "portion", o("name", portion, "price", price, "oldPrice", price, "selected", true),
                    "count", count, "description", or(str(line, "description")), "specification", or(str(line, "specification")),
                    "orderOptions", orderOptions, "productFullName", or(str(line, "productFullName")), "instruction", or(str(line, "instruction")),
                    "categoryId", or(str(line, "categoryId")), "categoryName", or(str(line, "categoryName")),
                    "businessName", or(str(line, "businessName")), "businessId", or(str(line, "businessId"))));
        }
        if (products.size() == 0) throw new Http(400, "panier vide");
        if (subtotal < num(contract, "minOrderPrice"))
            throw new Http(400, "minimum de commande: " + num(contract, "minOrderPrice") + " dt");

        int payType = (int) num(pay, "payType");
        if (payType != 0 && !strs(arr(contract, "payTypes")).contains(String.valueOf(payType)))
            throw new Http(400, "mode de paiement non accepté par " + str(b, "name"));
        String promoCode = str(pay, "promoCode"), voucherId = str(pay, "voucherId");
        if (promoCode != null && !s.promoActivations.contains(code(s, promoCode) + "|" + userId))
            throw new Http(400, "code promo non activé");
        double voucherValue = 0;
        if (voucherId != null) {
            JsonObject v = Routes.find(s.vouchers, "id", voucherId);
            if (v == null || !bool(v, "activated") || bool(v, "used")) throw new Http(400, "bon de réduction non valable");
            v.addProperty("used", true);
            voucherValue = num(v, "value");
        }
        JsonObject orgPro = obj(body, "organizationPromotion");
        double delivery = pickUp ? 0 : s.deliveryCost(b, str(area, "id")), tips = pickUp ? 0 : num(pay, "tips");
        // the order costs what the checkout showed and sent as payment.total: the options sheet counts options
        // per unit, a cart rebuilt from an order once per line, and the lines sent don't tell which
        double total = round2(num(pay, "total"));

        String id = s.nextId("o-");
        boolean online = payType == 1 || payType == 4;
        JsonObject payment = o("name", payName(payType), "payType", payType, "selected", true, "payed", false,
                "reduction", pickUp ? num(obj(contract, orderType == 3 ? "onSite" : "pickUp"), "reduction") : 0,
                "voucherId", voucherId, "voucherValue", voucherValue, "tips", tips, "total", total, "promoCode", promoCode,
                "promoCodeId", str(pay, "promoCodeId"), "promoCodeValue", num(pay, "promoCodeValue"),
                "sendedTotal", num(pay, "total"), "deliveryPrice", delivery);
        JsonObject dates = o("createDate", Store.now(), "defaultCreateDate", Store.now(), "unreachableDate", "",
                "scheduledDate", scheduled, "estimatedDeliveryDate", scheduled != null ? scheduled : Store.in(pickUp ? 20 : 45));

        JsonArray partners = new JsonArray();
        for (JsonObject p : objs(body, "partners")) {
            JsonObject pb = s.business(str(p, "businessId"));
            if (pb != null) partners.add(s.storedBusiness(pb, r.base));
        }
        if (partners.size() == 0) partners.add(s.storedBusiness(b, r.base));
        JsonObject u = s.user(userId);
        JsonArray locations = new JsonArray();
        if (!pickUp) locations.add(to);
        JsonObject user = o("id", userId, "firstName", or(str(su, "firstName")), "lastName", or(str(su, "lastName")),
                "userName", or(str(su, "userName")), "phone", or(str(su, "userPhone")), "email", or(str(su, "email")),
                "image", or(str(su, "userImage")), "rate", 0, "isFollowed", false, "confirmed", num(u, "isConfirmed") != 0,
                "userLocations", locations);

        JsonArray sources = new JsonArray();
        sources.add(2);
        JsonObject order = o("id", id, "ref", s.sequence, "business", s.storedBusiness(b, r.base), "partners", partners,
                "payUrl", online ? r.base + "payment/pay?orderId=" + id : null,
                "itinerary", o("from", s.businessAddress(b), "to", to), "orderDate", dates, "orderPayment", payment,
                "orderSources", body.has("orderSources") ? arr(body, "orderSources") : sources,
                "orderStatus", scheduled != null ? 9 : 1, "restaurantOrderStatus", scheduled != null ? 7 : 1,
                "orderType", orderType, "tableNumber", (int) num(body, "tableNumber"), "orgPro", orgPro,
                "prevent", bool(body, "prevent"), "canBeDispatchedAuto", true, "specification", str(body, "specification"),
                "storedArea", s.storedArea(area), "user", user, "orderProducts", products,
                "missingItems", or(str(body, "missingItems")), "coverIncluded", bool(body, "coverIncluded"),
                "sendSms", bool(body, "sendSms"), "plateform", str(body, "plateform"), "lastId", str(body, "lastId"));
        order.add("driver", null);
        order.add("dispatcher", null);

        // an order sent with lastId replaces that earlier order of the same user while it is still new,
        // confirmed or programmed
        JsonObject previous = str(body, "lastId") == null ? null : s.orders.get(str(body, "lastId"));
        int was = previous == null ? -1 : previous.get("orderStatus").getAsInt();
        if (previous != null && userId.equals(str(obj(previous, "user"), "id")) && (was == 1 || was == 2 || was == 9))
            s.setStatus(previous, 21, null, null, r.base);
        s.orders.put(id, order);
        return order;
    }

    static String payName(int payType) {
        return payType >= 0 && payType < Routes.PAY_NAMES.length ? Routes.PAY_NAMES[payType] : "";
    }

    static String code(Store s, String code) {
        JsonObject pc = Routes.find(s.promoCodes, "code", code);
        return pc == null ? code : str(pc, "code");
    }

    static String or(String v) {
        return v == null ? "" : v;
    }
}
