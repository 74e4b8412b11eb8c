// Part of the replacement for the shop servers that can't be had: catalogue endpoints (home feed, categories, goods lists, search, detail, comments, favourites).
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
        // Goods of a category code (all goods without one), 10 a page.
        routes.put("goodslistbytyp.action", r -> rows(r, store.goodsByCode(r.param("code", null))));
        // Goods of a home zone (fav, wth, hot), 10 a page.
        routes.put("saglist.action", r -> rows(r, store.goodsByDivision(r.need("type"))));
        // Goods whose name holds the keyword (every goods for an empty one), 10 a page.
        routes.put("prodsearch.action", r -> {
            String key = r.param("keyword", "").trim().toLowerCase();
            List<Store.Goods> found = new ArrayList<>();
            for (Store.Goods g : store.goods()) if (g.name.toLowerCase().contains(key)) found.add(g);
            return rows(r, found);
        });
        // One goods: pictures, specs, rating, the newest comments, whether the caller collected it.
        routes.put("goodsdetail.action", r -> {
            Store.Goods g = goods(store, r.need("id"));
            Store.User u = store.user(r.param("uid"));
            List<Object> pictures = new ArrayList<>();
            for (String p : g.pictures) pictures.add(Req.obj("avatar", r.img(p)));
            List<Object> cmmts = new ArrayList<>();
            for (Store.Comment c : newest(g.comments).subList(0, Math.min(3, g.comments.size()))) cmmts.add(comment(r, c));
            return Req.obj("id", g.id, "name", g.name, "price", g.price, "tprice", g.tprice, "wprice", g.wprice,
                    "mprice", g.mprice, "sales", g.sales, "isprom", g.isprom, "minfo", g.minfo,
                    "ctcount", g.comments.size(), "avgct", g.comments.isEmpty() ? null : average(g.comments),
                    "collected", u != null && favourite(store, u, g.id) != null ? 1 : 0,
                    // the picture description shown below the detail
                    "url", r.img(g.id + "_desc"), "share_url", r.base + "/share/goods/" + g.id,
                    "picture", pictures, "cmmts", cmmts, "spec", g.specs);
        });
        // Comments of a goods, newest first, 10 a page; type 0 all, 1 satisfied (4-5), 2 average (3), 3 dissatisfied (1-2).
        routes.put("goodscmmt.action", r -> {
            Store.Goods g = goods(store, r.need("id"));
            int type = r.intParam("type", 0);
            if (type < 0 || type > 3) throw new ApiError("参数错误type");
            int[] counts = new int[4];
            List<Store.Comment> shown = new ArrayList<>();
            for (Store.Comment c : newest(g.comments)) {
                int t = rating(c);
                counts[t]++;
                if (type == 0 || type == t) shown.add(c);
            }
            List<Object> cmmts = new ArrayList<>();
            for (Store.Comment c : r.page(shown, 10)) cmmts.add(comment(r, c));
            return Req.obj("ctcount", g.comments.size(), "stsfct", counts[1], "cmnct", counts[2], "unstsfct", counts[3],
                    "avgct", g.comments.isEmpty() ? "0" : average(g.comments), "cmmts", cmmts);
        });
        // Collects (type 1) or drops (type 0) a goods for the caller.
        routes.put("goodcoll.action", r -> {
            Store.User u = r.user();
            Store.Goods g = goods(store, r.need("gid"));
            String type = r.need("type");
            List<Map<String, Object>> rows = store.rows(store.favourites, u.uid);
            Map<String, Object> row = favourite(store, u, g.id);
            if ("1".equals(type)) {
                if (row == null) rows.add(0, Req.obj("cid", String.valueOf(store.nextId()), "gid", g.id));
            } else if ("0".equals(type)) {
                rows.remove(row);
            } else {
                throw new ApiError("参数错误type");
            }
            return Req.obj("success", 1);
        });
        // The caller's favourites, newest first, 20 a page.
        routes.put("colllist.action", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> row : r.page(store.rows(store.favourites, r.user().uid), 20)) {
                Store.Goods g = store.goods((String) row.get("gid"));
                out.add(Req.obj("cid", row.get("cid"), "gid", g.id, "avatar", r.firstImg(g.pictures),
                        "name", g.name, "price", g.price, "wprice", g.wprice));
            }
            return out;
        });
        // Deletes the caller's favourites named by cids ("3/7").
        routes.put("colldel.action", r -> {
            List<String> cids = Arrays.asList(r.need("cids").split("/"));
            if (!store.rows(store.favourites, r.user().uid).removeIf(row -> cids.contains(row.get("cid")))) {
                throw new ApiError("收藏不存在");
            }
            return Req.obj("success", 1);
        });
    }

    static Map<String, Object> category(Req r, Store.Category c) {
        return Req.obj("id", c.id, "name", c.name, "code", c.code, "picture", r.img(c.picture));
    }

    /** A goods card as the home rows read it. */
    static Map<String, Object> item(Req r, Store.Goods g) {
        return Req.obj("id", g.id, "avatar", r.firstImg(g.pictures), "name", g.name,
                "mprice", g.mprice, "tprice", g.tprice, "price", g.price, "wprice", g.wprice);
    }

    /** A page of goods as the goods lists read them. */
    private static List<Object> rows(Req r, List<Store.Goods> goods) throws ApiError {
        List<Object> out = new ArrayList<>();
        for (Store.Goods g : r.page(goods, 10)) {
            Map<String, Object> row = item(r, g);
            row.put("sales", g.sales);
            row.put("isprom", g.isprom);
            row.put("minfo", g.minfo);
            out.add(row);
        }
        return out;
    }

    static Store.Goods goods(Store store, String id) throws ApiError {
        Store.Goods g = store.goods(id);
        if (g == null) throw new ApiError("商品不存在");
        return g;
    }

    private static Map<String, Object> favourite(Store store, Store.User u, String gid) {
        for (Map<String, Object> row : store.rows(store.favourites, u.uid)) if (gid.equals(row.get("gid"))) return row;
        return null;
    }

    private static List<Store.Comment> newest(List<Store.Comment> comments) {
        List<Store.Comment> out = new ArrayList<>(comments);
        out.sort(Comparator.comparingLong((Store.Comment c) -> c.time).reversed());
        return out;
    }

    /** 1 satisfied, 2 average, 3 dissatisfied (the comment screen's filter types). */
    private static int rating(Store.Comment c) {
        return c.ct >= 4 ? 1 : c.ct == 3 ? 2 : 3;
    }

    private static String average(List<Store.Comment> comments) {
        int sum = 0;
        for (Store.Comment c : comments) sum += c.ct;
        return BigDecimal.valueOf(sum).divide(BigDecimal.valueOf(comments.size()), 1, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> comment(Req r, Store.Comment c) {
        return Req.obj("nkname", c.nkname, "time", String.valueOf(c.time), "gdsattr", c.gdsattr, "cmmt", c.cmmt,
                "avatar", r.img(c.avatar), "ct", String.valueOf(c.ct));
    }
}
