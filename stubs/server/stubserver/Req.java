// Part of the replacement for the shop servers that can't be had: one parsed shop API request.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method;
    /** Route key: the path after the last "/wealth/", e.g. "login.action" or "user/resetpasswd.action". */
    public final String action;
    /** Query and form parameters (UTF-8 decoded; a repeated name keeps its last value). */
    public final Map<String, String> params;
    public final Store store;
    /** "http://127.0.0.1:<port>" of the shop server. */
    public final String base;

    Req(String method, String action, Map<String, String> params, Store store, String base) {
        this.method = method;
        this.action = action;
        this.params = params;
        this.store = store;
        this.base = base;
    }

    /** The value, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A non-empty value, else ApiError. */
    public String need(String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiError("缺少参数" + name);
        return v.trim();
    }

    public int intParam(String name, int def) throws ApiError {
        String v = param(name, null);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误" + name);
        }
    }

    public double doubleParam(String name, double def) throws ApiError {
        String v = param(name, null);
        try {
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误" + name);
        }
    }

    /** The calling user named by "uid"; ApiError "请先登录" when missing or unknown. */
    public Store.User user() throws ApiError {
        Store.User u = store.user(params.get("uid"));
        if (u == null) throw new ApiError("请先登录");
        return u;
    }

    /** Absolute URL of a picture: a stored name is served under /img/, an absolute URL stays as it is. */
    public String img(String name) {
        if (name == null || name.isEmpty()) return "";
        return name.startsWith("http://") || name.startsWith("https://") ? name : base + "/img/" + name + ".png";
    }

    /** Absolute URL of the first of the pictures, "" when there is none. */
    public String firstImg(List<String> pictures) {
        return img(pictures.isEmpty() ? null : pictures.get(0));
    }

    /** A money amount as the replies show it: two decimals, e.g. "12.50". */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An ordered JSON object from name/value pairs (null values are left out of the reply). */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The 1-based page named by "page" (default 1) of the list, size items a page. */
    public <T> List<T> page(List<T> all, int size) throws ApiError {
        int from = (Math.max(1, intParam("page", 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }
}
