// Stand-in for the app's backend server: wish lists and broadcasts.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer.Req;

import static backend.BackendServer.array;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.pick;
import static backend.Store.put;

final class Wishes {
    static final String[] WISH = {"id", "user_id", "title", "start_time", "end_time", "latitude", "longitude", "amount",
            "radius", "extra_days", "transaction_id", "payment_mode", "payment_date", "status", "created", "pay_amount",
            "contact_no", "fixed_price", "best_offer", "swapable"};
    static final String[] BROADCAST = {"id", "start_time", "end_time", "no_of_times", "description", "is_send",
            "payment_status", "amount"};

    static void register(Map<String, BackendServer.Handler> a) {
        a.put("getUserWishList", (r, s) -> wishes(s, s.where("wishes", "user_id", r.id("user_id"))));
        a.put("wishListForSeller", Wishes::wishListForSeller);
        a.put("addWishList", Wishes::addWishList);
        a.put("updateWishPayment", Wishes::updateWishPayment);
        a.put("getWishListImages", (r, s) -> Contests.images(s.where("wish_images", "wish_id", r.p("wish_id"))));
        a.put("getBroadcastList", Wishes::getBroadcastList);
        a.put("addBroadCast", Wishes::addBroadCast);
        a.put("deleteBroadCast", Wishes::deleteBroadCast);
        a.put("deleteBroadCastInterval", Wishes::deleteBroadCastInterval);
        a.put("updateBaroadCastPayment", Wishes::updateBaroadCastPayment);
    }

