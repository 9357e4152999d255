// Stand-in for the app's backend server: coupons, purchased coupons, redemption.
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

final class Coupons {
    static final String[] COUPON = {"c_id", "c_seller_id", "c_title", "c_description", "c_image", "c_category",
            "c_amount", "c_discount", "c_validity", "c_status", "c_limit", "c_start_time", "c_end_time", "c_latitude",
            "c_longitude", "c_radius", "c_extra_days", "c_transaction_id", "c_payment_mode", "c_payment_date",
            "c_payment_status", "c_pay_amount", "created_on", "fixed_price", "best_offer", "swapable"};
    static final String[] BUYER = {"u_id", "u_first_name", "u_last_name", "u_email", "u_address", "u_gender", "u_city",
            "u_phone", "u_country_code", "u_img"};

    static void register(Map<String, BackendServer.Handler> a) {
        a.put("buyerAllCoupon", Coupons::buyerAllCoupon);
        a.put("buyerCoupon", Coupons::buyerCoupon);
        a.put("buyerPurchaseCoupon", Coupons::buyerPurchaseCoupon);
        a.put("getSellerCoupons", Coupons::getSellerCoupons);
        a.put("updateCouponPayment", Coupons::updateCouponPayment);
        a.put("addCoupon", Coupons::addCoupon);
        a.put("redeemCoupon", Coupons::redeemCoupon);
    }

    /** A coupon with its category name and the seller's phone. */
    private static JSONObject coupon(Store s, Req r, JSONObject c) {
        JSONObject o = pick(c, COUPON);
        put(o, "category", Users.category(s, r, c.optString("c_category")));
        JSONObject seller = s.user(c.optString("c_seller_id"));
        put(o, "u_phone", seller == null ? "" : seller.optString("u_phone"));
        put(o, "u_country_code", seller == null ? "" : seller.optString("u_country_code"));
        return o;
    }

