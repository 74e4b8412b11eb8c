// Part of the replacement for the shop servers that can't be had: Mine tab endpoints (customer service phone).
package stubserver;

import java.util.Map;

final class MineApi {
    private MineApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("customerservice.action", r -> Req.obj("phone", store.servicePhone));
    }
}
