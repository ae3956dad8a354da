// Stand-in for the app's API server (http://api.server.example/): a small working replacement on the JDK's HTTP
// server that keeps its data while it runs. Start: see README. Billing answers unpaid; SMS codes are printed here.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Serves each endpoint as a form POST on the loopback address only, decoding the body into a map
 * and answering 200 with JSON built by reply. Handlers run under the server's lock, so user()
 * gives each new imei the next id from 1 and repeats the same record for a known one; the phone,
 * feedback and VIP classes add their endpoints before start.
 */
public class ApiServer {

    /** What the server knows of one device (by its imei parameter). */
    public static class User {
        public int userId;
        public String phone = "";
        public int vip;
        public String vipEnd = "";
    }

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    /** imei of each device that registered. */
    public final Set<String> registered = new HashSet<>();

    public ApiServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        on("PWRegister.ashx", p -> {
            registered.add(p.get("imei"));
            return reply(1, "", user(p.get("imei")).userId, null);
        });
        on("PWGetMeCount.ashx", p -> {
            User u = user(p.get("imei"));
            Map<String, Object> me = new LinkedHashMap<>();
            me.put("userID", u.userId);
            me.put("userVip", u.vip);
            me.put("userVipEnd", u.vipEnd);
            me.put("phone", u.phone);
            return reply(1, "", me, null);
        });
        PhoneApi.register(this);
        FeedbackApi.register(this);
        VipApi.register(this);
        http.start();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User user(String imei) {
        User u = users.get(imei);
        if (u == null) {
            u = new User();
            u.userId = users.size() + 1;
            users.put(imei, u);
        }
        return u;
    }

    public static String reply(int code, String des, Object result, Object ext) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("des", des);
        m.put("result", result);
        m.put("ext", ext);
        return JSON.toJSONString(m);
    }

    /** An endpoint that answers a form POST with the JSON its handler returns. */
    public void on(String name, Function<Map<String, String>, String> handler) {
        http.createContext("/" + name, ex -> {
            Map<String, String> p = new HashMap<>();
            for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String json;
            synchronized (this) {
                json = handler.apply(p);
            }
            send(ex, "application/json; charset=utf-8", json.getBytes("UTF-8"));
        });
    }

    /** A fixed file at /path. */
    public void raw(String path, String contentType, byte[] bytes) {
        http.createContext("/" + path, ex -> send(ex, contentType, bytes));
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + s.baseUrl());
    }
}
