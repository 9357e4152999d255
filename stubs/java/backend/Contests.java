// Stand-in for the app's backend server: contests, contest gifts and winners, gift catalogue, gift cards.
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

final class Contests {
    static final String[] CONTEST = {"id", "c_name", "c_description", "c_type", "c_payment", "c_transaction_id",
            "c_payment_type", "c_created_by_id", "c_no_prizes", "latitude", "longitude", "radius",
            "c_gift_distribution_time", "created_date", "c_from_time", "c_to_time", "c_image", "c_payment_status",
            "max_no_of_contester"};
    static final String[] GIFT = {"id", "g_titile", "g_description", "g_image", "created_date", "g_created_id"};

    static void register(Map<String, BackendServer.Handler> a) {
        a.put("getAllContest", Contests::getAllContest);
        a.put("contestWithRadius", Contests::contestWithRadius);
        a.put("getContestDetail", Contests::getContestDetail);
        a.put("addContest", Contests::addContest);
        a.put("updateContestPayment", Contests::updateContestPayment);
        a.put("sendNewContestNotification", Contests::sendNewContestNotification);
        a.put("declareAllUserForContest", Contests::declareAllUserForContest);
        a.put("getallGiftUser", Contests::getallGiftUser);
        a.put("sendContestGift", Contests::sendContestGift);
        a.put("sendGiftAssignNotify", Contests::sendGiftAssignNotify);
        a.put("markGiftAsRecieved", Contests::markGiftAsRecieved);
        a.put("getWinnierGifts", Contests::getWinnierGifts);
        a.put("getContestImages", (r, s) -> images(s.where("contest_images", "contest_id", r.p("contest_id"))));
        a.put("getContestComments", Contests::getContestComments);
        a.put("likeComment", Contests::likeComment);
        a.put("getAllGifts", Contests::getAllGifts);
        a.put("createGift", Contests::createGift);
        a.put("deleteGifts", Contests::deleteGifts);
        a.put("getGifts", Contests::getGifts);
        a.put("sendGiftToUser", Contests::sendGiftToUser);
    }

