// Part of the replacement for the shop servers that can't be had: shop endpoints (nearby shops, the user's position).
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
        routes.put("nearshops.action", r -> {
            double lat = r.doubleParam("lat", Double.NaN), lon = r.doubleParam("lon", Double.NaN);
            boolean located = !Double.isNaN(lat) && !Double.isNaN(lon);
            List<Store.Shop> shops = store.shops();
            if (located) shops.sort(Comparator.comparingDouble(s -> metres(lat, lon, s.lat, s.lon)));
            List<Object> list = new ArrayList<>();
            for (Store.Shop s : r.page(shops, 10)) {
                list.add(Req.obj("id", s.id, "name", s.name, "avatar", r.img(s.pictures.isEmpty() ? null : s.pictures.get(0)),
                        "label", s.label, "address", s.address, "tel", s.tel,
                        "distance", located ? Math.round(metres(lat, lon, s.lat, s.lon)) : null, "lat", s.lat, "lon", s.lon));
            }
            return Req.obj("list", list);
        });
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
