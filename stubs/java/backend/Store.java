// Stand-in for the app's backend server: the in-memory data store, loaded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One JSON object of tables (arrays of rows). Every value is kept as the app reads it. In the seed,
 * "@utc+2d" / "@local-3h" / "@utc+30m" become "yyyy-MM-dd HH:mm:ss" times relative to load time
 * (UTC or this machine's zone), and "@img/name.png" an image URL served by this server.
 */
public final class Store {
    private static final Pattern WHEN = Pattern.compile("@(utc|local)([+-]\\d+)([dhm])");
    private final JSONObject db;
    private final String imageBase;

    Store(InputStream seed, String imageBase) throws Exception {
        this.imageBase = imageBase;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = seed.read(buf)) > 0; ) out.write(buf, 0, n);
        seed.close();
        db = new JSONObject(out.toString("UTF-8"));
        resolve(db);
    }

    private void resolve(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (v instanceof String) o.put(k, value((String) v));
                else resolve(v);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                Object v = a.get(i);
                if (v instanceof String) a.put(i, value((String) v));
                else resolve(v);
            }
        }
    }

    private String value(String s) {
        if (s.startsWith("@img/")) return imageBase + s.substring(1);
        Matcher m = WHEN.matcher(s);
        if (!m.matches()) return s;
        long n = Long.parseLong(m.group(2));
        long unit = m.group(3).equals("d") ? 86400000L : m.group(3).equals("h") ? 3600000L : 60000L;
        return format(new Date(System.currentTimeMillis() + n * unit), m.group(1).equals("utc"));
    }

    static String format(Date d, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Current time as the server writes it (UTC). */
    static String now() {
        return format(new Date(), true);
    }

    String image(String name) {
        return imageBase + "img/" + name;
    }

    /** A table by name (created empty when absent). */
    public synchronized JSONArray table(String name) {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                db.put(name, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    public JSONObject settings() {
        return table("settings").optJSONObject(0);
    }

    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** Rows whose field key equals value (as text). */
    public List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(table)) if (o.optString(key).equals(value)) l.add(o);
        return l;
    }

    public JSONObject find(String table, String key, String value) {
        List<JSONObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public JSONObject user(String id) {
        return find("users", "u_id", id);
    }

    public JSONObject userByEmail(String email) {
        for (JSONObject u : rows("users")) if (u.optString("u_email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Appends a row, giving it the next free numeric id under idKey. */
    public synchronized JSONObject add(String table, String idKey, JSONObject row) {
        int max = 0;
        for (JSONObject o : rows(table)) {
            try {
                max = Math.max(max, Integer.parseInt(o.optString(idKey)));
            } catch (NumberFormatException ignored) {
            }
        }
        put(row, idKey, String.valueOf(max + 1));
        table(table).put(row);
        return row;
    }

    /** Removes the rows whose key equals value; returns how many. */
    public synchronized int remove(String table, String key, String value) {
        JSONArray a = table(table);
        int n = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optJSONObject(i).optString(key).equals(value)) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A new object holding the given keys of src (missing keys as ""). */
    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) put(o, k, src == null ? "" : src.opt(k));
        return o;
    }
}
