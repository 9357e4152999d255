/*
 * Blocking HTTP helper that URL-encodes name/value pairs and sends them as a GET query or a POST
 * form body, then reads the whole response as UTF-8. It does its network I/O synchronously on the
 * calling thread. Any method other than 1 or 2 sends a plain GET and does not attach the
 * parameters.
 */
package com.alvalix.connect.Service;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceHandler {

    public ServiceHandler() {
    }

    /**
     * method 1 = GET (params, if any, appended to the query), 2 = POST form. Returns the body, or
     * null on any failure.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = params == null ? null : encode(params);
            if (method == 1 && query != null && query.length() > 0) {
                if (url.indexOf('?') < 0) {
                    url += "?";
                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                    url += "&";
                }
                url += query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (method == 2) {
                // The body is empty when params is null. Fixed-length streaming sends a
                // Content-Length header, so the body is not buffered.
                byte[] body = (query == null ? "" : query).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            // For HTTP status 400 and above, getInputStream throws, so error responses return null
            // rather than their body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body is held in memory before it is decoded, so a multi-byte character is
            // never split between two reads.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure, releasing the connection in both cases.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            // Pairs are joined with "&". For example [(a,"x y"),(b,null)] becomes "a=x+y&b=",
            // because URLEncoder turns a space into "+" and a null value is sent as empty.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
