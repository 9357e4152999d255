// Stand-in for the app's backend server (api.php): one endpoint dispatching on "action".
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answers the actions of shared/notes/server-actions.md from one {@link Store}. Parameters come
 * from the query string, a form body and a JSON body, merged in that order. The app's Urlcollection
 * constants carry these actions: buyerAllCoupon, buyerCoupon, buyerPurchaseCoupon (Coupons),
 * contestWithRadius, createGift, deleteGifts, getGifts (Contests), followUser, rateUser (Users),
 * addBroadCast, deleteBroadCast, deleteBroadCastInterval (Wishes).
 * Actions added for screens the app's first commit lacks: login, register, getHelp,
 * getNotificationList, getAllCategory (Users); addContest, getContestComments, getContestDetail
 * (Contests);
 * addCoupon, redeemCoupon (Coupons); addWishList (Wishes). getAdvertise without u_id lists every
 * active advert (Adverts). Images named in the seed are served under /img/.
 */
public final class BackendServer {

    interface Handler {
        JSONObject handle(Req r, Store s) throws Exception;
    }

    /** The merged request parameters. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /** "" for absent, empty or the text "null" (a guest's id). */
        String id(String k) {
            String v = p(k).trim();
            return v.equals("null") ? "" : v;
        }

        boolean arabic() {
            return p("lang").toLowerCase().contains("arabic") || p("lang").equalsIgnoreCase("ar");
        }

        /** A JSON array parameter (a JSON body array or JSON text); empty when absent or bad. */
        JSONArray array(String k) {
            try {
                return new JSONArray(p(k));
            } catch (Exception e) {
                return new JSONArray();
            }
        }
    }

    private final HttpServer http;
    private Store store;
    private final Map<String, Handler> actions = new HashMap<>();
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        Users.register(actions);
        Contests.register(actions);
        Coupons.register(actions);
        Wishes.register(actions);
        Adverts.register(actions);
        http.createContext("/img/", this::image);
        http.createContext("/", this::api);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/api.php?";
    }

    public synchronized Store store() {
        return store;
    }

    /** Reloads the store from the seed (tests start each case from it). */
    public synchronized void reset() {
        InputStream seed = BackendServer.class.getResourceAsStream("seed.json");
        if (seed == null) throw new IllegalStateException("backend/seed.json not on the class path");
        try {
            store = new Store(seed, "http://127.0.0.1:" + getPort() + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    private void api(HttpExchange ex) {
        JSONObject reply;
        try {
            Req r = new Req();
            decode(ex.getRequestURI().getRawQuery(), true, r.p);
            byte[] body = read(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = rawType.toLowerCase();
            if (type.startsWith("multipart/form-data")) {
                multipart(body, rawType.substring(rawType.indexOf("boundary=") + 9).replace("\"", ""), r.p);
            } else if (type.contains("json") || text.startsWith("{")) {
                if (!text.isEmpty()) {
                    JSONObject o = new JSONObject(text);
                    for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                        String k = it.next();
                        r.p.put(k, o.isNull(k) ? "null" : String.valueOf(o.get(k)));
                    }
                }
            } else {
                decode(text, true, r.p);
            }
            Handler h = actions.get(r.p("action"));
            if (h == null) {
                reply = fail("Unknown action: " + r.p("action"));
            } else {
                Store current = store();
                synchronized (current) {
                    reply = h.handle(r, current);
                }
            }
        } catch (Exception e) {
            reply = fail("Server error: " + e);
        }
        send(ex, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** An uploaded file, or else a small square PNG whose colour follows the file name. */
    private void image(HttpExchange ex) {
        try {
            read(ex.getRequestBody());
            byte[] up = uploads.get(ex.getRequestURI().getPath().substring(5));
            if (up != null) {
                send(ex, up, "image/jpeg");
                return;
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(ex.getRequestURI().getPath().hashCode() | 0x404040));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, out.toByteArray(), "image/png");
        } catch (Exception e) {
            send(ex, new byte[0], "image/png");
        }
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /**
     * A multipart/form-data body: text parts become parameters; each file part is kept as an upload
     * served under /img/, and its URL joins its part's parameter (comma-separated).
     */
    private void multipart(byte[] body, String boundary, Map<String, String> into) {
        byte[] data = new byte[body.length + 2], sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        for (int at = indexOf(data, sep, 0), next; at >= 0; at = next) {
            int start = at + sep.length + 2, head = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = indexOf(data, sep, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(data, start, head - start, StandardCharsets.UTF_8);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] content = java.util.Arrays.copyOfRange(data, head + 4, next);
            String value = new String(content, StandardCharsets.UTF_8);
            if (file.find()) {
                String key = "upload" + (uploads.size() + 1) + "_" + file.group(1).replaceAll("[^A-Za-z0-9._-]", "");
                uploads.put(key, content);
                value = "http://127.0.0.1:" + getPort() + "/img/" + key;
            }
            into.merge(name.group(1), value, (a, b) -> a + "," + b);
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** name=value pairs; lenient percent-decoding (the app often sends values unencoded). */
    private static void decode(String s, boolean form, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(unescape(k, form), eq < 0 ? "" : unescape(pair.substring(eq + 1), form));
        }
    }

    private static String unescape(String s, boolean form) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else if (b[i] == '+' && form) {
                out.write(' ');
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    static JSONObject ok(String message) {
        return Store.put(Store.put(new JSONObject(), "status", "0"), "message", message);
    }

    static JSONObject ok(String message, Object data) {
        return Store.put(ok(message), "data", data);
    }

    static JSONObject fail(String message) {
        return Store.put(Store.put(new JSONObject(), "status", "1"), "message", message);
    }

    static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(o);
        return a;
    }

    static double num(String s, double dflt) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** Distance in km, or -1 when either point is not a number. */
    static double km(String lat1, String lon1, String lat2, String lon2) {
        double a = num(lat1, Double.NaN), b = num(lon1, Double.NaN), c = num(lat2, Double.NaN), d = num(lon2, Double.NaN);
        if (Double.isNaN(a + b + c + d)) return -1;
        double dLat = Math.toRadians(c - a), dLon = Math.toRadians(d - b);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