    /** The user_id values of the "users" parameter ([{"user_id":..}...]). */
    private static List<String> userIds(Req r) {
        List<String> l = new ArrayList<>();
        JSONArray a = r.array("users");
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i).optString("user_id"));
        return l;
    }

    /** The {"image"} list used by the contest, wish and advert image calls. */
    static JSONObject images(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(pick(o, "image"));
        return ok(a.length() == 0 ? "Record Not Found" : "Images found", a);
    }

    /** A contest's gift slots joined with the gift catalogue, ordered by time then position. */
    private static JSONArray gifts(Store s, String contestId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject slot : s.where("contest_gifts", "contest_id", contestId)) {
            JSONObject o = pick(s.find("gifts", "id", slot.optString("gift_id")), GIFT);
            for (String k : new String[]{"id", "contest_id", "gift_id", "gift_position", "created_on", "count", "time",
                    "is_gift_assigned_to_user"}) put(o, k, slot.optString(k));
            l.add(o);
        }
        l.sort((a, b) -> {
            int c = a.optString("time").compareTo(b.optString("time"));
            return c != 0 ? c : Integer.compare(a.optInt("gift_position"), b.optInt("gift_position"));
        });
        return array(l);
    }

    private static JSONObject contest(Store s, JSONObject c) {
        return put(pick(c, CONTEST), "gifts", gifts(s, c.optString("id")));
    }

    static JSONObject entry(Store s, String contestId, String userId) {
        for (JSONObject p : s.where("contest_users", "contest_id", contestId))
            if (p.optString("user_id").equals(userId)) return p;
        return null;
    }

    private static JSONObject getAllContest(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.where("contests", "c_created_by_id", r.id("u_id"))) l.add(contest(s, c));
        return ok(l.isEmpty() ? "Record Not Found" : "Contest list", array(l));
    }

    private static JSONObject contestWithRadius(Req r, Store s) {
        String me = r.id("u_id");
        double radius = BackendServer.num(r.p("radius"), 50);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : s.rows("contests")) {
            if (c.optString("c_payment_status").equals("0")) continue;
            double km = BackendServer.km(r.p("u_latitute"), r.p("u_longitute"), c.optString("latitude"), c.optString("longitude"));
            if (km > radius) continue;
            l.add(forUser(s, c, me));
        }
        return ok(l.isEmpty() ? "Record Not Found" : "Contest list", array(l));
    }

    /** One contest (a notification's contest_id), as contestWithRadius shows it to the user u_id. */
    private static JSONObject getContestDetail(Req r, Store s) {
        JSONObject c = s.find("contests", "id", r.p("contest_id"));
        return c == null ? fail("Contest not found") : ok("Contest detail", forUser(s, c, r.id("u_id")));
    }

    /** A contest with its owner's phone, the numbers picked so far and the user me's entry. */
    private static JSONObject forUser(Store s, JSONObject c, String me) {
        JSONObject o = contest(s, c);
        JSONObject owner = s.user(c.optString("c_created_by_id"));
        put(o, "u_country_code", owner == null ? "" : owner.optString("u_country_code"));
        put(o, "u_phone", owner == null ? "" : owner.optString("u_phone"));
        StringBuilder nums = new StringBuilder();
        for (JSONObject p : s.where("contest_users", "contest_id", c.optString("id")))
            if (!p.optString("selected_number").isEmpty())
                nums.append(nums.length() > 0 ? "," : "").append(p.optString("selected_number"));
        put(o, "users_selected_numbers", nums.toString());
        JSONObject p = entry(s, c.optString("id"), me);
        put(o, "selected_number", p == null ? "" : p.optString("selected_number"));
        put(o, "join_status", p == null ? "0" : p.optString("join_status"));
        put(o, "join_status_new", p == null ? "0" : p.optString("join_status"));
        put(o, "user_id", p == null ? "" : me);
        put(o, "gift_recieved_by_user", p == null ? "0" : p.optString("gift_recieved_by_user"));
        put(o, "is_winner", p == null ? "0" : p.optString("is_winner"));
        return o;
    }

    private static JSONObject addContest(Req r, Store s) {
        String owner = r.id("c_created_by_id").isEmpty() ? r.id("u_id") : r.id("c_created_by_id");
        if (s.user(owner) == null) return fail("Please sign in first");
        if (r.p("c_name").trim().isEmpty()) return fail("Contest name is required");
        JSONObject c = new JSONObject();
        for (String k : CONTEST) put(c, k, r.p(k));
        put(c, "c_created_by_id", owner);
        if (r.p("c_type").isEmpty()) put(c, "c_type", "1");
        if (r.p("c_image").isEmpty()) put(c, "c_image", s.image("no_img.png"));
        if (r.p("c_gift_distribution_time").isEmpty()) put(c, "c_gift_distribution_time", r.p("c_to_time"));
        put(c, "c_payment_status", "0");
        put(c, "c_payment_type", "");
        put(c, "c_transaction_id", "");
        put(c, "created_date", Store.now());
        s.add("contests", "id", c);
        JSONArray g = r.array("gifts");
        if (g.length() == 0 && !r.p("gifts").trim().isEmpty())
            for (String id : r.p("gifts").split(",")) g.put(put(new JSONObject(), "gift_id", id.trim()));
        for (int i = 0; i < g.length(); i++) {
            JSONObject in = g.optJSONObject(i);
            if (in == null) continue;
            JSONObject slot = new JSONObject();
            put(slot, "contest_id", c.optString("id"));
            put(slot, "gift_id", in.optString("gift_id", in.optString("id")));
            put(slot, "gift_position", in.optString("gift_position", String.valueOf(i + 1)));
            put(slot, "count", in.optString("count", "1"));
            put(slot, "time", in.optString("time", c.optString("c_gift_distribution_time")));
            put(slot, "is_gift_assigned_to_user", "0");
            put(slot, "created_on", Store.now());
            s.add("contest_gifts", "id", slot);
        }
        return ok("Contest created successfully", contest(s, c));
    }

    private static JSONObject updateContestPayment(Req r, Store s) {
        JSONObject c = s.find("contests", "id", r.p("c_id"));
        if (c == null) return fail("Contest not found");
        put(c, "c_payment_status", "1");
        put(c, "c_payment_type", r.p("c_payment_type"));
        put(c, "c_transaction_id", r.p("c_transaction_id"));
        return ok("Payment done successfully");
    }

    private static JSONObject sendNewContestNotification(Req r, Store s) {
        JSONObject c = s.find("contests", "id", r.p("contest_id"));
        if (c == null) return fail("Contest not found");
        List<String> to = userIds(r);
        if (to.isEmpty()) {
            for (JSONObject u : s.where("users", "u_type", "1")) {
                double km = BackendServer.km(c.optString("latitude"), c.optString("longitude"), u.optString("u_latitute"), u.optString("u_longitute"));
                if (km <= BackendServer.num(c.optString("radius"), 50)) to.add(u.optString("u_id"));
            }
        }
        for (String u : to) Users.notify(s, u, "New contest", c.optString("c_name"), "10", c.optString("id"));
        return ok("Notification sent to " + to.size() + " users");
    }

    private static JSONObject declareAllUserForContest(Req r, Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject p : s.where("contest_users", "contest_id", r.p("contest_id"))) {
            JSONObject u = s.user(p.optString("user_id"));
            if (u == null || !p.optString("join_status").equals("1") || p.optString("is_winner").equals("1")) continue;
            a.put(put(pick(u, "u_id", "u_first_name", "u_last_name", "u_img", "u_email"), "inviteCnt", p.optInt("inviteCnt")));
        }
        return ok(a.length() == 0 ? "Record Not Found" : "User list", a);
    }

    private static JSONObject getallGiftUser(Req r, Store s) {
        JSONArray a = new JSONArray();
        String gift = r.id("gift_id");
        String key = slot(s, r.p("contest_id"), gift) != null ? "slot_id" : "gift_id";
        for (JSONObject p : s.where("contest_users", "contest_id", r.p("contest_id"))) {
            JSONObject u = s.user(p.optString("user_id"));
            if (u == null || !p.optString("is_winner").equals("1")) continue;
            if (!gift.isEmpty() && !gift.equals(p.optString(key))) continue;
            JSONObject o = pick(u, "u_id", "u_first_name", "u_last_name", "u_img", "u_phone", "u_country_code");
            a.put(put(put(o, "selected_number", p.optString("selected_number")), "gift_recieved_by_user", p.optString("gift_recieved_by_user")));
        }
        return ok(a.length() == 0 ? "Record Not Found" : "User list", a);
    }

    /** The contest's gift slot with this slot id, or null. */
    private static JSONObject slot(Store s, String contestId, String slotId) {
        for (JSONObject g : s.where("contest_gifts", "contest_id", contestId)) if (g.optString("id").equals(slotId)) return g;
        return null;
    }

    /** Makes the users winners: of the named gift slot (slot id, else gift id) for c_type "1", else of the slots in order. */
    private static JSONObject sendContestGift(Req r, Store s) {
        JSONObject c = s.find("contests", "id", r.p("contest_id"));
        List<String> users = userIds(r);
        if (c == null) return fail("Contest not found");
        if (users.isEmpty()) return fail("Please select users");
        List<JSONObject> slots = new ArrayList<>();
        JSONObject named = slot(s, c.optString("id"), r.p("gift_id"));
        if (named != null && r.p("c_type").equals("1")) slots.add(named);
        JSONArray all = gifts(s, c.optString("id"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.optJSONObject(i);
            if (!r.p("c_type").equals("1") || named == null && g.optString("gift_id").equals(r.p("gift_id"))) slots.add(s.find("contest_gifts", "id", g.optString("id")));
        }
        if (r.p("c_type").equals("1") && slots.isEmpty()) return fail("Gift not found");
        for (int i = 0; i < users.size(); i++) {
            String uid = users.get(i);
            if (s.user(uid) == null) continue;
            JSONObject p = entry(s, c.optString("id"), uid);
            if (p == null) {
                p = s.add("contest_users", "id", put(put(new JSONObject(), "contest_id", c.optString("id")), "user_id", uid));
                put(p, "join_status", "1");
                put(p, "selected_number", "");
                put(p, "inviteCnt", 0);
                put(p, "created_date", Store.now());
            }
            JSONObject slot = slots.isEmpty() ? null : slots.get(r.p("c_type").equals("1") ? 0 : Math.min(i, slots.size() - 1));
            put(p, "is_winner", "1");
            put(p, "gift_id", slot == null ? "" : slot.optString("gift_id"));
            put(p, "slot_id", slot == null ? "" : slot.optString("id"));
            put(p, "gift_recieved_by_user", "0");
            if (slot != null) put(slot, "is_gift_assigned_to_user", "1");
        }
        return ok("Gift sent successfully");
    }

    private static JSONObject sendGiftAssignNotify(Req r, Store s) {
        JSONObject c = s.find("contests", "id", r.p("contest_id"));
        if (c == null) return fail("Contest not found");
        for (String u : userIds(r)) Users.notify(s, u, "You won a gift", c.optString("c_name"), "11", c.optString("id"));
        return ok("Notification sent");
    }

    private static JSONObject markGiftAsRecieved(Req r, Store s) {
        JSONObject p = entry(s, r.p("contest_id"), r.id("user_id"));
        if (p == null || !p.optString("is_winner").equals("1")) return fail("No gift was won in this contest");
        if (p.optString("gift_recieved_by_user").equals("1")) return fail("Gift already handed over");
        put(p, "gift_recieved_by_user", "1");
        return ok("Gift handed over to the buyer");
    }

    private static JSONObject getWinnierGifts(Req r, Store s) {
        JSONArray a = new JSONArray();
        for (JSONObject p : s.where("contest_users", "user_id", r.id("u_id"))) {
            JSONObject c = s.find("contests", "id", p.optString("contest_id"));
            if (c == null || !p.optString("is_winner").equals("1")) continue;
            JSONObject g = s.find("gifts", "id", p.optString("gift_id"));
            JSONObject o = pick(p, "id", "user_id", "gift_id", "join_status", "gift_recieved_by_user", "contest_id");
            for (String k : new String[]{"c_name", "c_description"}) put(o, k, c.optString(k));
            for (String k : new String[]{"g_titile", "g_description", "g_image"}) put(o, k, g == null ? "" : g.optString(k));
            JSONObject seller = s.user(c.optString("c_created_by_id"));
            for (String k : new String[]{"u_first_name", "u_last_name", "u_country_code", "u_phone", "u_latitute", "u_longitute"})
                put(o, k, seller == null ? "" : seller.optString(k));
            JSONObject qr = pick(o, "user_id", "contest_id", "c_name", "g_titile", "g_image");
            put(o, "qrcode", put(put(new JSONObject(), "status", "0"), "data", qr).toString());
            a.put(o);
        }
        return ok(a.length() == 0 ? "Record Not Found" : "Won gifts", a);
    }

    private static JSONObject getContestComments(Req r, Store s) {
        String me = r.id("u_id");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject cm : s.where("contest_comments", "contest_id", r.p("contest_id"))) {
            JSONObject o = pick(cm, "id", "contest_id", "user_id", "comments", "created_date");
            JSONObject u = s.user(cm.optString("user_id"));
            for (String k : new String[]{"u_first_name", "u_last_name", "u_img"}) put(o, k, u == null ? "" : u.optString(k));
            int likes = 0;
            JSONObject mine = null;
            for (JSONObject v : s.where("comment_votes", "comment_id", cm.optString("id"))) {
                if (v.optString("is_like").equals("1")) likes++;
                if (v.optString("user_id").equals(me)) mine = v;
            }
            put(o, "c_vote_count", String.valueOf(likes));
            put(o, "is_vote", mine != null ? "true" : "false");
            put(o, "is_like", mine != null ? mine.optString("is_like") : "0");
            l.add(o);
        }
        l.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
        return ok(l.isEmpty() ? "Record Not Found" : "Comment list", array(l));
    }

    /** A second vote by the same user takes the first back (the app flips is_vote each time). */
    private static JSONObject likeComment(Req r, Store s) {
        String me = r.id("created_user_id"), id = r.p("contest_comment_id");
        if (s.find("contest_comments", "id", id) == null) return fail("Comment not found");
        if (s.user(me) == null) return fail("Please sign in first");
        for (JSONObject v : s.where("comment_votes", "comment_id", id)) {
            if (v.optString("user_id").equals(me)) {
                s.remove("comment_votes", "id", v.optString("id"));
                return ok("Vote removed");
            }
        }
        JSONObject v = put(put(new JSONObject(), "comment_id", id), "user_id", me);
        put(v, "is_like", r.p("is_like").equals("true") ? "1" : "0");
        s.add("comment_votes", "id", v);
        return ok(r.p("is_like").equals("true") ? "Comment liked" : "Comment disliked");
    }

    private static JSONObject getAllGifts(Req r, Store s) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : s.where("gifts", "g_created_id", r.id("sp_id"))) l.add(pick(g, GIFT));
        l.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
        return ok(l.isEmpty() ? "Record Not Found" : "Gift list", array(l));
    }

    private static JSONObject createGift(Req r, Store s) {
        if (s.user(r.id("g_created_id")) == null) return fail("Please sign in first");
        if (r.p("g_titile").trim().isEmpty() || r.p("g_titile").equals("null")) return fail("Please enter a gift title");
        JSONObject g = pick(new JSONObject(r.p), "g_titile", "g_description", "g_image", "g_created_id");
        if (r.id("g_image").isEmpty()) put(g, "g_image", s.image("no_img.png"));
        put(g, "created_date", Store.now());
        return ok("Gift created successfully", pick(s.add("gifts", "id", g), GIFT));
    }

    private static JSONObject deleteGifts(Req r, Store s) {
        if (s.find("gifts", "id", r.p("g_id")) == null) return fail("Gift not found");
        if (s.find("contest_gifts", "gift_id", r.p("g_id")) != null) return fail("This gift is part of a contest");
        s.remove("gifts", "id", r.p("g_id"));
        return ok("Gift deleted successfully");
    }

    static final String[] CARD = {"id", "pd_id", "pd_name", "pd_price", "pd_image", "st_time", "ed_time", "s_text",
            "giftcode", "number"};

    private static JSONObject getGifts(Req r, Store s) {
        String type = r.p("gift_type").isEmpty() ? "0" : r.p("gift_type");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : s.where("gift_cards", "s_id", r.id("s_id")))
            if (g.optString("gift_type").equals(type)) l.add(pick(g, CARD));
        return ok(l.isEmpty() ? "Record Not Found" : "Gift list", array(l));
    }

    /** Moves the sender's gift card to the recipient; the sender keeps a sent copy (gift_type 1). */
    private static JSONObject sendGiftToUser(Req r, Store s) {
        JSONObject to = s.userByEmail(r.p("u_email"));
        if (to == null) return fail("No user with this email");
        if (to.optString("u_id").equals(r.id("s_id"))) return fail("You cannot send a gift to yourself");
        JSONObject card = null;
        for (JSONObject g : s.where("gift_cards", "giftcode", r.p("gcode")))
            if (g.optString("s_id").equals(r.id("s_id")) && g.optString("gift_type").equals("0")) card = g;
        if (card == null) return fail("Gift not found");
        JSONObject sent = pick(card, CARD);
        put(sent, "s_id", r.id("s_id"));
        put(sent, "gift_type", "1");
        put(sent, "s_text", r.p("s_text"));
        s.add("gift_cards", "id", sent);
        put(card, "s_id", to.optString("u_id"));
        put(card, "s_text", r.p("s_text"));
        Users.notify(s, to.optString("u_id"), "You received a gift", card.optString("pd_name"), "8", card.optString("id"));
        return ok("Gift sent successfully");
    }

    private Contests() {
    }
}
