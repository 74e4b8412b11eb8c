// Part of the replacement for the shop servers that can't be had: shop endpoints (nearby shops, shop search and detail, the user's position and referrer).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class SellerApi {
    private SellerApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // Records where the signed-in user's device is.
        routes.put("uploadgps.action", r -> {
            Store.User u = r.user();
            double lat = r.doubleParam("lat", Double.NaN), lng = r.doubleParam("lng", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) throw new ApiError("缺少位置");
            u.lat = lat;
            u.lon = lng;
            return null;
        });
        // Shops 10 a page; nearest first with their distance (metres) when lat/lon are given, else in store order.
        routes.put("nearshops.action", r -> shops(r, store.shops()));
        // Shops whose name or label holds "name", as nearshops lists them.
        routes.put("searchshop.action", r -> {
            String key = r.param("name", "").trim();
            List<Store.Shop> found = new ArrayList<>();
            for (Store.Shop s : store.shops()) if (s.name.contains(key) || s.label.contains(key)) found.add(s);
            return shops(r, found);
        });
        routes.put("shopdetail.action", r -> {
            Store.Shop s = store.shop(r.need("id"));
            if (s == null) throw new ApiError("商家不存在");
            List<String> pictures = new ArrayList<>();
            for (String p : s.pictures) pictures.add(r.img(p));
            return Req.obj("picturelist", String.join(",", pictures), "name", s.name, "label", s.label, "address", s.address,
                    "tel", s.tel, "businesshours", s.businesshours, "lat", String.valueOf(s.lat), "lon", String.valueOf(s.lon));
        });
        // Makes the caller a sub-user of the referrer pid (the code it scanned); a user keeps its first referrer.
        routes.put("become_sub.action", r -> {
            Store.User u = r.user();
            Store.User p = store.user(r.need("pid"));
            if (p == null) throw new ApiError("推荐人不存在");
            if (p == u) throw new ApiError("不能成为自己的下级");
            if (u.pid != null && !u.pid.equals(p.uid)) throw new ApiError("已有上级");
            u.pid = p.uid;
            return Req.obj("pid", p.uid);
        });
    }

    private static Map<String, Object> shops(Req r, List<Store.Shop> shops) throws ApiError {
        double lat = r.doubleParam("lat", Double.NaN), lon = r.doubleParam("lon", Double.NaN);
        boolean located = !Double.isNaN(lat) && !Double.isNaN(lon);
        if (located) shops.sort(Comparator.comparingDouble(s -> metres(lat, lon, s.lat, s.lon)));
        List<Object> list = new ArrayList<>();
        for (Store.Shop s : r.page(shops, 10)) {
            list.add(Req.obj("id", s.id, "name", s.name, "avatar", r.firstImg(s.pictures),
                    "label", s.label, "address", s.address, "tel", s.tel,
                    "distance", located ? Math.round(metres(lat, lon, s.lat, s.lon)) : null, "lat", s.lat, "lon", s.lon));
        }
        return Req.obj("list", list);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
