// Part of the replacement for the shop servers that can't be had: the shop API dispatcher (parameters, sign, routes, replies).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Routes "/wealth/..." (and "/rest/") requests by the path after the last "/wealth/" to the registered handlers. */
public final class ShopApi implements HttpHandler {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, Handler> routes = new HashMap<>();
    private final Store store;
    private final String base;

    ShopApi(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int w = path.lastIndexOf("/wealth/");
        String action = w >= 0 ? path.substring(w + "/wealth/".length()) : path.substring(1);
        if (store.unreachable.contains(action)) {
            ex.close(); // no answer: the app's call fails as on a dropped network
            return;
        }
        CountDownLatch hold = store.held.remove(action);
        if (hold != null) {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Map<String, String> p = new LinkedHashMap<>();
        int status = 200;
        String note;
        Object reply;
        try {
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
            Handler h = routes.get(action);
            if (h == null) {
                status = 404;
                throw new ApiError("接口不存在: " + action);
            }
            if (!signed(p)) throw new ApiError("sign error");
            Object data;
            synchronized (store) {
                data = h.handle(new Req(ex.getRequestMethod(), action, p, store, base));
            }
            reply = data instanceof Handler.Raw raw ? raw.body() : ok(data);
            note = data instanceof Handler.Raw ? "raw" : "1";
        } catch (ApiError e) {
            reply = fail(e.getMessage());
            note = "0 " + e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = fail("服务器错误: " + e);
            note = "0 " + e;
        }
        System.out.println("[shop] " + ex.getRequestMethod() + " " + action
                + (p.containsKey("uid") ? " uid=" + p.get("uid") : "") + " -> " + note);
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** True when "sign" decrypts to "time,device" of the same request. */
    static boolean signed(Map<String, String> p) {
        String sign = p.get("sign"), time = p.get("time"), device = p.get("device");
        if (sign == null || time == null || device == null) return false;
        try {
            return Des.decrypt(sign, Des.KEY).equals(time + "," + device);
        } catch (Exception e) {
            return false;
        }
    }

    static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> ok(Object data) {
        return Req.obj("result", 1, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return Req.obj("result", 0, "error", Req.obj("msg", msg));
    }
}
