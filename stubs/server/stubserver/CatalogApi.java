// Part of the replacement for the shop servers that can't be had: catalogue endpoints (home feed: ads and category blocks; categories).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CatalogApi {
    private CatalogApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // Ads of a position: home (default), th, cash, hot.
        routes.put("hpadslist.action", r -> {
            List<Store.Ad> ads = store.ads(r.param("position", "home"));
            if (ads == null) throw new ApiError("广告位不存在");
            List<Object> out = new ArrayList<>();
            for (Store.Ad a : ads) out.add(Req.obj("name", a.name, "image", r.img(a.image), "type", a.type, "value", a.value));
            return Req.obj("advertise", out);
        });
        // One block per top category: its picture (opens the category's list), icon and goods.
        routes.put("goodcatlist.action", r -> {
            List<Object> blocks = new ArrayList<>();
            for (Store.Category c : store.categories()) {
                List<Object> list = new ArrayList<>();
                for (Store.Goods g : store.goodsByCode(c.code)) list.add(item(r, g));
                blocks.add(Req.obj("image", Req.obj("name", c.name, "type", "list", "value", c.code,
                                "avatar", r.img(c.banner), "square_avatar", r.img(c.picture)),
                        "category", c.name, "icon", r.img(c.icon), "list", list));
            }
            return blocks;
        });
        // Top categories (the Classify tab's left column).
        routes.put("categorylist.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Category c : store.categories()) out.add(category(r, c));
            return out;
        });
        // The children of category pid as groups {name, sub_list}; the store's tree has one level below the top.
        routes.put("sub_two_categorylist", r -> {
            Store.Category c = store.category(r.need("pid"));
            if (c == null) throw new ApiError("分类不存在");
            List<Object> subs = new ArrayList<>();
            for (Store.Category s : c.sub) subs.add(category(r, s));
            return List.of(Req.obj("name", c.name, "sub_list", subs));
        });
    }

    static Map<String, Object> category(Req r, Store.Category c) {
        return Req.obj("id", c.id, "name", c.name, "code", c.code, "picture", r.img(c.picture));
    }

    /** A goods card as the home rows read it. */
    static Map<String, Object> item(Req r, Store.Goods g) {
        return Req.obj("id", g.id, "avatar", r.img(g.pictures.isEmpty() ? null : g.pictures.get(0)), "name", g.name,
                "mprice", g.mprice, "tprice", g.tprice, "price", g.price, "wprice", g.wprice);
    }
}
