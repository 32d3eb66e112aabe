// Stand-in for the app's backend services: the in-memory data of the stub backend (loaded from
// seed.json) and the JSON shapes the app's models read (Business, Menu, Product, Offer, Commande...).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static stub.backend.StubBackend.*;

/**
 * Keeps the seed lists in memory, indexes each city's areas by id tagged with the city's id and
 * name, and holds mutable orders and the counter behind nextId. businessJson, menuJson and
 * productJson build response objects from seed records, using menus whose day and HH:mm window
 * cover a time and cutting prices by a percentage, with oldPrice keeping the list price. Region
 * checks accept an area id or its city id. setStatus reads three parallel tables by status ordinal
 * to stamp a date and restaurant status, and may attach a driver to orders of type at most 1.
 */
final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final JsonObject seed;
    final List<JsonObject> cities, businesses, offers, banners, promoCodes, vouchers, orgPromotions, wallets, drivers, users, support;
    final Map<String, JsonObject> areas = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Set<String> promoActivations = new HashSet<>();
    final Map<String, JsonObject> driverPositions = new HashMap<>();
    int sequence = 1000;

    Store(JsonObject seed) {
        this.seed = seed;
        cities = objs(seed, "cities");
        businesses = objs(seed, "businesses");
        offers = objs(seed, "offers");
        banners = objs(seed, "banners");
        promoCodes = objs(seed, "promoCodes");
        vouchers = objs(seed, "vouchers");
        orgPromotions = objs(seed, "organizationPromotions");
        wallets = objs(seed, "wallets");
        drivers = objs(seed, "drivers");
        users = objs(seed, "users");
        support = objs(seed, "supportMessages");
        for (JsonObject city : cities)
            for (JsonObject a : objs(city, "areas")) {
                a.addProperty("parentId", str(city, "id"));
                a.addProperty("parentName", str(city, "name"));
                areas.put(str(a, "id"), a);
            }
    }

    String nextId(String prefix) {
        return prefix + (++sequence);
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String in(int minutes) {
        return ISO.format(Instant.now().plusSeconds(minutes * 60L));
    }

    /** Last 8 digits, so "+21620123456", "21620123456" and "20123456" are the same phone. */
    static String phone(String p) {
        if (p == null) return "";
        String d = p.replaceAll("[^0-9]", "");
        return d.length() > 8 ? d.substring(d.length() - 8) : d;
    }

    // ---- places ----

    String parentOf(String regionId) {
        JsonObject a = areas.get(regionId);
        return a != null ? str(a, "parentId") : regionId;
    }

    /** regionId may name an area or a whole city (the parent of its areas). */
    boolean regionMatches(String regionId, String areaId) {
        return regionId == null || regionId.equals(areaId) || regionId.equals(parentOf(areaId));
    }

    JsonObject nearestArea(double lat, double lng, boolean withinRadius) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject a : areas.values()) {
            double km = km(lat, lng, num(a, "latitude"), num(a, "longitude"));
            if (withinRadius && km > num(a, "radiusKm")) continue;
            if (km < bestKm) { bestKm = km; best = a; }
        }
        return best;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    JsonObject storedArea(JsonObject a) {
        if (a == null) return null;
        return o("id", str(a, "id"), "name", str(a, "name"), "adresse", str(a, "name") + ", " + str(a, "parentName"),
                "appartement", "", "emplacement", str(a, "parentName"), "latitude", num(a, "latitude"), "longitude", num(a, "longitude"));
    }

    JsonArray storedAreas(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (String id : strs(ids)) if (areas.containsKey(id)) out.add(storedArea(areas.get(id)));
        return out;
    }

    JsonObject place(String areaId) {
        JsonObject a = areas.get(areaId);
        return o("paysId", "tn", "parentId", str(a, "parentId"), "regionId", areaId,
                "paysLabel", "Tunisie", "parentLabel", str(a, "parentName"), "regionLabel", str(a, "name"));
    }

    static JsonObject mapLocation(double lat, double lng) {
        return o("coordinates", o("latitude", lat, "longitude", lng));
    }

    static JsonObject address(String id, String name, String cityId, String city, String full, String addressName, double lat, double lng) {
        return o("id", id, "name", name, "address", full, "cityId", cityId, "city", city, "fullAddress", full,
                "addressName", addressName, "floor", 0, "number", 0, "apartment", "", "indication", "",
                "mapLocation", mapLocation(lat, lng), "latitude", lat, "longitude", lng, "available", true, "isAvailable", true);
    }

    // ---- images (served by the stub under img/) ----

    static String image(String base, String name) {
        return name == null ? null : base + "img/" + name + ".png";
    }

    static JsonObject gallery(String base, String name) {
        String url = image(base, name);
        return url == null ? null : o("id", Math.abs(name.hashCode() % 100000), "url", url, "urlxS", url, "urlxM", url, "urlxL", url);
    }

    static JsonArray imgs(String base, JsonArray names) {
        JsonArray out = new JsonArray();
        for (String n : strs(names)) out.add(o("image", gallery(base, n), "createDate", "01/01/2024"));
        return out;
    }

    static JsonArray urls(String base, JsonArray names) {
        JsonArray out = new JsonArray();
        for (String n : strs(names)) out.add(image(base, n));
        return out;
    }

    // ---- businesses, menus, offers ----

    JsonObject business(String id) {
        if (id == null) return null;
        for (JsonObject b : businesses)
            if (id.equals(str(b, "_id")) || id.equals(str(b, "id"))) return b;
        return null;
    }

    static JsonObject contract(JsonObject b) {
        return obj(b, "contract");
    }

    static boolean acceptsDelivery(JsonObject b) {
        return bool(contract(b), "acceptDelivery");
    }

    static boolean acceptsPickUp(JsonObject b, int orderType) {
        return bool(obj(contract(b), orderType == 3 ? "onSite" : "pickUp"), "accept");
    }

    /** Delivery cost to an area or a city, or -1 when the business does not deliver there. */
    double deliveryCost(JsonObject b, String regionId) {
        JsonObject c = contract(b);
        if (!bool(c, "acceptDelivery")) return -1;
        if (regionId == null) return num(c, "deliveryCostInArea");
        for (String a : strs(arr(c, "inSideAreas"))) if (regionMatches(regionId, a)) return num(c, "deliveryCostInArea");
        for (String a : strs(arr(c, "outSideAreas"))) if (regionMatches(regionId, a)) return num(c, "deliveryCostOutsideArea");
        return -1;
    }

    static String time(String t) {
        if (t == null || t.isEmpty()) return LocalDateTime.now().toLocalTime().toString().substring(0, 5);
        return t.indexOf(':') == 1 ? "0" + t : t;
    }

    static int today() {
        return LocalDateTime.now().getDayOfWeek().getValue() % 7;
    }

    /** The menus of the business whose availabilities cover the day (0 = Sunday) and time. */
    static List<JsonObject> menusFor(JsonObject b, int day, String time) {
        String t = time(time);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : objs(b, "menus"))
            for (JsonObject av : objs(m, "availabilities")) {
                boolean dayOk = false;
                for (JsonElement d : arr(av, "days")) dayOk |= d.getAsInt() == day;
                String from = str(av, "from"), to = str(av, "to");
                if (dayOk && (bool(av, "allDay") || from != null && to != null && t.compareTo(from) >= 0 && t.compareTo(to) <= 0)) {
                    out.add(m);
                    break;
                }
            }
        return out;
    }

    static JsonObject menuFor(JsonObject b, int day, String time) {
        List<JsonObject> menus = menusFor(b, day, time);
        return menus.isEmpty() ? null : menus.get(0);
    }

    boolean active(JsonObject dated) {
        String n = now(), s = str(dated, "startDate"), e = str(dated, "endDate");
        return (s == null || s.compareTo(n) <= 0) && (e == null || e.compareTo(n) >= 0);
    }

    JsonObject offerFor(JsonObject b) {
        for (JsonObject of : offers)
            if (active(of) && strs(arr(of, "businessIds")).contains(str(b, "_id"))) return of;
        return null;
    }

    JsonObject offerJson(JsonObject of, String base) {
        JsonArray list = new JsonArray();
        for (String id : strs(arr(of, "businessIds"))) if (business(id) != null) list.add(storedBusiness(business(id), base));
        return o("id", str(of, "id"), "caption", str(of, "caption"), "description", str(of, "description"),
                "image", image(base, str(of, "image")), "percentage", num(of, "percentage"),
                "startDate", str(of, "startDate"), "endDate", str(of, "endDate"), "businesses", list);
    }

    JsonObject storedBusiness(JsonObject b, String base) {
        return o("id", str(b, "_id"), "name", str(b, "name"), "image", image(base, str(b, "image")),
                "address", businessAddress(b), "phone", str(b, "tel"), "place", place(str(b, "areaId")), "average", num(b, "average"));
    }

    JsonObject businessAddress(JsonObject b) {
        JsonObject a = areas.get(str(b, "areaId"));
        return address(str(b, "_id"), str(a, "name"), str(a, "id"), str(a, "name"), str(b, "address") + ", " + str(a, "name"),
                str(b, "name"), num(b, "latitude"), num(b, "longitude"));
    }

    JsonObject contractJson(JsonObject b) {
        JsonObject c = contract(b), pu = obj(c, "pickUp"), os = obj(c, "onSite");
        return o("deliveryInfo", o("acceptDelivery", bool(c, "acceptDelivery"), "commission", c.get("commission"),
                        "deliveryCostInArea", num(c, "deliveryCostInArea"), "deliveryCostOutsideArea", num(c, "deliveryCostOutsideArea"),
                        "freeFrom", num(c, "freeFrom"), "inSideAreas", storedAreas(arr(c, "inSideAreas")), "outSideAreas", storedAreas(arr(c, "outSideAreas"))),
                "pickUpInfo", o("acceptPickUp", bool(pu, "accept"), "reduction", pu.get("reduction"), "commission", pu.get("commission")),
                "onSiteInfo", o("acceptOnSite", bool(os, "accept"), "reduction", os.get("reduction"), "commission", os.get("commission")),
                "startDate", "2020-01-01T00:00:00.000Z", "endDate", "2099-12-31T23:59:59.000Z",
                "minOrderPrice", num(c, "minOrderPrice"), "payTypes", arr(c, "payTypes"), "state", true);
    }

    /** The Business model; distance only when a point is given, isPartnerOpen 1 open / 2 closed. */
    JsonObject businessJson(JsonObject b, String base, int day, String time, Double lat, Double lng) {
        JsonObject offer = offerFor(b), brand = obj(b, "brand");
        JsonArray none = new JsonArray();
        return o("id", b.get("id"), "_id", str(b, "_id"), "name", str(b, "name"), "description", str(b, "description"),
                "address", str(b, "address"), "tel", str(b, "tel"), "adId", 0, "place", place(str(b, "areaId")),
                "profileImage", gallery(base, str(b, "image")), "interiorImages", imgs(base, arr(b, "interior")),
                "exteriorImages", imgs(base, arr(b, "exterior")), "dishImages", imgs(base, arr(b, "dishes")), "usersImages", none,
                "mapLocation", mapLocation(num(b, "latitude"), num(b, "longitude")),
                "average", num(b, "average"), "averagePrice", num(b, "averagePrice"), "isMarket", bool(b, "isMarket"),
                "specialities", arr(b, "specialities"), "classifications", arr(b, "classifications"), "specialCooks", none,
                "specialQualifications", none, "tags", none, "collections", arr(b, "collections"), "bests", arr(b, "bests"),
                "brand", brand == null ? null : o("_id", str(brand, "_id"), "name", str(brand, "name"), "image", gallery(base, str(b, "image"))),
                "recommendations", none, "importantInfo", none, "infosBusinesses", none, "additianalInfo", none,
                "recommendedFor", none, "principalInfo", none, "goodFor", none,
                "simpleOffer", offer == null ? null : o("id", str(offer, "id"), "caption", str(offer, "caption")),
                "deliveryOfferId", offer == null ? null : str(offer, "id"),
                "deliveryContract", contractJson(b), "isPartnerOpen", menuFor(b, day, time) != null ? 1 : 2,
                "distance", lat == null || lng == null ? null : round2(km(lat, lng, num(b, "latitude"), num(b, "longitude"))));
    }

    static JsonObject brandInfo(JsonObject b) {
        JsonObject brand = obj(b, "brand");
        JsonArray partners = new JsonArray();
        partners.add(str(b, "_id"));
        return o("brandId", brand != null ? str(brand, "_id") : str(b, "_id"), "partnerIds", partners);
    }

    /**
     * The menus open at one time merged into one Menu (id and name of the first), prices reduced by
     * pct percent; oldPrice keeps the list price.
     */
    JsonObject menuJson(JsonObject b, List<JsonObject> menus, double pct, String base) {
        JsonArray avs = new JsonArray(), cats = new JsonArray();
        int index = 0;
        for (JsonObject m : menus) {
            for (JsonObject av : objs(m, "availabilities"))
                for (JsonElement d : arr(av, "days"))
                    avs.add(o("allDay", bool(av, "allDay"), "day", d, "from", str(av, "from"), "to", str(av, "to"), "menuId", str(m, "id")));
            for (JsonObject c : objs(m, "categories")) {
                JsonArray products = new JsonArray();
                for (JsonObject p : objs(c, "products")) products.add(productJson(b, c, p, pct, base));
                JsonArray images = urls(base, arr(c, "images"));
                if (images.size() == 0 && products.size() > 0) images = products.get(0).getAsJsonObject().getAsJsonArray("images");
                cats.add(o("id", str(c, "id"), "name", str(c, "name"), "index", index++, "isActive", true,
                        "images", images, "menuBrandInfo", brandInfo(b), "products", products));
            }
        }
        return o("id", str(menus.get(0), "id"), "name", str(menus.get(0), "name"), "availabilities", avs, "categories", cats);
    }

    JsonObject productJson(JsonObject b, JsonObject c, JsonObject p, double pct, String base) {
        List<JsonObject> ps = objs(p, "portions");
        if (ps.isEmpty()) ps = List.of(o("name", str(p, "name"), "price", num(p, "price")));
        JsonArray portions = new JsonArray();
        for (JsonObject pp : ps) {
            double old = num(pp, "price");
            portions.add(o("name", str(pp, "name"), "price", reduce(old, pct), "oldPrice", old, "selected", false));
        }
        JsonArray options = new JsonArray();
        for (String id : strs(arr(p, "options")))
            for (JsonObject opt : objs(b, "options")) {
                if (!id.equals(str(opt, "id"))) continue;
                JsonArray choices = new JsonArray();
                for (JsonObject ch : objs(opt, "menuChoices"))
                    choices.add(o("name", str(ch, "name"), "price", num(ch, "price"), "oldPrice", num(ch, "price"), "selected", false));
                options.add(o("id", id, "name", str(opt, "name"), "minChoice", opt.get("minChoice"), "maxChoice", opt.get("maxChoice"),
                        "menuBrandInfo", brandInfo(b), "menuChoices", choices));
            }
        // A product is always sent with an image: its own, else one named after its id.
        JsonArray images = urls(base, arr(p, "images"));
        if (images.size() == 0) images.add(image(base, str(p, "id")));
        double old = p.has("price") ? num(p, "price") : num(ps.get(0), "price");
        return o("id", str(p, "id"), "productId", str(p, "id"), "categoryId", str(c, "id"), "catId", str(c, "id"),
                "categoryName", str(c, "name"), "name", str(p, "name"), "description", str(p, "description"), "images", images,
                "isActive", true, "menuBrandInfo", brandInfo(b), "options", options, "portions", portions, "quantite", 0,
                "orderOptions", new JsonArray(), "price", reduce(old, pct), "oldPrice", old, "productFullName", str(p, "name"),
                "instruction", "", "businessName", str(b, "name"), "businessId", str(b, "_id"));
    }

    static double reduce(double price, double pct) {
        return round2(price * (1 - pct / 100));
    }

    /** [business, category, product] of a product id, searched in every menu. */
    JsonObject[] product(String productId) {
        for (JsonObject b : businesses)
            for (JsonObject m : objs(b, "menus"))
                for (JsonObject c : objs(m, "categories"))
                    for (JsonObject p : objs(c, "products"))
                        if (str(p, "id").equals(productId)) return new JsonObject[]{b, c, p};
        return null;
    }

    // ---- users and drivers ----

    JsonObject user(String id) {
        for (JsonObject u : users) if (str(u, "id").equals(id)) return u;
        return null;
    }

    static JsonObject userJson(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.remove("login");
        return out;
    }

    JsonObject driver(String id) {
        for (JsonObject d : drivers) if (str(d, "id").equals(id)) return d;
        return null;
    }

    /** The StoredUser model of a driver. */
    static JsonObject storedDriver(JsonObject d, String base) {
        return o("id", str(d, "id"), "firstName", str(d, "firstName"), "lastName", str(d, "lastName"),
                "userName", str(d, "firstName") + " " + str(d, "lastName"), "phone", str(d, "phone"), "email", str(d, "email"),
                "image", image(base, str(d, "image")), "rate", (int) Math.round(num(d, "rate")), "isFollowed", false,
                "confirmed", true, "userLocations", new JsonArray());
    }

    JsonObject wallet(String key) {
        for (JsonObject w : wallets) if (phone(str(w, "key")).equals(phone(key)) && !phone(key).isEmpty()) return w;
        return null;
    }

    // ---- orders ----

    static final String[] STATUS = {"None", "New", "Confirmed", "Refused", "Ready", "PickedUpFromClient", "Delivered",
            "Canceled", "PickedUpForDelivery", "Programmed", "Unreachable", "Deleted", "Served", "ArrivedRestaurant",
            "Assigned", "ConfirmedByDriver", "RefusedByDriver", "ArrivedClient", "Rejected", "Detachment", "AutoDispatched",
            "Edited", "DeleteProduct", "Relanced", "Notify"};
    /** The OrderDate field each status stamps. */
    static final String[] STATUS_DATE = {null, "createDate", "confirmedDate", "refuseDate", "readyDate", "pickUpFromClientDate",
            "deliveredDate", "cancelDate", "pickUpForDeliveryDate", "confirmScheduledDate", "unreachableDate", "deleteDate",
            "servedDate", "arrivedRestaurantDate", "assignmentDate", "confirmedByDriverDate", "refusedByDriverDate",
            "arrivedClientDate", "rejectedDate", "detachmentDate", "dispatchedAutoDate", "editDate", "editDate", null, null};
    /** The RestaurantOrderStatus ordinal each status implies, or -1 to leave it. */
    static final int[] RESTAURANT = {-1, 1, 2, 3, 4, 10, 5, 8, 6, 7, -1, -1, -1, -1, -1, -1, -1, 9, 3, -1, -1, -1, -1, -1, -1};
    static int status(String s) {
        if (s == null) return -1;
        for (int i = 0; i < STATUS.length; i++) if (STATUS[i].equalsIgnoreCase(s)) return i;
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    /** Moves an order to a status: stamps its date, the restaurant status, and the driver. */
    void setStatus(JsonObject order, int status, String driverId, String reason, String base) {
        JsonObject dates = order.getAsJsonObject("orderDate");
        order.addProperty("orderStatus", status);
        if (RESTAURANT[status] >= 0) order.addProperty("restaurantOrderStatus", RESTAURANT[status]);
        if (STATUS_DATE[status] != null) dates.addProperty(STATUS_DATE[status], now());
        if (status == 3) order.addProperty("refuseReason", reason);
        if (status == 10) order.addProperty("unreachableReason", reason == null ? "" : reason);
        if (status == 16) order.add("driver", null);
        boolean driverStep = status == 6 || status == 8 || status == 13 || status == 14 || status == 15 || status == 17;
        if ((driverStep || driverId != null) && order.get("orderType").getAsInt() <= 1) {
            JsonObject d = driverId != null ? driver(driverId) : null;
            if (driverId != null && d == null) throw new StubBackend.Http(404, "unknown driver " + driverId);
            if (d == null && (order.get("driver") == null || order.get("driver").isJsonNull())) d = drivers.isEmpty() ? null : drivers.get(0);
            if (d != null) order.add("driver", storedDriver(d, base));
        }
    }

    List<JsonObject> ordersOf(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) if (userId != null && userId.equals(str(obj(o, "user"), "id"))) list.add(0, o);
        return list;
    }
}
