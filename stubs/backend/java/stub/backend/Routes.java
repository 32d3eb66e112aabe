// Stand-in for the app's backend services: the endpoints of the stub backend, one per call the app
// makes (Retrofit interfaces in Network/retrofit, the account calls of the login screens), plus a
// plain operator entry (admin/...) that plays the restaurant and the driver.
package stub.backend;

import com.google.gson.*;
import stub.backend.StubBackend.Http;
import stub.backend.StubBackend.Req;
import stub.backend.StubBackend.Res;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

import static stub.backend.StubBackend.*;

final class Routes {
    static final double PROXIMITY_KM = 10;
    static final String[] PAY_NAMES = {"", "Paiement par carte bancaire", "Paiement en cash à la livraison",
            "Paiement par ticket resto", "Paiement par DradeviaPay"};
    static final String[] DAYS = {"Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"};

    private Routes() {
    }

    static void register(StubBackend app) {
        Store s = app.store;

        // ---- business service ----
        app.route("GET business/profile", r -> s.businessJson(business(s, r.q("_id")), r.base, Store.today(), null, null, null));
        app.route("GET business/delivery/contract", r -> s.contractJson(business(s, r.q("id"))));
        app.route("GET delivery/search/ismarket", r -> {
            if (!bool(business(s, r.q("id")), "isMarket")) throw new Http(404, "not a market");
            return o("isMarket", true);
        });
        app.route("GET delivery/menu/api/menu/available/check", r -> {
            JsonObject b = partner(s, r);
            JsonObject m = Store.menuFor(b, r.qi("day", Store.today()), r.q("time"));
            if (m == null) throw new Http(404, str(b, "name") + " est fermé");
            return o("open", true, "menuId", str(m, "id"));
        });
        app.route("GET delivery/menu/api/menu/available/old/price", r -> {
            JsonObject b = partner(s, r);
            JsonObject offer = r.q("offerId") == null ? null : find(s.offers, "id", r.q("offerId"));
            double pct = offer != null && s.active(offer) && strs(arr(offer, "businessIds")).contains(str(b, "_id"))
                    ? num(offer, "percentage") : 0;
            return s.menuJson(b, menu(b, r), pct, r.base);
        });
        app.route("GET delivery/menu/api/menu/available/old/price/pickup", r -> {
            JsonObject b = partner(s, r);
            int type = r.qi("orderType", 2) == 3 ? 3 : 2;
            if (!Store.acceptsPickUp(b, type)) throw new Http(404, type == 3 ? "pas de service sur place" : "pas de vente à emporter");
            double pct = num(obj(Store.contract(b), type == 3 ? "onSite" : "pickUp"), "reduction");
            return s.menuJson(b, menu(b, r), pct, r.base);
        });
        app.route("GET delivery/menu/api/product/id", r -> {
            JsonObject[] found = s.product(r.q("productId") == null ? "" : r.q("productId"));
            if (found == null) throw new Http(404, "produit inconnu");
            return s.productJson(found[0], found[1], found[2], 0, r.base);
        });
        app.route("GET delivery/search/region", r -> search(s, r, r.q("regionId"), 1, false, false, false, null, false, null, null));
        app.route("GET delivery/search/free", r -> search(s, r, r.q("regionId"), 1, true, false, false, null, false, null, null));
        app.route("POST delivery/search/all/filter", r -> {
            JsonObject f = r.body;
            boolean proximity = bool(f, "proximity");
            Double lat = f.has("latitude") && !f.get("latitude").isJsonNull() ? num(f, "latitude") : null;
            Double lng = f.has("longitude") && !f.get("longitude").isJsonNull() ? num(f, "longitude") : null;
            String region = str(f, "regionId");
            if (proximity && lat != null && lng != null) {
                JsonObject area = s.nearestArea(lat, lng, false);
                region = area == null ? null : str(area, "id");
            }
            return search(s, r, region == null || region.isEmpty() ? null : region, (int) num(f, "orderType"), bool(f, "free"),
                    bool(f, "openNow"), bool(f, "promotion"), str(f, "elementId"), proximity, lat, lng);
        });

        // ---- promotions: offers and promo codes ----
        app.route("POST promotion/offer/available", r -> offers(s, r, null));
        app.route("POST promotion/offer/available/region", r -> offers(s, r, r.q("regionId")));
        app.route("GET promotion/offer/id", r -> {
            JsonObject of = find(s.offers, "id", r.q("id"));
            if (of == null || !s.active(of)) throw new Http(404, "offre introuvable");
            return s.offerJson(of, r.base);
        });
        app.route("GET promotion/code/source", r -> {
            JsonObject pc = promo(s, r);
            return o("id", str(pc, "id"), "code", str(pc, "code"), "value", num(pc, "value"), "promoCodeType", pc.get("promoCodeType"),
                    "usedValue", 0.0, "startDate", str(pc, "startDate"), "endDate", str(pc, "endDate"));
        });
        app.route("POST promotion/activate/code/souce", r -> {
            JsonObject pc = promo(s, r);
            s.promoActivations.add(str(pc, "code") + "|" + promoUser(r));
            return o("message", "code activé", "code", str(pc, "code"));
        });

        // ---- general info ----
        app.route("GET home/banners/new", r -> {
            JsonArray out = new JsonArray();
            String region = r.q("regionId");
            for (JsonObject b : s.banners) {
                List<String> regions = strs(arr(b, "regions"));
                if (region != null && !regions.isEmpty() && !regions.contains(region) && !regions.contains(s.parentOf(region))) continue;
                JsonObject banner = b.deepCopy();
                banner.remove("regions");
                banner.addProperty("image", Store.image(r.base, str(b, "image")));
                banner.addProperty("icon", Store.image(r.base, str(b, "icon")));
                out.add(banner);
            }
            return out;
        });
        app.route("GET home/pickup/days", r -> {
            JsonArray out = new JsonArray();
            List<String> open = strs(arr(s.seed, "pickUpDays"));
            for (int i = 0; i < 7; i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                int dow = d.getDayOfWeek().getValue() % 7;
                if (open.contains(String.valueOf(dow)))
                    out.add(o("day", dow, "label", DAYS[dow], "date", d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
            }
            return out;
        });

        // ---- partner account / general info: promotions, vouchers, wallet, locations ----
        app.route("GET organization/api/promotions/subscribers/check", r -> {
            String phone = Store.phone(r.q("phone"));
            for (JsonObject op : s.orgPromotions)
                for (JsonObject sub : objs(op, "subscribers"))
                    if (!phone.isEmpty() && phone.equals(Store.phone(str(sub, "phone"))) && s.active(op)) {
                        JsonObject org = obj(op, "organization");
                        return o("id", str(op, "id"), "organizationId", str(op, "organizationId"), "subscriberId", str(sub, "id"),
                                "name", str(op, "name"), "type", op.get("type"), "condition", op.get("condition"),
                                "value", num(op, "value"), "usedValue", 0.0, "endDate", str(op, "endDate"),
                                "organization", o("id", str(org, "id"), "name", str(org, "name"), "image", Store.image(r.base, str(org, "image"))));
                    }
            throw new Http(404, "aucune promotion pour ce numéro");
        });
        app.route("GET voucher/api/check", r -> {
            String phone = Store.phone(r.q("phone")), partner = r.q("partnerId");
            for (JsonObject v : s.vouchers) {
                List<String> partners = strs(arr(v, "partnerIds"));
                if (!phone.isEmpty() && phone.equals(Store.phone(str(v, "phone"))) && !bool(v, "activated")
                        && (partners.isEmpty() || partners.contains(partner)))
                    return o("id", str(v, "id"), "code", str(v, "code"), "value", num(v, "value"), "phone", str(v, "phone"),
                            "partnerIds", arr(v, "partnerIds"), "activated", false);
            }
            throw new Http(404, "aucun bon de réduction");
        });
        app.route("PUT voucher/api/activate", r -> {
            JsonObject v = find(s.vouchers, "code", r.q("code"));
            if (v == null || !Store.phone(str(v, "phone")).equals(Store.phone(r.q("phone")))) throw new Http(404, "bon de réduction inconnu");
            if (bool(v, "activated")) throw new Http(400, "ce bon de réduction a déjà été activé");
            v.addProperty("activated", true);
            return o("message", "bon activé", "value", num(v, "value"));
        });
        app.route("GET payment/api/balance/mcoin", r -> new JsonPrimitive(num(wallet(s, r), "mcoin")));
        app.route("GET payment/api/balance/tnd", r -> new JsonPrimitive(num(wallet(s, r), "tnd")));
        app.route("POST location/api/find/city", r -> {
            JsonObject p = obj(r.body, "location") != null ? obj(r.body, "location") : r.body;
            if (!p.has("latitude") || !p.has("longitude")) throw new Http(400, "latitude et longitude requises");
            JsonObject area = s.nearestArea(num(p, "latitude"), num(p, "longitude"), true);
            if (area == null) throw new Http(404, "zone non desservie");
            return s.storedArea(area);
        });
        app.route("POST location/api/path", r -> {
            JsonObject from = obj(r.body, "from"), to = obj(r.body, "to");
            JsonObject order = r.q("orderId") == null ? null : s.orders.get(r.q("orderId"));
            if ((from == null || to == null) && order != null) {
                JsonObject it = obj(order, "itinerary");
                from = obj(obj(obj(it, "from"), "mapLocation"), "coordinates");
                to = obj(obj(obj(it, "to"), "mapLocation"), "coordinates");
            }
            if (from == null || to == null) throw new Http(400, "from et to requis");
            return route(num(from, "latitude"), num(from, "longitude"), num(to, "latitude"), num(to, "longitude"));
        });

        // ---- orders ----
        app.route("POST order/general/api", r -> Orders.create(s, r, false));
        app.route("POST order/general/api/pickup", r -> Orders.create(s, r, true));
        app.route("GET order/general/api/id", r -> order(s, r.q("id"), null));
        app.route("GET order/search/api", r -> {
            JsonArray items = new JsonArray();
            for (JsonObject o : s.ordersOf(r.q("id"))) items.add(o);
            return list(items, items.size());
        });
        app.route("PUT order/general/api/cancel", r -> {
            JsonObject order = order(s, r.q("id"), r.q("userId"));
            int st = order.get("orderStatus").getAsInt();
            if (st == 3 || st == 5 || st == 6 || st == 7 || st == 8 || st == 17 || st == 18 || st == 21)
                throw new Http(400, "cette commande ne peut plus être annulée");
            s.setStatus(order, 7, null, null, r.base);
            order.addProperty("cancelReason", r.q("reason") == null ? "" : r.q("reason"));
            return order;
        });
        StubBackend.Handler pickedUp = r -> {
            JsonObject order = order(s, r.q("id"), r.q("userId"));
            int st = order.get("orderStatus").getAsInt();
            if (st == 3 || st == 7 || st == 18 || st == 21) throw new Http(400, "commande annulée ou refusée");
            if (st != 5) s.setStatus(order, 5, null, null, r.base);
            return order;
        };
        app.route("PUT order/general/api/pickedupfromclient", pickedUp);
        app.route("PUT order/general/api/pickedupfromclient/type", pickedUp);
        app.route("POST order/driver/api/rate/user", r -> {
            JsonObject order = order(s, str(r.body, "orderId"), null);
            double rate = num(r.body, "rate");
            if (!r.body.has("rate") || rate < 0 || rate > 5) throw new Http(400, "note entre 0 et 5 requise");
            boolean aboutDriver = r.body.has("adjectifs") || r.body.has("content");
            order.add(aboutDriver ? "driverRating" : "orderRating", r.body.deepCopy());
            JsonObject d = aboutDriver ? s.driver(str(obj(order, "driver"), "id")) : null;
            if (d != null) {
                double n = d.has("rateCount") ? num(d, "rateCount") : 1;
                d.addProperty("rate", round2((num(d, "rate") * n + rate) / (n + 1)));
                d.addProperty("rateCount", n + 1);
            }
            return o("message", "merci pour votre avis", "orderId", str(order, "id"), "rate", rate);
        });
        app.route("GET payment/pay", r -> {
            JsonObject order = order(s, r.q("orderId"), null);
            JsonObject pay = obj(order, "orderPayment");
            String confirm = r.base + "payment/pay/confirm?orderId=" + str(order, "id");
            return html(bool(pay, "payed") ? "Commande déjà payée" : "Commande n°" + order.get("ref") + " : " + num(pay, "total")
                    + " dt<br><a id=\"confirm\" href=\"" + confirm + "\">Payer</a>");
        });
        app.route("GET payment/pay/confirm", r -> {
            JsonObject order = order(s, r.q("orderId"), null);
            JsonObject pay = obj(order, "orderPayment");
            if (!bool(pay, "payed") && num(pay, "payType") == 4) {
                JsonObject w = s.wallet(str(obj(order, "user"), "phone"));
                if (w == null || num(w, "tnd") < num(pay, "total")) {
                    Res res = html("Solde insuffisant");
                    return new Res(402, res.body);
                }
                w.addProperty("tnd", round2(num(w, "tnd") - num(pay, "total")));
            }
            pay.addProperty("payed", true);
            order.getAsJsonObject("orderDate").addProperty("payDate", Store.now());
            return html("Paiement accepté");
        });

        // ---- account ----
        app.route("PUT user/settings/delivery", r -> {
            JsonObject b = business(s, r.q("id"));
            b.addProperty("ordersNotified", num(b, "ordersNotified") + 1);
            return o("businessId", str(b, "_id"), "orders", (int) num(b, "ordersNotified"));
        });
        app.route("POST user/login", r -> {
            String login = str(r.body, "login"), password = str(r.body, "password");
            JsonObject u = byLogin(s, login);
            if (u == null || password == null || !password.equals(str(u, "password")))
                throw new Http(401, "identifiant ou mot de passe incorrect");
            return Store.userJson(u);
        });
        app.route("POST user/register", r -> {
            JsonObject b = r.body;
            if (str(b, "mobile") == null && str(b, "phone") != null) b.addProperty("mobile", str(b, "phone"));
            for (String k : new String[]{"fname", "lname", "email", "mobile", "password"})
                if (str(b, k) == null || str(b, k).isBlank()) throw new Http(400, k + " requis");
            if (taken(s, str(b, "email"), str(b, "mobile"), null)) throw new Http(409, "email ou mobile déjà utilisé");
            if (byLogin(s, str(b, "login")) != null) throw new Http(409, "identifiant déjà utilisé");
            String id = s.nextId("u-");
            String code = (str(b, "fname").replaceAll("[^A-Za-z]", "") + "XXX").substring(0, 3).toUpperCase() + s.sequence;
            JsonObject u = o("id", id, "fname", str(b, "fname"), "lname", str(b, "lname"), "email", str(b, "email"),
                    "mobile", str(b, "mobile"), "password", str(b, "password"), "isConfirmed", 0,
                    "token", UUID.randomUUID().toString(), "sponsorshipCode", code);
            if (str(b, "login") != null && !str(b, "login").isBlank()) u.addProperty("login", str(b, "login").trim());
            s.users.add(u);
            return Store.userJson(u);
        });
        app.route("POST user/forget", r -> {
            JsonObject u = byLogin(s, str(r.body, "login"));
            if (u == null) throw new Http(404, "aucun compte pour cet identifiant");
            return message("Demande de réinitialisation enregistrée pour " + str(u, "email"));
        });
        app.route("PUT user/profile", r -> {
            JsonObject u = s.user(str(r.body, "id"));
            if (u == null) throw new Http(404, "utilisateur inconnu");
            if (taken(s, str(r.body, "email"), str(r.body, "mobile"), str(u, "id"))) throw new Http(409, "email ou mobile déjà utilisé");
            for (String k : new String[]{"fname", "lname", "email", "mobile"})
                if (str(r.body, k) != null) u.addProperty(k, str(r.body, k));
            return Store.userJson(u);
        });
        app.route("GET support/messages", r -> messages(s, r.q("userId")));
        app.route("POST support/messages", r -> {
            String userId = str(r.body, "userId"), text = str(r.body, "text");
            if (s.user(userId) == null) throw new Http(404, "utilisateur inconnu");
            if (text == null || text.isBlank()) throw new Http(400, "message vide");
            s.support.add(o("id", s.nextId("sm-"), "userId", userId, "text", text.trim(), "fromSupport", false, "date", Store.now()));
            return messages(s, userId);
        });

        // ---- operator entry: restaurant and driver stand-in ----
        app.route("POST admin/orders/*/status", r -> {
            JsonObject order = order(s, r.params.get(0), null);
            int status = Store.status(r.q("status") != null ? r.q("status") : str(r.body, "status"));
            if (status <= 0 || status >= Store.STATUS.length) throw new Http(400, "statut inconnu");
            s.setStatus(order, status, r.q("driverId"), r.q("reason"), r.base);
            return order;
        });
        app.route("POST admin/drivers/position", r -> {
            Map<String, String> p = new LinkedHashMap<>(r.query);
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
            String driverId = p.get("driverId");
            if (driverId == null && p.get("orderId") != null) driverId = str(obj(order(s, p.get("orderId"), null), "driver"), "id");
            if (driverId == null || s.driver(driverId) == null) throw new Http(404, "livreur inconnu");
            try {
                JsonObject pos = o("driverId", driverId, "latitude", Double.parseDouble(p.get("latitude")),
                        "longitude", Double.parseDouble(p.get("longitude")), "date", Store.now());
                s.driverPositions.put(driverId, pos);
                app.hub.relay(pos);
                return pos;
            } catch (Exception e) {
                throw new Http(400, "latitude et longitude requises");
            }
        });
        app.route("GET admin/orders/*/driver-position", r -> {
            JsonObject order = order(s, r.params.get(0), null);
            String driverId = str(obj(order, "driver"), "id");
            JsonObject pos = driverId == null ? null : s.driverPositions.get(driverId);
            if (pos == null) throw new Http(404, "pas de position connue pour le livreur de cette commande");
            JsonObject out = pos.deepCopy();
            out.addProperty("orderId", str(order, "id"));
            return out;
        });

        // ---- images named by the data: a small plain PNG whose colour follows the name ----
        Map<String, byte[]> images = new LinkedHashMap<>();
        app.route("GET img/*", r -> {
            byte[] png = images.computeIfAbsent(r.params.get(0), Routes::png);
            Res res = new Res(200, png);
            res.type = "image/png";
            return res;
        });
    }

    // ---- helpers ----

    static JsonObject business(Store s, String id) {
        JsonObject b = s.business(id);
        if (b == null) throw new Http(404, "commerce inconnu: " + id);
        return b;
    }

    /** Menu calls name the business by partnerId (object id) or preMongifiedId (numeric id). */
    static JsonObject partner(Store s, Req r) {
        JsonObject b = s.business(r.q("partnerId"));
        return b != null ? b : business(s, r.q("preMongifiedId"));
    }

    static List<JsonObject> menu(JsonObject b, Req r) {
        List<JsonObject> menus = Store.menusFor(b, r.qi("day", Store.today()), r.q("time"));
        if (menus.isEmpty()) throw new Http(404, "aucun menu disponible à cette heure");
        return menus;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (value != null && value.equalsIgnoreCase(str(o, key))) return o;
        return null;
    }

    static JsonObject list(JsonArray items, int size) {
        return o("size", size, "items", items, "_locations", new JsonArray(), "_specialities", new JsonArray());
    }

    static JsonObject search(Store s, Req r, String region, int orderType, boolean free, boolean openNow, boolean promotion,
                             String elementId, boolean proximity, Double lat, Double lng) {
        int day = r.qi("day", Store.today());
        String time = r.q("time") != null ? r.q("time") : str(r.body, "time");
        boolean pickUp = orderType >= 2;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject b : s.businesses) {
            String area = str(b, "areaId");
            if (pickUp) {
                if (!Store.acceptsPickUp(b, orderType)) continue;
                if (!proximity && region != null && !s.regionMatches(s.parentOf(region), area)) continue;
            } else {
                double cost = s.deliveryCost(b, region);
                if (cost < 0 || free && cost != 0) continue;
            }
            if (openNow && Store.menuFor(b, day, time) == null) continue;
            if (promotion && s.offerFor(b) == null) continue;
            if (elementId != null && !elementId.isEmpty() && !matches(s, b, elementId)) continue;
            if (proximity && lat != null && lng != null
                    && Store.km(lat, lng, num(b, "latitude"), num(b, "longitude")) > PROXIMITY_KM) continue;
            hits.add(b);
        }
        if (lat != null && lng != null && proximity)
            hits.sort(Comparator.comparingDouble(b -> Store.km(lat, lng, num(b, "latitude"), num(b, "longitude"))));
        else hits.sort(Comparator.comparingDouble(b -> -num(b, "average")));
        int offset = Math.max(0, r.qi("Offset", 0)), limit = Math.max(0, r.qi("Limit", 10));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + limit); i++)
            items.add(s.businessJson(hits.get(i), r.base, day, time, lat, lng));
        return list(items, hits.size());
    }

    /** elementId of a banner or deep link: a speciality or classification id, an offer, a collection or a business. */
    static boolean matches(Store s, JsonObject b, String elementId) {
        for (JsonObject c : objs(b, "specialities")) if (elementId.equals(str(c, "id"))) return true;
        for (JsonObject c : objs(b, "classifications")) if (elementId.equals(str(c, "id"))) return true;
        JsonObject offer = find(s.offers, "id", elementId);
        if (offer != null && s.active(offer) && strs(arr(offer, "businessIds")).contains(str(b, "_id"))) return true;
        return strs(arr(b, "collections")).contains(elementId) || elementId.equals(str(b, "_id"));
    }

    static JsonObject offers(Store s, Req r, String region) {
        JsonArray items = new JsonArray();
        for (JsonObject of : s.offers) {
            if (!s.active(of)) continue;
            List<String> regions = strs(arr(of, "regions"));
            if (region != null && !regions.isEmpty() && !regions.contains(region) && !regions.contains(s.parentOf(region))) continue;
            items.add(s.offerJson(of, r.base));
        }
        return list(items, items.size());
    }

    static String promoUser(Req r) {
        return r.q("dradeviaId") != null ? r.q("dradeviaId") : Store.phone(r.q("phone"));
    }

    /** A valid promo code not yet activated by this user (404 unknown or expired, 400 already activated). */
    static JsonObject promo(Store s, Req r) {
        JsonObject pc = find(s.promoCodes, "code", r.q("code"));
        if (pc == null || !s.active(pc)) throw new Http(404, "code promo invalide");
        if (s.promoActivations.contains(str(pc, "code") + "|" + promoUser(r))) throw new Http(400, "ce code a été déjà activé");
        return pc;
    }

    static JsonObject wallet(Store s, Req r) {
        JsonObject w = s.wallet(r.q("key"));
        if (w == null) throw new Http(404, "aucun portefeuille pour ce numéro");
        return w;
    }

    /** An order by id; when userId is given it must be that user's order. */
    static JsonObject order(Store s, String id, String userId) {
        JsonObject order = id == null ? null : s.orders.get(id);
        if (order == null) throw new Http(404, "commande inconnue: " + id);
        if (userId != null && !userId.equals(str(obj(order, "user"), "id"))) throw new Http(403, "commande d'un autre utilisateur");
        return order;
    }

    static JsonObject byLogin(Store s, String login) {
        if (login == null || login.isBlank()) return null;
        for (JsonObject u : s.users)
            if (login.trim().equalsIgnoreCase(str(u, "email")) || login.trim().equalsIgnoreCase(str(u, "login"))
                    || !Store.phone(login).isEmpty() && login.matches("[+0-9 ]+") && Store.phone(login).equals(Store.phone(str(u, "mobile"))))
                return u;
        return null;
    }

    static boolean taken(Store s, String email, String mobile, String exceptId) {
        for (JsonObject u : s.users) {
            if (str(u, "id").equals(exceptId)) continue;
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) return true;
            if (mobile != null && !Store.phone(mobile).isEmpty() && Store.phone(mobile).equals(Store.phone(str(u, "mobile")))) return true;
        }
        return false;
    }

    static JsonArray messages(Store s, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject m : s.support) if (userId != null && userId.equals(str(m, "userId"))) out.add(m);
        return out;
    }

    static Res html(String body) {
        Res res = new Res(200, "<!DOCTYPE html><html><body><p>" + body + "</p></body></html>");
        res.type = "text/html; charset=utf-8";
        return res;
    }

    static byte[] png(String name) {
        try {
            int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A route in the Directions shape the tracking screen parses:
     * [{"legs":[{"steps":[{"polyline":{"points":"<encoded>"}}, ...]}]}]. It runs along the
     * latitude first, then the longitude, like a street grid.
     */
    static JsonArray route(double lat1, double lng1, double lat2, double lng2) {
        double[][] corners = {{lat1, lng1}, {lat2, lng1}, {lat2, lng2}};
        JsonArray steps = new JsonArray(), legs = new JsonArray(), routes = new JsonArray();
        double meters = 0;
        for (int i = 0; i < 2; i++) {
            List<double[]> pts = new ArrayList<>();
            for (double t = 0; t <= 1; t += 0.25)
                pts.add(new double[]{corners[i][0] + (corners[i + 1][0] - corners[i][0]) * t, corners[i][1] + (corners[i + 1][1] - corners[i][1]) * t});
            double m = Store.km(corners[i][0], corners[i][1], corners[i + 1][0], corners[i + 1][1]) * 1000;
            meters += m;
            steps.add(o("polyline", o("points", encode(pts)), "distance", o("value", Math.round(m))));
        }
        // The leg's duration is its length at a fixed 25 km/h, so 2,000 m gives 288 s, and the
        // path is two straight segments sampled at quarters. The Directions service instead
        // follows the road network and estimates travel time from it.
        legs.add(o("distance", o("value", Math.round(meters)), "duration", o("value", Math.round(meters / 25000 * 3600)), "steps", steps));
        routes.add(o("legs", legs));
        return routes;
    }

    /** Encoded polyline (5 decimals, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - prevLat, sb);
            encode(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** "dd/MM/yyyy HH:mm" in local time (the app's scheduledDate) to the stored ISO form. */
    static String scheduled(String text) {
        try {
            LocalDateTime t = LocalDateTime.parse(text, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
            return Store.ISO.format(t.atZone(ZoneId.systemDefault()).toInstant());
        } catch (Exception e) {
            throw new Http(400, "scheduledDate attendu au format dd/MM/yyyy HH:mm");
        }
    }
}
