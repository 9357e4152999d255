// Stand-in for the app's backend server: users, sign-in, follows, ratings, notifications, settings.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Req;

import static backend.BackendServer.array;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.pick;
import static backend.Store.put;

final class Users {
    static final String[] USER = {"u_id", "u_intrested_c_id", "u_first_name", "u_last_name", "u_email",
            "u_password", "u_address", "u_gender", "u_latitute", "u_longitute", "u_city", "u_phone", "u_postcode",
            "u_country", "u_img", "u_description", "u_status", "u_type", "u_is_notification_sound",
            "u_seller_services", "u_total_rating_count", "u_total_rating", "u_is_guest_user",
            "u_is_email_verified", "u_is_phone_number_verified", "u_passcode", "u_country_code", "u_city_name"};
    static final String[] NOTE = {"cn_id", "cn_title", "cn_description", "cn_read_status", "cn_noti_type",
            "cn_noti_type_id", "created_date"};

    static void register(Map<String, BackendServer.Handler> a) {
        a.put("login", Users::login);
        a.put("register", Users::register);
        a.put("switchToNewUser", Users::switchToNewUser);
        a.put("logoutUser", Users::logoutUser);
        a.put("updateUserLocation", Users::updateUserLocation);
        a.put("notificationCount", Users::notificationCount);
        a.put("updateNotification", Users::updateNotification);
        a.put("getNotificationList", Users::getNotificationList);
        a.put("getAllSetting", (r, s) -> ok("Setting found", new JSONArray().put(s.settings())));
        a.put("invite_member", Users::inviteMember);
        a.put("filterContactList", Users::filterContactList);
        a.put("userSearchByLocation", Users::userSearchByLocation);
        a.put("followUser", Users::followUser);
        a.put("rateUser", Users::rateUser);
        a.put("getHelp", Users::getHelp);
        a.put("getAllCategory", Users::getAllCategory);
    }

    static String name(JSONObject u) {
        return u == null ? "" : (u.optString("u_first_name") + " " + u.optString("u_last_name")).trim();
    }

    /** Adds a notification for a user (shown by the notification list and the badge). */
    static void notify(Store s, String uId, String title, String text, String type, String typeId) {
        if (s.user(uId) == null) return;
        JSONObject n = new JSONObject();
        put(n, "u_id", uId);
        put(n, "cn_title", title);
        put(n, "cn_description", text);
        put(n, "cn_read_status", "1");
        put(n, "cn_noti_type", type);
        put(n, "cn_noti_type_id", typeId);
        put(n, "created_date", Store.now());
        s.add("notifications", "cn_id", n);
    }

    private static void device(Req r, JSONObject u) {
        for (String k : new String[]{"device_token", "device_type", "sm_social_provider", "sm_social_provider_id"})
            if (r.p.containsKey(k)) put(u, k, r.p(k));
    }

    private static JSONObject login(Req r, Store s) {
        JSONObject u = s.userByEmail(r.p("u_email"));
        if (u == null || !u.optString("u_password").equals(r.p("u_password")))
            return fail("Invalid email or password");
        device(r, u);
        return ok("Login successfully", pick(u, USER));
    }

    private static JSONObject register(Req r, Store s) {
        if (r.p("u_email").trim().isEmpty() || r.p("u_password").isEmpty())
            return fail("Email and password are required");
        if (s.userByEmail(r.p("u_email")) != null) return fail("Email already registered");
        JSONObject u = new JSONObject();
        for (String k : USER) put(u, k, r.p(k));
        put(u, "u_email", r.p("u_email").trim());
        if (r.p("u_type").isEmpty()) put(u, "u_type", "1");
        if (r.p("u_img").isEmpty()) put(u, "u_img", s.image("no_img.png"));
        put(u, "u_status", "1");
        put(u, "u_is_notification_sound", "1");
        put(u, "u_total_rating", "0");
        put(u, "u_total_rating_count", "0");
        put(u, "u_is_guest_user", "0");
        put(u, "u_is_email_verified", "1");
        put(u, "u_is_phone_number_verified", "1");
        device(r, u);
        s.add("users", "u_id", u);
        return ok("Registered successfully", pick(u, USER));
    }

    private static JSONObject switchToNewUser(Req r, Store s) {
        JSONObject u = s.user(r.id("u_id"));
        if (u == null) u = s.userByEmail(r.p("u_email"));
        if (u == null) return fail("User not found");
        if (!r.p("u_type").equals("1") && !r.p("u_type").equals("2")) return fail("Invalid user type");
        put(u, "u_type", r.p("u_type"));
        device(r, u);
        return ok(r.p("u_type").equals("2") ? "Switched to seller" : "Switched to buyer", pick(u, USER));
    }

    private static JSONObject logoutUser(Req r, Store s) {
        JSONObject u = s.user(r.id("user_id"));
        if (u != null && u.optString("device_token").equals(r.p("device_token"))) put(u, "device_token", "");
        return ok("Logout successfully");
    }

    private static JSONObject updateUserLocation(Req r, Store s) {
        JSONObject u = s.user(r.id("u_id"));
        if (u == null) return fail("User not found");
        put(u, "u_latitute", r.p("u_latitute"));
        put(u, "u_longitute", r.p("u_longitute"));
        if (r.p.containsKey("u_address")) put(u, "u_address", r.p("u_address"));
        return ok("Location updated");
    }

    private static JSONObject notificationCount(Req r, Store s) {
        if (r.id("u_id").isEmpty()) return fail("User not found");
        int n = 0;
        for (JSONObject o : s.where("notifications", "u_id", r.id("u_id")))
            if (o.optString("cn_read_status").equals("1")) n++;
        return ok("Notification count", String.valueOf(n));
    }