    private static JSONObject buyerAllCoupon(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.rows("coupons")) {
            if (!c.optString("c_payment_status").equals("1") || !c.optString("c_status").equals("1")) continue;
            double km = BackendServer.km(r.p("lat"), r.p("long"), c.optString("c_latitude"), c.optString("c_longitude"));
            if (km > BackendServer.num(c.optString("c_radius"), 50)) continue;
            l.add(coupon(s, r, c));
        }
        l.sort((a, b) -> b.optString("created_on").compareTo(a.optString("created_on")));
        return ok(l.isEmpty() ? "Record Not Found" : "Coupon list", array(l));
    }

    private static JSONObject buyerCoupon(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject pc : s.where("purchased_coupons", "buyer_id", r.id("buyer_id"))) {
            JSONObject c = s.find("coupons", "c_id", pc.optString("pc_c_id"));
            if (c == null) continue;
            JSONObject o = coupon(s, r, c);
            for (String k : new String[]{"pc_id", "pc_status", "pc_barcode", "pc_amount", "created_on"}) put(o, k, pc.optString(k));
            l.add(o);
        }
        return ok(l.isEmpty() ? "Record Not Found" : "Coupon list", array(l));
    }

    private static JSONObject buyerPurchaseCoupon(Req r, Store s) {
        JSONObject c = s.find("coupons", "c_id", r.p("pc_c_id"));
        if (s.user(r.id("buyer_id")) == null) return fail("Please sign in first");
        if (c == null) return fail("Coupon not found");
        int limit = (int) BackendServer.num(c.optString("c_limit"), 0);
        if (limit > 0 && s.where("purchased_coupons", "pc_c_id", c.optString("c_id")).size() >= limit)
            return fail("This coupon is sold out");
        JSONObject pc = new JSONObject();
        put(pc, "pc_c_id", c.optString("c_id"));
        put(pc, "buyer_id", r.id("buyer_id"));
        put(pc, "pc_barcode", r.p("pc_barcode"));
        put(pc, "pc_tx_id", r.p("pc_tx_id"));
        put(pc, "pc_amount", r.p("pc_amount"));
        put(pc, "pc_status", "0");
        put(pc, "created_on", Store.now());
        s.add("purchased_coupons", "pc_id", pc);
        Users.notify(s, c.optString("c_seller_id"), "Coupon purchased", c.optString("c_title"), "13", c.optString("c_id"));
        return ok("Coupon purchased successfully", pc);
    }

    private static JSONObject getSellerCoupons(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.where("coupons", "c_seller_id", r.id("c_seller_id"))) {
            JSONObject o = coupon(s, r, c);
            JSONArray bought = new JSONArray(), redeemed = new JSONArray();
            for (JSONObject pc : s.where("purchased_coupons", "pc_c_id", c.optString("c_id"))) {
                JSONObject u = s.user(pc.optString("buyer_id"));
                if (u == null) continue;
                bought.put(pick(u, BUYER));
                if (pc.optString("pc_status").equals("1")) redeemed.put(pick(u, BUYER));
            }
            put(o, "purchase_count", String.valueOf(bought.length()));
            put(o, "redeem_count", String.valueOf(redeemed.length()));
            put(o, "purchase_users", bought);
            put(o, "redeem_users", redeemed);
            l.add(o);
        }
        l.sort((a, b) -> b.optString("created_on").compareTo(a.optString("created_on")));
        return ok(l.isEmpty() ? "Record Not Found" : "Coupon list", array(l));
    }

    private static JSONObject updateCouponPayment(Req r, Store s) {
        JSONObject c = s.find("coupons", "c_id", r.p("c_id"));
        if (c == null) return fail("Coupon not found");
        put(c, "c_payment_status", "1");
        put(c, "c_payment_mode", r.p("payment_type"));
        put(c, "c_transaction_id", r.p("transaction_id"));
        put(c, "c_payment_date", Store.now());
        return ok("Payment done successfully");
    }

    private static JSONObject addCoupon(Req r, Store s) {
        if (s.user(r.id("c_seller_id")) == null) return fail("Please sign in first");
        if (r.p("c_title").trim().isEmpty()) return fail("Please enter a coupon title");
        JSONObject c = new JSONObject();
        for (String k : COUPON) put(c, k, r.p(k));
        for (String k : new String[]{"fixed_price", "best_offer", "swapable"}) put(c, k, r.p(k).equals("1") ? 1 : 0);
        if (r.p("c_image").isEmpty()) put(c, "c_image", s.image("no_img.png"));
        if (r.p("c_pay_amount").isEmpty()) put(c, "c_pay_amount", s.settings().optString("coupon_price", "0"));
        put(c, "c_status", "1");
        put(c, "c_payment_status", "0");
        put(c, "c_transaction_id", "");
        put(c, "c_payment_mode", "");
        put(c, "c_payment_date", "");
        put(c, "created_on", Store.now());
        s.add("coupons", "c_id", c);
        return ok("Coupon created successfully", coupon(s, r, c));
    }

    /**
     * Redeems a purchased coupon: pc_id, or code = the QR text "seller_buyer_pcId"; seller_id, when
     * sent, must own the coupon.
     */
    private static JSONObject redeemCoupon(Req r, Store s) {
        JSONObject pc = s.find("purchased_coupons", "pc_id", r.p("pc_id"));
        String[] code = r.p("code").split("_");
        if (pc == null && code.length == 3) {
            for (JSONObject o : s.where("purchased_coupons", "buyer_id", code[1])) {
                if (o.optString("pc_id").equals(code[2])) pc = o;
            }
        }
        JSONObject c = pc == null ? null : s.find("coupons", "c_id", pc.optString("pc_c_id"));
        String seller = r.id("seller_id").isEmpty() && code.length == 3 ? code[0] : r.id("seller_id");
        if (c == null || (!seller.isEmpty() && !seller.equals(c.optString("c_seller_id")))) return fail("Invalid coupon");
        if (pc.optString("pc_status").equals("1")) return fail("Coupon already redeemed");
        put(pc, "pc_status", "1");
        JSONObject o = pick(pc, "pc_id", "pc_c_id", "buyer_id", "pc_status");
        put(o, "c_title", c.optString("c_title"));
        JSONObject u = s.user(pc.optString("buyer_id"));
        put(o, "u_first_name", u == null ? "" : u.optString("u_first_name"));
        put(o, "u_last_name", u == null ? "" : u.optString("u_last_name"));
        return ok("Coupon redeemed successfully", o);
    }

    private Coupons() {
    }
}