    private static JSONObject wishes(Store s, List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : rows) l.add(wish(s, w));
        l.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        return ok(l.isEmpty() ? "Record Not Found" : "Wish list", array(l));
    }

    private static JSONObject wish(Store s, JSONObject w) {
        JSONArray images = new JSONArray();
        for (JSONObject i : s.where("wish_images", "wish_id", w.optString("id")))
            images.put(pick(i, "id", "wish_id", "image", "user_id"));
        return put(pick(w, WISH), "images", images);
    }

    /** Paid wishes whose radius reaches the seller. */
    private static JSONObject wishListForSeller(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : s.where("wishes", "status", "1")) {
            double km = BackendServer.km(r.p("latitude"), r.p("longitude"), w.optString("latitude"), w.optString("longitude"));
            if (km <= BackendServer.num(w.optString("radius"), 50)) l.add(w);
        }
        return wishes(s, l);
    }

    private static JSONObject addWishList(Req r, Store s) {
        if (s.user(r.id("user_id")) == null) return fail("Please sign in first");
        if (r.p("title").trim().isEmpty()) return fail("Please enter a title");
        JSONObject w = new JSONObject();
        for (String k : WISH) put(w, k, r.p(k));
        for (String k : new String[]{"fixed_price", "best_offer", "swapable"}) put(w, k, r.p(k).equals("1") ? 1 : 0);
        put(w, "pay_amount", s.settings().optString("wish_price", "0"));
        put(w, "status", "0");
        put(w, "transaction_id", "");
        put(w, "payment_mode", "");
        put(w, "payment_date", "");
        put(w, "created", Store.now());
        s.add("wishes", "id", w);
        JSONArray in = r.array("images");
        if (in.length() == 0 && !r.p("images").trim().isEmpty()) for (String u : r.p("images").split(",")) in.put(u.trim());
        for (int i = 0; i < in.length(); i++) {
            JSONObject img = in.optJSONObject(i);
            JSONObject row = put(put(new JSONObject(), "wish_id", w.optString("id")), "user_id", w.optString("user_id"));
            put(row, "image", img != null ? img.optString("image") : in.optString(i));
            s.add("wish_images", "id", row);
        }
        return ok("Wish added successfully", wish(s, w));
    }

    private static JSONObject updateWishPayment(Req r, Store s) {
        JSONObject w = s.find("wishes", "id", r.p("wish_list_id"));
        if (w == null) return fail("Wish not found");
        put(w, "status", "1");
        put(w, "payment_mode", r.p("payment_type"));
        put(w, "transaction_id", r.p("transaction_id"));
        put(w, "payment_date", Store.now());
        return ok("Payment done successfully");
    }

    /** Time slots of paid broadcasts are sent once their time has passed. */
    private static JSONObject getBroadcastList(Req r, Store s) {
        String now = Store.now();
        List<JSONObject> l = new ArrayList<>();
        // broadcast_id: that one broadcast, whoever sent it (a broadcast notification's detail)
        List<JSONObject> rows = r.id("broadcast_id").isEmpty() ? s.where("broadcasts", "user_id", r.id("u_id"))
                : s.where("broadcasts", "id", r.id("broadcast_id"));
        for (JSONObject b : rows) {
            JSONArray slots = new JSONArray();
            boolean all = true;
            for (JSONObject t : s.where("broadcast_intervals", "broadcast_id", b.optString("id"))) {
                if (b.optString("payment_status").equals("1") && t.optString("date_time").compareTo(now) <= 0) put(t, "is_send", "1");
                all &= t.optString("is_send").equals("1");
                slots.put(pick(t, "id", "broadcast_id", "date_time", "is_send"));
            }
            if (all && slots.length() > 0) put(b, "is_send", "1");
            l.add(put(pick(b, BROADCAST), "time_intervals", slots));
        }
        l.sort((a, b) -> b.optString("start_time").compareTo(a.optString("start_time")));
        JSONObject o = ok(l.isEmpty() ? "Record Not Found" : "Broadcast list", array(l));
        return put(o, "price", (int) BackendServer.num(s.settings().optString("broadcast_price"), 2));
    }

    /** "dd/MM/yyyy HH:mm:ss" (as the app sends) to the server's "yyyy-MM-dd HH:mm:ss". */
    private static String date(String in) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            f.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(f.parse(in));
        } catch (Exception e) {
            return in;
        }
    }

    private static JSONObject addBroadCast(Req r, Store s) {
        if (s.user(r.id("user_id")) == null) return fail("Please sign in first");
        JSONArray slots = r.array("time_intervals");
        if (slots.length() == 0) return fail("Please select a time slot");
        JSONObject b = pick(new JSONObject(r.p), "user_id", "description", "no_of_times", "latitude", "longitude", "amount");
        put(b, "start_time", date(r.p("start_time")));
        put(b, "end_time", date(r.p("end_time")));
        put(b, "is_send", "0");
        put(b, "payment_status", "0");
        put(b, "payment_mode", "");
        put(b, "transaction_id", "");
        put(b, "created", Store.now());
        s.add("broadcasts", "id", b);
        for (int i = 0; i < slots.length(); i++) {
            JSONObject t = put(new JSONObject(), "broadcast_id", b.optString("id"));
            put(t, "date_time", date(slots.optJSONObject(i) == null ? "" : slots.optJSONObject(i).optString("date_time")));
            put(t, "is_send", "0");
            s.add("broadcast_intervals", "id", t);
        }
        return put(ok("Broadcast added successfully"), "ID", b.optString("id"));
    }

    private static JSONObject deleteBroadCast(Req r, Store s) {
        JSONObject b = s.find("broadcasts", "id", r.p("id"));
        if (b == null) return fail("Broadcast not found");
        if (b.optString("is_send").equals("1")) return fail("Broadcast already sent");
        s.remove("broadcasts", "id", r.p("id"));
        s.remove("broadcast_intervals", "broadcast_id", r.p("id"));
        return ok("Broadcast deleted successfully");
    }

    /** The app offers this only on sent slots (TimeSlotAdapter shows imgSent for them alone). */
    private static JSONObject deleteBroadCastInterval(Req r, Store s) {
        JSONObject t = s.find("broadcast_intervals", "id", r.p("id"));
        if (t == null) return fail("Time slot not found");
        s.remove("broadcast_intervals", "id", r.p("id"));
        return ok("Time slot deleted successfully");
    }

    private static JSONObject updateBaroadCastPayment(Req r, Store s) {
        JSONObject b = s.find("broadcasts", "id", r.p("id"));
        if (b == null) return fail("Broadcast not found");
        put(b, "payment_status", "1");
        put(b, "payment_mode", r.p("payment_mode"));
        put(b, "transaction_id", r.p("transaction_id"));
        return ok("Payment done successfully");
    }

    private Wishes() {
    }
}
