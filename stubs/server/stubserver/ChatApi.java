// Part of the replacement for the shop servers that can't be had: the referral contacts of the chat screens (referrer and referred users) and their remarks.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChatApi {
    private ChatApi() {}

    static void register(Map<String, Handler> routes, Store store) {
        // The caller's referrer (User.pid); no data when there is none.
        routes.put("my_parent.action", r -> {
            Store.User me = r.user();
            Store.User p = store.user(me.pid);
            return p == null ? null : contact(r, me, p);
        });
        // Every user the caller referred whose name, remark (the caller's) or phone holds the keyword.
        routes.put("all_sub_user.action", r -> {
            Store.User me = r.user();
            String key = r.param("keyword", "");
            List<Object> out = new ArrayList<>();
            for (Store.User u : subs(store, me)) {
                if (key.isEmpty() || has(u.name, key) || has(me.remark.get(u.uid), key) || has(u.phone, key)) {
                    out.add(contact(r, me, u));
                }
            }
            return out;
        });
        // The same users a page ("page", 1-based) at a time.
        routes.put("sub_user.action", r -> {
            Store.User me = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.User u : r.page(subs(store, me), 20)) list.add(contact(r, me, u));
            return Req.obj("list", list);
        });
        // The caller's remark for another user ("suid"); an empty remark removes it.
        routes.put("set_remark.action", r -> {
            Store.User me = r.user();
            Store.User u = store.user(r.need("suid"));
            if (u == null) throw new ApiError("用户不存在");
            String remark = r.param("remark", "").trim();
            if (remark.isEmpty()) me.remark.remove(u.uid);
            else me.remark.put(u.uid, remark);
            return Req.obj("suid", u.uid, "remark", remark);
        });
    }

    private static List<Store.User> subs(Store store, Store.User me) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : store.users()) if (me.uid.equals(u.pid)) out.add(u);
        return out;
    }

    private static boolean has(String text, String key) {
        return text != null && text.contains(key);
    }

    /** A user as the contact rows read it (SortModel), with the remark the caller gave it. */
    private static Map<String, Object> contact(Req r, Store.User me, Store.User u) {
        return Req.obj("uid", u.uid, "name", u.name, "remark", me.remark.get(u.uid), "phone", u.phone, "sex", u.sex,
                "smallavatar", r.img(u.smallavatar), "largeavatar", r.img(u.largeavatar));
    }
}