    private static JSONObject updateNotification(Req r, Store s) {
        JSONObject n = s.find("notifications", "cn_id", r.p("cn_id"));
        if (n == null || !n.optString("u_id").equals(r.id("u_id"))) return fail("Notification not found");
        put(n, "cn_read_status", "2");
        return ok("Notification updated");
    }

    private static JSONObject getNotificationList(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.where("notifications", "u_id", r.id("u_id"))) l.add(pick(o, NOTE));
        l.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
        return ok(l.isEmpty() ? "Record Not Found" : "Notification list", array(l));
    }

    private static JSONObject inviteMember(Req r, Store s) {
        JSONArray numbers = r.array("numbers");
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject c = numbers.optJSONObject(i);
            if (c == null) continue;
            JSONObject row = pick(c, "phone_number", "display_name");
            put(row, "user_id", r.p("user_id"));
            put(row, "created_date", Store.now());
            s.add("invites", "id", row);
        }
        return ok(numbers.length() + " members invited", String.valueOf(numbers.length()));
    }

    /** The contacts that are not yet members (matched on country code + phone). */
    private static JSONObject filterContactList(Req r, Store s) {
        List<String> phones = new ArrayList<>();
        for (JSONObject u : s.rows("users")) phones.add(digits(u.optString("u_country_code") + u.optString("u_phone")));
        JSONArray numbers = r.array("numbers"), list = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            JSONObject c = numbers.optJSONObject(i);
            if (c != null && !phones.contains(digits(c.optString("phone_number"))))
                list.put(pick(c, "phone_number", "display_name"));
        }
        return put(ok("Contact list"), "list", list);
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static JSONObject userSearchByLocation(Req r, Store s) {
        String viewer = r.id("u_id"), cat = r.id("category_id");
        List<JSONObject> l = new ArrayList<>();
        final List<Double> dist = new ArrayList<>();
        // u_type is the searcher's side: buyers ("1") look for sellers, sellers ("2") for buyers, else both.
        String listed = r.p("u_type").equals("1") ? "2" : r.p("u_type").equals("2") ? "1" : "";
        for (JSONObject u : s.rows("users")) {
            if (!listed.isEmpty() && !u.optString("u_type").equals(listed)) continue;
            if (u.optString("u_id").equals(viewer) || !u.optString("u_status").equals("1")) continue;
            if (!cat.isEmpty() && !("," + u.optString("u_intrested_c_id") + ",").contains("," + cat + ",")) continue;
            JSONObject o = pick(u, USER);
            double km = BackendServer.km(r.p("u_latitute"), r.p("u_longitute"), u.optString("u_latitute"), u.optString("u_longitute"));
            put(o, "distance", km < 0 ? "" : String.format(java.util.Locale.US, "%.2f", km));
            put(o, "follow", following(s, viewer, u.optString("u_id")) != null);
            l.add(o);
        }
        if (l.isEmpty()) return put(fail("Record Not Found"), "data", new JSONArray());
        Collections.sort(l, (a, b) -> Double.compare(BackendServer.num(a.optString("distance"), 1e9),
                BackendServer.num(b.optString("distance"), 1e9)));
        return ok("Users found", array(l));
    }

    static JSONObject following(Store s, String uId, String spId) {
        for (JSONObject f : s.where("follows", "u_id", uId)) if (f.optString("sp_id").equals(spId)) return f;
        return null;
    }

    private static JSONObject followUser(Req r, Store s) {
        String me = r.id("u_id"), sp = r.id("sp_id");
        if (s.user(me) == null) return fail("Please sign in first");
        if (s.user(sp) == null) return fail("User not found");
        JSONObject f = following(s, me, sp);
        if (r.p("status").equals("true")) {
            if (f != null) s.remove("follows", "id", f.optString("id"));
            return ok("Unfollowed successfully");
        }
        if (f == null) {
            JSONObject row = new JSONObject();
            put(row, "u_id", me);
            put(row, "sp_id", sp);
            s.add("follows", "id", row);
            notify(s, sp, "New follower", name(s.user(me)) + " follows you", "0", me);
        }
        return ok("Followed successfully");
    }

    private static JSONObject rateUser(Req r, Store s) {
        JSONObject u = s.user(r.id("u_id"));
        double rate = BackendServer.num(r.p("rate"), -1);
        if (u == null) return fail("User not found");
        if (rate < 0 || rate > 5) return fail("Invalid rating");
        int n = (int) BackendServer.num(u.optString("u_total_rating_count"), 0);
        double avg = (BackendServer.num(u.optString("u_total_rating"), 0) * n + rate) / (n + 1);
        put(u, "u_total_rating", String.format(java.util.Locale.US, "%.1f", avg));
        put(u, "u_total_rating_count", String.valueOf(n + 1));
        return ok("Rating submitted successfully");
    }

    private static JSONObject getHelp(Req r, Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject h : s.rows("help")) {
            JSONObject o = pick(h, "id", "title", "description");
            if (r.arabic()) {
                put(o, "title", h.optString("title_ar", h.optString("title")));
                put(o, "description", h.optString("description_ar", h.optString("description")));
            }
            a.put(o);
        }
        return ok("Help list", a);
    }

    private static JSONObject getAllCategory(Req r, Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.rows("categories"))
            a.put(pick(c, "c_id", "c_title", "c_ar_title", "c_images", "c_type", "c_is_parent_id", "c_total_services",
                    "c_created", "s_modified", "c_is_sub_category"));
        return ok("Category list", a);
    }

    /** Category name in the request's language. */
    static String category(Store s, Req r, String cId) {
        JSONObject c = s.find("categories", "c_id", cId);
        return c == null ? "" : c.optString(r.arabic() ? "c_ar_title" : "c_title");
    }

    private Users() {
    }
}
