// Stand-in for the app's backend server: adverts, swap offers, purchases.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Req;

import static backend.BackendServer.array;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.pick;
import static backend.Store.put;

final class Adverts {
    static final String[] ADVERT = {"uar_id", "uar_image", "uar_u_id", "uar_pkg_id", "uar_latitude", "uar_longitude",
            "uar_c_id", "uar_title", "uar_status", "pay_amount", "contact_no", "uar_desc", "uar_radius", "fixed_price",
            "best_offer", "swapable"};

    static void register(Map<String, BackendServer.Handler> a) {
        a.put("getAdvertise", Adverts::getAdvertise);
        a.put("deleteAdvertise", Adverts::deleteAdvertise);
        a.put("getOneAdvertise", Adverts::getOneAdvertise);
        a.put("getAdvertiseImages", (r, s) -> Contests.images(s.where("advert_images", "advertise_id", r.p("advertise_id"))));
        a.put("getSwap", Adverts::getSwap);
        a.put("doSwap", Adverts::doSwap);
        a.put("buyItem", Adverts::buyItem);
    }

    /** An advert with its category name and its owner's profile fields. */
    private static JSONObject advert(Store s, Req r, JSONObject ad) {
        JSONObject o = pick(ad, ADVERT);
        put(o, "categoty_name", Users.category(s, r, ad.optString("uar_c_id")));
        JSONObject u = s.user(ad.optString("uar_u_id"));
        for (String k : new String[]{"u_img", "u_first_name", "u_last_name", "u_address", "u_description"})
            put(o, k, u == null ? "" : u.optString(k));
        return o;
    }

    /** The user's own adverts (of the package, when one is named); without u_id every active advert that matches. */
    private static JSONObject getAdvertise(Req r, Store s) {
        String me = r.id("u_id"), pkg = r.id("pkg_id");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ad : s.rows("adverts")) {
            if (me.isEmpty() ? !ad.optString("uar_status").equals("1")
                    : !ad.optString("uar_u_id").equals(me) || (!pkg.isEmpty() && !ad.optString("uar_pkg_id").equals(pkg)))
                continue;
            if (me.isEmpty() && !matches(r, ad)) continue;
            l.add(advert(s, r, ad));
        }
        if (l.isEmpty()) return fail("No advertisement found");
        l.sort((a, b) -> Integer.compare(b.optInt("uar_id"), a.optInt("uar_id")));
        return ok("Advertisement list", array(l));
    }

    /** The ad search (AllAdsActivity): category c_id, radius km around latitude/longitude; "-1" or absent is no filter. */
    private static boolean matches(Req r, JSONObject ad) {
        String cat = r.id("c_id");
        double radius = BackendServer.num(r.p("radius"), -1);
        double km = BackendServer.km(r.p("latitude"), r.p("longitude"), ad.optString("uar_latitude"), ad.optString("uar_longitude"));
        return (cat.isEmpty() || cat.equals("-1") || ad.optString("uar_c_id").equals(cat)) && (radius <= 0 || km >= 0 && km <= radius);
    }

    private static JSONObject deleteAdvertise(Req r, Store s) {
        String id = r.p("uar_id");
        if (s.remove("adverts", "uar_id", id) == 0) return fail("Advertisement not found");
        s.remove("advert_images", "advertise_id", id);
        s.remove("swaps", "uar_id", id);
        s.remove("swaps", "target_id", id);
        return ok("Advertisement deleted successfully");
    }

    private static JSONObject getOneAdvertise(Req r, Store s) {
        JSONObject ad = s.find("adverts", "uar_id", r.p("uar_id"));
        if (ad == null) return fail("Advertisement not found");
        return ok("Advertisement found", new JSONArray().put(advert(s, r, ad)));
    }

    private static JSONObject getSwap(Req r, Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject sw : s.where("swaps", "uar_id", r.p("uar_id"))) {
            JSONObject t = s.find("adverts", "uar_id", sw.optString("target_id"));
            if (t == null) continue;
            JSONObject u = s.user(t.optString("uar_u_id"));
            JSONObject o = new JSONObject();
            put(o, "product_id", t.optString("uar_id"));
            put(o, "product_name", t.optString("uar_title"));
            put(o, "product_photo", t.optString("uar_image"));
            put(o, "user_id", t.optString("uar_u_id"));
            put(o, "user_name", Users.name(u));
            put(o, "user_photo", u == null ? "" : u.optString("u_img"));
            a.put(o);
        }
        return ok(a.length() == 0 ? "Record Not Found" : "Swap list", a);
    }

    private static JSONObject doSwap(Req r, Store s) {
        JSONObject ad = s.find("adverts", "uar_id", r.p("uar_id")), t = s.find("adverts", "uar_id", r.p("target_id"));
        if (ad == null || t == null) return fail("Advertisement not found");
        if (ad.optString("uar_u_id").equals(t.optString("uar_u_id"))) return fail("You cannot swap with your own item");
        for (JSONObject sw : s.where("swaps", "uar_id", r.p("uar_id")))
            if (sw.optString("target_id").equals(r.p("target_id"))) return fail("This item is already offered");
        JSONObject sw = put(put(new JSONObject(), "uar_id", r.p("uar_id")), "target_id", r.p("target_id"));
        put(sw, "created", Store.now());
        s.add("swaps", "id", sw);
        Users.notify(s, ad.optString("uar_u_id"), "New swap offer", t.optString("uar_title"), "6", ad.optString("uar_id"));
        return ok("Swap offer sent");
    }

    private static JSONObject buyItem(Req r, Store s) {
        JSONObject ad = s.find("adverts", "uar_id", r.p("uar_id"));
        if (ad == null) return fail("Advertisement not found");
        if (s.user(r.id("user_id")) == null) return fail("Please sign in first");
        JSONObject b = pick(new JSONObject(r.p), "uar_id", "user_id", "transaction_id");
        put(b, "created", Store.now());
        s.add("advert_purchases", "id", b);
        Users.notify(s, ad.optString("uar_u_id"), "Item sold", ad.optString("uar_title"), "9", ad.optString("uar_id"));
        return ok("Item purchased successfully");
    }

    private Adverts() {
    }
}
